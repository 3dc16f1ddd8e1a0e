/*
 * Lets the user edit the quantity and price of one item for a product, reading the item's values
 * from the fragment arguments and the product's table price and price table from the database
 * through FormActivity. onCreateThemedDialog loads the data and fills the form, onThemedShow wires
 * the Save button, and validate decides whether the edited values go back to
 * FormActivity.updateItem as a semicolon-separated string.
 */
package br.com.syvinix.dialog.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;

import br.com.syvinix.R;
import br.com.syvinix.activity.FormActivity;
import br.com.syvinix.controller.key.KeyBundle;
import br.com.syvinix.model.ProdutoPreco;
import br.com.syvinix.model.ProdutoTabela;
import br.com.syvinix.view.CurrencyEditText;
import br.com.syvinix.view.SquaredImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.List;

public class ProdutoEditDialogFragment extends ThemedDialogFragment {

    /**
     * Item key from the arguments, handed back unchanged to updateItem.
     */
    private KeyBundle key;

    private long produtoId;
    private EditText quantidadeEditText;
    private int quantidade;

    private CurrencyEditText precoEditText;
    private long preco;

    private long tabela;
    /**
     * Price of this product in the chosen table, in cents; stays 0 when no row is found or the
     * query fails, since errors are only logged.
     */
    private long precoTabela;
    /**
     * Stays null when the table is not found, which turns off both the fixed-price lock and the
     * minimum-price check.
     */
    private ProdutoTabela produtoTabela;

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateThemedDialog(Bundle savedInstanceState) {
        // With no arguments, every item field keeps its default of 0 or null and the queries below
        // look up id 0.
        Bundle bundle = getArguments();

        // Recuperando as informações do item
        if (bundle != null) {
            produtoId = bundle.getLong("produtoId");
            quantidade = bundle.getInt("quantidade");
            preco = bundle.getLong("preco");
            tabela = bundle.getLong("tabela");
            key = (KeyBundle) bundle.getParcelable("key");
        }

        // Recupera o preço do produto na tabela
        try {
            List<ProdutoPreco> precos = FormActivity.getInstance().getHelper().getProdutoPrecoDao().queryBuilder()
                    .where().eq("produto_id", produtoId)
                    .and().eq("tabela_id", tabela).query();
            if (precos != null && precos.size() > 0) {
                precoTabela = precos.get(0).getCentavos();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Recupera a tabela de preço
        try {
            List<ProdutoTabela> tabelas = FormActivity.getInstance().getHelper().getProdutoTabelaDao()
                    .queryBuilder().where().eq("id", tabela)
                    .query();
            if (tabelas != null && tabelas.size() > 0) {
                produtoTabela = tabelas.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Use the GridLayout class for convenient dialog construction
        GridLayout gridView = (GridLayout) getActivity().getLayoutInflater().inflate(R.layout.dialog_produto_edit, null);
        quantidadeEditText = (EditText) gridView.findViewById(R.id.d_produto_quantidade);
        precoEditText = (CurrencyEditText) gridView.findViewById(R.id.d_produto_preco);
        TextView precoTabelaView = (TextView) gridView.findViewById(R.id.d_produto_preco_tabela);

        SquaredImageView produtoImageView = (SquaredImageView) gridView.findViewById(R.id.fi_produto_imagem);
        File dir = new File(getActivity().getFilesDir(), "produtos");
        // Product images are stored as files named by product id under the app's produtos
        // directory, e.g. id 42 loads filesDir/produtos/42.
        File imagePath = new File(dir, String.valueOf(produtoId));

        Glide.with(getActivity()).load(imagePath)
                .placeholder(R.drawable.placeholder)
                .fitCenter()
                .centerCrop()
                .into(produtoImageView);

        quantidadeEditText.setText(String.valueOf(quantidade));
        precoEditText.setText(String.valueOf(preco));
        String valor = getResources().getString(R.string.form_preco_tabela);
        NumberFormat format = NumberFormat.getCurrencyInstance();
        // The table price is in cents: 1250 becomes 12.5 and is formatted as currency in the
        // device's default locale.
        precoTabelaView.setText(valor + " " + format.format(precoTabela / 100.0));

        //verifica se a tabela for somente preco fixo, o usuário não pode editar o preço
        if (produtoTabela != null && produtoTabela.getTipo() == ProdutoTabela.Tipo.PRECO_FIXO) {
            // Under a fixed-price table the price cannot be changed, so the field is disabled and
            // the reference price hidden.
            precoEditText.setEnabled(false);
            precoTabelaView.setVisibility(View.GONE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(gridView);
        builder.setTitle(FormActivity.getInstance().getProduto(produtoId).getNome());
        // The positive button's listener is set in onThemedShow so that validation can keep the dialog open.
        builder.setPositiveButton(R.string.action_save, null);
        builder.setNegativeButton(R.string.action_cancel, null);

        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    protected void onThemedShow(AlertDialog dialog) {
        // Replacing the button's own click listener means the dialog closes only through the
        // explicit dismiss after a successful save.
        buttonPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validate()) {
                    // The result is encoded as produtoId;quantidade;preco;tabela, e.g. product 42,
                    // quantity 3, raw price 1250 and table 7 give "42;3;1250;7".
                    FormActivity.getInstance().updateItem(key, produtoId + ";" + quantidadeEditText.getText() + ";" + precoEditText.getRawValue() + ";" + tabela);
                    ProdutoEditDialogFragment.this.dismiss();
                }
            }
        });
    }

    /**
     * Checks both fields before returning so every error message shows at once; returns true only
     * when neither fails.
     */
    private Boolean validate() {
        Boolean ok = true;
        View focusView = null;

        // Reset errors.
        quantidadeEditText.setError(null);
        precoEditText.setError(null);

        // Store the current values.
        String quantidadeStr = quantidadeEditText.getText().toString();
        Long preco = precoEditText.getRawValue();

        try {
            // Quantity must be a whole number above zero: "3" passes, "0" or "-1" fail here, and
            // "2.5" or a value too large for int throws and is caught below.
            if (TextUtils.isEmpty(quantidadeStr) || Integer.parseInt(quantidadeStr) <= 0) {
                quantidadeEditText.setError(getString(R.string.form_error_field_invalid));
                focusView = quantidadeEditText;
                ok = false;
            }
        } catch (NumberFormatException nfe) {
            quantidadeEditText.setError(getString(R.string.form_error_field_invalid));
            focusView = quantidadeEditText;
            ok = false;
        }

        // A minimum-price table rejects any price below the table price, e.g. 1100 against 1250;
        // otherwise only negative prices are rejected, so a price of 0 is accepted.
        if (produtoTabela != null && produtoTabela.getTipo() == ProdutoTabela.Tipo.MINIMO_FIXO && preco < precoTabela) {
            precoEditText.setError(getString(R.string.form_error_price_too_low));
            // Keeps the quantity field as the focus target when both fields fail, so focus goes to
            // the first error.
            focusView = (focusView != null) ? focusView : precoEditText;
            ok = false;
        } else if (preco < 0) {
            precoEditText.setError(getString(R.string.form_error_field_invalid));
            focusView = (focusView != null) ? focusView : precoEditText;
            ok = false;
        }

        // Every path that sets ok to false also sets focusView, so it is non-null here.
        if (!ok) {
            // There was an error; focus the first form field with an error.
            focusView.requestFocus();
        }

        return ok;
    }
}
