/*
 * Shows a form item whose answer names a stored signature image: it renders that image, asks the
 * form activity to capture a new signature, and deletes the current one after confirmation. Each
 * onSetData call rebuilds the content from data, while the click handlers read data only when
 * clicked. Capture and clearing both go through FormActivity with a KeyBundle built from the
 * item's group, item, product, sequence and index values; this view never calls updateResposta
 * itself.
 */
package br.com.syvinix.view.form;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import br.com.syvinix.R;
import br.com.syvinix.activity.FormActivity;
import br.com.syvinix.controller.key.KeyBundle;
import br.com.syvinix.dialog.fragment.ClearAssinaturaDialogFragment;
import br.com.syvinix.dialog.fragment.ConfirmDeleteGrupoDialogFragment;
import br.com.syvinix.util.AppUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;

import java.io.File;

public class FormAssinaturaView extends FormItemView {

    public FormAssinaturaView(Context context) {
        super(context);
    }

    @Override
    protected void onCreateView() {
        actionButton.setText(getContext().getString(R.string.action_assinar));
    }

    @Override
    protected void onSetData() {

        // Earlier content is removed first so a reload does not stack a second image; the new
        // ImageView is inflated unattached and only added when an answer exists.
        layout.removeAllViews();

        ImageView imageView = (ImageView) inflater.inflate(R.layout.form_item_assinatura, layout, false);

        if (data.item.isReadOnly()) {
            actionButton.setVisibility(View.GONE);
            clearButton.setVisibility(View.GONE);
        } else {
            actionButton.setVisibility(View.VISIBLE);
            // Clear is offered only for an editable item that already has an answer.
            clearButton.setVisibility(getResposta() != null ? View.VISIBLE : View.GONE);
        }

        // Ação Assinar
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Invoca a Formactivity para requisitar uma Assinatura
                FormActivity.getInstance().requestAssinatura(
                        new KeyBundle(data.item.getGrupo().getId(),
                                        data.item.getId(),
                                        data.produtoId,
                                        data.item.getGrupo().getSequencia(),
                                        data.item.getSequencia(),
                                        data.indiceGrupo,
                                        data.indiceItem
                        ),
                        AppUtils.getFotoMp(data.item.getDominio())
                );
            }
        });

        // Ação Limpar Assinatura
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is deleted until the dialog is confirmed; then the image file is deleted
                // first and the item's answer is set to null, keyed the same way as capture.
                new ClearAssinaturaDialogFragment(new ConfirmDeleteGrupoDialogFragment.ConfirmDeleteGrupoDialogListener() {
                    @Override
                    public void onConfirmDeleteGrupo() {
                        FormActivity.getInstance().deleteFoto(AppUtils.imgUri(getContext(), getResposta()).getPath());
                        FormActivity.getInstance().updateItem(
                                new KeyBundle(data.item.getGrupo().getId(),
                                                data.item.getId(),
                                                data.produtoId,
                                                data.item.getGrupo().getSequencia(),
                                                data.item.getSequencia(),
                                                data.indiceGrupo,
                                                data.indiceItem
                                ),
                                null);
                    }
                }).show(FormActivity.getInstance().getFragmentManager(), "ClearAssinatura");
            }
        });

        // Without an answer the layout stays empty and only the buttons show.
        if (getResposta() != null) {

            // Mostrar assinatura
            File file = new File(AppUtils.imgUri(getContext(), getResposta()).getPath());
            Glide
                .with(getContext())
                .load(file)
                .placeholder(R.drawable.placeholder_wide)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .signature(new StringSignature(String.valueOf(file.lastModified())))
                .into(imageView);

            layout.addView(imageView);
        }
    }
}
