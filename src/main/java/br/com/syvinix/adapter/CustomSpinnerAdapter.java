/*
 * Holds strings for a spinner and sets the height of each drop-down row by hand. The first row
 * shrinks to one pixel. Every other row gets a height worked out once, in the constructor, from
 * the theme's small preferred list-item height.
 */
package br.com.syvinix.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;

public class CustomSpinnerAdapter extends ArrayAdapter<String> {
    private int itemHeight;

    public CustomSpinnerAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);

        // The theme lookup runs once per adapter, not once per row, and the pixel value is cut to
        // an int here.
        this.itemHeight = (int) getItemHeight();
    }

    /**
     * Ajusta a altura dos itens. O primeiro item (hint) fica com altura 1.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        final View v = super.getDropDownView(position, convertView, parent);

        // Only the drop-down rows are resized, so the closed spinner still shows position 0 at its
        // normal height when it is selected.
        if (position == 0) {
            final ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
            layoutParams.height = 1;
            v.setLayoutParams(layoutParams);
        } else {
            // Both branches set the height, so a recycled view that last showed position 0 does
            // not keep its one-pixel height.
            final ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
            layoutParams.height = itemHeight;
            v.setLayoutParams(layoutParams);
        }

        return v;
    }

    private float getItemHeight() {
        TypedValue tv = new TypedValue();
        DisplayMetrics metrics = new DisplayMetrics();

        // With resolveRefs set to true, tv.data holds the packed dimension of the attribute rather
        // than a reference to it.
        getContext().getTheme().resolveAttribute(android.R.attr.listPreferredItemHeightSmall, tv, true);

        WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);

        // The packed dimension is turned into pixels for this display, so a value of 40dp at
        // density 2.0 becomes 80.
        return TypedValue.complexToDimension(tv.data, metrics);
    }
}
