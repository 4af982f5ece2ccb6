// Stand-in for SnappingStepper's SnappingStepperValueChangeListener (library not served): told the new value after
// the user stepped it.
package com.bigkoo.snappingstepper.listener;

import android.view.View;

public interface SnappingStepperValueChangeListener {
    void onValueChange(View view, int value);
}
