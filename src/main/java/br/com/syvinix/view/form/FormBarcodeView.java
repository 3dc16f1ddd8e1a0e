/*
 * Edits a form item's answer as text, either typed into the field or requested through
 * FormActivity.requestBarcode. The field is created once in onCreateView; each onSetData reloads
 * the answer, swaps in a new watcher that saves real changes through updateResposta, and shows the
 * scan button only for editable items.
 */
package br.com.syvinix.view.form;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import br.com.syvinix.R;
import br.com.syvinix.activity.FormActivity;
import br.com.syvinix.controller.key.KeyBundle;

public class FormBarcodeView extends FormItemView {

    private EditText editText;
    private String oldResposta;
    private TextWatcher textWatcher;

    public FormBarcodeView(Context context) {
        super(context);
    }

    @Override
    protected void onCreateView() {

        editText = (EditText) inflater.inflate(R.layout.form_item_barcode, layout, false);
        actionButton.setText(getContext().getString(R.string.action_barcode));

        // Adiciona à view o Componente EditText
        layout.addView(editText);
    }

    @Override
    protected void onSetData() {
        // The earlier watcher is dropped and the text set before this call's watcher is added,
        // so loading the stored answer is not reported back as an edit.
        editText.removeTextChangedListener(textWatcher);
        editText.setText(getResposta());
        editText.setEnabled(!data.item.isReadOnly());

        // Handler frente a mudancas texto
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The text before each edit is kept so afterTextChanged can skip saving when the
                // edit leaves the text unchanged, such as replacing it with the same value.
                oldResposta = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().equals(oldResposta)) {
                    updateResposta(s.toString());
                }
            }
        };
        editText.addTextChangedListener(textWatcher);

        // Read-only items hide the scan button; for editable items a click asks the form activity
        // for a barcode, naming the item by its group, item, product, sequence and index keys.
        if (data.item.isReadOnly()) {
            actionButton.setVisibility(View.GONE);
        } else {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    FormActivity.getInstance().requestBarcode(
                            new KeyBundle(data.item.getGrupo().getId(),
                                    data.item.getId(),
                                    data.produtoId,
                                    data.item.getGrupo().getSequencia(),
                                    data.item.getSequencia(),
                                    data.indiceGrupo,
                                    data.indiceItem
                            )
                    );
                }
            });
        }
    }
}
