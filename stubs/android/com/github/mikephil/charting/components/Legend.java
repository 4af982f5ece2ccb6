// Stand-in for MPAndroidChart's Legend (library not served): the chart's legend, a row naming each data set by its
// label under the chart, drawn while enabled.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
