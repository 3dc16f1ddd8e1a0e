/*
 * Builds and drives a paged form for one task. It loads the task, its form, the products and price
 * tables named in the task's metadata, and the saved answers. It then turns each static group into
 * one tab and each saved instance of a repeatable group into another, all held in a SortedList
 * that backs the pager adapter. Answers live in a map keyed by item, group index, item index and
 * product id (0 meaning none), and most edits go through updateResposta, which persists them,
 * keeps per-instance order totals in cents and shows or hides dependent items. Page selection and
 * the list callbacks keep the current position, the options menu and the total label in step.
 */
package br.com.syvinix.controller;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.util.SortedList;
import android.view.View;
import android.widget.TextView;

import br.com.syvinix.activity.FormActivity;
import br.com.syvinix.adapter.GrupoAdapter;
import br.com.syvinix.controller.data.GrupoData;
import br.com.syvinix.controller.data.ItemData;
import br.com.syvinix.controller.data.RespostaData;
import br.com.syvinix.controller.key.IndiceKey;
import br.com.syvinix.controller.key.KeyBundle;
import br.com.syvinix.controller.key.RespostaKey;
import br.com.syvinix.dialog.fragment.ImageProcessingDialogFragment;
import br.com.syvinix.dialog.fragment.ProdutoEditDialogFragment;
import br.com.syvinix.dialog.fragment.ProdutoPesquisaDialogFragment;
import br.com.syvinix.model.Dominio;
import br.com.syvinix.model.Formulario;
import br.com.syvinix.model.FormularioGrupo;
import br.com.syvinix.model.FormularioItem;
import br.com.syvinix.model.Produto;
import br.com.syvinix.model.ProdutoPreco;
import br.com.syvinix.model.ProdutoTabela;
import br.com.syvinix.model.Resposta;
import br.com.syvinix.model.Tarefa;
import br.com.syvinix.util.AppUtils;
import br.com.syvinix.util.FileTarget;
import br.com.syvinix.view.SlidingTabLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.File;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import org.jetbrains.annotations.NotNull;

/**
 * Index rules used throughout: group index 0 marks a static group, and values from 1 up number the
 * instances of a repeatable group. Item index 0 marks a fixed item, and values from 1 up number
 * the added copies of a repeatable item. Product id 0 means the answer belongs to no product.
 */
public class FormController {

    private FormActivity activity;
    private ViewPager viewPager;
    private SlidingTabLayout slidingTabLayout;
    private Tarefa tarefa;
    /**
     * Shows the order total of the current tab and is hidden for tabs whose group type is not
     * PEDIDO.
     */
    private TextView infoText;
    private GrupoAdapter grupoPagerAdapter;
    /**
     * Position of the selected tab in dataSet, or -1 while there is none. It is set on page
     * selection and on insertion, and reset to -1 when the last tab is removed.
     */
    private int currentGrupoPosition;
    /**
     * These three flags cache the state last seen by updateMenu, which compares them with the new
     * state to decide whether the options menu must be rebuilt.
     */
    private boolean grupoAtualDinamico;
    private boolean grupoAtualHasItensDinamicos;
    private boolean grupoAtualConfiguravel;
    private Formulario formulario;

    //Metadados das abas dinamicas
    private Map<Long, Produto> produtos;
    /**
     * Price tables named in the task metadata, sorted by name; changeTabelaDePreco takes a
     * position in this list.
     */
    private ArrayList<ProdutoTabela> tabelasDePrecos;
    /**
     * Price table id in use per order instance, keyed by group id and group index. It is filled
     * from saved product answers, by changeTabelaDePreco and by newProdutoItem.
     */
    private Map<IndiceKey, Long> tabelasUtilizadas;
    /**
     * Order total in cents per instance, keyed like tabelasUtilizadas. Each product answer adds
     * quantity times unit price, so quantity 3 at 1250 cents adds 3750.
     */
    private Map<IndiceKey, Long> totalPorGrupo;

    //Filtros de dependencia e indices das respostas
    private Map<Long, Long> metadadosMap;
    /**
     * Maps a group id to its repeatable items in form order. The position given to newItem and
     * newProdutoItem indexes this list, in the same order getItensDinamicosTitles lists them.
     */
    private Map<Long, ArrayList<FormularioItem>> itensDinamicos;
    /**
     * Repeatable groups in form order; newGrupo's position and getGruposDinamicosTitles share this
     * order.
     */
    private ArrayList<FormularioGrupo> gruposDinamicos;
    /**
     * Maps a group id to the instance indices in use, sorted so the largest is last.
     */
    private Map<Long, TreeSet<Integer>> grupoIndiceMap;
    /**
     * Keyed by item id and group index, holds the copy indices of a repeatable item inside one
     * group instance.
     */
    private Map<IndiceKey, TreeSet<Integer>> itemIndiceMap;
    /**
     * Maps an item id to the items whose getDependenciaId names it, so a change to that item's
     * answer can show or hide them.
     */
    private Map<Long, HashSet<FormularioItem>> dependenceMap;
    /**
     * In-memory answers for the task. An entry whose temp flag is set belongs to a hidden item and
     * is kept rather than deleted.
     */
    private Map<RespostaKey, RespostaData> respostas;
    /**
     * Tabs shown by the pager, ordered by GrupoDataSetCallback; adding or removing entries updates
     * the pager and tab strip through that callback.
     */
    private SortedList<GrupoData> dataSet;

    /**
     * Keeps the views it drives, then loads everything for the task at once; the pager receives
     * its adapter inside init.
     */
    public FormController(FormActivity activity, Long tarefaId, ViewPager pager, SlidingTabLayout tabLayout, TextView info) {
        this.activity = activity;
        viewPager = pager;
        slidingTabLayout = tabLayout;
        infoText = info;
        init(tarefaId);
    }

    public GrupoAdapter getGrupoPagerAdapter() {
        return grupoPagerAdapter;
    }

