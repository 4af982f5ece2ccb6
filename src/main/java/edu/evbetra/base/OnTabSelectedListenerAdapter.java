package edu.evbetra.base;

import android.support.design.widget.TabLayout;

/**
 * A TabLayout listener that does nothing, so callers override only what they need.
 */
public class OnTabSelectedListenerAdapter implements TabLayout.OnTabSelectedListener {

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
