/*
 * Stand-in for the page indicator library (not served): one dot per page, the current one
 * drawn wider.
 */
package com.zhpan.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class IndicatorView extends View {

    public static final int SLIDE_MODE_WORM = 3;
    public static final int STYLE_ROUND_RECT = 4;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int pageSize;
    private int current;
    private float offset;
    private float sliderWidth = 10f;
    private float sliderHeight = 10f;
    private int slideMode;
    private int style;

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndicatorView setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public IndicatorView setSliderWidth(float width) {
        sliderWidth = width;
        return this;
    }

    public IndicatorView setSliderHeight(float height) {
        sliderHeight = height;
        return this;
    }

    public IndicatorView setSlideMode(int mode) {
        slideMode = mode;
        return this;
    }

    public IndicatorView setIndicatorStyle(int style) {
        this.style = style;
        return this;
    }

    public void notifyDataChanged() {
        requestLayout();
        invalidate();
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        current = position;
        offset = slideMode == SLIDE_MODE_WORM ? positionOffset : 0f;
        invalidate();
    }

    public void onPageSelected(int position) {
        current = position;
        offset = 0f;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension((int) (pageSize * sliderWidth * 2 + sliderWidth), (int) sliderHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = style == STYLE_ROUND_RECT ? sliderHeight / 2f : 0f;
        for (int i = 0; i < pageSize; i++) {
            boolean selected = i == current;
            paint.setColor(selected ? Color.rgb(0xFF, 0x8F, 0x00) : Color.LTGRAY);
            float left = i * sliderWidth * 2 + (selected ? offset * sliderWidth : 0f);
            canvas.drawRoundRect(left, 0f, left + sliderWidth * (selected ? 2f : 1f), sliderHeight, radius, radius, paint);
        }
    }
}
