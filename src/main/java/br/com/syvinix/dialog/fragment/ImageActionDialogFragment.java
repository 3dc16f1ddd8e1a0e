/*
 * Shows an image from a Uri in a zoomable PhotoView with Close and Delete buttons; Delete opens a
 * second yes/no dialog whose Yes calls the listener given to the constructor. While the fragment
 * is attached to its FormActivity host the screen orientation is locked, and it is unlocked again
 * on detach. The deletion itself is left to the listener; this fragment only asks for
 * confirmation.
 */
package br.com.syvinix.dialog.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import br.com.syvinix.R;
import br.com.syvinix.activity.FormActivity;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;

public class ImageActionDialogFragment extends ThemedDialogFragment {

    /**
     * Host cast in onAttach, kept so that onDetach can unlock the orientation it locked.
     */
    private FormActivity mActivity;

    private Uri path;

    private PhotoView imageView;

    /**
     * Called only after the user confirms with Yes in the nested dialog.
     */
    private ConfirmDeletePictureDialogFragment.ConfirmDeletePictureDialogListener confirmDeletePictureListener;

    public ImageActionDialogFragment(Uri path,
                                     ConfirmDeletePictureDialogFragment.ConfirmDeletePictureDialogListener confirmDeletePictureListener) {
        this.path = path;
        this.confirmDeletePictureListener = confirmDeletePictureListener;
    }

    @Override
    public void onAttach(Activity activity) {
        // Throws ClassCastException if the host activity is not a FormActivity.
        mActivity = (FormActivity) activity;

        // Locking before super.onAttach and unlocking in onDetach keeps the orientation fixed for
        // the fragment's whole attached lifetime.
        mActivity.lockScreenOrientation();

        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        mActivity.unlockScreenOrientation();

        super.onDetach();
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateThemedDialog(Bundle savedInstanceState) {
        // The inflated root is cast directly to PhotoView, so dialog_image_action must have a
        // PhotoView as its root element.
        imageView = (PhotoView) getActivity().getLayoutInflater().inflate(R.layout.dialog_image_action, null);

        // Glide shows the placeholder drawable until the image at path has loaded asynchronously
        // into the view.
        Glide.with(getActivity()).load(path)
                .placeholder(R.drawable.placeholder)
                .into(imageView);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(imageView)
                .setTitle(R.string.dialog_title_image_action)
                .setPositiveButton(R.string.action_close, new DialogInterface.OnClickListener() {
                    // AlertDialog dismisses itself after a button click, so an empty handler is
                    // enough to close it.
                    public void onClick(DialogInterface dialog, int id) {
                        // User touched the close button (do nothing)
                    }
                })
                .setNegativeButton(R.string.action_delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The confirmation is a plain AlertDialog rather than a fragment; Yes
                        // triggers the deletion callback and No just closes it.
                        final AlertDialog dialogConfirm = new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.dialog_title_delete_image)
                                .setMessage(R.string.dialog_message_delete_image)
                                .setPositiveButton(R.string.action_yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // User touched the yes button
                                        confirmDeletePictureListener.onConfirmDeletePicture();
                                    }
                                })
                                .setNegativeButton(R.string.action_no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // User touched the no button
                                    }
                                }).create();

                        dialogConfirm.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                // The confirmation dialog's buttons exist only once it is shown,
                                // so tinting happens here; each lookup is stored in the inherited
                                // button fields and null-checked before its text color is set.
                                buttonNegative = dialogConfirm.getButton(AlertDialog.BUTTON_NEGATIVE);
                                if (buttonNegative != null)
                                    buttonNegative.setTextColor(
                                            ContextCompat.getColorStateList(getActivity(), R.color.button_negative));

                                buttonNeutral = dialogConfirm.getButton(AlertDialog.BUTTON_NEUTRAL);
                                if (buttonNeutral != null)
                                    buttonNeutral.setTextColor(
                                            ContextCompat.getColorStateList(getActivity(), R.color.button_neutral));

                                buttonPositive = dialogConfirm.getButton(AlertDialog.BUTTON_POSITIVE);
                                if (buttonPositive != null)
                                    buttonPositive.setTextColor(
                                            ContextCompat.getColorStateList(getActivity(), R.color.button_positive));
                            }
                        });

                        dialogConfirm.show();
                    }
                });


        return builder.create();
    }
}
