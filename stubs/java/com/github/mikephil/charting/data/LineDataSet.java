/* Stand-in for the charting library's line data set: the points of one series and its look. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet implements ILineDataSet {

    private final List<Entry> entries;
    private final String label;
    private int color;
    /**
     * Circle colour, highlight, value drawing and formatter are only stored. Circles take the line
     * colour.
     */
    private int circleColor;
    private int highLightColor;
    private float lineWidth = 1f;
    private float circleRadius = 4f;
    private boolean drawValues;
    /**
     * Starts false here, whereas MPAndroidChart draws circles by default.
     */
    private boolean drawCircles;
    private boolean highlightEnabled;
    private ValueFormatter valueFormatter;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    @Override
    public List<Entry> getEntries() {
        return entries;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public void setHighLightColor(int color) {
        highLightColor = color;
    }

    @Override
    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    @Override
    public float getCircleRadius() {
        return circleRadius;
    }

    public void setCircleRadius(float radius) {
        circleRadius = radius;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    @Override
    public boolean isDrawCirclesEnabled() {
        return drawCircles;
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }
}
