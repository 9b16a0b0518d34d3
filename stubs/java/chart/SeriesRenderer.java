/*
 * Stand-in for the gauge library's series renderer: works out the arc of one series from its
 * range and value and the part of the show animation done; subclasses draw it.
 */
package chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public abstract class SeriesRenderer {

    protected static final String TAG = "DecoView";

    private final ChartView series;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final RectF arcBounds = new RectF();
    protected float arcAngleStart = -90f;
    protected float arcAngleSweep;
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress = 1f;

    public SeriesRenderer(ChartView series, int backgroundColour, int foregroundColour) {
        this.series = series;
        paint.setColor(foregroundColour);
        paint.setStrokeWidth(series.lineWidth);
        backgroundPaint.setColor(backgroundColour);
    }

    public ChartView getSeries() {
        return series;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    /** Returns true when nothing more is to be drawn for this series. */
    public boolean drawContent(Canvas canvas, RectF canvasBounds) {
        if (!series.visible) {
            return true;
        }
        arcBounds.set(canvasBounds);
        if (series.shadowColor != 0) {
            backgroundPaint.setColor(series.shadowColor);
        }
        canvas.drawOval(arcBounds, backgroundPaint);
        float span = Math.max(series.max - series.min, 1f);
        arcAngleSweep = 360f * Math.max(0f, Math.min(1f, (series.value - series.min) / span)) * progress;
        return arcAngleSweep == 0f;
    }
}
