/*
 * Maps an Android lifecycle owner to its hosting FragmentActivity, accepting only activities and
 * support fragments.
 */
package edu.evbetra.auth;

import android.arch.lifecycle.LifecycleOwner;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;

public abstract class LifecycleUtils {

    public static FragmentActivity resolveActivity(LifecycleOwner lifecycleOwner) {
        FragmentActivity activity;

        if (lifecycleOwner instanceof FragmentActivity) {
            activity = (FragmentActivity) lifecycleOwner;
        } else if (lifecycleOwner instanceof Fragment) {
            // A fragment not attached to an activity gives null here, so callers may receive null.
            activity =((Fragment) lifecycleOwner).getActivity();
        } else {
            // Other owner types throw AuthenticationException; a null owner fails with
            // NullPointerException on getClass.
            throw new AuthenticationException("can not suport lifecycleOwner type = "+lifecycleOwner.getClass().getName());
        }

        return activity;
    }


}
