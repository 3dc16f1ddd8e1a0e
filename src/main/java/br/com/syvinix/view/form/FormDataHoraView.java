/*
 * Lets a form item hold a date and time as one text: clicking the field opens a date picker, then
 * a time picker, and writes the pair as zero-padded day/month/year hour:minute. The picker chain
 * is wired once in onCreateView; onSetData only reloads the text and installs a fresh watcher, so
 * each picker result reaches the answer through updateResposta in afterTextChanged.
 */
package br.com.syvinix.view.form;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import br.com.syvinix.R;
import br.com.syvinix.activity.FormActivity;
import br.com.syvinix.dialog.MyDatePickerDialog;
import br.com.syvinix.dialog.MyTimePickerDialog;
import br.com.syvinix.dialog.fragment.DatePickerFragment;
import br.com.syvinix.dialog.fragment.TimePickerFragment;

public class FormDataHoraView extends FormItemView {

    private EditText editText;
    private String oldResposta;
    private TextWatcher textWatcher;

    public FormDataHoraView(Context context) {
        super(context);
    }

    @Override
    protected void onCreateView() {

        editText = (EditText) inflater.inflate(R.layout.form_item_data, layout, false);

        // Ao clicar, abre o seletor de data e depois o de hora
        editText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                DatePickerFragment datePickerFragment = new DatePickerFragment();

                datePickerFragment.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, final int year, final int month, final int day) {

                        // The time picker opens only after a date is chosen, so this view writes a
                        // date only together with a time.
                        TimePickerFragment timePickerFragment = new TimePickerFragment();

                        timePickerFragment.setOnTimeSetListener(new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                                // The picker's month starts at 0, hence the +1; with padding,
                                // month index 0, hour 9 and minute 7 appear as 01 and 09:07.
                                editText.setText(String.format("%02d/%02d/%04d %02d:%02d", day, month + 1, year, hour, minute));
                            }
                        });

                        // Clearing at either step empties the field, which the watcher saves as an
                        // empty answer if it held text before.
                        timePickerFragment.setOnTimeClearListener(new MyTimePickerDialog.OnTimeClearListener() {
                            @Override
                            public void onTimeClear() {
                                editText.setText("");
                            }
                        });

                        timePickerFragment.show(FormActivity.getInstance().getFragmentManager(), "TimePicker");
                    }
                });

                datePickerFragment.setOnDateClearListener(new MyDatePickerDialog.OnDateClearListener() {
                    @Override
                    public void onDateClear() {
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

        // The watcher of an earlier onSetData is dropped first, so loading the stored answer
        // does not save it back.
        editText.removeTextChangedListener(textWatcher);
        editText.setText(getResposta());
        editText.setEnabled(!data.item.isReadOnly());

        // Handler frente a mudancas texto
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The text before the edit lets afterTextChanged skip saving when a picker writes
                // the same value again.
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
