/*
 * Shared Robolectric fixture for the form tests. seedForm writes a task, its four-group form, two
 * products and two price tables to the database. open reaches FormActivity the way the app does,
 * through the task screen's start item, and close tears the screens down again. seedForm must run
 * before open, and close must run after each test, because the static controller list holds every
 * screen open built. The lookup helpers walk the live view tree of the current FormActivity or of
 * a given root, and resposta reads a stored answer from the ORMLite database by its composite key.
 */
package br.com.syvinix.activity;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import br.com.syvinix.R;
import br.com.syvinix.Seed;
import br.com.syvinix.model.Dominio;
import br.com.syvinix.model.Formulario;
import br.com.syvinix.model.FormularioGrupo;
import br.com.syvinix.model.FormularioItem;
import br.com.syvinix.model.Produto;
import br.com.syvinix.model.ProdutoMarca;
import br.com.syvinix.model.ProdutoPreco;
import br.com.syvinix.model.ProdutoTabela;
import br.com.syvinix.model.Resposta;
import br.com.syvinix.model.Tarefa;
import br.com.syvinix.util.DatabaseHelper;
import br.com.syvinix.view.form.FormItemView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper for the form tests: a started task with a form of every kind of group, opened as
 * the task screen opens it, and lookups of the form's cards, tabs, dialogs and stored answers.
 */
final class FormScreen {
    /**
     * Id of the seeded task. open passes it to the task screen, and resposta puts it into every
     * answer key.
     */
    static final long TAREFA = 1;
    /**
     * The task's coordinates; seedForm also places the device's fix here.
     */
    static final double LAT = -23.5505;
    static final double LNG = -46.6333;
    /**
     * Every controller open builds, kept in build order. The list is static, so close must clear
     * it between tests.
     */
    private static final List<ActivityController<?>> controllers = new ArrayList<>();

    private FormScreen() {
    }

    /**
     * A started task (id 1) whose form has a static group "Loja" with a dependent item and the
     * media items, a dynamic group "Concorrente", a per-product group "Produtos" and an order
     * group "Pedido" (dynamic product item), two products and two price tables.
     */
    static void seedForm() throws Exception {
        Seed.signIn();
        Dominio texto = Seed.save(new Dominio(1L, Dominio.Tipo.VALOR_SIMPLES, Dominio.TipoValor.TEXTO, null));
        Formulario form = Seed.save(new Formulario(7L));
        // grupo and item pass the id again as the float second constructor argument, so ids 1 to 4
        // and 11 to 41 also set that value.
        FormularioGrupo loja = grupo(form, 1, "Loja", false, FormularioGrupo.Tipo.FORMULARIO);
        item(loja, texto, 11, FormularioItem.Tipo.TEXTO, "Responsável", true, false, null);
        item(loja, texto, 12, FormularioItem.Tipo.SWITCH, "Tem vitrine?", false, false, null);
        // The last argument, 12L, ties Vitrine to item 12, 'Tem vitrine?'.
        item(loja, texto, 13, FormularioItem.Tipo.TEXTO, "Vitrine", false, false, 12L);
        item(loja, texto, 14, FormularioItem.Tipo.FOTO, "Fotos", false, false, null);
        item(loja, texto, 15, FormularioItem.Tipo.ASSINATURA, "Assinatura", false, false, null);
        item(loja, texto, 16, FormularioItem.Tipo.BARCODE, "Código de barras", false, false, null);
        FormularioGrupo concorrente = grupo(form, 2, "Concorrente", true, FormularioGrupo.Tipo.FORMULARIO);
        item(concorrente, texto, 21, FormularioItem.Tipo.TEXTO, "Marca concorrente", false, false, null);
        FormularioGrupo produtos = grupo(form, 3, "Produtos", false, FormularioGrupo.Tipo.FORMULARIO_POR_PRODUTO);
        item(produtos, texto, 31, FormularioItem.Tipo.METADADO, "Situação", false, false, null);
        item(produtos, texto, 32, FormularioItem.Tipo.TEXTO, "Preço na gôndola", true, false, null);
        item(produtos, texto, 33, FormularioItem.Tipo.SWITCH, "Em falta?", false, false, null);
        FormularioGrupo pedido = grupo(form, 4, "Pedido", false, FormularioGrupo.Tipo.PEDIDO);
        // The order group's only item is a dynamic PRODUTO item, and the order tests read every
        // line as an answer to item 41.
        item(pedido, texto, 41, FormularioItem.Tipo.PRODUTO, "Produto", false, true, null);

        ProdutoMarca marca = new ProdutoMarca(1L);
        marca.setNome("Marca Boa");
        Seed.save(marca);
        ProdutoTabela a = tabela(1, "Tabela A", ProdutoTabela.Tipo.MINIMO_FIXO);
        ProdutoTabela b = tabela(2, "Tabela B", ProdutoTabela.Tipo.PRECO_FIXO);
        String[] nomes = {"Arroz", "Feijão"};
        for (int i = 0; i < nomes.length; i++) {
            Produto produto = new Produto(501L + i);
            produto.setNome(nomes[i]);
            produto.setCodigo("78910001001" + i);
            produto.setMarca(marca);
            Seed.save(produto);
            // For i = 0 (Arroz, 501) and i = 1 (Feijão, 502) this gives Tabela A prices of 1250
            // and 800 and Tabela B prices of 1100 and 900.
            Seed.save(new ProdutoPreco(10L + i, produto, a, 1250L - 450 * i));
            Seed.save(new ProdutoPreco(20L + i, produto, b, 1100L - 200 * i));
        }

        Tarefa tarefa = Seed.tarefa(TAREFA, Tarefa.Situacao.INICIADA, "Padaria", LAT, LNG);
        tarefa.setFormulario(form);
        tarefa.setPesquisa("Pesquisa de loja");
        tarefa.setCheckOutRadius(100);
        // The metadata lists both tables with table 1 (Tabela A) as default, and both products,
        // 501 and 502.
        tarefa.setMetadata("{\"tabelas\":[1,2],\"tabelaDefault\":1,\"produtos\":[501,502]}");
        Seed.save(tarefa);
        // Places the device's fix on the task's own coordinates, so its distance to the task is
        // zero against the radius of 100 set above.
        Seed.locate(LAT, LNG, 5f);
    }

