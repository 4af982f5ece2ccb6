/*
 * Shows one child's lessons as swipeable tabs: a recommended-lesson tab first, then one tab per
 * subject. setContentView2 reads the child's identifiers from the intent and fills the subject
 * list, and initData turns each subject into a fragment and wires the pager and tab strip.
 * fetchChildSubjects then loads which subjects each child uses, and mergeSubjectInfo writes that
 * into the parent info held by MainConstants. The fragment and subject lists are shared by
 * reference with the adapter, so entry i in each must describe the same tab.
 */
package edu.evbetra.parents.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import edu.evbetra.R;
import edu.evbetra.callback.ValueConsumer;
import edu.evbetra.main.MainConstants;
import edu.evbetra.main.activity.SupportBaseActivity;
import edu.evbetra.main.model.ParentsLoginResponse;
import edu.evbetra.parents.fragment.RecommendLessonFragment;
import edu.evbetra.parents.fragment.SubjectLessonFragment;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.ChildSubjectMemberInfo;
import edu.evbetra.parents.model.FetchChildSubjectMemberInput;
import edu.evbetra.parents.utils.ParentsUtils;
import edu.evbetra.subject.SubjectManagerFactory;
import edu.evbetra.subject.SubjectNode;
import edu.evbetra.subject.internal.SubjectNodeImpl;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 分享课堂
 */
public class ParentShareLessonActivity extends SupportBaseActivity implements View.OnClickListener {
    private ViewPager viewPager;
    private TabLayout tabLayout;

    private LessonPagerAdapter pagerAdapter;
    //页面列表
    private List<Fragment> fragments;
    //科目列表
    private List<SubjectNode> subjects;
    private List<ParentsLoginResponse.Children> children;
    private long studentUid;
    private int childCid;
    private String childName;
    private Subscription subjectsSubscription;

    //同步孩子的科目信息到主存
    private void mergeSubjectInfo(List<ParentsLoginResponse.Children> children, ChildSubjectMemberInfo subjectMemberInfo){
        // Returns without touching the stored parent info when there are no children or no
        // membership entries.
        if(children == null || children.size() < 1 || subjectMemberInfo.data == null || subjectMemberInfo.data.size() < 1){
            return;
        }
        // Copies each entry's in_used_subject_ids onto the child whose cuid equals its
        // student_uid. Example: children with cuid 7 and 8 and entries for 7 and 9 update only
        // child 7. If two entries share a uid, the later one wins.
        for (int i = 0; i < children.size(); i++){
            for (int j = 0; j < subjectMemberInfo.data.size(); j++){
                if(children.get(i).cuid == subjectMemberInfo.data.get(j).student_uid){
                    children.get(i).in_used_subject_ids = subjectMemberInfo.data.get(j).in_used_subject_ids;
                }
            }
        }
        //存入本地内存
        MainConstants.getParentInfo().setChildren(children);
    }

    /**
     * Appends one fragment per subject, in subject order, so fragment i matches the title from
     * subjects.get(i). The recommend tab is recognised by its display name, not its id. It gets
     * only child_cid and child_name, while subject tabs also get subject_id and student_uid.
     */
    private void hideActionBar(){
        if(subjects != null && subjects.size() > 0){
            for (int i = 0; i < subjects.size(); i++){
                if(subjects.get(i).getName().equals(getString(R.string.parent_recommend_lesson))){
                    RecommendLessonFragment fragment = new RecommendLessonFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("child_cid", childCid);
                    bundle.putString("child_name", childName);
                    fragment.setArguments(bundle);
                    fragments.add(fragment);
                }else{
                    SubjectLessonFragment fragment = new SubjectLessonFragment();
                    Bundle bundle = new Bundle();
                    bundle.putLong("subject_id", subjects.get(i).getId());
                    bundle.putInt("child_cid", childCid);
                    bundle.putString("child_name", childName);
                    bundle.putLong("student_uid", studentUid);
                    fragment.setArguments(bundle);
                    fragments.add(fragment);
                }
            }
            // The adapter holds this same fragment list, so it must be told that pages were added.
            pagerAdapter.notifyDataSetChanged();
        }
    }

