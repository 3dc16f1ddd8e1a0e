/*
 * Extends the platform time picker with a neutral clear button wired to a separate listener, so
 * callers can tell a cleared time from a set one.
 */
package br.com.syvinix.dialog;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;

import br.com.syvinix.R;

/**
 * Escuta por eventos de limpar o componente.
 */
public class MyTimePickerDialog extends TimePickerDialog
{
    private OnTimeClearListener mClearCallback;

    public MyTimePickerDialog(Context context, OnTimeSetListener callback,
                              OnTimeClearListener clearCallback, int hourOfDay, int minute,
                              boolean is24HourView) {
        super(context, callback, hourOfDay, minute, is24HourView);
        this.mClearCallback = clearCallback;

        // The neutral button takes the app's clear label, and its handler does nothing but call
        // mClearCallback.
        setButton(BUTTON_NEUTRAL, context.getString(R.string.action_clear), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                mClearCallback.onTimeClear();
            }
        });
    }

    /**
     * Overriding with an empty body means the superclass onStop code does not run when this dialog
     * stops.
     */
    @Override
    protected void onStop() {

    }

    public interface OnTimeClearListener {
        public void onTimeClear();
    }
}
