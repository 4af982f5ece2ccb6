/*
 * Pages through product images, one new ProductImageFragment per URL, with the URL passed to the
 * fragment through setUrl.
 */
package edu.evbetra.mall.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class ProductImageAdapter extends FragmentStatePagerAdapter {
    List<String> urls;
    public ProductImageAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        // setUrls must be called before the adapter is attached to a pager, because the page count
        // comes from urls.
        return urls.size();
    }

    @Override
    public Fragment getItem(int position) {
        ProductImageFragment imageFragment = new ProductImageFragment();
        imageFragment.setUrl(urls.get(position));
        return imageFragment;
    }
    public void setUrls(List<String> urls) {
        this.urls = urls;
    }
}
