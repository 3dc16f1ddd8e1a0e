/*
 * Shows a list of picture paths in a grid. Each cell is a square image view that Glide loads from
 * the URI built by AppUtils.imgUri, with a placeholder while loading. Adding or removing pictures
 * refreshes the grid, and getPictures joins the paths into one string separated by semicolons.
 */
package br.com.syvinix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import br.com.syvinix.R;
import br.com.syvinix.util.AppUtils;
import br.com.syvinix.view.SquaredImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> pictures;

    public ImageAdapter(Context context) {
        this.context = context;
        pictures = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return pictures.size();
    }

    @Override
    public Object getItem(int i) {
        return pictures.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, so ids move along after a removal.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled view is reused as it is. The cast needs every view the grid passes back to be
        // one this adapter made.
        SquaredImageView imageView = (SquaredImageView) view;
        if (imageView == null) {
            imageView = new SquaredImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        Glide.with(context).load(AppUtils.imgUri(context, pictures.get(i))).placeholder(R.drawable.placeholder).fitCenter().
                centerCrop().into(imageView);

        return imageView;
    }

    public void removePicture(int position) {
        // Removal is by index, and an index out of range throws IndexOutOfBoundsException.
        pictures.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Varargs allow any number of paths. With none, the grid is still notified.
     */
    public void addPictures(String ... pics) {
        for(String pic : pics) {
            pictures.add(pic);
        }
        notifyDataSetChanged();
    }

    /**
     * For example, ["a.jpg", "b.jpg"] gives "a.jpg;b.jpg", and an empty list gives "".
     */
    public String getPictures() {
        String pics = "";

        for(String pic : pictures) {
            if (!pics.isEmpty()) pics += ";";
            pics += pic;
        }

        return pics;
    }
}
