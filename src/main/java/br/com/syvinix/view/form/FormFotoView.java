/*
 * Shows a photo answer as a grid of thumbnails. The answer is stored as image names joined by ";".
 * Adding a photo is handed to the form activity, with a key that locates this item. Tapping a
 * thumbnail opens an action dialog. If the user confirms a delete, the file is removed, the grid
 * shrinks and the shortened list is saved back as the answer.
 */
package br.com.syvinix.view.form;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import br.com.syvinix.R;
import br.com.syvinix.activity.FormActivity;
import br.com.syvinix.adapter.ImageAdapter;
import br.com.syvinix.controller.key.KeyBundle;
import br.com.syvinix.dialog.fragment.ConfirmDeletePictureDialogFragment;
import br.com.syvinix.dialog.fragment.ImageActionDialogFragment;
import br.com.syvinix.model.FormularioItem;
import br.com.syvinix.util.AppUtils;
import br.com.syvinix.view.WrapGridView;

public class FormFotoView extends FormItemView {
    private WrapGridView gridView;

    public FormFotoView(Context context) {
        super(context);
    }

    @Override
    protected void onCreateView() {
        // The grid is built once per view. Its adapter is replaced on each onSetData.
        gridView = (WrapGridView) inflater.inflate(R.layout.form_item_foto, layout, false);
        actionButton.setText(getContext().getString(R.string.action_adicionar_foto));

        layout.addView(gridView);
    }

    @Override
    protected void onSetData() {
        // This adapter is the only holder of the current picture list. Both the tap handler and
        // the save after a delete read from it.
        final ImageAdapter adapter = new ImageAdapter(getContext());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                new ImageActionDialogFragment(AppUtils.imgUri(getContext(), (String) adapter.getItem(position)),
                        new ConfirmDeletePictureDialogFragment.ConfirmDeletePictureDialogListener() {
                            @Override
                            public void onConfirmDeletePicture() {
                                // The item is looked up again from the adapter at confirm time.
                                // The file path comes from the same image name that was shown.
                                FormActivity.getInstance().deleteFoto(AppUtils.imgUri(getContext(), (String) adapter.getItem(position)).getPath());
                                adapter.removePicture(position);
                                // The adapter's pictures become the new answer. The form activity
                                // persists them and the required-field mark is refreshed.
                                updateResposta(adapter.getPictures());
                            }
                        }
                ).show(FormActivity.getInstance().getFragmentManager(), "IMAGE_ACTION_FRAGMENT");
            }
        });
        // An empty or null answer leaves the grid empty. For example, "a.jpg;b.jpg" gives two
        // thumbnails.
        if(getResposta() != null && !getResposta().isEmpty()) {
            String[] pictures = getResposta().split(";");
            adapter.addPictures(pictures);
        }
        gridView.setAdapter(adapter);

        // Read-only items hide the add button. Their thumbnails stay tappable.
        if(data.item.isReadOnly()) {
            actionButton.setVisibility(GONE);
        } else {
            actionButton.setVisibility(VISIBLE);
            actionButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Single-photo items refuse a second photo while any answer exists. Other
                    // photo types keep adding to the list.
                    if (getResposta() != null && !getResposta().isEmpty() &&
                            data.item.getTipo() == FormularioItem.Tipo.FOTO_UNICA) {
                        AppUtils.makeToast(getContext(), "É necessário excluir a foto anterior antes de tirar outra.", Toast.LENGTH_SHORT);
                    } else {
                        FormActivity.getInstance().requestFoto(new KeyBundle(data.item.getGrupo().getId(),
                                data.item.getId(), data.produtoId,
                                data.item.getGrupo().getSequencia(), data.item.getSequencia(), data.indiceGrupo, data.indiceItem));
                    }
                }
            });
        }
    }
}
