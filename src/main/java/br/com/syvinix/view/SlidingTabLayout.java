/*
 * Shows one tappable text tab per adapter page inside a horizontal scroller, and draws a coloured
 * line under the tabs that follows the pager while it slides. setViewPager rebuilds the tab views
 * from the adapter and hooks pageListener into the pager. pageListener writes position and
 * positionOffset and asks for a redraw, and onDraw reads those two fields to place the line
 * between the current tab and the next one. Each page event reaches the optional outside listener
 * only after the strip has updated itself.
 */
package br.com.syvinix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashSet;

import br.com.syvinix.R;
import br.com.syvinix.adapter.GrupoAdapter;

/**
 * Tab strip over a ViewPager: one tab per page, titled by the adapter's page title. A tap on a
 * tab selects its page, and a line under the tabs follows the pager as it slides. With a
 * GrupoAdapter, the tabs of the groups that failed its last validation show in red.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    /**
     * Sole child of the scroller; its child at index i is the tab for page i, which both
     * onPageSelected and onDraw rely on.
     */
    private final LinearLayout tabStrip;
    private final Paint indicatorPaint = new Paint();
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    /**
     * Shared with onDraw: the page at the left of the pager's view and how far (0 to below 1) the
     * pager has slid toward the next page.
     */
    private int position;
    private float positionOffset;

    /**
     * One listener object owned by the strip, so setViewPager can remove it from the previous
     * pager by identity.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            SlidingTabLayout.this.position = position;
            SlidingTabLayout.this.positionOffset = positionOffset;
            // Every scroll frame repaints, so the line moves smoothly with the finger rather than
            // jumping on selection.
            invalidate();

            if (listener != null) {
                listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            SlidingTabLayout.this.position = position;
            // A selection places the line exactly under the chosen tab, whatever fraction the last
            // scroll frame left behind.
            SlidingTabLayout.this.positionOffset = 0;
            View tab = tabStrip.getChildAt(position);
            if (tab != null) {
                // Centres the tab in the scroller. For example, with the scroller 360 px wide and
                // a tab 120 px wide at left 500, it scrolls to 500 - (360 - 120) / 2 = 380, so the
                // tab shows at 120 to 240. The null check covers a position with no tab yet.
                smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
            }
            invalidate();

            if (listener != null) {
                listener.onPageSelected(position);
            }
        }

        // Only forwarded, because the line's drawing needs no scroll state.
        @Override
        public void onPageScrollStateChanged(int state) {
            if (listener != null) {
                listener.onPageScrollStateChanged(state);
            }
        }
    };

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to the scroller's width when the tabs are narrower than the screen.
        setFillViewport(true);
        // The indicator is drawn over the tabs.
        setWillNotDraw(false);

        tabStrip = new LinearLayout(context);
        // Wrap-content width lets the strip grow past the screen's width, which is what makes it
        // scroll.
        addView(tabStrip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        indicatorPaint.setColor(getResources().getColor(R.color.blue));
    }

    /**
     * Receives the pager's page changes after the strip has followed them.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // May be null; the strip keeps following the pager either way.
        this.listener = listener;
    }

    /**
     * Builds the tabs again from the pager's adapter; called again whenever the pages or their
     * validation change.
     */
    public void setViewPager(ViewPager viewPager) {
        // Without this, an earlier pager would keep writing position and positionOffset. Calling
        // again with the same pager also avoids adding the listener twice.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageListener);
        }
        this.viewPager = viewPager;
        // Tabs are cleared before the adapter check, so a pager with no adapter leaves an empty
        // strip and no listener.
        tabStrip.removeAllViews();

        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        viewPager.addOnPageChangeListener(pageListener);

        // Page indexes to mark; only a GrupoAdapter supplies them, so tabs for any other adapter
        // keep the default colour.
        HashSet<Integer> errors = adapter instanceof GrupoAdapter ? ((GrupoAdapter) adapter).getErrors() : null;
        // 16 dp in pixels: at density 2 that is 32 px at the sides and 16 px above and below.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);

        for (int i = 0; i < adapter.getCount(); i++) {
            // A final copy of i for the click listener, which runs after the loop has moved on.
            final int page = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTypeface(Typeface.DEFAULT_BOLD);
            tab.setPadding(padding, padding / 2, padding, padding / 2);
            if (errors != null && errors.contains(i)) {
                tab.setTextColor(getResources().getColor(R.color.red));
            }
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes through the field, which holds the pager set last; the resulting page
                    // selection then moves the line.
                    SlidingTabLayout.this.viewPager.setCurrentItem(page);
                }
            });
            tabStrip.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }

        // Puts the line on the pager's current page at once, without waiting for the first page
        // event.
        position = viewPager.getCurrentItem();
        positionOffset = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Null when the strip is empty or position is past the last tab; then no line is drawn.
        View tab = tabStrip.getChildAt(position);
        if (tab == null) {
            return;
        }

        // While sliding, the line moves from the current tab toward the next one.
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabStrip.getChildAt(position + 1);
        // Example: tab 0 spans 0 to 100 and tab 1 spans 100 to 260. At offset 0.5, left = 0 + 100
        // * 0.5 = 50 and right = 100 + 160 * 0.5 = 180.
        if (next != null && positionOffset > 0) {
            left += (next.getLeft() - left) * positionOffset;
            right += (next.getRight() - right) * positionOffset;
        }
        // Tab bounds are relative to tabStrip; adding its left gives the scroller's content
        // coordinates, so the line scrolls together with the tabs.
        left += tabStrip.getLeft();
        right += tabStrip.getLeft();

        // A 3 dp band along the bottom edge of the view.
        float height = 3 * getResources().getDisplayMetrics().density;
        canvas.drawRect(left, getHeight() - height, right, getHeight(), indicatorPaint);
    }
}