    /**
     * Opens the task screen, starts the task there and builds the form from the intent it sends.
     */
    static FormActivity open() throws Exception {
        // FormActivity is built from the intent the task screen itself starts, so the form
        // receives exactly the extras the app sends.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TarefaActivity.class)
                .putExtra(TarefaActivity.TAREFA_ID, TAREFA);
        ActivityController<TarefaActivity> tarefa = Robolectric.buildActivity(TarefaActivity.class, intent).setup();
        controllers.add(tarefa);
        Seed.drain();
        shadowOf(tarefa.get()).clickMenuItem(R.id.ac_tarefa_start);
        Intent form = shadowOf(tarefa.get()).getNextStartedActivity();
        assertEquals(FormActivity.class.getName(), form.getComponent().getClassName());
        ActivityController<FormActivity> controller = Robolectric.buildActivity(FormActivity.class, form).setup();
        controllers.add(controller);
        settle();
        // Clears the services started so far, so a test that checks started services sees only its
        // own.
        shadowOf(controller.get()).clearStartedServices();
        return controller.get();
    }

    /**
     * Destroys the screens opened, the form first.
     */
    static void close() {
        // Walking backwards destroys the form before the task screen that launched it. Clearing
        // keeps the static list from carrying controllers into the next test.
        for (int i = controllers.size() - 1; i >= 0; i--) controllers.get(i).pause().stop().destroy();
        controllers.clear();
    }

