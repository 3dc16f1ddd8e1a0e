/*
 * Shows an instruction text in place of a question, using the item title as the body and hiding
 * the title and description fields.
 */
package br.com.syvinix.view.form;

import android.content.Context;
import android.widget.TextView;

import br.com.syvinix.R;

public class FormOrientacaoView extends FormItemView {
    private TextView orientacao;

    public FormOrientacaoView(Context context) {
        super(context);
    }

    @Override
    protected void onCreateView() {
        orientacao = (TextView) inflater.inflate(R.layout.form_item_orientacao, layout, false);
        layout.addView(orientacao);
    }

    @Override
    protected void onSetData() {
        orientacao.setText(data.item.getTitulo());

        // Runs after setData has set these fields, so hiding them here takes effect.
        pergunta.setVisibility(GONE);
        descricao.setVisibility(GONE);
    }
}
