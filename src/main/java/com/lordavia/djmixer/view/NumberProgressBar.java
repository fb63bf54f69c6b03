/*
 * Draws a progress bar that leaves room for its own label: the filled part, then the percentage
 * text, then a thin grey track to the right edge. setProgress clamps the value and redraws, and
 * the view's height comes from the text size alone.
 */
package com.lordavia.djmixer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal bar with its percentage written after the filled part.
 */
public class NumberProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 14 sp converted to pixels, so the text follows the user's font size setting.
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    /** Clamped to 0 to 100. */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is 1.5 text heights plus vertical padding, whatever the parent offers; the
        // width follows the default measuring.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                (int) (paint.getTextSize() * 1.5f) + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = progress + "%";
        float textWidth = paint.measureText(text);
        // The label's width is taken out first, so that at 100% the text still fits before the
        // right padding.
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - textWidth;
        float reached = width * progress / 100f;
        float middle = getHeight() / 2f;
        paint.setColor(Color.rgb(255, 64, 129));
        canvas.drawRect(getPaddingLeft(), middle - 3, getPaddingLeft() + reached, middle + 3, paint);
        // Centres the text vertically: ascent is negative, so subtracting half of descent plus
        // ascent moves the baseline down by half the glyph height.
        canvas.drawText(text, getPaddingLeft() + reached, middle - (paint.descent() + paint.ascent()) / 2, paint);
        paint.setColor(Color.rgb(204, 204, 204));
        canvas.drawRect(getPaddingLeft() + reached + textWidth, middle - 1, getWidth() - getPaddingRight(), middle + 1, paint);
    }
}
