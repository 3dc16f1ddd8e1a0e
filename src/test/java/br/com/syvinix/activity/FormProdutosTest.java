/*
 * Robolectric tests of the form's per-product tab and order tab, run on FormScreen's seeded task.
 * Each test opens the form through the task screen. It then taps tabs, menu items and dialogs,
 * lets the main looper settle, and checks the views and the answers stored under Resposta keys.
 * The produto, novoItem and novoPedido helpers do the taps a user makes to find a product card,
 * add an order line or add an order group. setUp seeds the database and tearDown destroys the
 * screens, so no test inherits an open activity.
 */
package br.com.syvinix.activity;

import android.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import br.com.syvinix.R;
import br.com.syvinix.Seed;
import br.com.syvinix.model.Formulario;
import br.com.syvinix.model.FormularioGrupo;
import br.com.syvinix.view.CurrencyEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import static br.com.syvinix.activity.FormScreen.card;
import static br.com.syvinix.activity.FormScreen.dialog;
import static br.com.syvinix.activity.FormScreen.edit;
import static br.com.syvinix.activity.FormScreen.find;
import static br.com.syvinix.activity.FormScreen.menuShows;
import static br.com.syvinix.activity.FormScreen.resposta;
import static br.com.syvinix.activity.FormScreen.settle;
import static br.com.syvinix.activity.FormScreen.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The form's product groups, on FormScreen's task: the per-product group's list and
 * the product's status, and the order group's lines, prices, total and price tables.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pt-rBR-w360dp-h2000dp")
public class FormProdutosTest {

    @Before
    public void setUp() throws Exception {
        // FormScreen.seedForm must run before FormScreen.open, so every test starts from the same
        // task, form, products and price tables.
        FormScreen.seedForm();
    }

    @After
    public void tearDown() {
        // Destroys every screen FormScreen.open built in this test, so the static controller list
        // is empty for the next test.
        FormScreen.close();
    }

    @Test
    public void aChosenProductGetsItsFormAndAStatusFromItsAnswers() throws Exception {
        FormActivity activity = FormScreen.open();
        tab("Produtos").performClick();
        settle();
        // The product list shows the configure item, which later opens the filter. Once a product
        // is opened the item is hidden, as checked below.
        assertTrue(menuShows(activity, R.id.ac_form_configurar));
        produto(activity.getWindow().getDecorView(), "Arroz").performClick();
        settle();
        assertNotNull(find(activity.getWindow().getDecorView(), Button.class, "Arroz"));
        assertFalse(menuShows(activity, R.id.ac_form_configurar));

        // Switching 'Em falta?' on sets the Situação answer (item 31, group index 0, item index 0,
        // product 501) to INICIADO. Filling the required 'Preço na gôndola' then moves it to
        // CONCLUIDO.
        card("Em falta?").findViewById(R.id.fi_switch_sim).performClick();
        assertEquals("INICIADO", resposta(31, 0, 0, 501).getValor());
        edit("Preço na gôndola").setText("12,90");
        assertEquals("12,90", resposta(32, 0, 0, 501).getValor());
        assertEquals("CONCLUIDO", resposta(31, 0, 0, 501).getValor());

        // Back leaves the product for the list, where its card shows it done.
        activity.onBackPressed();
        settle();
        // Back inside a product closes only the product, not the form activity.
        assertFalse(activity.isFinishing());
        assertEquals(activity.getResources().getColor(R.color.card_green),
                ((CardView) produto(activity.getWindow().getDecorView(), "Arroz")).getCardBackgroundColor().getDefaultColor());

        // The filter without "done" drops it.
        shadowOf(activity).clickMenuItem(R.id.ac_form_configurar);
        settle();
        AlertDialog filtro = ShadowAlertDialog.getLatestAlertDialog();
        // Entry 2 is the third row of the filter list. After confirming, Arroz, now done, is gone,
        // while Feijão, which has no answers, stays.
        shadowOf(filtro).clickOnItem(2);
        filtro.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertNull(produto(activity.getWindow().getDecorView(), "Arroz"));
        assertNotNull(produto(activity.getWindow().getDecorView(), "Feijão"));
    }

