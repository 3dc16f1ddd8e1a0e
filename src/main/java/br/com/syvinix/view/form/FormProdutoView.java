/*
 * Shows one product answer as a card with image, quantity, unit price and total. The answer holds
 * product id, quantity, price in cents and table id, joined by ";". Editing is done by a dialog
 * that receives those values and the item key.
 */
package br.com.syvinix.view.form;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.syvinix.R;
import br.com.syvinix.activity.FormActivity;
import br.com.syvinix.controller.key.KeyBundle;
import br.com.syvinix.dialog.fragment.ProdutoEditDialogFragment;
import br.com.syvinix.view.SquaredImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.text.NumberFormat;

public class FormProdutoView extends FormItemView {
    private SquaredImageView imageView;
    private TextView quantidade;
    private TextView preco;
    private TextView total;

    public FormProdutoView(Context context) {
        super(context);
    }

    @Override
    protected void onCreateView() {
        LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.form_item_produto, layout, false);
        imageView = (SquaredImageView) ll.findViewById(R.id.fi_produto_imagem);
        quantidade = (TextView) ll.findViewById(R.id.fi_produto_quantidade);
        preco = (TextView) ll.findViewById(R.id.fi_produto_preco);
        total = (TextView) ll.findViewById(R.id.fi_produto_total);
        // The button text is fixed here, and onSetData always makes the button visible, so even
        // read-only items keep the edit button.
        actionButton.setText(R.string.action_edit);
        layout.addView(ll);
    }

    @Override
    protected void onSetData() {
        if (getResposta() != null) {
            String[] values = getResposta().split(";");
            // values[0] is the product id. It names the product and its image file under the app's
            // "produtos" folder.
            pergunta.setText(FormActivity.getInstance().getProduto(Long.parseLong(values[0])).getNome());
            File dir = new File(getContext().getFilesDir(), "produtos");
            File file = new File(dir, values[0]);
            Glide.with(getContext()).load(file).placeholder(R.drawable.placeholder).fitCenter().centerCrop().into(imageView);
            // Prices are in cents. Quantity 3 at price 1250 gives 3750, which is shown as 37.50 in
            // the locale's currency.
            Long precoTotal = Long.parseLong(values[1]) * Long.parseLong(values[2]);
            quantidade.setText(" " + values[1]);
            preco.setText(" " + NumberFormat.getCurrencyInstance().format(Long.parseLong(values[2]) / 100.));
            total.setText(NumberFormat.getCurrencyInstance().format(precoTotal / 100.));
        }

        actionButton.setVisibility(VISIBLE);
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The answer is split again on each click, so the dialog gets the values stored at
                // that moment. With no answer yet there is no product to edit.
                if (getResposta() == null) {
                    return;
                }
                String[] values = getResposta().split(";");
                ProdutoEditDialogFragment fragment = new ProdutoEditDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putLong("produtoId", Long.parseLong(values[0]));
                bundle.putInt("quantidade", Integer.parseInt(values[1]));
                bundle.putLong("preco", Long.parseLong(values[2]));
                // values[3] is read only here. The display above uses just the first three fields.
                bundle.putLong("tabela", Long.parseLong(values[3]));
                bundle.putParcelable("key", new KeyBundle(data.item.getGrupo().getId(), data.item.getId(), data.produtoId,
                        data.item.getGrupo().getSequencia(), data.item.getSequencia(), data.indiceGrupo, data.indiceItem));
                fragment.setArguments(bundle);
                fragment.show(FormActivity.getInstance().getFragmentManager(), "ProdutoEditDialog");
            }
        });
    }
}