    /**
     * Loads in a fixed order: database reads first, then the maps built from the form, then the
     * indices and totals built from the answers, and the tabs last, because createGrupoData reads
     * every map filled before it.
     */
    private void init(Long tarefaId) {
        dataSet = new SortedList<>(GrupoData.class, new GrupoDataSetCallback());
        grupoPagerAdapter = new GrupoAdapter(activity.getFragmentManager(), dataSet);
        viewPager.setAdapter(grupoPagerAdapter);

        gruposDinamicos = new ArrayList<>();
        metadadosMap = new HashMap<>();
        itensDinamicos = new HashMap<>();
        grupoIndiceMap = new HashMap<>();
        itemIndiceMap = new HashMap<>();

        dependenceMap = new HashMap<>();
        // Stays null when there is no task id or the reads fail, which skips the pass over saved
        // answers.
        List<Resposta> respostaList = null;
        respostas = new HashMap<>();
        produtos = new HashMap<>();
        tabelasDePrecos = new ArrayList<>();
        tabelasUtilizadas = new HashMap<>();
        totalPorGrupo = new HashMap<>();

        grupoAtualDinamico = false;
        grupoAtualConfiguravel = false;
        grupoAtualHasItensDinamicos = false;
        // -1 marks that no tab is selected until the tab list is built.
        currentGrupoPosition = -1;

        // Selecting a page records its position, refreshes the menu and total, and hides the
        // keyboard so input does not stay on the previous page.
        slidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentGrupoPosition = position;
                updateMenu(position);
                AppUtils.clearFocusAndKeyboard(activity);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        if (tarefaId != null) {
            try {
                tarefa = activity.getHelper().getTarefaDao().queryForId(tarefaId);
                Tarefa.Metadados metadados = tarefa.getMetadados();

                formulario = activity.getHelper().getFormularioDao().queryForId(tarefa.getFormulario().getId());

                // Products come from two sources: whole families, matched on marca_id, and single
                // ids, with the optional and mandatory product ids merged into one list. Missing
                // metadata yields empty lists.
                ArrayList familiasIds = (metadados != null && metadados.familias != null) ? metadados.familias : new ArrayList(0);
                ArrayList produtosIds = new ArrayList();

                if (metadados != null && metadados.produtos != null) {
                    produtosIds.addAll(metadados.produtos);
                }

                produtosIds.addAll((metadados != null && metadados.produtosObrigatorios != null) ? metadados.produtosObrigatorios : new HashSet<>());

                // One query fetches every product in any listed family or with any listed id;
                // results are stored by id.
                List<Produto> produtoList = activity.getHelper().getProdutoDao().queryBuilder().where().in("marca_id", familiasIds).or().in("id", produtosIds).query();

                if (produtoList != null) {
                    for (Produto produto : produtoList) {
                        produtos.put(produto.getId(), produto);
                    }
                }

                // Only tables named in the metadata are loaded, ordered by name for display.
                if (metadados != null && metadados.tabelas != null) {
                    QueryBuilder<ProdutoTabela, Long> builder = activity.getHelper().getProdutoTabelaDao().queryBuilder();
                    builder.where().in("id", metadados.tabelas);
                    builder.orderBy("nome", true);
                    List<ProdutoTabela> tabelaList = builder.query();

                    if (tabelaList != null && tabelaList.size() > 0) {
                        tabelasDePrecos.addAll(tabelaList);
                    }
                }

                // Reads every saved answer of the task, whatever its group, instance or product.
                respostaList = activity.getHelper().getRespostaDao().queryBuilder().where().eq("tarefa_id", tarefaId).query();
            } catch (SQLException e) {
                // A failed read is printed and loading goes on with whatever was read before it.
                e.printStackTrace();
            }
        }

        // First pass over the form. It collects the repeatable groups and items and the METADADO
        // item of each group, where a later one replaces an earlier one. Each item with a
        // dependency is registered under the item it depends on.
        for (FormularioGrupo grupo : formulario.getGrupos()) {
            final boolean isDinamico = grupo.isDinamico();

            if (isDinamico) {
                gruposDinamicos.add(grupo);
            }

            ArrayList<FormularioItem> itensDinamicosDoGrupo = new ArrayList<>();

            for (FormularioItem item : grupo.getItems()) {
                if (item.isDinamico()) {
                    itensDinamicosDoGrupo.add(item);
                }

                if (item.getTipo() == FormularioItem.Tipo.METADADO) {
                    metadadosMap.put(grupo.getId(), item.getId());
                }

                Long dependenciaId = item.getDependenciaId();
                if (dependenciaId != null) {
                    HashSet<FormularioItem> itens = dependenceMap.get(dependenciaId);

                    if (itens == null) {
                        itens = new HashSet<>();
                        dependenceMap.put(dependenciaId, itens);
                    }

                    itens.add(item);
                }
            }

            // Groups without repeatable items get no entry, so a null lookup means none.
            if (itensDinamicosDoGrupo.size() > 0) {
                itensDinamicos.put(grupo.getId(), itensDinamicosDoGrupo);
            }
        }

        // Second pass, over the saved answers: it rebuilds which instances and item copies exist,
        // fills the answer map, and sets each order's table and total.
        if (respostaList != null) {
            for (Resposta resposta : respostaList) {
                Long grupoId = resposta.getItem().getGrupo().getId();

                // Index 0 is a static group, so only positive indices mark saved instances of a
                // repeatable group.
                if (resposta.getIndiceGrupo() > 0) {
                    TreeSet<Integer> indices = grupoIndiceMap.get(grupoId);

                    if (indices == null) {
                        indices = new TreeSet<>();
                        grupoIndiceMap.put(grupoId, indices);
                    }

                    indices.add(resposta.getIndiceGrupo());
                }

                if (resposta.getIndiceItem() > 0) {
                    // Copies are tracked per item and per group instance, so one item can have
                    // copies 1 and 2 in instance 1 and again in instance 2.
                    TreeSet<Integer> itemIndices = itemIndiceMap.get(new IndiceKey(resposta.getItem().getId(), resposta.getIndiceGrupo()));

                    if (itemIndices == null) {
                        itemIndices = new TreeSet<>();
                        itemIndiceMap.put(new IndiceKey(resposta.getItem().getId(), resposta.getIndiceGrupo()), itemIndices);
                    }

                    itemIndices.add(resposta.getIndiceItem());
                }

                // Answers without a product are stored under product id 0.
                respostas.put(new RespostaKey(resposta.getItem().getId(), resposta.getIndiceGrupo(),
                        resposta.getIndiceItem(), resposta.getProduto() != null ? resposta.getProduto().getId() : 0L), new RespostaData(
                        resposta.getValor(), resposta.isMedia(), resposta.isTemp()));

                if (resposta.getItem().getTipo() == FormularioItem.Tipo.PRODUTO) {
                    // Product answers hold produtoId;quantity;unit cents;table id. For
                    // "42;3;1250;7" the instance records table 7 and its total grows by 3 * 1250 =
                    // 3750. Values with another part count are skipped here, and when several
                    // answers name tables, the last one read wins.
                    String[] valor = resposta.getValor().split(";");

                    if (valor.length == 4) {
                        IndiceKey key = new IndiceKey(resposta.getItem().getGrupo().getId(), resposta.getIndiceGrupo());
                        tabelasUtilizadas.put(key, Long.parseLong(valor[3]));
                        Long total = totalPorGrupo.get(key);

                        if (total == null) {
                            total = 0L;
                        }

                        total += Long.parseLong(valor[1]) * Long.parseLong(valor[2]);

                        totalPorGrupo.put(key, total);
                    }
                }
            }
        }

        // Tabs are built in form order. A repeatable group gets one tab per saved instance and
        // none when it has no instance, while a static group gets one tab at index 0.
        ArrayList<GrupoData> grupoDataList = new ArrayList<>();

        for (FormularioGrupo grupo : formulario.getGrupos()) {
            if (grupo.isDinamico()) {
                if (grupoIndiceMap.get(grupo.getId()) != null) {
                    for (Integer indice : grupoIndiceMap.get(grupo.getId())) {
                        grupoDataList.add(createGrupoData(grupo, indice));
                    }
                }
            } else {
                grupoDataList.add(createGrupoData(grupo, 0));
            }
        }

        // Lets isGrupoAtualConfiguravel, which reads this field, see a valid tab.
        if (grupoDataList.size() > 0) {
            currentGrupoPosition = 0;
        }

        // For a non-empty list this sorts the tabs and fires onInserted, which refreshes the pager
        // and menu.
        dataSet.addAll(grupoDataList);
    }

