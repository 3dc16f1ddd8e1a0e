/*
 * Builds navigation drawer rows, one per DrawerItem. Each row is a single TextView inflated from
 * drawer_list_item; it shows the item's name and draws the item's icon resource at its start edge.
 */
package br.com.syvinix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.syvinix.R;
import br.com.syvinix.types.DrawerItem;

import java.util.List;

public class DrawerAdapter extends ArrayAdapter<DrawerItem> {
    public DrawerAdapter(Context context, List<DrawerItem> items) {
        super(context, R.layout.drawer_list_item, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        TextView textView;

        // A view is inflated only when there is none to recycle. The cast needs drawer_list_item's
        // root view to be a TextView.
        if (convertView == null) {
            LayoutInflater inflator = (LayoutInflater)getContext().
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflator.inflate(R.layout.drawer_list_item, parent, false);
            textView = (TextView) view;
        } else {
            textView = (TextView) convertView;
        }

        String item = getItem(position).getName();

        if(item instanceof  CharSequence){
            textView.setText(item);
        }else{
            textView.setText(item.toString());
        }

        // The icon is set on every bind, and 0 means no drawable for the other three sides, so a
        // recycled row always shows the current item's icon.
        textView.setCompoundDrawablesWithIntrinsicBounds(getItem(position).getIcon(), 0, 0, 0);

        return textView;
    }
}
