/*
 * Shows a date picker opened on today's date and relays its two outcomes, a chosen date or a clear
 * request, to listeners registered through the setters. The fragment passes itself to
 * MyDatePickerDialog as both callbacks and forwards each event only if the matching listener is
 * set, so the setters should be called before the user picks a date.
 */
package br.com.syvinix.dialog.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import br.com.syvinix.dialog.MyDatePickerDialog;

import java.util.Calendar;

public class DatePickerFragment extends ThemedDialogFragment
        implements DatePickerDialog.OnDateSetListener, MyDatePickerDialog.OnDateClearListener {

    private DatePickerDialog.OnDateSetListener onDateSetListener;
    private MyDatePickerDialog.OnDateClearListener onDateClearListener;

    @Override
    public Dialog onCreateThemedDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero-based (January is 0), the same convention DatePickerDialog
        // expects, so the value is passed through unchanged.
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of the date picker dialog and return it
        setCancelable(true);     // allowing the dialog to be cancelled
        return new MyDatePickerDialog(getActivity(), this, this, year, month, day);
    }

    public void setOnDateSetListener(DatePickerDialog.OnDateSetListener onDateSetListener) {
        this.onDateSetListener = onDateSetListener;
    }

    public void setOnDateClearListener(MyDatePickerDialog.OnDateClearListener onDateClearListener) {
        this.onDateClearListener = onDateClearListener;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // With no listener registered the chosen date is silently dropped.
        if(onDateSetListener != null) {
            onDateSetListener.onDateSet(view, year, month, day);
        }
    }

    @Override
    public void onDateClear() {
        if(onDateClearListener != null) {
            onDateClearListener.onDateClear();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }
}
