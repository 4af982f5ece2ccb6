// Stand-in for MPAndroidChart's Description (library not served): the type of the chart's description; callers
// here only clear it (setDescription(null)), so it carries nothing.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
