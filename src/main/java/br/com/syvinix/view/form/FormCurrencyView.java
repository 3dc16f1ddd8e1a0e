/*
 * Edits a form item's answer as a money amount in a CurrencyEditText created once and refilled by
 * each onSetData, saving user changes through updateResposta.
 */
package br.com.syvinix.view.form;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

import br.com.syvinix.R;
import br.com.syvinix.view.CurrencyEditText;

public class FormCurrencyView extends FormItemView {

    private CurrencyEditText editText;
    private String oldResposta;
    private TextWatcher textWatcher;

    public FormCurrencyView(Context context) {
        super(context);
    }

    @Override
    protected void onCreateView() {

        editText = (CurrencyEditText) inflater.inflate(R.layout.form_item_currency, layout, false);

        // Adiciona à view o Componente CurrencyEditText
        layout.addView(editText);
    }

    @Override
    protected void onSetData() {
        // The watcher of an earlier onSetData is dropped first, so loading the stored answer
        // does not save it back.
        editText.removeTextChangedListener(textWatcher);
        editText.setText(getResposta());
        editText.setEnabled(!data.item.isReadOnly());

        // Handler frente a mudancas texto
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Keeping the prior text lets afterTextChanged skip saving when an edit leaves the
                // text as it was.
                oldResposta = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().equals(oldResposta)) {
                    // The saved answer is the field's raw value turned into a string, not the text
                    // shown on screen, while setText above loads the stored answer as text.
                    updateResposta("" + editText.getRawValue());
                }
            }
        };
        editText.addTextChangedListener(textWatcher);
    }
}
