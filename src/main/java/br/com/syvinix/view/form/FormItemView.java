/*
 * Base card for one form question. The constructor inflates the shared card and then lets the
 * subclass add its own input through onCreateView. setData binds an item: it shows title,
 * description and first attachment, loads the stored answer, then calls onSetData and sets up the
 * footer and colour. Subclasses read the answer through getResposta and save changes through
 * updateResposta, which also keeps a product status current for per-product groups.
 */
package br.com.syvinix.view.form;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.syvinix.R;
import br.com.syvinix.activity.FormActivity;
import br.com.syvinix.controller.data.ItemData;
import br.com.syvinix.model.FormularioGrupo;
import br.com.syvinix.model.FormularioItem;
import br.com.syvinix.model.Produto;
import br.com.syvinix.util.AppUtils;

import com.bumptech.glide.Glide;

import java.util.HashSet;

public abstract class FormItemView extends FrameLayout {
    protected LayoutInflater inflater;
    protected CardView cardView;
    protected TextView pergunta;
    protected TextView descricao;
    protected ImageView anexo;
    protected LinearLayout layout;
    private Button deleteButton;
    protected Button clearButton;
    protected Button actionButton;
    private View separator;
    private View spacer;
    /**
     * Set by setData. onSetData and updateResposta dereference it, so neither may run before the
     * first setData.
     */
    protected ItemData data;

    /**
     * Local copy of the stored answer. It is kept in step with the form activity by
     * updateResposta.
     */
    private String resposta;

    public FormItemView(Context context) {
        super(context);

        setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attached directly to this view, so the findViewById calls below can find the card's
        // children.
        inflater.inflate(R.layout.form_item, this, true);

        cardView = (CardView) findViewById(R.id.card_view);
        pergunta = (TextView) findViewById(R.id.fi_pergunta);
        descricao = (TextView) findViewById(R.id.fi_descricao);
        anexo = (ImageView) findViewById(R.id.fi_anexo);
        layout = (LinearLayout) findViewById(R.id.fi_layout);
        deleteButton = (Button) findViewById(R.id.fi_button_excluir);
        clearButton = (Button) findViewById(R.id.fi_button_clear);
        actionButton = (Button) findViewById(R.id.fi_button_action);
        separator = findViewById(R.id.fi_separator);
        spacer = findViewById(R.id.fi_spacer);
        // Runs inside this constructor, before any subclass field initializers or constructor
        // body. Fields a subclass assigns here must not have initializers, or the assignment is
        // overwritten.
        onCreateView();
    }

