/*
 * Pager adapter that serves fragments and page titles from two lists indexed by the same position.
 * The page count comes from the fragment list only, so the titles list must be at least as long.
 */
package edu.evbetra.statistics.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * tab页面切换Adapter
 */
public class TabPagerAdapter extends FragmentPagerAdapter{

    private List<Fragment> fragments;
    private List<String> titles;


    public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        // A null fragment list gives zero pages.
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Reads titles at the same position as the fragment, so the two lists must be in matching
        // order.
        return titles.get(position);
    }
}
