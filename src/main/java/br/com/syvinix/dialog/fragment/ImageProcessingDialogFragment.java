/*
 * Builds a blocking progress dialog with the image-processing message; back presses and outside
 * touches cannot cancel it, so the code that shows it must also dismiss it.
 */
package br.com.syvinix.dialog.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import br.com.syvinix.R;

public class ImageProcessingDialogFragment extends ThemedDialogFragment {

    @Override
    public Dialog onCreateThemedDialog(Bundle savedInstanceState) {
        final ProgressDialog dialog = new ProgressDialog(getActivity());

        dialog.setMessage(getActivity().getString(R.string.dialog_message_image_processing));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }
}
