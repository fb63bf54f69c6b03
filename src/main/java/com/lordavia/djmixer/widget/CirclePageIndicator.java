/*
 * Draws one circle per adapter page of the attached pager, filled for the current item and
 * outlined for the rest, and redraws whenever a page is selected. setViewPager must be called
 * first; until then, or while the pager has no adapter, onDraw draws nothing.
 */
package com.lordavia.djmixer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A dot for each page of a pager, the current page's filled.
 */
public class CirclePageIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        float radius = getHeight() / 4f;
        // Centres sit three radii apart, so starting half the row's span left of the middle
        // centres the row. With 3 pages and a height of 40, the radius is 10 and the centres fall
        // at the middle minus 30, the middle, and the middle plus 30.
        float left = getWidth() / 2f - (count - 1) * radius * 1.5f;
        for (int page = 0; page < count; page++) {
            paint.setStyle(page == viewPager.getCurrentItem() ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(left + page * radius * 3, getHeight() / 2f, radius, paint);
        }
    }
}
