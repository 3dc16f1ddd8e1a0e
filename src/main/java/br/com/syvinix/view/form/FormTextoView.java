/*
 * Edits a form item's answer in a text field whose keyboard and key filter follow the item's
 * domain type, saving each changed text through updateResposta. Decimal answers are kept with a
 * dot but shown with a comma, so a stored "3.5" appears as "3,5" and typing "3,5" stores "3.5".
 * onCreateView must run before onSetData, which may run again; each call resets the text, enabled
 * state, watcher and input type for the current item.
 */
package br.com.syvinix.view.form;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;

import br.com.syvinix.R;
import br.com.syvinix.model.Dominio.Tipo;
import br.com.syvinix.model.Dominio.TipoValor;
import br.com.syvinix.util.CommaDigitKeyListener;

/**
 * View para preenchimento dos diversos dominios de texto basicos.
 */
public class FormTextoView extends FormItemView {

    private EditText editText;
    private String oldResposta;
    private TextWatcher textWatcher;

    public FormTextoView(Context context) {
        super(context);
    }

    @Override
    protected void onCreateView() {
        editText = (EditText) inflater.inflate(R.layout.form_item_texto, layout, false);
        layout.addView(editText);
    }

    @Override
    protected void onSetData() {
        // The watcher of an earlier onSetData is dropped first, so loading the stored answer does
        // not save it back.
        editText.removeTextChangedListener(textWatcher);
        // The null check comes first because replace on a null answer would throw; a null answer
        // goes to the else branch and is set as is.
        if(getResposta()!= null && data.item.getDominio().getTipo() == Tipo.VALOR_SIMPLES && data.item.getDominio().getTipoValor() == TipoValor.DECIMAL) {
            editText.setText(getResposta().replace('.', ','));
        } else {
            editText.setText(getResposta());
        }
        editText.setEnabled(!data.item.isReadOnly());

        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                oldResposta = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Compared against the snapshot from beforeTextChanged so an edit that leaves the
                // text equal is not saved.
                if (!s.toString().equals(oldResposta)) {
                    if(data.item.getDominio().getTipo() == Tipo.VALOR_SIMPLES && data.item.getDominio().getTipoValor() == TipoValor.DECIMAL) {
                        // Reverses the conversion made when loading, so the stored decimal keeps a
                        // dot whatever the user typed.
                        updateResposta(s.toString().replace(',', '.'));
                    } else {
                        updateResposta(s.toString());
                    }

                }
            }
        };
        editText.addTextChangedListener(textWatcher);

        // Runs on every onSetData, so a reused view picks up the keyboard for the new item's
        // domain.
        setKeyboardType(editText);
    }

    private void setKeyboardType(EditText editText) {

        // Plain text is the default for domains that are not VALOR_SIMPLES and for value kinds not
        // listed in the switch.
        int inputType = InputType.TYPE_CLASS_TEXT;

        CommaDigitKeyListener keyListener = null;

        if (data.item.getDominio().getTipo() == Tipo.VALOR_SIMPLES) {
            switch (data.item.getDominio().getTipoValor()) {
                case TELEFONE:
                    inputType = InputType.TYPE_CLASS_PHONE;
                    break;
                case DECIMAL:
                    inputType = InputType.TYPE_CLASS_NUMBER;
                    // Decimal and integer both get a CommaDigitKeyListener; the two calls differ
                    // only in the second argument.
                    keyListener = CommaDigitKeyListener.getInstance(true, true);
                    break;
                case INTEIRO:
                    inputType = InputType.TYPE_CLASS_NUMBER;
                    keyListener = CommaDigitKeyListener.getInstance(true, false);
                    break;
                case EMAIL:
                    inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                    break;
                default:
                    break;
            }
        }

        editText.setInputType(inputType);
        // A key listener is set only for the numeric kinds; the other kinds rely on the input type
        // alone.
        if(keyListener !=null) {
            editText.setKeyListener(keyListener);
        }
    }
}