    /**
     * Lets layout, scrolling and item animations run.
     */
    static void settle() {
        // Advances the main looper's clock by one second and runs every message due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static Resposta resposta(long item, int indiceGrupo, int indiceItem, long produto) throws Exception {
        // Each call takes the ORMLite helper and releases it in finally, which keeps
        // OpenHelperManager's use count balanced. The key comes from the task, item, group index,
        // item index and product. queryForId returns null when no answer is stored.
        DatabaseHelper helper = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);
        try {
            return helper.getRespostaDao().queryForId(Resposta.makeId(TAREFA, item, indiceGrupo, indiceItem, produto));
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    static android.app.Dialog dialog(FormActivity activity, String tag) {
        // The fragment must already have been shown under that tag; otherwise getDialog is called
        // on null.
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    static boolean menuShows(FormActivity activity, int id) {
        // Reads the options menu Robolectric kept for the activity. The id must be in that menu,
        // and only its visibility is checked.
        return shadowOf(activity).getOptionsMenu().findItem(id).isVisible();
    }

    /**
     * The shown card of the question with that title, or null.
     */
    static FormItemView card(String titulo) {
        // Searches the current FormActivity's whole window and matches the question text in
        // fi_pergunta. Hidden cards are skipped, so only a card on screen is found.
        for (View view : views(FormActivity.getInstance().getWindow().getDecorView())) {
            if (view instanceof FormItemView && view.isShown()
                    && titulo.equals(((TextView) view.findViewById(R.id.fi_pergunta)).getText().toString())) {
                return (FormItemView) view;
            }
        }
        return null;
    }

    /**
     * The text field of the question with that title.
     */
    static EditText edit(String titulo) {
        // A missing card gives find a null root. views turns that into a one-entry list that
        // matches nothing, so edit then returns null.
        return (EditText) find(card(titulo), EditText.class, null);
    }

    /**
     * The first shown view under root of that type, and with that text when one is given.
     */
    static View find(View root, Class<?> type, String text) {
        // views lists breadth first, so the match nearest root wins. When text is given the match
        // is cast to TextView, so type must then be TextView or a subclass.
        for (View view : views(root)) {
            if (type.isInstance(view) && view.isShown()
                    && (text == null || text.equals(((TextView) view).getText().toString()))) {
                return view;
            }
        }
        return null;
    }

    static List<String> tabs() {
        List<String> titles = new ArrayList<>();
        // Takes the first child of ac_form_tabs as the strip of tabs, and reads each of the
        // strip's children as a TextView title.
        ViewGroup strip = (ViewGroup) ((ViewGroup) FormActivity.getInstance().findViewById(R.id.ac_form_tabs)).getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) titles.add(((TextView) strip.getChildAt(i)).getText().toString());
        return titles;
    }

    static TextView tab(String titulo) {
        return (TextView) find(FormActivity.getInstance().findViewById(R.id.ac_form_tabs), TextView.class, titulo);
    }

    private static List<View> views(View root) {
        // Breadth-first flattening with the root as the first entry. The list grows while it is
        // read, so children appended at the end are visited in turn without recursion.
        List<View> all = new ArrayList<>();
        all.add(root);
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i) instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) all.get(i);
                for (int j = 0; j < group.getChildCount(); j++) all.add(group.getChildAt(j));
            }
        }
        return all;
    }

    private static FormularioGrupo grupo(Formulario form, long id, String titulo, boolean dinamico, FormularioGrupo.Tipo tipo) throws Exception {
        // Also passes the id, as a float, as the second constructor argument.
        return Seed.save(new FormularioGrupo(id, (float) id, titulo, form, dinamico, tipo));
    }

    private static void item(FormularioGrupo grupo, Dominio dominio, long id, FormularioItem.Tipo tipo, String titulo,
                             boolean obrigatorio, boolean dinamico, Long dependencia) throws Exception {
        // The id is also the float second argument, as in grupo.
        FormularioItem item = new FormularioItem(id, (float) id);
        item.setGrupo(grupo);
        item.setDominio(dominio);
        item.setTipo(tipo);
        item.setTitulo(titulo);
        item.setObrigatorio(obrigatorio);
        item.setDinamico(dinamico);
        item.setDependenciaId(dependencia);
        Seed.save(item);
    }

    private static ProdutoTabela tabela(long id, String nome, ProdutoTabela.Tipo tipo) throws Exception {
        ProdutoTabela tabela = new ProdutoTabela(id);
        tabela.setNome(nome);
        tabela.setTipo(tipo);
        return Seed.save(tabela);
    }
}
