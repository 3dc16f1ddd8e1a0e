package br.com.syvinix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class WrapGridView extends GridView {
    public WrapGridView(Context context) {super(context);}

    public WrapGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WrapGridView(Context context, AttributeSet attrs) { super(context, attrs); }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int heightSpec;

        // getLayoutParams() is read unguarded, so this view must have layout params by the time it
        // is measured.
        if (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {

            // The height is set to wrap_content, so create a measure spec
            // with a maximum size for the height.
            heightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,  MeasureSpec.AT_MOST);

        } else {
            // The height is set to match_parent or to a fixed value,
            // so we can use the incoming spec.
            heightSpec = heightMeasureSpec;

        }

        // Under AT_MOST with that large bound the grid measures every row, so its height wraps all
        // items instead of scrolling inside a parent.
        super.onMeasure(widthMeasureSpec, heightSpec);
    }
}
