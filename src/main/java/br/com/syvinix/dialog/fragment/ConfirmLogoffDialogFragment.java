package br.com.syvinix.dialog.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import br.com.syvinix.R;

/**
 * Asks before the user is logged off; "yes" calls the listener given to the constructor.
 */
public class ConfirmLogoffDialogFragment extends ThemedDialogFragment {

    public interface ConfirmLogoffDialogListener {
        void onConfirmLogoff();
    }

    /**
     * Held only in a field, so a fragment recreated by the framework would not get it back.
     */
    private ConfirmLogoffDialogListener mListener;

    public ConfirmLogoffDialogFragment(ConfirmLogoffDialogListener listener) {
        this.mListener = listener;
    }

    @Override
    public Dialog onCreateThemedDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_title_confirm_logoff)
                .setMessage(R.string.dialog_message_confirm_logoff)
                .setPositiveButton(R.string.action_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mListener.onConfirmLogoff();
                    }
                })
                .setNegativeButton(R.string.action_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        return builder.create();
    }
}