    private void fetchChildSubjects(){
        FetchChildSubjectMemberInput input = new FetchChildSubjectMemberInput();
        // The dialog is closed in onNext or onError; onCompleted does nothing.
        showProgressDialog(R.string.loading);
        // The request runs on the io scheduler and results arrive on the main thread. This lets
        // the callbacks close the dialog and update the shared parent info from the UI thread. The
        // subscription is kept so onDestroy can cancel it.
        subjectsSubscription = WebService.get().getChildSubjectMembers(input.toMap())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<ChildSubjectMemberInfo>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                dismissProgressDialog();
                ParentsUtils.handleNetworkError(getApplicationContext(), e);
            }

            @Override
            public void onNext(ChildSubjectMemberInfo subjectMemberInfo) {
                dismissProgressDialog();
                // Only a retcode of 0 merges data; any other code just closes the dialog with no
                // message.
                if(subjectMemberInfo.retcode == 0){
                    mergeSubjectInfo(children, subjectMemberInfo);
                }
            }
        });
    }

    /**
     * Keeps references to the activity's own lists, not copies. Page count comes from the
     * fragments and page titles come from the subjects at the same index.
     */
    public class LessonPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;
        private List<SubjectNode> subjects;

        private LessonPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<SubjectNode> subjects){
            super(fm);
            this.subjects = subjects;
            this.fragments = fragments;
        }

        @Override
        public int getCount(){
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position){
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position){
            return subjects.get(position).getName();
        }
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_share_lesson;
    }

    @Override
    protected void initData() {
        // fragments and subjects must already exist here, since getCount and getPageTitle read
        // them directly.
        pagerAdapter = new LessonPagerAdapter(getSupportFragmentManager(), fragments, subjects);
        viewPager = (ViewPager)findViewById(R.id.view_pager);
        tabLayout = (TabLayout)findViewById(R.id.tab_title);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Fragments are built before the adapter is attached, so the pager's first layout already
        // sees every tab.
        hideActionBar();
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Keeps up to three pages on each side of the current one alive instead of recreating them
        // while swiping.
        viewPager.setOffscreenPageLimit(3);
        fetchChildSubjects();
    }

    @Override
    protected void setHeader() {
        View backLayout = findViewById(R.id.parent_title_back);
        // The default back layout is hidden and replaced by the back image below, which closes the
        // screen.
        backLayout.setVisibility(View.GONE);
        TextView headerText = (TextView)findViewById(R.id.parent_title_content);
        headerText.setText(R.string.parent_lesson);

        TextView shareText = (TextView)findViewById(R.id.parent_title_confirm);
        shareText.setText(R.string.parent_publish_record);
        shareText.setOnClickListener(this);
        ImageView backImage = (ImageView)findViewById(R.id.parent_title_back_img);
        backImage.setVisibility(View.VISIBLE);
        backImage.setOnClickListener(view -> finish());
    }

    @Override
    protected void setContentView2() {
        children = MainConstants.getParentInfo().getChildren();
        // Missing extras fall back to 0, and childName may be null; these values are passed
        // unchanged into every fragment's arguments.
        studentUid = getIntent().getLongExtra("student_uid", 0l);
        childCid = getIntent().getIntExtra("child_cid", 0);
        childName = getIntent().getStringExtra("child_name");
        subjects = new ArrayList<>();
        // The recommend node is created locally with only a name and added first, so it always
        // becomes tab 0.
        SubjectNodeImpl impl = new SubjectNodeImpl();
        impl.setName(getString(R.string.parent_recommend_lesson));
        subjects.add(impl);
        fragments = new ArrayList<>();
        SubjectManagerFactory.get().listAllSubSubject(new ValueConsumer<List<SubjectNode>>() {
            @Override
            public void accept(List<SubjectNode> value) {
                // A null result leaves only the recommend tab.
                if(value != null){
                    subjects.addAll(value);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops a late response from touching the dialog or shared info after the
        // screen is gone.
        if(subjectsSubscription != null && !subjectsSubscription.isUnsubscribed()){
            subjectsSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Opens the study-record screen for the same student; other clicks are ignored.
            case R.id.parent_title_confirm:
                Intent intent = new Intent(this, LessonStudyRecordActivity.class);
                intent.putExtra("student_uid", studentUid);
                startActivity(intent);
                break;
        }
    }
}
