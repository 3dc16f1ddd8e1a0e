/*
 * Shows the items of a form in a RecyclerView, reading from a shared sorted list of ItemData. The
 * view type is the ordinal of the item's FormularioItem.Tipo. onCreateViewHolder turns it back
 * into the enum and builds the matching FormItemView subclass, and onBindViewHolder hands the
 * item's data to that view's setData. Most views that are not text fields get focus blocked.
 * notifyNewItemInserted tells the list about an insert and then scrolls to it, if a layout manager
 * was given with setLayoutManager.
 */
package br.com.syvinix.adapter;

import android.support.v7.util.SortedList;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import br.com.syvinix.controller.data.ItemData;
import br.com.syvinix.model.FormularioItem;
import br.com.syvinix.view.form.FormAssinaturaView;
import br.com.syvinix.view.form.FormBarcodeView;
import br.com.syvinix.view.form.FormCheckBoxView;
import br.com.syvinix.view.form.FormCurrencyView;
import br.com.syvinix.view.form.FormDataHoraView;
import br.com.syvinix.view.form.FormDataView;
import br.com.syvinix.view.form.FormFotoView;
import br.com.syvinix.view.form.FormHoraView;
import br.com.syvinix.view.form.FormItemView;
import br.com.syvinix.view.form.FormOrientacaoView;
import br.com.syvinix.view.form.FormProdutoView;
import br.com.syvinix.view.form.FormRadioView;
import br.com.syvinix.view.form.FormSpinnerView;
import br.com.syvinix.view.form.FormSwitchView;
import br.com.syvinix.view.form.FormTextoLongoView;
import br.com.syvinix.view.form.FormTextoView;

public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.FormItemViewHolder> {
    /**
     * The adapter only reads this list. The owner adds to it and then calls the notify methods.
     */
    private SortedList<ItemData> itemDataSet;
    /**
     * This is optional and stays null until setLayoutManager is called, and then no scroll happens
     * on insert.
     */
    private LinearLayoutManager layoutManager;

    /**
     * The holder keeps the view as a FormItemView, so binding can call setData with no cast.
     */
    public static class FormItemViewHolder extends RecyclerView.ViewHolder {
        public FormItemView formItemView;

        public FormItemViewHolder(FormItemView formItemView) {
            super(formItemView);

            this.formItemView = formItemView;
        }
    }

    public ItemAdapter(SortedList<ItemData> itemDataSet) {
        this.itemDataSet = itemDataSet;
    }

    @Override
    public int getItemCount() {
        return itemDataSet.size();
    }

    @Override
    public void onBindViewHolder(FormItemViewHolder formItemViewHolder, int i) {
        // Each view subclass fills itself from the ItemData at this position.
        formItemViewHolder.formItemView.setData(itemDataSet.get(i));
    }

    @Override
    public FormItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        FormItemViewHolder formItemViewHolder;

        // viewType comes from getItemViewType as an ordinal, so indexing values() gives back the
        // same Tipo. For example, ordinal 2 maps to the third constant declared.
        FormularioItem.Tipo tipo = FormularioItem.Tipo.values()[viewType];

        FormItemView formItemView;

        // TEXTO, TEXTO_LONGO, BARCODE, CURRENCY and any type not listed keep focus. Every other
        // case calls blockFocus, and types not listed fall back to FormTextoView.
        switch (tipo) {
            case TEXTO:
                formItemView = new FormTextoView(viewGroup.getContext());
                break;
            case TEXTO_LONGO:
                formItemView = new FormTextoLongoView(viewGroup.getContext());
                break;
            case RADIO:
                formItemView = new FormRadioView(viewGroup.getContext());
                blockFocus(formItemView);
                break;
            case SELECT_LIST:
                formItemView = new FormSpinnerView(viewGroup.getContext());
                blockFocus(formItemView);
                break;
            case SWITCH:
                formItemView = new FormSwitchView(viewGroup.getContext());
                blockFocus(formItemView);
                break;
            case CHECKBOX:
                formItemView = new FormCheckBoxView(viewGroup.getContext());
                blockFocus(formItemView);
                break;
            case DATA:
                formItemView = new FormDataView(viewGroup.getContext());
                blockFocus(formItemView);
                break;
            case DATAHORA:
                formItemView = new FormDataHoraView(viewGroup.getContext());
                blockFocus(formItemView);
                break;
            case HORARIO:
                formItemView = new FormHoraView(viewGroup.getContext());
                blockFocus(formItemView);
                break;
            case BARCODE:
                formItemView = new FormBarcodeView(viewGroup.getContext());
                break;
            case ASSINATURA:
                formItemView = new FormAssinaturaView(viewGroup.getContext());
                blockFocus(formItemView);
                break;
            case CURRENCY:
                formItemView = new FormCurrencyView(viewGroup.getContext());
                break;
            case FOTO:
            // Both photo types use the same view class but keep separate ordinals, so RecyclerView
            // recycles them in separate pools.
            case FOTO_UNICA:
                formItemView = new FormFotoView(viewGroup.getContext());
                blockFocus(formItemView);
                break;
            case PRODUTO:
                formItemView = new FormProdutoView(viewGroup.getContext());
                blockFocus(formItemView);
                break;
            case ORIENTACAO:
                formItemView = new FormOrientacaoView(viewGroup.getContext());
                blockFocus(formItemView);
                break;
            default:
                formItemView = new FormTextoView(viewGroup.getContext());
        }
        formItemViewHolder = new FormItemViewHolder(formItemView);

        return formItemViewHolder;
    }

    /**
     * The view itself can take no focus, and FOCUS_BLOCK_DESCENDANTS stops its children from
     * taking any either.
     */
    private void blockFocus(FormItemView formItemView) {
        formItemView.setFocusable(false);
        formItemView.setFocusableInTouchMode(false);
        formItemView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * Call this after the item is added to the data set, so the notify and the scroll see the new
     * size.
     */
    public void notifyNewItemInserted(int position) {
        notifyItemInserted(position);

        if (layoutManager != null) {
            layoutManager.scrollToPosition(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The ordinal is only good for the enum's current order, and onCreateViewHolder reads it
        // back against that same order.
        return itemDataSet.get(position).item.getTipo().ordinal();
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }
}
