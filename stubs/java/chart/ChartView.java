/*
 * Stand-in for the gauge library's series item (the library is not served; its pie renderer
 * is the app's chart/EdgeDetailPieRenderer): colour, range, current value and line width.
 */
package chart;

import java.util.ArrayList;

public class ChartView {

    final int color;
    final float min;
    final float max;
    final float value;
    final int shadowColor;
    final float lineWidth;
    boolean visible;
    private final ArrayList<EdgeDetail> edgeDetails = new ArrayList<>();

    private ChartView(Builder builder) {
        color = builder.color;
        min = builder.min;
        max = builder.max;
        value = builder.value;
        visible = builder.visible;
        shadowColor = builder.shadowColor;
        lineWidth = builder.lineWidth;
    }

    public ArrayList<EdgeDetail> getEdgeDetails() {
        return edgeDetails;
    }

    public int getColor() {
        return color;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public static class Builder {
        private final int color;
        private float min;
        private float max = 100f;
        private float value;
        private boolean visible = true;
        private int shadowColor;
        private float lineWidth = 30f;

        public Builder(int color) {
            this.color = color;
        }

        public Builder setRange(float min, float max, float value) {
            this.min = min;
            this.max = max;
            this.value = value;
            return this;
        }

        public Builder setInitialVisibility(boolean visible) {
            this.visible = visible;
            return this;
        }

        public Builder setShadowColor(int shadowColor) {
            this.shadowColor = shadowColor;
            return this;
        }

        public Builder setLineWidth(float lineWidth) {
            this.lineWidth = lineWidth;
            return this;
        }

        public ChartView build() {
            return new ChartView(this);
        }
    }
}