    /**
     * Builds a tab's rows for one group instance with no product. Groups of type
     * FORMULARIO_POR_PRODUTO start with no rows, since their rows are built per product in
     * updateGrupoData. A repeatable item adds one row per saved copy that has a product-less
     * answer. A fixed item adds one row when it has no dependency or its dependency is visible,
     * unless its saved answer is temp.
     */
    private GrupoData createGrupoData(FormularioGrupo grupo, Integer indice) {
        GrupoData data = new GrupoData(indice, grupo);

        if (grupo.getTipo() != FormularioGrupo.Tipo.FORMULARIO_POR_PRODUTO) {
            for (FormularioItem item : grupo.getItems()) {
                if (item.isDinamico()) {
                    if (itemIndiceMap.get(new IndiceKey(item.getId(), indice)) != null) {
                        for (Integer itemIndice : itemIndiceMap.get(new IndiceKey(item.getId(), indice))) {
                            RespostaKey key = new RespostaKey(item.getId(), indice, itemIndice, 0L);
                            RespostaData resp = respostas.get(key);
                            if (resp != null) {
                                data.itemDataSet.add(new ItemData(indice, itemIndice, item, 0L));
                            }
                        }
                    }
                } else {
                    if (item.getDependenciaId() == null || checkIfDepIsVisible(item.getDependenciaId(), indice, 0L)) {
                        RespostaKey key = new RespostaKey(item.getId(), indice, 0, 0L);
                        RespostaData resp = respostas.get(key);
                        if (resp == null || !resp.temp) {
                            data.itemDataSet.add(new ItemData(indice, 0, item, 0L));
                        }
                    }
                }
            }
        }
        return data;
    }

    /**
     * Switches a per-product tab to a product, or back when the id is 0. Id 0 empties the rows.
     * Any other id adds rows as createGrupoData does, but with answers keyed by that product and
     * skipping METADADO items; the rows are added without clearing the set first.
     */
    public void updateGrupoData(GrupoData data, Long produtoId) {
        data.produtoId = produtoId;

        if (produtoId == 0L) {
            data.itemDataSet.clear();
        } else {
            for (FormularioItem item : data.grupo.getItems()) {
                if (item.getTipo() == FormularioItem.Tipo.METADADO) {
                    continue;
                }

                if (item.isDinamico()) {
                    if (itemIndiceMap.get(new IndiceKey(item.getId(), data.indiceGrupo)) != null) {
                        for (Integer itemIndice : itemIndiceMap.get(new IndiceKey(item.getId(), data.indiceGrupo))) {
                            RespostaKey key = new RespostaKey(item.getId(), data.indiceGrupo, itemIndice, produtoId);
                            RespostaData resp = respostas.get(key);
                            if (resp != null) {
                                data.itemDataSet.add(new ItemData(data.indiceGrupo, itemIndice, item, produtoId));
                            }
                        }
                    }
                } else {
                    if (item.getDependenciaId() == null || checkIfDepIsVisible(item.getDependenciaId(), data.indiceGrupo, produtoId)) {
                        RespostaKey key = new RespostaKey(item.getId(), data.indiceGrupo, 0, produtoId);
                        RespostaData resp = respostas.get(key);
                        if (resp == null || !resp.temp) {
                            data.itemDataSet.add(new ItemData(data.indiceGrupo, 0, item, produtoId));
                        }
                    }
                }
            }
        }
    }

    /**
     * Finds the dependency's answer by widening the key step by step: same instance and product,
     * then instance 0 with the product, then the same instance without product, then instance 0
     * without product. For instance 2 and product 5 it tries (2,5), (0,5), (2,0) and (0,0). The
     * dependent is visible only if the answer found is not temp, not empty and not "false".
     */
    private boolean checkIfDepIsVisible(Long dependenciaId, Integer currentIndice, Long produtoId) {
        RespostaData resp;
        resp = respostas.get(new RespostaKey(dependenciaId, currentIndice, 0, produtoId));

        if (resp == null && currentIndice != 0) {
            resp = respostas.get(new RespostaKey(dependenciaId, 0, 0, produtoId));
        }

        if (resp == null && produtoId != 0L) {
            resp = respostas.get(new RespostaKey(dependenciaId, currentIndice, 0, 0L));
        }

        if (resp == null && produtoId != 0L && currentIndice != 0) {
            resp = respostas.get(new RespostaKey(dependenciaId, 0, 0, 0L));
        }

        return (resp != null) && !resp.temp && !resp.valor.isEmpty() && !resp.valor.equals("false");
    }

    /**
     * Re-evaluates the menu for the selected tab after a state change made from outside this
     * class.
     */
    public void updateMenu() {
        updateMenu(currentGrupoPosition);
    }