    /**
     * Walks one order line through its whole life: added at the default table, rejected below the
     * minimum, edited, totalled, then repriced by choosing another table.
     */
    @Test
    public void orderLinesArePricedEditedTotalledAndRepricedByTable() throws Exception {
        FormActivity activity = FormScreen.open();
        tab("Pedido").performClick();
        settle();
        TextView info = (TextView) activity.findViewById(R.id.ac_form_info);
        // An empty order totals zero, and the new-item menu entry is visible on the order tab.
        assertEquals("Total do Pedido: R$\u00a00,00", info.getText().toString());
        assertTrue(menuShows(activity, R.id.ac_form_novo_item));

        // The stored value reads product;quantity;price in cents;table id. So 501;1;1250;1 is one
        // Arroz at 1250 from table 1, giving the R$ 12,50 total.
        produto(novoItem(activity), "Arroz").performClick();
        settle();
        // At the task's default table (Tabela A, a minimum of R$ 12,50).
        assertEquals("501;1;1250;1", resposta(41, 0, 1, 0).getValor());
        assertEquals("Total do Pedido: R$\u00a012,50", info.getText().toString());

        AlertDialog editor = (AlertDialog) dialog(activity, "ProdutoEditDialog");
        CurrencyEditText preco = (CurrencyEditText) editor.findViewById(R.id.d_produto_preco);
        assertEquals("R$\u00a012,50", preco.getText().toString());
        // 1100 is typed, which is below Tabela A's minimum of 1250. Confirming sets an error on
        // the field and keeps the dialog open, and cancelling then leaves the stored line
        // unchanged.
        preco.setText("1100");
        editor.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(activity.getString(R.string.form_error_price_too_low), preco.getError());
        assertTrue(editor.isShowing());
        editor.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals("501;1;1250;1", resposta(41, 0, 1, 0).getValor());

        // The card's action button reopens the editor for that line.
        card("Arroz").findViewById(R.id.fi_button_action).performClick();
        settle();
        editor = (AlertDialog) dialog(activity, "ProdutoEditDialog");
        ((EditText) editor.findViewById(R.id.d_produto_quantidade)).setText("3");
        ((CurrencyEditText) editor.findViewById(R.id.d_produto_preco)).setText("1300");
        editor.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(editor.isShowing());
        // Three at 1300 gives 3900 cents, shown as R$ 39,00 both in the footer and on the card.
        assertEquals("501;3;1300;1", resposta(41, 0, 1, 0).getValor());
        assertEquals("Total do Pedido: R$\u00a039,00", info.getText().toString());
        assertEquals("R$\u00a039,00", ((TextView) card("Arroz").findViewById(R.id.fi_produto_total)).getText().toString());

        // Tabela B prices the line at R$ 11,00.
        shadowOf(activity).clickMenuItem(R.id.ac_form_configurar);
        settle();
        AlertDialog tabelas = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = tabelas.getListView();
        assertEquals("Tabela B", list.getAdapter().getItem(1).toString());
        // Tabela A, the task's default, is checked at position 0. Choosing position 1 keeps
        // quantity 3 but takes Tabela B's 1100 and table id 2, so 3 × 1100 = 3300, shown as R$
        // 33,00.
        assertEquals(0, list.getCheckedItemPosition());
        shadowOf(tabelas).clickOnItem(1);
        settle();
        assertEquals("501;3;1100;2", resposta(41, 0, 1, 0).getValor());
        assertEquals("Total do Pedido: R$\u00a033,00", info.getText().toString());
        assertEquals("R$\u00a033,00", ((TextView) card("Arroz").findViewById(R.id.fi_produto_total)).getText().toString());
    }

    /**
     * The shown product card with that name under root, or null.
     */
    private static View produto(View root, String nome) {
        // Climbs from the text view with that name through its parents to the nearest CardView.
        // The walk stops at the top of the view tree, where the parent is no longer a View. A name
        // not shown gives no starting view, so the result is null.
        for (View view = find(root, TextView.class, nome); view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
            if (view instanceof CardView) return view;
        }
        return null;
    }

    /**
     * Re-saves order group 4 as dynamic before the form is built, and the orders below are then
     * created through the new-group dialog.
     */
    @Test
    public void aNewOrderInTheIndexOfADeletedOneStartsWithNoTotalNorTable() throws Exception {
        Seed.save(new FormularioGrupo(4L, 4f, "Pedido", new Formulario(7L), true, FormularioGrupo.Tipo.PEDIDO));
        FormActivity activity = FormScreen.open();
        TextView info = (TextView) activity.findViewById(R.id.ac_form_info);
        novoPedido(activity);
        produto(novoItem(activity), "Arroz").performClick();
        settle();
        ((AlertDialog) dialog(activity, "ProdutoEditDialog")).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(activity).clickMenuItem(R.id.ac_form_configurar);
        settle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        settle();
        assertEquals("Total do Pedido: R$\u00a011,00", info.getText().toString());

        // Deletes the group, then creates a new order that takes the deleted one's index. It must
        // not inherit the old total or the old table: -1 is ListView's position for no checked
        // item.
        shadowOf(activity).clickMenuItem(R.id.ac_form_excluir_grupo);
        settle();
        ((AlertDialog) dialog(activity, "ConfirmDeleteGrupo")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        novoPedido(activity);
        assertEquals("Total do Pedido: R$\u00a00,00", info.getText().toString());
        shadowOf(activity).clickMenuItem(R.id.ac_form_configurar);
        settle();
        assertEquals(-1, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
    }

    /**
     * Adds a product line to the current order and returns the product search dialog's view.
     */
    private static View novoItem(FormActivity activity) {
        // The new-item menu entry opens NewItemDialog, and its first entry opens the product
        // search dialog. That dialog's whole window is returned so produto can find a product card
        // in it.
        shadowOf(activity).clickMenuItem(R.id.ac_form_novo_item);
        settle();
        shadowOf((AlertDialog) dialog(activity, "NewItemDialog")).clickOnItem(0);
        settle();
        return dialog(activity, "ProdutoPesquisaDialog").getWindow().getDecorView();
    }

    private static void novoPedido(FormActivity activity) {
        // Adds an order group through the menu by choosing entry 1 of NewGroupDialog.
        shadowOf(activity).clickMenuItem(R.id.ac_form_novo_grupo);
        settle();
        shadowOf((AlertDialog) dialog(activity, "NewGroupDialog")).clickOnItem(1);
        settle();
    }

    @Test
    public void aTapWhileTheSearchRefreshesTheListIsIgnored() throws Exception {
        FormActivity activity = FormScreen.open();
        tab("Pedido").performClick();
        settle();
        View pesquisa = novoItem(activity);
        ((SearchView) find(pesquisa, SearchView.class, null)).setQuery("Arr", false);
        produto(pesquisa, "Arroz").performClick();
        assertTrue(dialog(activity, "ProdutoPesquisaDialog").isShowing());
        settle();
        produto(pesquisa, "Arroz").performClick();
        settle();
        assertEquals("501;1;1250;1", resposta(41, 0, 1, 0).getValor());
    }
}
