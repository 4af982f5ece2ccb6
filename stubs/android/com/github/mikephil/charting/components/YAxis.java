// Stand-in for MPAndroidChart's YAxis (library not served): a y axis of the chart; its labels go inside the chart
// along its edge.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    /** Where the labels go. */
    public enum YAxisLabelPosition {
        INSIDE_CHART
    }

    private YAxisLabelPosition position = YAxisLabelPosition.INSIDE_CHART;
    private boolean drawZeroLine;

    public void setPosition(YAxisLabelPosition position) {
        this.position = position;
    }

    public YAxisLabelPosition getLabelPosition() {
        return position;
    }

    /** A stronger line at y = 0. */
    public void setDrawZeroLine(boolean enabled) {
        drawZeroLine = enabled;
    }

    public boolean isDrawZeroLineEnabled() {
        return drawZeroLine;
    }
}
