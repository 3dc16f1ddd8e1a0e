/*
 * Stand-in for com.echo.holographlibrary.BarGraph of HoloGraphLibrary (not served). Own code, with
 * only the members the app calls.
 */
package com.echo.holographlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Bar chart: one bar per entry in its colour, side by side, with heights scaled to the largest
 * value, the value text above each bar and the name below it.
 */
public class BarGraph extends View {
    private List<Bar> bars = new ArrayList<>();
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    public BarGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setBars(List<Bar> bars) {
        this.bars = bars;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (bars.isEmpty()) {
            return;
        }

        float max = 0;
        for (Bar bar : bars) {
            max = Math.max(max, bar.value);
        }

        // One slot per bar; a text line is kept free above the bars for the values and one below
        // for the names. With every value 0 no bar has height.
        float line = paint.getFontSpacing();
        float slot = (float) getWidth() / bars.size();
        float bottom = getHeight() - line;
        float height = bottom - 2 * line;

        for (int i = 0; i < bars.size(); i++) {
            Bar bar = bars.get(i);
            float center = slot * (i + 0.5f);
            float top = bottom - (max > 0 ? height * bar.value / max : 0);

            paint.setColor(bar.color);
            canvas.drawRect(center - slot * 0.3f, top, center + slot * 0.3f, bottom, paint);

            paint.setColor(Color.DKGRAY);
            if (bar.valueString != null) {
                canvas.drawText(bar.valueString, center, top - paint.descent(), paint);
            }
            if (bar.name != null) {
                // A name wider than its slot is cut with an ellipsis.
                CharSequence name = TextUtils.ellipsize(bar.name, paint, slot, TextUtils.TruncateAt.END);
                canvas.drawText(name, 0, name.length(), center, getHeight() - paint.descent(), paint);
            }
        }
    }
}
