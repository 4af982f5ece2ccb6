/*
 * DialogFragment whose show does nothing once added and which, if the normal show throws
 * IllegalStateException after state was saved, adds itself with a commit that allows state loss.
 */
package edu.evbetra.base;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

public class BaseDialogFragment extends DialogFragment {
    private static final String TAG = "====_BaseDialogFragment";

    @Override
    public void show(FragmentManager fm, String tag) {
        if (!isAdded()) {
            try {
                super.show(fm, tag);
            } catch (IllegalStateException e) {
                Log.w(TAG, "try to show a DialogFragment allowing StateLoss");
                // A dialog shown this way may be lost on restore.
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(this, tag);
                ft.commitAllowingStateLoss();
            }
        }
    }
}
