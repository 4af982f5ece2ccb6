/*
 * Hosts two ErrorQuestionFragment lists in one container and shows one at a time behind a pair of
 * tabs, taking the subject id, the child and the starting tab from the launching intent. The
 * question-type popup and the time-filter dialog each pass their choice to both fragments, so the
 * hidden list stays filtered the same way as the visible one. The click handlers read the tab
 * views' activated flag to know which tab is current. The print action starts another installed
 * app by its package name, or offers a download dialog when that app is missing.
 */
package edu.evbetra.parents.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import edu.evbetra.R;
import edu.evbetra.library.utils.AppDownloadUtils;
import edu.evbetra.main.MainConstants;
import edu.evbetra.main.activity.SupportBaseActivity;
import edu.evbetra.main.model.ParentsLoginResponse;
import edu.evbetra.parents.model.QuestionType;
import edu.evbetra.parents.utils.DisplayUtil;
import edu.evbetra.parents.view.FilterPopupWindow;
import edu.evbetra.parents.view.dialog.CommonDialog;
import edu.evbetra.parents.view.timefilter.TimeFilterDialog;
import edu.evbetra.parents.view.timefilter.TimeFilterState;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChildErrorQuestionActivity extends SupportBaseActivity implements View.OnClickListener {

    private ErrorQuestionFragment leftFragment;
    private ErrorQuestionFragment rightFragment;

    private TextView questionFilterView;
    private TextView timeFilterView;

    private TextView leftTab;
    private TextView rightTab;

    private ParentsLoginResponse.Children child;

    private long subjectId;

    /**
     * Holds the current time filter, which starts as type 3 from setContentView2. It is given to
     * the dialog as its starting state and is replaced by whatever the dialog reports back.
     */
    private TimeFilterState timeFilter;

    /**
     * Built on the first tap of the question filter and reused after that, so the list of question
     * types is built only once for each activity instance.
     */
    private FilterPopupWindow<QuestionType.Item> questionTypePopup;

    /**
     * Chooses which tab initData shows first. A missing extra leaves it false, which selects the
     * left fragment.
     */
    private boolean showCorrect = false;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_child_error_question;
    }

    @Override
    protected void initData() {
        // This method reads timeFilter here, and child and subjectId through addFragments, so
        // setContentView2 must have filled them in before it runs.
        questionFilterView = (TextView) findViewById(R.id.tv_question_filter);
        questionFilterView.setText(getString(R.string.recommend));
        timeFilterView = (TextView) findViewById(R.id.tv_time_filter);
        timeFilterView.setText(timeFilter.getTypeLabel(this));
        findViewById(R.id.fl_question_filter).setOnClickListener(this);
        findViewById(R.id.fl_time_filter).setOnClickListener(this);
        findViewById(R.id.action_print).setOnClickListener(this);

        // Looks up and wires the two tab views. It must run before setTabActivated below, which
        // needs leftTab and rightTab to be set.
        hideActionBar();

        // A single transaction adds any missing fragments, hides both of them and then shows the
        // chosen one, so the two lists are never shown stacked in the container.
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        addFragments(transaction);
        hideFragments(transaction);

        if (showCorrect) {
            transaction.show(rightFragment);
            transaction.commit();
            setTabActivated(rightTab, leftTab);
        } else {
            transaction.show(leftFragment);
            transaction.commit();
            setTabActivated(leftTab, rightTab);
        }
    }

    @Override
    protected void setHeader() {
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
    }

    @Override
    protected void setContentView2() {
        // Missing extras fall back to subject id 0 and to the left tab.
        subjectId = getIntent().getLongExtra("subject_id", 0);
        showCorrect = getIntent().getBooleanExtra("isShowCorrect",false);
        child = (ParentsLoginResponse.Children) (getIntent().getSerializableExtra("child"));
        timeFilter = new TimeFilterState();
        // Type 3 is the starting filter, and its label is the text initData puts into
        // timeFilterView.
        timeFilter.setType(3);
    }

    /**
     * Reuses fragments already in the container and creates only missing ones. Both share the
     * subject and child, and differ only in "positive": 0 for the left and 1 for the right.
     */
    private void addFragments(FragmentTransaction transaction) {
        leftFragment = (ErrorQuestionFragment) getSupportFragmentManager().findFragmentByTag("left");
        if (leftFragment == null) {
            leftFragment = new ErrorQuestionFragment();
            Bundle arguments = new Bundle();
            arguments.putLong("subject_id", subjectId);
            arguments.putLong("suId", child.cuid);
            arguments.putInt("positive", 0);
            leftFragment.setArguments(arguments);
            transaction.add(R.id.container, leftFragment, "left");
        }

        rightFragment = (ErrorQuestionFragment) getSupportFragmentManager().findFragmentByTag("right");
        if (rightFragment == null) {
            rightFragment = new ErrorQuestionFragment();
            Bundle arguments = new Bundle();
            arguments.putLong("subject_id", subjectId);
            arguments.putLong("suId", child.cuid);
            arguments.putInt("positive", 1);
            rightFragment.setArguments(arguments);
            transaction.add(R.id.container, rightFragment, "right");
        }
    }

    /**
     * Tab selection lives only in the views' activated flag, which the tab listeners check so that
     * a tap on the current tab is ignored.
     */
    private void setTabActivated(View activated, View normal) {
        ViewCompat.setActivated(activated, true);
        ViewCompat.setActivated(normal, false);
    }

    private void hideFragments(FragmentTransaction transaction) {
        transaction.hide(leftFragment);
        transaction.hide(rightFragment);
    }

    private void hideActionBar() {
        leftTab = (TextView) findViewById(R.id.tv_left);
        rightTab = (TextView) findViewById(R.id.tv_right);
        // Each tab is shifted one dp toward the other: the left tab moves right and the right tab
        // moves left.
        int offset = getResources().getDimensionPixelOffset(R.dimen.dimen_dp_1);
        leftTab.setTranslationX(offset * 1f);
        rightTab.setTranslationX(offset * -1f);

        leftTab.setOnClickListener(v->{
            // A tap on the tab that is already active commits no transaction and changes nothing.
            if (leftTab.isActivated()) return;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            hideFragments(transaction);
            transaction.show(leftFragment);
            transaction.commit();
            setTabActivated(leftTab, rightTab);
        });

        rightTab.setOnClickListener(v->{
            if (rightTab.isActivated()) return;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            hideFragments(transaction);
            transaction.show(rightFragment);
            transaction.commit();
            setTabActivated(rightTab, leftTab);
        });
    }

    /**
     * The dialog opens on the current timeFilter. On confirm, the callback stores the new state,
     * updates the label and passes the state to both fragments, not just the visible one.
     */
    private void showTimeFilter() {
        new TimeFilterDialog()
                .setContext(this)
                .setCallback(timeFilter -> {
                    ChildErrorQuestionActivity.this.timeFilter = timeFilter;
                    timeFilterView.setText(timeFilter.getTypeLabel(ChildErrorQuestionActivity.this));
                    leftFragment.filterByTime(timeFilter);
                    rightFragment.filterByTime(timeFilter);
                })
                .setState(timeFilter)
                .show(getSupportFragmentManager(), TimeFilterDialog.class.getSimpleName());
    }

    private void showQuestionFilter() {
        if (questionTypePopup == null) {
            //按科目获取题型列表
            List<QuestionType.Item> items = MainConstants.getParentInfo().question_type.getItems(subjectId);
            //插入推荐item
            List<QuestionType.Item> mItems = new ArrayList<>();
            QuestionType.Item recommendItem = new QuestionType.Item();
            recommendItem.id = 0;
            recommendItem.name = getString(R.string.recommend);
            // The added recommend entry has id 0 and order -1, and its name is the same string
            // initData puts in the label, so the popup and the shown filter agree at the start.
            recommendItem.order = -1;
            mItems.add(recommendItem);
            mItems.addAll(items);
            Collections.sort(mItems);

            //选择题替换为id为1的item
            List<QuestionType.Item> list = Observable.fromIterable(mItems).map(item -> {
                if (TextUtils.equals(item.name, getString(R.string.choice_question))) {
                    QuestionType.Item item1 = new QuestionType.Item();
                    item1.id = 1;
                    item1.name = item.name;
                    return item1;
                }
                return item;
            }).toList().blockingGet();

            questionTypePopup = new FilterPopupWindow<>(this, list, new FilterPopupWindow.GradePickerListener<QuestionType.Item>() {

                @Override
                public void onSelected(QuestionType.Item item) {
                    // Both fragments get the selected item, so switching tabs keeps the same type
                    // filter.
                    String questionType = item.name;
                    questionFilterView.setText(questionType);
                    leftFragment.filterByTag(item);
                    rightFragment.filterByTag(item);
                }

                @Override
                public void onDismiss() {
                }
            });
        }
        // The popup opens below the status bar plus the dimen_dp_88 size. For example, a 72 px
        // status bar and a 264 px dimension give an offsetY of 336.
        int offsetY = DisplayUtil.getStatusBarHeight(this) + getResources().getDimensionPixelSize(R.dimen.dimen_dp_88);
        questionTypePopup.show(offsetY);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_question_filter:
                showQuestionFilter();
                break;
            case R.id.fl_time_filter:
                showTimeFilter();
                break;

            case R.id.action_print:
                // The launch intent is null when no app with that package is installed, and that
                // case leads to the download prompt.
                Intent launchIntentForPackage = getPackageManager().getLaunchIntentForPackage("edu.evbetra.wrongbook");
                if (launchIntentForPackage != null) {
                    startActivity(launchIntentForPackage);
                } else {
                    new CommonDialog.Builder2(this)
                            .setMessage(R.string.wrong_book_download_message)
                            .setPositiveButton(R.string.go_download, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only a positive button is set. Tapping it passes the
                                    // download URL and the package name to AppDownloadUtils, then
                                    // closes the dialog.
                                    AppDownloadUtils.download(ChildErrorQuestionActivity.this, "https://cdn.example/wrongbook_release.apk", "edu.evbetra.wrongbook");
                                    dialog.dismiss();
                                }
                            }).create().show();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 刷新当前可见的错题列表
        if (requestCode == 3300) {
            if (leftFragment.isVisible()) {
                leftFragment.refresh();
            }
            if (rightFragment.isVisible()) {
                rightFragment.refresh();
            }
        }
    }
}
