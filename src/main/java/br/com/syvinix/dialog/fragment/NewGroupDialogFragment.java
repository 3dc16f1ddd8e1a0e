package br.com.syvinix.dialog.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import br.com.syvinix.R;

/**
 * Lists the strings from the host's getGrupos and reports the tapped index back to the host.
 */
public class NewGroupDialogFragment extends ThemedDialogFragment {

    public interface NewGroupDialogListener {
        void onNewGrupoItemClick(int which);
        String[] getGrupos();
    }

    // Use this instance of the interface to deliver action events
    NewGroupDialogListener mListener;

    // Override the Fragment.onAttach() method to instantiate the NewGroupDialogListener
    @Override
    public void onAttach(Activity activity) {
        // The host activity itself must implement NewGroupDialogListener; otherwise attach fails
        // with a ClassCastException naming the activity.
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the NewGroupDialogListener so we can send events to the host
            mListener = (NewGroupDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement NewGroupDialogListener");
        }
    }

    @Override
    public Dialog onCreateThemedDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Item labels are read once, when the dialog is built, so later changes to the host's
        // array are not reflected.
        builder.setTitle(R.string.dialog_title_new_group)
                .setItems(mListener.getGrupos(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of the selected item
                        mListener.onNewGrupoItemClick(which);
                    }
                });

        // Create the AlertDialog object and return it
        return builder.create();
    }
}
