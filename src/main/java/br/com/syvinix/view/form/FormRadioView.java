/*
 * Shows a single-choice answer as radio buttons, one for each domain value. The checked button's
 * text is the stored answer.
 */
package br.com.syvinix.view.form;

import android.content.Context;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import br.com.syvinix.R;
import br.com.syvinix.model.DominioItem;

public class FormRadioView extends FormItemView {
    public FormRadioView(Context context) {
        super(context);
    }

    @Override
    protected void onCreateView() {
    }

    @Override
    protected void onSetData() {
        // The group is created again on each onSetData. removeAllViews below drops the previous
        // one and its buttons.
        final RadioGroup radioGroup = (RadioGroup) inflater.inflate(R.layout.form_item_radiogroup, layout, false);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup rg, int checkedId) {
                RadioButton rb = (RadioButton) radioGroup.findViewById(checkedId);
                updateResposta(rb.getText().toString());
            }
        });

        layout.removeAllViews();
        layout.addView(radioGroup);
        // Ids start at 1, so checkedId 0 means no value matched the answer.
        int id = 1;
        int checkedId = 0;
        for (DominioItem dominioItem : data.item.getDominio().getItems()) {
            RadioButton radioButton = (RadioButton) inflater.inflate(R.layout.form_item_radio, radioGroup, false);
            radioButton.setText(dominioItem.getValor());
            radioButton.setId(id++);
            radioButton.setEnabled(!data.item.isReadOnly());
            // The match is by exact text. An answer not among the domain values leaves nothing
            // checked.
            if (getResposta() != null && getResposta().equals(dominioItem.getValor())) {
                checkedId = radioButton.getId();
            }
            radioGroup.addView(radioButton);
        }
        // The listener is already attached, so this check stores the same value again through
        // updateResposta.
        if (checkedId != 0)
            radioGroup.check(checkedId);
    }
}
