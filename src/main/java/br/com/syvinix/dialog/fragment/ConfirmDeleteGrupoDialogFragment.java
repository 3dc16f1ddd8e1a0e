package br.com.syvinix.dialog.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import br.com.syvinix.R;

/**
 * Asks before the form's current group is deleted; "yes" calls the host activity, which must
 * implement the listener.
 */
public class ConfirmDeleteGrupoDialogFragment extends ThemedDialogFragment {

    public interface ConfirmDeleteGrupoDialogListener {
        void onConfirmDeleteGrupo();
    }

    ConfirmDeleteGrupoDialogListener mListener;

    public ConfirmDeleteGrupoDialogFragment() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (ConfirmDeleteGrupoDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ConfirmDeleteGrupoDialogListener");
        }
    }

    @Override
    public Dialog onCreateThemedDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_title_delete_group)
                .setMessage(R.string.dialog_message_delete_group)
                .setPositiveButton(R.string.action_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mListener.onConfirmDeleteGrupo();
                    }
                })
                .setNegativeButton(R.string.action_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        return builder.create();
    }
}
