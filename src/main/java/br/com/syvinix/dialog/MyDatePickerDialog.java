/*
 * Adds a neutral clear button to the platform date picker that calls its own listener, so callers
 * can tell a cleared date from a chosen one.
 */
package br.com.syvinix.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;

import br.com.syvinix.R;

/**
 * Escuta por eventos de limpar o componente.
 */
public class MyDatePickerDialog extends DatePickerDialog
{
    private OnDateClearListener mClearCallback;

    public MyDatePickerDialog(Context context, OnDateSetListener callback,
                              OnDateClearListener clearCallback, int year, int monthOfYear,
                              int dayOfMonth) {
        super(context, callback, year, monthOfYear, dayOfMonth);
        this.mClearCallback = clearCallback;

        // The button uses the app's clear label and only forwards the press to mClearCallback.
        setButton(BUTTON_NEUTRAL, context.getString(R.string.action_clear), new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                mClearCallback.onDateClear();
            }
        });
    }

    /**
     * This empty body replaces the superclass onStop, so none of its code runs when the dialog
     * stops.
     */
    @Override
    protected void onStop() {

    }

    public interface OnDateClearListener {
        public void onDateClear();
    }
}
