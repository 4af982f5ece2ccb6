/*
 * Adds a show overload that tags the sheet with its runtime class's simple name.
 */
package edu.evbetra.mall.ui;

import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentManager;

public class BaseBottomSheetDialogFragment extends BottomSheetDialogFragment {
    public void show(FragmentManager fragmentManager){
        show(fragmentManager,getClass().getSimpleName());
    }
}
