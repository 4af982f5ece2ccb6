// Stand-in for MPAndroidChart's ILineDataSet (library not served): a set of line points a LineData holds.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

public interface ILineDataSet {
    /** The points of the line, in drawing order. */
    List<Entry> getValues();
}