    /**
     * Recomputes the three menu flags for the tab at this position and invalidates the options
     * menu only when a flag differs from before; xor of two booleans is true exactly when they
     * differ. It then refreshes the total label. isGrupoAtualConfiguravel reads
     * currentGrupoPosition rather than the argument, so callers set that field first, as
     * onPageSelected and onInserted do.
     */
    private void updateMenu(int position) {
        boolean prevDinamico = grupoAtualDinamico;
        boolean prevHasItensDinamicos = grupoAtualHasItensDinamicos;
        boolean prevConfiguravel = grupoAtualConfiguravel;

        if (dataSet.size() == 0) {
            grupoAtualDinamico = false;
            grupoAtualHasItensDinamicos = false;
            grupoAtualConfiguravel = false;
        } else {
            grupoAtualDinamico = dataSet.get(position).grupo.isDinamico();
            grupoAtualConfiguravel = isGrupoAtualConfiguravel();
            final ArrayList<FormularioItem> formularioItems = itensDinamicos.get(dataSet.get(position).grupo.getId());
            grupoAtualHasItensDinamicos = (formularioItems != null && formularioItems.size() > 0);
        }

        if ((prevDinamico ^ grupoAtualDinamico) || (grupoAtualHasItensDinamicos ^ prevHasItensDinamicos) || (grupoAtualConfiguravel ^ prevConfiguravel)) {
            activity.invalidateOptionsMenu();
        }

        updateInfo(position);
    }

    /**
     * Shows the order total only for PEDIDO tabs and hides the label otherwise; a missing total
     * counts as zero.
     */
    private void updateInfo(int position) {
        // With no tab left there is no total to show; otherwise position must be a valid index.
        if (dataSet.size() > 0 && dataSet.get(position).grupo.getTipo() == FormularioGrupo.Tipo.PEDIDO) {
            IndiceKey key = new IndiceKey(dataSet.get(position).grupo.getId(), dataSet.get(position).indiceGrupo);
            Long value = totalPorGrupo.get(key);

            if (value == null) {
                value = 0L;
            }

            // Cents are divided by 100 as a double and formatted in the default locale's currency,
            // so 3750 becomes 37.50 in that currency.
            infoText.setText("Total do Pedido: " + NumberFormat.getCurrencyInstance().format((double) value / 100));
            infoText.setVisibility(View.VISIBLE);
        } else {
            infoText.setVisibility(View.GONE);
        }
    }

    public SortedList<GrupoData> getDataSet() {
        return dataSet;
    }

    /**
     * Ids outside the loaded families and product lists give null.
     */
    public Produto getProduto(Long id) {
        if (produtos == null) {
            return null;
        }

        return produtos.get(id);
    }

