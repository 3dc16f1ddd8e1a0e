/*
 * Lets a form item hold a date as text, set through a date picker opened by clicking the field,
 * which writes it as zero-padded day/month/year or clears it. Each onSetData reloads the text and
 * installs a fresh watcher, and that watcher turns each real change into an updateResposta call.
 */
package br.com.syvinix.view.form;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import br.com.syvinix.R;
import br.com.syvinix.activity.FormActivity;
import br.com.syvinix.dialog.MyDatePickerDialog;
import br.com.syvinix.dialog.fragment.DatePickerFragment;

public class FormDataView extends FormItemView {

    private EditText editText;
    private String oldResposta;
    private TextWatcher textWatcher;

    public FormDataView(Context context) {
        super(context);
    }


    @Override
    protected void onCreateView() {

        editText = (EditText) inflater.inflate(R.layout.form_item_data, layout, false);

        // Ao clicar, abre o seletor de data
        editText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                DatePickerFragment datePickerFragment = new DatePickerFragment();

                datePickerFragment.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                            // The picker's month is zero-based, so it is shifted by one: day 5 of
                            // month index 0 is written as 05/01 followed by the four-digit year.
                            editText.setText(String.format("%02d/%02d/%04d", day, month + 1, year));
                    }
                });

                datePickerFragment.setOnDateClearListener(new MyDatePickerDialog.OnDateClearListener() {
                    @Override
                    public void onDateClear() {
                        // Clearing writes an empty string, which the watcher saves as an empty
                        // answer whenever the field held text.
                        editText.setText("");
                    }
                });

                datePickerFragment.show(FormActivity.getInstance().getFragmentManager(), "DatePicker");
            }
        });

        layout.addView(editText);
    }

    @Override
    protected void onSetData() {
        // The stored answer text is shown in the same dd/MM/yyyy form the picker writes.
        // The watcher of an earlier onSetData is dropped first, so loading the stored answer
        // does not save it back.
        editText.removeTextChangedListener(textWatcher);
        editText.setText(getResposta());
        editText.setEnabled(!data.item.isReadOnly());

        // Handler frente a mudancas texto
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Recording the text before each edit lets afterTextChanged ignore an edit that
                // ends with the same text, such as picking the date already shown.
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
    }
}
