// Stand-in for MPAndroidChart's AxisBase (library not served): what the x and y axes share: labels and their
// formatter, grid lines (optionally dashed), axis line, fixed minimum/maximum, label granularity.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase extends ComponentBase {
    private IAxisValueFormatter valueFormatter;
    private float[] gridDashedLine;
    private boolean granularityEnabled;
    private boolean drawAxisLine = true;
    private boolean drawLabels = true;
    private Float axisMaximum;
    private Float axisMinimum;

    public void setValueFormatter(IAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    /** Formats {@code value} with the formatter set, else as a number with at most one decimal. */
    public String getFormattedLabel(float value) {
        if (valueFormatter != null) {
            return valueFormatter.getFormattedValue(value, this);
        }
        return value == Math.round(value) ? String.valueOf(Math.round(value)) : String.format("%.1f", value);
    }

    /** Grid lines drawn dashed: segment and gap in dp. */
    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        gridDashedLine = new float[]{lineLength, spaceLength, phase};
    }

    public float[] getGridDashedLine() {
        return gridDashedLine;
    }

    /** Labels only at whole steps of 1 (no label between two points of an index axis). */
    public void setGranularityEnabled(boolean enabled) {
        granularityEnabled = enabled;
    }

    public boolean isGranularityEnabled() {
        return granularityEnabled;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    /** Limit lines cannot be added here, so there are none to remove. */
    public void removeAllLimitLines() {
    }

    /** Limit lines cannot be added here, so there are none to order. */
    public void setDrawLimitLinesBehindData(boolean enabled) {
    }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    /** The maximum set, or {@code dataMax}. */
    public float getAxisMaximum(float dataMax) {
        return axisMaximum != null ? axisMaximum : dataMax;
    }

    /** The minimum set, or {@code dataMin}. */
    public float getAxisMinimum(float dataMin) {
        return axisMinimum != null ? axisMinimum : dataMin;
    }
}