    /**
     * Finds the row by looking up a probe ItemData, built from the key bundle, in the group's row
     * set; when no row matches, nothing is stored. A photo answer is stored only after the image
     * is saved, while any other value is stored at once and its row redrawn.
     */
    public void updateItem(KeyBundle keyBundle, final String valor) {
        final GrupoData grupoData = getGrupoData(keyBundle.grupoId, keyBundle.sequenciaGrupo, keyBundle.indiceGrupo);

        if (grupoData == null) {
            return;
        }

        final int index = grupoData.itemDataSet.indexOf(new ItemData(keyBundle.indiceGrupo, keyBundle.indiceItem, new FormularioItem(
                keyBundle.itemId, keyBundle.sequenciaItem), keyBundle.produtoId));

        if (index < 0) {
            return;
        }

        final ItemData itemData = grupoData.itemDataSet.get(index);

        if (itemData.item.getTipo() == FormularioItem.Tipo.FOTO || itemData.item.getTipo() == FormularioItem.Tipo.FOTO_UNICA) {
            final ImageProcessingDialogFragment dialog = new ImageProcessingDialogFragment();
            dialog.show(activity.getFragmentManager(), "ImageProcessing");

            // The value lists photo file names separated by ";". The last name is the photo just
            // taken, which is written from the temporary capture file into the app's images
            // directory.
            final String[] fotos = valor.split(";");

            final File pics = new File(activity.getFilesDir(), "images");
            final File pic = new File(pics, fotos[fotos.length - 1]);
            final File tmp = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "FOTO_TMP");

            // The domain's megapixel value, multiplied by 1,000,000 and square-rooted, gives the
            // side of a square bound: 2.0 gives 2,000,000 pixels and a side of about 1414, used as
            // width and height override for the bitmap.
            Double mp = AppUtils.getFotoMp(itemData.item.getDominio());
            double pixels = mp * 1000000;
            double lado = Math.sqrt(pixels);

            // Memory and disk caches are skipped so an earlier capture under the same temporary
            // file name is not reused.
            Glide.with(activity).load(tmp).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).override((int) lado,
                    (int) lado).into(new FileTarget(pic, mp) {
                // On success the answer is recorded, the row redrawn, the dialog closed, the
                // temporary file removed and the screen orientation released.
                @Override
                public void onFileSaved() {
                    updateResposta(itemData, valor);
                    grupoData.itemAdapter.notifyItemChanged(index);
                    dialog.dismiss();
                    tmp.delete();
                    activity.unlockScreenOrientation();
                }

                // On failure both files are removed and no answer is stored, so the item keeps its
                // previous value.
                @Override
                public void onSaveException(@NotNull Exception e) {
                    e.printStackTrace();
                    tmp.delete();
                    pic.delete();
                    dialog.dismiss();
                    activity.unlockScreenOrientation();
                }
            });
        } else {
            updateResposta(itemData, valor);
            grupoData.itemAdapter.notifyItemChanged(index);
        }
    }

    /**
     * Single write path for one answer. For PRODUTO items it first moves the instance total: a new
     * value adds quantity times cents, a cleared one subtracts the old amount, and a changed one
     * subtracts the old and adds the new. Changing "42;2;500;7" to "42;3;500;7" moves the total by
     * -1000 + 1500 = +500. Both values need at least three ";" parts with numeric quantity and
     * price.
     */
    public void updateResposta(ItemData itemData, String valor) {
        RespostaKey key = new RespostaKey(itemData.item.getId(), itemData.indiceGrupo, itemData.indiceItem, itemData.produtoId);
        RespostaData data = respostas.get(key);

        if (itemData.item.getTipo() == FormularioItem.Tipo.PRODUTO) {
            IndiceKey totalKey = new IndiceKey(itemData.item.getGrupo().getId(), itemData.indiceGrupo);
            Long total = totalPorGrupo.get(totalKey);

            if (total == null) {
                total = 0L;
            }

            if (data == null || data.valor == null || data.valor.isEmpty()) {
                if (valor != null && !valor.isEmpty()) {
                    String[] novo = valor.split(";");
                    total += Long.parseLong(novo[1]) * Long.parseLong(novo[2]);
                    totalPorGrupo.put(totalKey, total);
                }
            } else {
                if (valor == null || valor.isEmpty()) {
                    String[] antigo = data.valor.split(";");
                    total -= Long.parseLong(antigo[1]) * Long.parseLong(antigo[2]);
                    totalPorGrupo.put(totalKey, total);
                } else {
                    String[] antigo = data.valor.split(";");
                    String[] novo = valor.split(";");
                    total -= Long.parseLong(antigo[1]) * Long.parseLong(antigo[2]);
                    total += Long.parseLong(novo[1]) * Long.parseLong(novo[2]);
                    totalPorGrupo.put(totalKey, total);
                }
            }

            updateInfo(currentGrupoPosition);
        }

        // A null or empty value deletes the answer from memory and the database, removes its photo
        // files for media items, and hides its dependents. With no stored answer there is nothing
        // to undo.
        if (valor == null || valor.isEmpty()) {
            if (data != null) {
                respostas.remove(key);
                deleteResposta(itemData.item.getId(), itemData.indiceGrupo, itemData.indiceItem, itemData.produtoId);

                if (itemData.item.isMedia()) {
                    if (data.valor != null && !data.valor.isEmpty()) {
                        String[] fotos = data.valor.split(";");
                        for (String foto : fotos) {
                            activity.deleteFoto(AppUtils.imgUri(activity, foto).getPath());
                        }
                    }
                }

                propagateVisibility(itemData, false);
            }
        } else {
            // Any other value creates or overwrites the answer and marks it non-temp, since it was
            // just set, then saves it. The value "false" hides dependents; any other value shows
            // them.
            if (data == null) {
                data = new RespostaData(valor, itemData.item.isMedia(), false);
                respostas.put(key, data);
            } else {
                data.valor = valor;
                data.temp = false;
            }

            saveResposta(itemData.item.getId(), itemData.indiceGrupo, itemData.indiceItem, itemData.produtoId, data);

            if (valor.equals("false")) {
                propagateVisibility(itemData, false);
            } else {
                propagateVisibility(itemData, true);
            }
        }
    }

    /**
     * Marks the dependent's fixed answer, at item index 0, as temp when hidden or non-temp when
     * shown, and saves it. It then reports whether that answer should make the dependent's own
     * dependents visible. Hiding always yields false, because temp was just set or there is no
     * answer.
     */
    private boolean updateVisibilityAndCheckPropagation(Long itemId, Integer indice, Long produtoId, boolean visivel) {
        RespostaData resposta = respostas.get(new RespostaKey(itemId, indice, 0, produtoId));

        if (resposta != null) {
            resposta.temp = !visivel;
            saveResposta(itemId, indice, 0, produtoId, resposta);
        }

        return !(resposta == null || resposta.valor == null || resposta.valor.isEmpty() || resposta.temp || resposta.valor.equals("false"));
    }

    /**
     * Shows or hides one dependent item in its group's tab at the given instance. Showing adds the
     * row if absent and cascades; a row already present is redrawn only for LISTA_VINCULADA items
     * with a linked domain and a dependency. Hiding removes a present row and cascades. The tab
     * must exist at that index, since the lookup result is used as a position.
     */
    private void propagateVisibilityAux(FormularioItem item, Integer indice, Long produtoId, boolean visivel) {
        // The probe carries group id, sequence and index because the sorted list locates entries
        // by sequence and index and confirms them by id and index.
        GrupoData data = dataSet.get(dataSet.indexOf(new GrupoData(item.getGrupo().getId(), item.getGrupo().getSequencia(), indice)));

        if (visivel) {
            ItemData itemData = new ItemData(indice, 0, item, produtoId);
            int index = data.itemDataSet.indexOf(itemData);

            if (index < 0) {
                data.itemDataSet.add(itemData);
                propagateVisibility(itemData, updateVisibilityAndCheckPropagation(item.getId(), data.indiceGrupo, produtoId, visivel));
            } else {
                if (item.getDominio().getTipo() == Dominio.Tipo.LISTA_VINCULADA && item.getDominio().getDominioVinc() != null && item.getDependenciaId() != null) {
                    data.itemAdapter.notifyItemChanged(index);
                }
            }
        } else {
            ItemData itemData = new ItemData(indice, 0, item, produtoId);
            int index = data.itemDataSet.indexOf(itemData);

            if (index >= 0) {
                data.itemDataSet.removeItemAt(index);
                propagateVisibility(itemData, updateVisibilityAndCheckPropagation(item.getId(), data.indiceGrupo, produtoId, visivel));
            }
        }
    }

    /**
     * Passes a change of one item on to the items that depend on it. A source inside a
     * repeatable-group instance affects dependents at that same index only. A source at index 0
     * affects a static group's dependents at index 0 and every existing instance of a repeatable
     * group. The product id passes through unchanged, so dependents are handled for the same
     * product.
     */
    private void propagateVisibility(ItemData itemData, Boolean visivel) {
        HashSet<FormularioItem> itens = dependenceMap.get(itemData.item.getId());

        if (itens != null && !itens.isEmpty()) {
            if (itemData.indiceGrupo > 0) {
                for (FormularioItem item : itens) {
                    propagateVisibilityAux(item, itemData.indiceGrupo, itemData.produtoId, visivel);
                }
            } else {
                for (FormularioItem item : itens) {
                    if (item.getGrupo().isDinamico()) {
                        if (grupoIndiceMap.get(item.getGrupo().getId()) != null && !grupoIndiceMap.get(item.getGrupo().getId()).isEmpty()) {
                            for (Integer indice : grupoIndiceMap.get(item.getGrupo().getId())) {
                                propagateVisibilityAux(item, indice, itemData.produtoId, visivel);
                            }
                        }
                    } else {
                        propagateVisibilityAux(item, 0, itemData.produtoId, visivel);
                    }
                }
            }
        }
    }

    /**
     * Builds the row id with Resposta.makeId from the task and the parts of the answer key.
     */
    private void deleteResposta(Long itemId, Integer indice, Integer indiceItem, Long produtoId) {
        try {
            activity.getHelper().getRespostaDao().deleteById(Resposta.makeId(tarefa.getId(), itemId, indice, indiceItem, produtoId));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void deleteGrupoRespostas(GrupoData data) {
        try {
            DeleteBuilder<Resposta, String> builder = activity.getHelper().getRespostaDao().deleteBuilder();
            // This removes this task's rows of every item of the group at this index, for every
            // product, while the in-memory removal above covers only the current product.
            builder.where().eq("tarefa_id", tarefa.getId()).and().in("item_id", data.grupo.getItems()).and().eq("indiceGrupo", data.indiceGrupo);
            builder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes one answer as an insert or update. Product id 0 is stored as no product, and the item
     * and product are referenced by id alone.
     */
    private void saveResposta(Long itemId, Integer indice, Integer indiceItem, Long produtoId, RespostaData data) {
        try {
            Dao<Resposta, String> dao = activity.getHelper().getRespostaDao();
            dao.createOrUpdate(new Resposta(tarefa, new FormularioItem(itemId), (produtoId != 0L ? new Produto(produtoId) : null), data.valor,
                    indice, indiceItem, data.media, data.temp));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public boolean isGrupoAtualDinamico() {
        return grupoAtualDinamico;
    }

    /**
     * A tab is configurable when it is an order whose task lists more than one price table, or a
     * per-product form with no product chosen yet. No tab, a group without a type, or any other
     * type gives false.
     */
    public boolean isGrupoAtualConfiguravel() {
        if (currentGrupoPosition == -1) {
            return false;
        }

        FormularioGrupo grupo = dataSet.get(currentGrupoPosition).grupo;

        if (grupo.getTipo() == null) {
            return false;
        }

        switch (grupo.getTipo()) {
            case PEDIDO:
                return tarefa.getMetadados() != null && tarefa.getMetadados().tabelas != null && tarefa.getMetadados().tabelas.size() > 1;
            case FORMULARIO_POR_PRODUTO:
                return dataSet.get(currentGrupoPosition).produtoId <= 0L;
            default:
                break;
        }

        return false;
    }

    public boolean hasGruposDinamicos() {
        return gruposDinamicos.size() > 0;
    }

    public boolean currentGrupoHasItemsDinamicos() {
        return grupoAtualHasItensDinamicos;
    }

    /**
     * Adds an instance of the repeatable group at this position in gruposDinamicos. The new index
     * is one past the largest in use, so {1, 3} yields 4 and the first instance is 1; freed
     * indices below the largest are not reused. Adding the tab fires onInserted, which selects it.
     */
    public void newGrupo(int position) {
        FormularioGrupo grupo = gruposDinamicos.get(position);

        TreeSet<Integer> indices = grupoIndiceMap.get(grupo.getId());

        if (indices == null) {
            indices = new TreeSet<>();
            grupoIndiceMap.put(grupo.getId(), indices);
        }

        Integer index = indices.size() > 0 ? (indices.last() + 1) : 1;

        indices.add(index);

        AppUtils.clearFocusAndKeyboard(activity);

        dataSet.add(createGrupoData(grupo, index));
    }

    /**
     * When the current tab shows a product, it leaves it by rebuilding the rows for product 0,
     * which clears them, refreshes the pager and menu, and returns false; otherwise it returns
     * true.
     */
    public boolean onBackPressed() {
        GrupoData currentData = dataSet.get(viewPager.getCurrentItem());

        if (currentData.produtoId != 0L) {
            updateGrupoData(currentData, 0L);
            notifyDataSetChanged();
            FormActivity.getInstance().updateMenu();
            return false;
        } else {
            return true;
        }
    }

    public FormularioGrupo.Tipo getCurrentGrupoType() {
        return dataSet.get(viewPager.getCurrentItem()).grupo.getTipo();
    }

    public GrupoData getCurrentGrupoData() {
        return dataSet.get(viewPager.getCurrentItem());
    }

    /**
     * Removes the selected instance: its index, its tab, its in-memory answers for the tab's
     * product, its total and table, and its database rows.
     */
    public void deleteCurrentGrupo() {
        GrupoData grupoData = dataSet.get(viewPager.getCurrentItem());

        grupoIndiceMap.get(grupoData.grupo.getId()).remove(grupoData.indiceGrupo);

        AppUtils.clearFocusAndKeyboard(activity);

        // Removal fires onRemoved, which rebinds the pager and refreshes the menu for the page now
        // current.
        dataSet.removeItemAt(viewPager.getCurrentItem());

        // Answer keys are rebuilt from the group's items: fixed items at copy 0, and repeatable
        // items at each copy index recorded for this instance.
        for (FormularioItem item : grupoData.grupo.getItems()) {
            if (item.isDinamico()) {
                TreeSet<Integer> indiceSet = itemIndiceMap.get(new IndiceKey(item.getId(), grupoData.indiceGrupo));

                if (indiceSet != null && !indiceSet.isEmpty()) {
                    for (Integer index : indiceSet) {
                        respostas.remove(new RespostaKey(item.getId(), grupoData.indiceGrupo, index, grupoData.produtoId));
                    }
                }
            } else {
                respostas.remove(new RespostaKey(item.getId(), grupoData.indiceGrupo, 0, grupoData.produtoId));
            }
        }

        // The instance's order total and price table go with it, so a new instance that reuses
        // the index starts from none.
        IndiceKey grupoKey = new IndiceKey(grupoData.grupo.getId(), grupoData.indiceGrupo);
        totalPorGrupo.remove(grupoKey);
        tabelasUtilizadas.remove(grupoKey);

        deleteGrupoRespostas(grupoData);
    }

    /**
     * Removes one row, then clears its answer through updateResposta with null, which deletes it,
     * adjusts the order total and hides its dependents.
     */
    public void deleteItem(KeyBundle keyBundle) {
        final GrupoData grupoData = getGrupoData(keyBundle.grupoId, keyBundle.sequenciaGrupo, keyBundle.indiceGrupo);

        if (grupoData == null) {
            return;
        }

        final int index = grupoData.itemDataSet.indexOf(new ItemData(keyBundle.indiceGrupo, keyBundle.indiceItem,
                new FormularioItem(keyBundle.itemId, keyBundle.sequenciaItem), keyBundle.produtoId));

        if (index < 0) {
            return;
        }

        final ItemData itemData = grupoData.itemDataSet.get(index);

        AppUtils.clearFocusAndKeyboard(activity);

        grupoData.itemDataSet.remove(itemData);
        updateResposta(itemData, null);
    }

    /**
     * Titles in gruposDinamicos order, so a choice made from them can be passed to newGrupo as its
     * position.
     */
    public String[] getGruposDinamicosTitles() {
        String[] s = new String[0];
        ArrayList<String> list = new ArrayList<>();

        for (FormularioGrupo grupo : gruposDinamicos) {
            list.add(grupo.getTitulo());
        }

        return list.toArray(s);
    }

    public List<ProdutoTabela> getTabelas() {
        return tabelasDePrecos;
    }

    /**
     * Null when the current order instance has no table recorded yet.
     */
    public Long getCurrentTabelaId() {
        GrupoData grupoData = dataSet.get(currentGrupoPosition);
        return tabelasUtilizadas.get(new IndiceKey(grupoData.grupo.getId(), grupoData.indiceGrupo));
    }

    /**
     * Switches the current order instance to the table at position which and reprices its saved
     * products. Choosing the table already in use does nothing, and when no table was recorded
     * only the choice is stored.
     */
    public void changeTabelaDePreco(int which) {
        GrupoData grupoData = dataSet.get(currentGrupoPosition);
        final ProdutoTabela tabela = tabelasDePrecos.get(which);

        Long id = tabelasUtilizadas.get(new IndiceKey(grupoData.grupo.getId(), grupoData.indiceGrupo));

        if (id != null && id.equals(tabela.getId())) {
            return;
        }

        tabelasUtilizadas.put(new IndiceKey(grupoData.grupo.getId(), grupoData.indiceGrupo), tabela.getId());

        if (id == null) {
            return;
        }

        // Ids of this group's PRODUTO items, used to fetch every saved product answer of this
        // instance from the database.
        HashSet<Long> produtoItemIds = new HashSet<>();

        for (FormularioItem item : grupoData.grupo.getItems()) {
            if (item.getTipo() == FormularioItem.Tipo.PRODUTO) {
                produtoItemIds.add(item.getId());
            }
        }

        // This local list hides the answer map field, which below is reached as this.respostas.
        List<Resposta> respostas = null;

        try {
            respostas = activity.getHelper().getRespostaDao().queryBuilder().where().eq("tarefa_id", tarefa.getId()).and().in("item_id",
                    produtoItemIds).and().eq("indiceGrupo", grupoData.indiceGrupo).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // When the query fails there is nothing to reprice, and the new table stays recorded.
        if (respostas == null) {
            return;
        }

        // The total is rebuilt from scratch: each answer's unit price is looked up in the new
        // table, taking 0 when the product has no price there, and multiplied by its quantity.
        // "42;3;1250;7" moving to table 9, where product 42 costs 1100, becomes "42;3;1100;9" and
        // adds 3300.
        Long total = 0L;

        for (Resposta resposta : respostas) {
            String[] valores = resposta.getValor().split(";");

            Long centavos = 0L;
            try {
                List<ProdutoPreco> list = FormActivity.getInstance().getHelper().getProdutoPrecoDao().queryBuilder().where().eq("produto_id",
                        Long.parseLong(valores[0])).and().eq("tabela_id", tabela.getId()).query();

                if (list != null && list.size() > 0) {
                    centavos = list.get(0).getCentavos();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

            resposta.setValor(valores[0] + ";" + valores[1] + ";" + centavos + ";" + tabela.getId());
            // Replacing the in-memory copy means later edits subtract the new price, not the old
            // one.
            this.respostas.put(new RespostaKey(resposta.getItem().getId(), resposta.getIndiceGrupo(), resposta.getIndiceItem(), (resposta
                    .getProduto() != null ? resposta.getProduto().getId() : 0L)), new RespostaData(resposta.getValor(), resposta.isMedia(), resposta.isTemp()));
            total += Long.parseLong(valores[1]) * centavos;
        }

        totalPorGrupo.put(new IndiceKey(grupoData.grupo.getId(), grupoData.indiceGrupo), total);

        try {
            // The rewritten rows are saved together through the DAO's batch call.
            activity.getHelper().getRespostaDao().callBatchTasks(new RespostaCallable(respostas));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Pages are refreshed so the rows show the new prices.
        grupoPagerAdapter.notifyDataSetChanged();

        updateInfo(currentGrupoPosition);
    }

    /**
     * Adds a copy of the PRODUTO item at position which for the given product, priced from the
     * instance's table; when the instance has none, the task's default table becomes its table.
     * With no metadata, or no price in that table, price and table are stored as 0. The answer
     * starts at quantity 1, so the total grows by one unit price, then the row is added and the
     * edit dialog opened with its key.
     */
    public void newProdutoItem(int which, Produto produto) {
        GrupoData grupoData = dataSet.get(currentGrupoPosition);
        FormularioItem item = itensDinamicos.get(grupoData.grupo.getId()).get(which);

        IndiceKey key = new IndiceKey(item.getId(), grupoData.indiceGrupo);
        TreeSet<Integer> indices = itemIndiceMap.get(key);

        if (indices == null) {
            indices = new TreeSet<>();
            itemIndiceMap.put(key, indices);
        }

        // The copy index is one past the largest used in this instance, starting at 1.
        Integer index = indices.size() > 0 ? (indices.last() + 1) : 1;

        indices.add(index);

        AppUtils.clearFocusAndKeyboard(activity);

        final ItemData newItemData = new ItemData(grupoData.indiceGrupo, index, item, grupoData.produtoId);

        final Tarefa.Metadados metadados = tarefa.getMetadados();

        Long preco = null, tabeId = null;

        if (metadados != null) {
            tabeId = tabelasUtilizadas.get(new IndiceKey(grupoData.grupo.getId(), grupoData.indiceGrupo));
            if (tabeId == null) {
                tabeId = metadados.tabelaDefault;
                tabelasUtilizadas.put(new IndiceKey(grupoData.grupo.getId(), grupoData.indiceGrupo), tabeId);
            }

            try {
                List<ProdutoPreco> list = activity.getHelper().getProdutoPrecoDao().queryBuilder().where().eq("produto_id", produto.getId()).and().eq("tabela_id", tabeId).query();

                if (list != null && list.size() > 0) {
                    preco = list.get(0).getCentavos();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        if (preco == null) {
            preco = 0L;
        }

        if (tabeId == null) {
            tabeId = 0L;
        }

        // Stored as produtoId;1;price;table, for example "42;1;1250;7".
        updateResposta(newItemData, produto.getId() + ";1;" + preco + ";" + tabeId);

        grupoData.itemDataSet.add(newItemData);

        ProdutoEditDialogFragment editDialog = new ProdutoEditDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putLong("produtoId", produto.getId());
        arguments.putInt("quantidade", 1);
        arguments.putLong("preco", preco);
        arguments.putLong("tabela", tabeId);
        arguments.putParcelable("key", new KeyBundle(newItemData.item.getGrupo().getId(), newItemData.item.getId(), newItemData.produtoId, newItemData.item.getGrupo()
                .getSequencia(), newItemData.item.getSequencia(), newItemData.indiceGrupo, newItemData.indiceItem));
        editDialog.setArguments(arguments);
        editDialog.show(FormActivity.getInstance().getFragmentManager(), "ProdutoEditDialog");
    }

    /**
     * For a PRODUTO item this opens the product search with which in its arguments and adds
     * nothing yet. For other items it adds an empty copy with the next index. No answer is stored
     * for that copy, and createGrupoData rebuilds only copies that have answers, so an unanswered
     * copy does not come back after a reload.
     */
    public void newItem(int which) {
        GrupoData grupoData = dataSet.get(currentGrupoPosition);
        FormularioItem item = itensDinamicos.get(grupoData.grupo.getId()).get(which);

        if (item.getTipo() == FormularioItem.Tipo.PRODUTO) {
            ProdutoPesquisaDialogFragment dialog = new ProdutoPesquisaDialogFragment();
            Bundle arguments = new Bundle();
            arguments.putInt("which", which);
            dialog.setArguments(arguments);
            dialog.show(FormActivity.getInstance().getFragmentManager(), "ProdutoPesquisaDialog");
        } else {
            IndiceKey key = new IndiceKey(item.getId(), grupoData.indiceGrupo);
            TreeSet<Integer> indices = itemIndiceMap.get(key);

            if (indices == null) {
                indices = new TreeSet<>();
                itemIndiceMap.put(key, indices);
            }

            Integer index = indices.size() > 0 ? (1 + indices.last()) : 1;

            indices.add(index);

            AppUtils.clearFocusAndKeyboard(activity);

            grupoData.itemDataSet.add(new ItemData(grupoData.indiceGrupo, index, item, grupoData.produtoId));
        }
    }

    /**
     * Empty when no tab is selected or the current group has no repeatable items.
     */
    public String[] getItensDinamicosTitles() {
        String[] s = new String[0];
        ArrayList<String> list = new ArrayList<>();

        if (currentGrupoPosition >= 0) {
            ArrayList<FormularioItem> itens = itensDinamicos.get(dataSet.get(currentGrupoPosition).grupo.getId());

            if (itens != null) {
                for (FormularioItem item : itens) {
                    list.add(item.getTitulo());
                }
            }
        }

        return list.toArray(s);
    }

    /**
     * Finds a tab by probing with group id, sequence and index. The sorted list's lookup compares
     * by sequence then index and matches by id and index, so all three must agree with the tab.
     */
    public GrupoData getGrupoData(Long grupoId, Float grupoSequencia, Integer indice) {
        return dataSet.get(dataSet.indexOf(new GrupoData(grupoId, grupoSequencia, indice)));
    }

    public Map<RespostaKey, RespostaData> getRespostas() {
        return respostas;
    }

    public Tarefa getTarefa() {
        return tarefa;
    }

    /**
     * Runs the adapter's validation, then refreshes the pages and rebinds the tab strip so they
     * are redrawn afterwards; returns the adapter's result.
     */
    public boolean validate() {
        boolean ok = grupoPagerAdapter.validate();

        grupoPagerAdapter.notifyDataSetChanged();

        slidingTabLayout.setViewPager(viewPager);

        return ok;
    }

    public void notifyDataSetChanged() {
        grupoPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Null when the group has no METADADO item.
     */
    public Long getMetadataItemId(Long grupoId) {
        return metadadosMap.get(grupoId);
    }

    /**
     * Orders tabs by group sequence, then by instance index, so instances of one repeatable group
     * sit together in index order. A static group with sequence 1 and a repeatable one with
     * sequence 2 and instances 1 and 2 give tabs (1,0), (2,1), (2,2).
     */
    private class GrupoDataSetCallback extends SortedList.Callback<GrupoData> {
        @Override
        public int compare(GrupoData o1, GrupoData o2) {
            int compare = o1.grupo.getSequencia().compareTo(o2.grupo.getSequencia());
            if (compare == 0) {
                return o1.indiceGrupo.compareTo(o2.indiceGrupo);
            }
            return compare;
        }

        /**
         * After an insertion the pager and tab strip are rebuilt and the first inserted tab
         * becomes current, which is how newGrupo's tab gets selected.
         */
        @Override
        public void onInserted(int position, int count) {
            grupoPagerAdapter.notifyDataSetChanged();
            slidingTabLayout.setViewPager(viewPager);
            viewPager.setCurrentItem(position);
            currentGrupoPosition = position;
            updateMenu(position);
        }

        /**
         * After a removal the position resets to -1 only when no tab is left; otherwise the menu
         * follows the pager's current page.
         */
        @Override
        public void onRemoved(int position, int count) {
            if (dataSet.size() == 0) {
                currentGrupoPosition = -1;
            }
            grupoPagerAdapter.notifyDataSetChanged();
            slidingTabLayout.setViewPager(viewPager);
            updateMenu(viewPager.getCurrentItem());
        }

        @Override
        public void onMoved(int fromPosition, int toPosition) {
        }

        @Override
        public void onChanged(int position, int count) {
        }

        /**
         * Reporting contents as never equal treats every change as a change of contents.
         */
        @Override
        public boolean areContentsTheSame(GrupoData oldItem, GrupoData newItem) {
            return false;
        }

        /**
         * Two entries are the same tab when their group id and instance index match.
         */
        @Override
        public boolean areItemsTheSame(GrupoData item1, GrupoData item2) {
            return item1.grupo.getId().equals(item2.grupo.getId()) && item1.indiceGrupo.equals(item2.indiceGrupo);
        }
    }

    /**
     * Updates each given answer row, and is passed to callBatchTasks so the updates run as one
     * batch.
     */
    private class RespostaCallable implements Callable<Void> {
        private List<Resposta> respostasToPersist;

        public RespostaCallable(List<Resposta> respostas) {
            this.respostasToPersist = respostas;
        }

        @Override
        public Void call() throws Exception {
            for (Resposta resposta : respostasToPersist) {
                activity.getHelper().getRespostaDao().update(resposta);
            }
            return null;
        }
    }
}
