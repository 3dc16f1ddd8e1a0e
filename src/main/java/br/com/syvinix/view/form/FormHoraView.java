/*
 * Edits a time answer through a picker dialog instead of typing. A chosen time is written into the
 * text field as "HH:mm", and clearing writes an empty string. A text watcher turns each real
 * change of the field into a saved answer.
 */
package br.com.syvinix.view.form;

import android.app.TimePickerDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TimePicker;

import br.com.syvinix.R;
import br.com.syvinix.activity.FormActivity;
import br.com.syvinix.dialog.MyTimePickerDialog;
import br.com.syvinix.dialog.fragment.TimePickerFragment;

public class FormHoraView extends FormItemView {
    private EditText editText;
    private String oldResposta;
    private TextWatcher textWatcher;

    public FormHoraView(Context context) {
        super(context);
    }

    @Override
    protected void onCreateView() {
        // The date layout is reused for the time field. The click handler is set once here, while
        // the answer binding happens in onSetData.
        editText = (EditText) inflater.inflate(R.layout.form_item_data, layout, false);
        editText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerFragment fragment = new TimePickerFragment();
                fragment.setOnTimeSetListener(new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Hours and minutes are zero-padded, so 9 and 5 become "09:05".
                        editText.setText(String.format("%02d:%02d", hourOfDay, minute));
                    }
                });
                fragment.setOnTimeClearListener(new MyTimePickerDialog.OnTimeClearListener() {
                    @Override
                    public void onTimeClear() {
                        editText.setText("");
                    }
                });
                fragment.show(FormActivity.getInstance().getFragmentManager(), "TimePicker");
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
        // A disabled field takes no clicks, so a read-only item never opens the picker.
        editText.setEnabled(!data.item.isReadOnly());
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The text before the edit is kept so that afterTextChanged can skip a write that
                // leaves the value unchanged.
                oldResposta = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Picking the time already shown, such as "09:05" over "09:05", changes nothing
                // and saves nothing.
                if (!s.toString().equals(oldResposta))
                    updateResposta(s.toString());
            }
        };
        editText.addTextChangedListener(textWatcher);
    }
}
