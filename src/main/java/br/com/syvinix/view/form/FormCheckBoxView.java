/*
 * Shows one check box per domain value of a form item and stores the checked values as a single
 * semicolon-joined answer. Each onSetData builds every box anew from the data and then replaces
 * the layout's children with them.
 */
package br.com.syvinix.view.form;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import br.com.syvinix.R;
import br.com.syvinix.model.DominioItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Implementa uma View com CheckBoxes
 */
public class FormCheckBoxView extends FormItemView {

    public FormCheckBoxView(Context context) {
        super(context);
    }

    @Override
    protected void onCreateView() {}

    @Override
    protected void onSetData() {

        final ArrayList<CheckBox> checkBoxs = new ArrayList<>();

        // Marca os selecionados
        Set<String> selecionados = new HashSet<>();

        if (getResposta() != null) {
            // A stored answer such as "A;C" is split into a set, so boxes A and C start checked
            // and a repeated value counts once.
            for (String s : getResposta().split(";")) {
                selecionados.add(s);
            }
        }

        for (DominioItem dominioItem : data.item.getDominio().getItems()) {
            CheckBox checkBox = (CheckBox) inflater.inflate(R.layout.form_item_checkbox, layout, false);
            checkBox.setText(dominioItem.getValor());
            checkBox.setEnabled(!data.item.isReadOnly());
            // The box is checked before its listener is attached, so restoring the answer does not
            // save it again.
            if (selecionados.contains(dominioItem.getValor())) {
                checkBox.setChecked(true);
            }
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Each change rebuilds the whole answer from all boxes in domain order: with A
                    // and C checked it is "A;C", and with none checked it is an empty string
                    // rather than null.
                    String resposta = new String();
                    for (CheckBox cb : checkBoxs) {
                        if (cb.isChecked()) {
                            if (!resposta.isEmpty()) {
                                resposta += ";";
                            }
                            resposta += cb.getText().toString();
                        }
                    }
                    updateResposta(resposta);
                }
            });
            checkBoxs.add(checkBox);
        }

        layout.removeAllViews();

        for (CheckBox cb : checkBoxs) {
            layout.addView(cb);
        }
    }
}
