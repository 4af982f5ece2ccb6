/*
 * Shows a subject's wrong questions in two tabs, "to revise" and "revised", each an
 * ErrorQuestionListFragment inside a ViewPager. setContentView2 reads the subject id, student uid
 * and two question-list strings from the intent and builds parallel title and list collections.
 * initData then creates the pager adapter over those same lists, fills the fragments, and links
 * the tab strip to the pager, so setContentView2 must run before it. setHeader titles the screen
 * from subjectId, so it shows the right subject name only after setContentView2 has stored it.
 */
package edu.evbetra.parents.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import edu.evbetra.R;
import edu.evbetra.main.activity.SupportBaseActivity;
import edu.evbetra.parents.fragment.ErrorQuestionListFragment;
import edu.evbetra.subject.SubjectManagerFactory;

import java.util.ArrayList;
import java.util.List;

public class OneSubErrorQuestionActivity extends SupportBaseActivity
{
    /**
     * titles and targetLists line up by index: index 0 is the to-revise tab with "targetlist", and
     * index 1 is the revised tab with "correct_list".
     */
    private List<String> titles, targetLists;
    /**
     * The adapter keeps a reference to this same list, so fragments added here later show up once
     * the adapter is notified.
     */
    private List<Fragment> fragments;
    private ErrorPagerAdapter pagerAdapter;
    private long subjectId;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private String correctList, targetList;
    private int studentUid;

    /**
     * Builds one fragment per title and passes it the list string at the same index. The
     * "positive" flag is chosen by comparing the title text with wait_for_positive: index 0 gets
     * 1, and any other title gets 2. Does nothing when titles is empty.
     */
    private void hideActionBar()
    {
        /**
         * 待定正订／已订正
         * Bundle设值：
         *  1．小孩id；
         *  2．科目id；
         *  3．题目列表；
         *  4.1-待订正，2-已订正
         */
        if (titles.size() > 0) {
            for (int i = 0; i < titles.size(); i++) {
                ErrorQuestionListFragment listFragment = new ErrorQuestionListFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("student_uid",studentUid);
                bundle.putString("targetlist",targetLists.get(i));
                bundle.putLong("subject_id",subjectId);
                if (titles.get(i).equals(getString(R.string.wait_for_positive))) {
                    bundle.putInt("positive",1);
                } else {
                    bundle.putInt("positive",2);
                }
                listFragment.setArguments(bundle);
                fragments.add(listFragment);
            }
            // Needed because the fragments are added after the adapter was constructed over the
            // empty list.
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int getContentLayout()
    {
        return R.layout.activity_one_sub_error_question;
    }

    @Override
    protected void initData()
    {
        tabLayout = (TabLayout) findViewById(R.id.error_question_title);
        viewPager = (ViewPager) findViewById(R.id.error_question_content);
        // Given the same fragment and title lists, so the page count follows the fragments list.
        pagerAdapter = new ErrorPagerAdapter(getSupportFragmentManager(),
                fragments, titles);
        hideActionBar();
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // With only two pages, a limit of 2 keeps both tab fragments alive while switching.
        viewPager.setOffscreenPageLimit(2);
    }

    @Override
    protected void setHeader()
    {
        ImageView headBack = (ImageView) findViewById(R.id.parent_title_back_img);
        headBack.setImageDrawable(getResources().getDrawable(R.drawable.icon_back_for_white_title));
        headBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView headTitle = (TextView) findViewById(R.id.parent_title_content);
        headTitle.setTextColor(ContextCompat.getColor(this, R.color.yjyx_black));
        headTitle.setText(getString(R.string.subject_error_question, SubjectManagerFactory.get().
                getSubjectName(subjectId)));

        findViewById(R.id.parent_title_confirm).setVisibility(View.GONE);
        findViewById(R.id.parents_title_layout).setBackgroundColor(ContextCompat.getColor(this, R.color.lesson_comment_back_ground));

    }

    @Override
    protected void setContentView2()
    {
        // Missing extras fall back to 0 for the ids and null for the list strings, and these
        // values are passed into the fragment arguments unchanged.
        subjectId = getIntent().getLongExtra("subject_id", 0);
        studentUid = getIntent().getIntExtra("student_uid",0);
        targetList = getIntent().getStringExtra("targetlist");
        correctList = getIntent().getStringExtra("correct_list");

        titles = new ArrayList<>();
        titles.add(getString(R.string.wait_for_positive));
        titles.add(getString(R.string.already_revised));
        fragments = new ArrayList<>();
        targetLists = new ArrayList<>();
        targetLists.add(targetList);
        targetLists.add(correctList);
    }

    /**
     * Page count comes from fragments, and titles are looked up at the same position, so titles
     * must be at least as long as fragments.
     */
    public class ErrorPagerAdapter extends FragmentPagerAdapter
    {
        private List<String> titles;
        private List<Fragment> fragments;

        public ErrorPagerAdapter(FragmentManager fm, List<Fragment>fragments, List<String> titles)
        {
            super(fm);
            this.titles = titles;
            this.fragments = fragments;
        }

        @Override
        public int getCount()
        {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position)
        {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return titles.get(position);
        }
    }
}
