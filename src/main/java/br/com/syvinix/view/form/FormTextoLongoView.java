/*
 * Shows a multi-line text field holding a form item's stored answer and passes each edit that
 * changes the text to updateResposta. onCreateView builds the field inside the inherited layout
 * and must run before onSetData, which fills it. onSetData can run again for new data: it swaps
 * the text, the enabled state and its watcher each time, so only one watcher is ever attached.
 */
package br.com.syvinix.view.form;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;

import br.com.syvinix.R;

/**
 * View para preenchimento dos diversos dominios de texto longo.
 */
public class FormTextoLongoView extends FormItemView {

    private EditText editText;
    private String oldResposta;
    private TextWatcher textWatcher;

    public FormTextoLongoView(Context context) {
        super(context);
    }

    @Override
    protected void onCreateView() {
        editText = (EditText) inflater.inflate(R.layout.form_item_texto, layout, false);
        // The multi-line flag is combined with the text class, so the field accepts free text
        // across several lines.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        layout.addView(editText);
    }

    @Override
    protected void onSetData() {
        // The earlier watcher is dropped and the text set before the watcher is attached, so
        // loading the stored answer never calls updateResposta.
        editText.removeTextChangedListener(textWatcher);
        editText.setText(getResposta());
        editText.setEnabled(!data.item.isReadOnly());

        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The full text before the edit is kept here; afterTextChanged compares against it
                // so an edit that leaves the text unchanged is not saved.
                oldResposta = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().equals(oldResposta))
                    updateResposta(s.toString());
            }
        };
        editText.addTextChangedListener(textWatcher);
    }

}
