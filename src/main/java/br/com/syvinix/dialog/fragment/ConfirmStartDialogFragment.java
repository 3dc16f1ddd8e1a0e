package br.com.syvinix.dialog.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Button;

import br.com.syvinix.R;
import br.com.syvinix.dialog.util.DelayedEnable;

/**
 * Asks before a task is started (check-in) and reports the confirmation to the host. The confirm
 * button only takes taps after ENABLE_DELAY, so the tap that opened the dialog cannot start the
 * task by accident.
 */
public class ConfirmStartDialogFragment extends ThemedDialogFragment {

    /**
     * Milliseconds the confirm button stays disabled after the dialog shows.
     */
    public static final long ENABLE_DELAY = 1000;

    public interface ConfirmStartDialogListener {
        void onConfirmStartClick();
    }

    ConfirmStartDialogListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity itself must implement ConfirmStartDialogListener.
        try {
            mListener = (ConfirmStartDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ConfirmStartDialogListener");
        }
    }

    @Override
    public Dialog onCreateThemedDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_title_confirm_start)
                .setMessage(R.string.dialog_message_confirm_start)
                .setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mListener.onConfirmStartClick();
                    }
                })
                .setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        return builder.create();
    }

    @Override
    protected void onThemedShow(AlertDialog dialog) {
        Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setEnabled(false);
        button.postDelayed(new DelayedEnable(button), ENABLE_DELAY);
    }
}
