package br.com.syvinix.dialog.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import br.com.syvinix.R;

/**
 * Lists the strings from the host's getItens and reports the tapped index back to the host.
 */
public class NewItemDialogFragment extends ThemedDialogFragment {

    public interface NewItemDialogListener {
        void onNewItemClick(int which);
        String[] getItens();
    }

    // Use this instance of the interface to deliver action events
    NewItemDialogListener mListener;

    // Override the Fragment.onAttach() method to instantiate the NewItemDialogListener
    @Override
    public void onAttach(Activity activity) {
        // The host activity itself must implement NewItemDialogListener; otherwise attach fails
        // with a ClassCastException naming the activity.
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the NewItemDialogListener so we can send events to the host
            mListener = (NewItemDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement NewItemDialogListener");
        }
    }

    @Override
    public Dialog onCreateThemedDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Item labels are read once, when the dialog is built.
        builder.setTitle(R.string.dialog_title_new_item)
                .setItems(mListener.getItens(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of the selected item
                        mListener.onNewItemClick(which);
                    }
                });

        // Create the AlertDialog object and return it
        return builder.create();
    }
}
