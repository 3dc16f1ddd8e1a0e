/*
 * Opens MyTimePickerDialog at the current hour and minute and forwards its set and clear events to
 * listeners supplied by the caller. The fragment registers itself as both listeners of the dialog,
 * so the setters can be called before or after the dialog is created. An event whose listener is
 * unset is ignored.
 */
package br.com.syvinix.dialog.fragment;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

import br.com.syvinix.dialog.MyTimePickerDialog;

import java.util.Calendar;

public class TimePickerFragment extends ThemedDialogFragment implements TimePickerDialog.OnTimeSetListener, MyTimePickerDialog.OnTimeClearListener {
	
	/**
	 * Plain fields, not arguments: a fragment recreated by the system starts with both listeners
	 * null and drops events until they are set again.
	 */
	private TimePickerDialog.OnTimeSetListener onTimeSetListener;
	private MyTimePickerDialog.OnTimeClearListener onTimeClearListener;

	@Override
	public Dialog onCreateThemedDialog(Bundle savedInstanceState) {
        // Hour and minute are read from the device's current time in the default time zone.
        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        return new MyTimePickerDialog(getActivity(), this, this, hour, minute, true);
    }

	public void setOnTimeSetListener(TimePickerDialog.OnTimeSetListener onTimeSetListener) {
		this.onTimeSetListener = onTimeSetListener;
	}
	
	public void setOnTimeClearListener(MyTimePickerDialog.OnTimeClearListener onTimeClearListener) {
		this.onTimeClearListener = onTimeClearListener;
	}
	
	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		if(onTimeSetListener != null) {
			onTimeSetListener.onTimeSet(view, hourOfDay, minute);
		}
	}

	@Override
	public void onTimeClear() {
		if(onTimeClearListener != null) {
			onTimeClearListener.onTimeClear();
		}
	}

}
