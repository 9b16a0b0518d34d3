/* Stand-in for the gauge library's edge detail: a band of another colour at a series' edge. */
package chart;

import android.graphics.Path;

public class EdgeDetail {

    public enum EdgeType { EDGE_INNER, EDGE_OUTER }

    private final EdgeType edgeType;
    private final int color;
    private final float width;
    private Path path;

    public EdgeDetail(EdgeType edgeType, int color, float width) {
        this.edgeType = edgeType;
        this.color = color;
        this.width = width;
    }

    public EdgeType getEdgeType() {
        return edgeType;
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    public Path getPath() {
        return path;
    }

    public void setPath(Path path) {
        this.path = path;
    }
}
