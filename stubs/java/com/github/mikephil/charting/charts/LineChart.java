/*
 * Stand-in for the charting library's line chart (the library is not served): holds the data it
 * is given and draws each data set as a polyline over the x/y range of all points, with the
 * axes' formatted end labels and a legend row.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Description description = new Description();
    private MarkerView markerView;
    private LineData data;
    /**
     * These settings and the marker are only stored. The stub draws everything at once, with no
     * animation, touch, scaling or marker, unlike MPAndroidChart.
     */
    private boolean autoScaleMinMax;
    private int maxVisibleValueCount = 100;
    private boolean touchEnabled = true;
    private boolean scaleEnabled = true;
    private int animationMillis;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setMarkerView(MarkerView markerView) {
        this.markerView = markerView;
    }

    public void setAutoScaleMinMaxEnabled(boolean enabled) {
        autoScaleMinMax = enabled;
    }

    public void setMaxVisibleValueCount(int count) {
        maxVisibleValueCount = count;
    }

    public void animateX(int durationMillis) {
        animationMillis = durationMillis;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With null data this stub draws nothing, unlike MPAndroidChart, which shows its no-data
        // text.
        if (data == null || data.getDataSets().isEmpty()) {
            return;
        }
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (ILineDataSet set : data.getDataSets()) {
            for (Entry e : set.getEntries()) {
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        }
        float pad = axisLeft.getTextSize() * 3;
        float left = pad, top = pad, right = getWidth() - pad, bottom = getHeight() - pad * 2;
        float spanX = Math.max(maxX - minX, 1f), spanY = Math.max(maxY - minY, 1f);
        float legendX = left;
        for (ILineDataSet set : data.getDataSets()) {
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth());
            Entry previous = null;
            for (Entry e : set.getEntries()) {
                float x = left + (e.getX() - minX) / spanX * (right - left);
                float y = bottom - (e.getY() - minY) / spanY * (bottom - top);
                if (previous != null) {
                    canvas.drawLine(left + (previous.getX() - minX) / spanX * (right - left),
                            bottom - (previous.getY() - minY) / spanY * (bottom - top), x, y, paint);
                }
                if (set.isDrawCirclesEnabled()) {
                    canvas.drawCircle(x, y, set.getCircleRadius(), paint);
                }
                previous = e;
            }
            if (legend.isEnabled()) {
                canvas.drawRect(legendX, getHeight() - legend.getFormSize(), legendX + legend.getFormSize(), getHeight(), paint);
                paint.setColor(legend.getTextColor());
                paint.setTextSize(legend.getTextSize());
                canvas.drawText(set.getLabel(), legendX + legend.getFormSize() * 1.5f, getHeight(), paint);
                legendX += legend.getFormSize() * 2 + paint.measureText(set.getLabel()) + pad;
            }
        }
        // Only the two end labels of the x and left axes are drawn. There is no grid, axis line,
        // description or right axis, unlike MPAndroidChart.
        if (xAxis.isEnabled()) {
            paint.setColor(xAxis.getTextColor());
            paint.setTextSize(xAxis.getTextSize());
            canvas.drawText(xAxis.getValueFormatter().getAxisLabel(minX, xAxis), left, bottom + pad, paint);
            canvas.drawText(xAxis.getValueFormatter().getAxisLabel(maxX, xAxis), right - pad * 2, bottom + pad, paint);
        }
        if (axisLeft.isEnabled()) {
            paint.setColor(axisLeft.getTextColor());
            paint.setTextSize(axisLeft.getTextSize());
            canvas.drawText(axisLeft.getValueFormatter().getAxisLabel(maxY, axisLeft), 0, top, paint);
            canvas.drawText(axisLeft.getValueFormatter().getAxisLabel(minY, axisLeft), 0, bottom, paint);
        }
    }
}
