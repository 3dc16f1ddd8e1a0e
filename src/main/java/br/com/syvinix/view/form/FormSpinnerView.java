/*
 * Shows a choice from a domain list in a spinner. The list starts with a blank entry. For a linked
 * list, only the values tied to the answer of another item are offered. Selecting any entry,
 * including the blank one, is saved as the answer.
 */
package br.com.syvinix.view.form;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import br.com.syvinix.R;
import br.com.syvinix.activity.FormActivity;
import br.com.syvinix.adapter.CustomSpinnerAdapter;
import br.com.syvinix.model.Dominio;
import br.com.syvinix.model.DominioItem;

public class FormSpinnerView extends FormItemView {
    private Spinner spinner;
    private ArrayAdapter<String> adapter;

    public FormSpinnerView(Context context) {
        super(context);
    }

    @Override
    protected void onCreateView() {
        spinner = (Spinner) inflater.inflate(R.layout.form_item_spinner, layout, false);
        layout.addView(spinner);
    }

    @Override
    protected void onSetData() {
        spinner.setEnabled(!data.item.isReadOnly());
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateResposta((String) parent.getItemAtPosition(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        adapter = new CustomSpinnerAdapter(getContext(), android.R.layout.simple_spinner_dropdown_item);
        // The blank entry at position 0 lets a choice be left empty.
        adapter.add("");
        // Stays true unless a linked filter runs and leaves the current answer out. In that case
        // no selection is restored.
        boolean containsCurrentOption = true;
        if (data.item.getDominio().getTipo() == Dominio.Tipo.LISTA_VINCULADA
                && data.item.getDominio().getDominioVinc() != null
                && data.item.getDependenciaId() != null) {
            // The controlling answer is tried in four places. For group 2 and product 5 the order
            // is (2, 5), then (0, 5), then (2, 0), then (0, 0), and the first non-null result
            // wins.
            String itemPrincipal = FormActivity.getInstance().getResposta(data.item.getDependenciaId(), data.indiceGrupo, 0, data.produtoId);
            if (itemPrincipal == null && data.indiceGrupo != 0) { // dependência do primeiro produto
                itemPrincipal = FormActivity.getInstance().getResposta(data.item.getDependenciaId(), 0, 0, data.produtoId);
            }
            if (itemPrincipal == null && data.produtoId != 0) { // dependência de todos os produtos
                itemPrincipal = FormActivity.getInstance().getResposta(data.item.getDependenciaId(), data.indiceGrupo, 0, 0L);
            }
            if (itemPrincipal == null && data.produtoId != 0 && data.indiceGrupo != 0) { // dependência do primeiro produto de todos os produtos
                itemPrincipal = FormActivity.getInstance().getResposta(data.item.getDependenciaId(), 0, 0, 0L);
            }
            // The controlling answer is mapped to the entry of the linked domain with the same
            // value.
            DominioItem itemVinculado = null;
            for (DominioItem item : data.item.getDominio().getDominioVinc().getItems()) {
                if (itemPrincipal != null && itemPrincipal.equals(item.getValor())) {
                    itemVinculado = item;
                    break;
                }
            }
            // If there is no controlling answer, or it matches no linked value, the spinner offers
            // only the blank entry.
            if (itemVinculado != null) {
                containsCurrentOption = false;
                for (DominioItem item : data.item.getDominio().getItems()) {
                    // Only values whose linked item equals the matched one are added. For example,
                    // a controlling answer "A" offers only items tied to "A".
                    if (item.getItemVinc() != null && item.getItemVinc().equals(itemVinculado)) {
                        if (getResposta() != null && getResposta().equals(item.getValor()))
                            containsCurrentOption = true;
                        adapter.add(item.getValor());
                    }
                }
            }
        } else {
            for (DominioItem item : data.item.getDominio().getItems()) {
                adapter.add(item.getValor());
            }
        }
        spinner.setAdapter(adapter);
        if (getResposta() != null && containsCurrentOption)
            spinner.setSelection(adapter.getPosition(getResposta()));
    }
}
