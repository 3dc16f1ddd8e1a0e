/*
 * Base for dialogs in this package: a subclass builds its dialog in onCreateThemedDialog. If that
 * dialog is an AlertDialog, its negative, neutral and positive buttons are colored from color
 * resources when it is shown. onThemedShow is then called for subclass changes. onCreateDialog is
 * final, so each subclass goes through this path.
 */
package br.com.syvinix.dialog.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.widget.Button;

import br.com.syvinix.R;

public abstract class ThemedDialogFragment extends DialogFragment {
	
	/**
	 * Set in onShow; null before the first show or when the builder added no such button.
	 */
	protected Button buttonPositive;
	protected Button buttonNegative;
	protected Button buttonNeutral;
	
	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = onCreateThemedDialog(savedInstanceState);
 
        if (dialog instanceof AlertDialog) {
            // The buttons are colored when the dialog is shown, and each getButton result is
            // null-checked because a button that was not added is null.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    AlertDialog alertDialog = (AlertDialog) dialogInterface;
                	
                	buttonNegative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                	if(buttonNegative != null) {
                		buttonNegative.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.button_negative));
                	}
                	buttonNeutral = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                	if(buttonNeutral != null) {
                		buttonNeutral.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.button_neutral));
                	}
                	buttonPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                	if(buttonPositive != null) {
                		buttonPositive.setTextColor(ContextCompat.getColorStateList(getActivity(), R.color.button_positive));
                	}
                	
                	// Called last so that a subclass change, such as disabling the positive
                	// button, comes after the coloring.
                	onThemedShow(alertDialog);
                }
            });
        }
 
        return dialog;
	}
 
	abstract public Dialog onCreateThemedDialog(Bundle savedInstanceState);
 
	/**
	 * Default does nothing; subclasses override it to adjust the themed buttons.
	 */
	protected void onThemedShow(AlertDialog alertDialog) {
		//noop
	}
	
}
