/*
 * Shows points details under two tabs, each of which swaps its own IntegralDetailFragment into the
 * container. The left fragment is created with an empty "role" argument and the right one with
 * "child". initData wires the tabs, creates both fragments, then shows the left fragment and marks
 * its tab active. Both fragments stay in fields and are reused on every switch.
 */
package edu.evbetra.parents.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.TextView;

import edu.evbetra.R;
import edu.evbetra.main.activity.SupportBaseActivity;
import edu.evbetra.parents.fragment.IntegralDetailFragment;

/**
 * 积分明细
 */
public class IntegralDetailActivity extends SupportBaseActivity {

    private TextView leftTab;
    private TextView rightTab;

    private IntegralDetailFragment listFragment;
    private IntegralDetailFragment childFragment;

    /**
     * replace removes whatever fragment the container held, so only one list is shown at a time.
     */
    private void switchFragment(Fragment fragment){
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.commit();
    }

    /**
     * The activated state drives both the tab's look and the click guards in setupTabs.
     */
    private void selectTab(View active, View inactive){
        ViewCompat.setActivated(active, true);
        ViewCompat.setActivated(inactive, false);
    }

    private void setupTabs(){
        leftTab = (TextView)findViewById(R.id.tv_left);
        rightTab = (TextView)findViewById(R.id.tv_right);

        // Moves the two tabs one dp toward each other, the left tab right and the right tab left.
        int offset = getResources().getDimensionPixelOffset(R.dimen.dimen_dp_1);
        leftTab.setTranslationX(offset * 1f);
        rightTab.setTranslationX(offset * -1f);

        leftTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the tab that is already active does nothing, so a fragment is never
                // replaced with itself.
                if(!leftTab.isActivated()){
                    selectTab(leftTab, rightTab);
                    switchFragment(listFragment);
                }
            }
        });

        rightTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!rightTab.isActivated()){
                    selectTab(rightTab, leftTab);
                    switchFragment(childFragment);
                }
            }
        });
    }

    /**
     * The two fragments differ only in their "role" argument.
     */
    private void createFragments(){
        listFragment = new IntegralDetailFragment();
        Bundle listBundle = new Bundle();
        listBundle.putString("role", "");
        listFragment.setArguments(listBundle);

        childFragment = new IntegralDetailFragment();
        Bundle childBundle = new Bundle();
        childBundle.putString("role", "child");
        childFragment.setArguments(childBundle);
    }



    @Override
    protected int getContentLayout() {
        return R.layout.activity_integral_detail;
    }

    @Override
    protected void setContentView2() {

    }

    @Override
    protected void initData() {
        // setupTabs can run before createFragments because the listeners read the fragment fields
        // only when clicked.
        setupTabs();

        createFragments();
        switchFragment(listFragment);
        selectTab(leftTab, rightTab);
    }

    @Override
    protected void setHeader() {
        final View imageView = findViewById(R.id.iv_back);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


}
