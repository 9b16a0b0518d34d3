/*
 * Stand-in for the gauge library's view (not served): draws each added series as a pie slice
 * through the app's chart.EdgeDetailPieRenderer; a show event makes the series visible after its
 * delay and sweeps it in over its duration.
 */
package com.hookedonplay.decoviewlib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import chart.ChartView;
import chart.EdgeDetailPieRenderer;
import chart.animation.SeriesEvent;

public class DecoView extends View {

    private final List<EdgeDetailPieRenderer> renderers = new ArrayList<>();
    private final RectF bounds = new RectF();

    public DecoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int addSeries(ChartView series) {
        renderers.add(new EdgeDetailPieRenderer(series, Color.LTGRAY, series.getColor()));
        invalidate();
        return renderers.size() - 1;
    }

    public void addEvent(SeriesEvent event) {
        postDelayed(() -> {
            for (EdgeDetailPieRenderer renderer : renderers) {
                renderer.getSeries().setVisible(true);
                ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(event.duration);
                animator.addUpdateListener(a -> {
                    renderer.setProgress((float) a.getAnimatedValue());
                    invalidate();
                });
                animator.start();
            }
        }, event.delay);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        for (EdgeDetailPieRenderer renderer : renderers) {
            renderer.drawContent(canvas, bounds);
        }
    }
}
