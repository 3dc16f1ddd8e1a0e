package br.com.syvinix.dialog.fragment;

/**
 * The confirmation before a photo is deleted. ImageActionDialogFragment asks it in a dialog of its
 * own and, on "yes", calls this listener, which FormFotoView hands in.
 */
public class ConfirmDeletePictureDialogFragment {

    public interface ConfirmDeletePictureDialogListener {
        void onConfirmDeletePicture();
    }
}