    public void setData(final ItemData data) {
        this.data = data;
        pergunta.setText(data.item.getTitulo());
        if (data.item.getDescricao() != null && !data.item.getDescricao().trim().isEmpty()) {
            descricao.setText(data.item.getDescricao());
            descricao.setVisibility(VISIBLE);
        } else {
            descricao.setVisibility(GONE);
        }
        if (data.item.getAnexos() != null && data.item.getAnexos().size() > 0) {
            anexo.setVisibility(VISIBLE);
            // Only the first attachment in the collection's iteration order is shown.
            Glide.with(getContext()).load(AppUtils.anexoUri(getContext(), data.item.getAnexos().iterator().next().getId().toString()))
                    .fitCenter().into(anexo);
        } else {
            anexo.setVisibility(GONE);
        }
        // Loaded before checkObrigatorio and onSetData, since both read it.
        resposta = FormActivity.getInstance().getResposta(data.item.getId(), data.indiceGrupo, data.indiceItem, data.produtoId);
        checkObrigatorio();
        onSetData();

        // Set after onSetData because subclasses choose the action and clear button visibility
        // there. The separator check below needs all three buttons final.
        deleteButton.setVisibility(data.item.isDinamico() ? VISIBLE : GONE);
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FormActivity.getInstance().deleteItem(data);
            }
        });

        // With at least one visible button a separator divides the footer. Otherwise a spacer
        // takes its place.
        if (deleteButton.getVisibility() == VISIBLE || clearButton.getVisibility() == VISIBLE || actionButton.getVisibility() == VISIBLE) {
            separator.setVisibility(VISIBLE);
            spacer.setVisibility(GONE);
        } else {
            separator.setVisibility(GONE);
            spacer.setVisibility(VISIBLE);
        }

        FormularioItem.Cor color = data.item.getColor();
        // White is the default for a null colour and for any value the switch does not list.
        int cardColor = FormActivity.getInstance().getResources().getColor(R.color.card_white);
        if (color != null) {
            switch (color) {
                case WHITE:
                    cardColor = FormActivity.getInstance().getResources().getColor(R.color.card_white);
                    break;
                case RED:
                    cardColor = FormActivity.getInstance().getResources().getColor(R.color.card_red);
                    break;
                case ORANGE:
                    cardColor = FormActivity.getInstance().getResources().getColor(R.color.card_orange);
                    break;
                case YELLOW:
                    cardColor = FormActivity.getInstance().getResources().getColor(R.color.card_yellow);
                    break;
                case GREY:
                    cardColor = FormActivity.getInstance().getResources().getColor(R.color.card_grey);
                    break;
                case BLUE:
                    cardColor = FormActivity.getInstance().getResources().getColor(R.color.card_blue);
                    break;
                case OIL_BLUE:
                    cardColor = FormActivity.getInstance().getResources().getColor(R.color.card_oil_blue);
                    break;
                case GREEN:
                    cardColor = FormActivity.getInstance().getResources().getColor(R.color.card_green);
                    break;
            }
        }
        cardView.setCardBackgroundColor(cardColor);
    }

    /**
     * Required, editable items with a null or empty answer get a non-null error on the title. The
     * null cases clear it, and read-only items never show it.
     */
    protected final void checkObrigatorio() {
        if (data.item.isObrigatorio() && !data.item.isReadOnly()) {
            if (resposta == null || resposta.isEmpty())
                pergunta.setError("");
            else
                pergunta.setError(null);
        } else {
            pergunta.setError(null);
        }
    }

    protected abstract void onCreateView();

    protected abstract void onSetData();

    protected final String getResposta() {
        return resposta;
    }

    /**
     * Writes the answer to the form activity first, then updates the required mark.
     */
    protected void updateResposta(String resposta) {
        this.resposta = resposta;
        FormActivity formActivity = FormActivity.getInstance();
        formActivity.updateResposta(data, resposta);
        checkObrigatorio();

        // In per-product groups, the product's status is stored as an answer to the group's
        // metadata item, with item index 0. Without a metadata item only the answer itself is
        // saved.
        if (data.item.getGrupo().getTipo() == FormularioGrupo.Tipo.FORMULARIO_POR_PRODUTO) {
            Long metadataItemId = formActivity.getMetadataItemId(data.item.getGrupo().getId());
            if (metadataItemId == null)
                return;
            ItemData produtoItemData = new ItemData(data.indiceGrupo, 0,
                    new FormularioItem(metadataItemId), data.produtoId);

            boolean concluido = formActivity.getGrupoData(data.item.getGrupo().getId(),
                    data.item.getGrupo().getSequencia(), data.indiceGrupo).validate();
            HashSet<Long> produtosObrigatorios = FormActivity.getInstance().getMetadados().produtosObrigatorios;
            boolean isObrigatorio = produtosObrigatorios != null && produtosObrigatorios.contains(data.produtoId);
            // A group that validates becomes CONCLUIDO. Otherwise products in the required set
            // become OBRIGATORIO_INICIADO, and the rest become INICIADO.
            if (concluido)
                formActivity.updateResposta(produtoItemData, Produto.ProdutoSituacao.CONCLUIDO.toString());
            else
                formActivity.updateResposta(produtoItemData, (isObrigatorio ?
                        Produto.ProdutoSituacao.OBRIGATORIO_INICIADO : Produto.ProdutoSituacao.INICIADO).toString());
        }
    }
}
