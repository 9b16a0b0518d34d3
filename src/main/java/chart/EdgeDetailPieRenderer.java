/*
 * Draws one pie slice as a filled wedge and then adds outer edge details. For each outer
 * EdgeDetail, an oval inset from the arc bounds is clipped away and the slice is redrawn in the
 * edge colour, leaving a coloured band along the rim. The oval path is built once and cached on
 * the EdgeDetail. Inner edges are logged and skipped.
 */
package chart;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.util.Log;

import java.util.ArrayList;

/**
 * Renders the Pie Chart Series.
 */
public class EdgeDetailPieRenderer extends SeriesRenderer {
    public EdgeDetailPieRenderer(ChartView chartView, int backgroundColour, int foregroundColour) {
        super(chartView, backgroundColour, foregroundColour);
    }

    private void drawEdgeDetails(Canvas canvas)
    {
        ArrayList<EdgeDetail> edgeDetails = getSeries().getEdgeDetails();

        if(edgeDetails == null)
            return;

        for(EdgeDetail edgeDetail : edgeDetails)
        {
            boolean isEdgeIn = edgeDetail.getEdgeType() == EdgeDetail.EdgeType.EDGE_INNER;

            if(isEdgeIn)
            {
                Log.w(TAG, "EDGE_INNER Not Yet Implemented for pie chart");
                continue;
            }

            if(edgeDetail.getPath() == null)
            {
                // Example: width 0.7 with a paint stroke of 20 gives an inset of (0.7 - 0.5) * 20
                // = 4 pixels.
                float strokeWidth = edgeDetail.getWidth() - 0.5f;
                float edgeWidth = strokeWidth * paint.getStrokeWidth();

                Path clipPath = new Path();
                RectF rect = new RectF(arcBounds);
                rect.inset(edgeWidth, edgeWidth);
                clipPath.addOval(rect, Path.Direction.CW);

                // The path is cached, so later changes to arcBounds do not move an existing edge.
                edgeDetail.setPath(clipPath);
            }

            // Inner edges were skipped above, so only DIFFERENCE is used here, which keeps just
            // the band outside the oval.
            drawClippedEdge(canvas, edgeDetail.getPath(), edgeDetail.getColor(), isEdgeIn ? Region.Op.INTERSECT : Region.Op.DIFFERENCE);
        }
    }

    @Override
    public boolean drawContent(Canvas canvas, RectF canvasBounds) {
        // When the base class reports it has handled drawing, nothing is added.
        if (super.drawContent(canvas, canvasBounds))
            return true;

        drawSlice(canvas);
        drawEdgeDetails(canvas);

        return true;
    }

    protected void drawSlice(Canvas canvas) {
        // useCenter is true, so the arc is closed through the centre into a wedge.
        canvas.drawArc(arcBounds, arcAngleStart, arcAngleSweep, true, paint);
    }

    protected void drawClippedEdge(Canvas canvas, Path clipPath, int color, Region.Op operator)
    {
        // Saving first confines the clip to this call; on a failed clip the canvas is restored and
        // the edge is skipped.
        canvas.save();

        try {
            canvas.clipPath(clipPath, operator);
        } catch (UnsupportedOperationException e) {
            Log.w(TAG, "clipPath unavailable on API 11 - 17 without disabling hardware acceleration. (EdgeDetail functionality requires clipPath). Call DecoView.enableCompatibilityMode() to enable");
            canvas.restore();
            return;
        }

        // The colour and shader are saved and the shader cleared so the edge is drawn in a solid
        // colour, then both are restored for the next draw.
        int oldColour = paint.getColor();
        Shader shader = paint.getShader();
        paint.setColor(color);
        paint.setShader(null);

        drawSlice(canvas);

        paint.setColor(oldColour);
        paint.setShader(shader);

        canvas.restore();
    }
}
