/*
 * Shows one topic as three switchable panes (video, knowledge, questions) filled from a detail
 * request. Each onResume calls hideActionBar, which cancels any earlier request and fetches the
 * detail for the topic passed in the intent. A successful reply goes to showDetail, which creates
 * or reuses the three fragments in one transaction and shows the pane saved in currentTab. The
 * TopicIndicator is wired only after the fragments exist; its onIndexChanged then records the tab
 * and swaps the visible pane. A failed request, or a reply whose three lists are all empty, shows
 * a toast and closes the screen.
 */
package edu.evbetra.parents.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import edu.evbetra.R;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.main.activity.SupportBaseActivity;
import edu.evbetra.parents.fragment.TopicKnowledgeFragment;
import edu.evbetra.parents.fragment.TopicQuestionFragment;
import edu.evbetra.parents.fragment.TopicVideoFragment;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.Content;
import edu.evbetra.parents.model.TopicDetailInput;
import edu.evbetra.parents.model.TopicDetailOutput;
import edu.evbetra.parents.view.dialog.TopicIndicator;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TopicDetailActivity extends SupportBaseActivity implements TopicIndicator.OnIndexChangeListener {
    private Content content;
    private long subjectId;
    private long currentUserId;
    /**
     * Index of the visible pane: 1 knowledge, 2 questions, any other value video. It is kept
     * across reloads, so a resume shows the same pane again.
     */
    private int currentTab = 0;
    private TopicVideoFragment videoFragment;
    private TopicQuestionFragment questionFragment;
    private TopicKnowledgeFragment knowledgeFragment;
    private TopicDetailOutput detailOutput;
    /**
     * Pending detail request; it is cancelled before a new one starts and in onDestroy, so a late
     * reply is dropped.
     */
    private Subscription detailSubscription;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_topic_detail;
    }

    /**
     * Hides the other two fragments and shows the chosen one in the same transaction, then commits
     * it. It expects all three fields to be set, which addFragments ensures.
     * commitAllowingStateLoss lets the commit go through even after the activity state is saved,
     * for example when a reply arrives while the screen is going to the background.
     */
    protected final void showFragment(FragmentTransaction transaction, Fragment fragment) {
        if (videoFragment != fragment) {
            transaction.hide(videoFragment);
        }

        if (knowledgeFragment != fragment) {
            transaction.hide(knowledgeFragment);
        }

        if (questionFragment != fragment) {
            transaction.hide(questionFragment);
        }

        transaction.show(fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * For each pane it first looks for a fragment already in the manager under its tag, as after
     * the activity is recreated. Only when none is found does it create one, give it arguments
     * from the reply and add it to the container under that tag. Reused fragments keep the
     * arguments they were created with.
     */
    private void addFragments(FragmentTransaction transaction, TopicDetailOutput output) {
        TopicDetailOutput.Data data = output.data;
        if (videoFragment == null) {
            videoFragment = (TopicVideoFragment) getSupportFragmentManager().findFragmentByTag("video");
        }
        if (videoFragment == null) {
            videoFragment = new TopicVideoFragment();
            Bundle args = new Bundle();
            args.putString("data", data.videoobjlist);
            args.putLong("subject_id", subjectId);
            args.putLong("id", data.id);
            args.putLong("cuid", currentUserId);
            args.putBoolean("subject__is_on", data.subject__is_on);
            args.putSerializable("user_auth", output.user_auth);
            videoFragment.setArguments(args);
            transaction.add(R.id.container, videoFragment, "video");
        }

        // 授权视频
        Integer couldViewValue = output.user_auth.get("couldview");
        Integer couldTryValue = output.user_auth.get("couldtry");
        // setAuth runs on every reply, for a new or a reused fragment, so the couldview and
        // couldtry values follow each reload. Either may be null when its key is absent from
        // user_auth.
        videoFragment.setAuth(couldViewValue, couldTryValue);

        if (knowledgeFragment == null) {
            knowledgeFragment = (TopicKnowledgeFragment) getSupportFragmentManager().findFragmentByTag("knowledge");
        }
        if (knowledgeFragment == null) {
            knowledgeFragment = new TopicKnowledgeFragment();
            Bundle args = new Bundle();
            args.putString("data", data.knowledgelist);
            args.putLong("subject_id", subjectId);

            knowledgeFragment.setArguments(args);
            transaction.add(R.id.container, knowledgeFragment, "knowledge");
        }

        if (questionFragment == null) {
            questionFragment = (TopicQuestionFragment) getSupportFragmentManager().findFragmentByTag("question");
        }
        if (questionFragment == null) {
            questionFragment = new TopicQuestionFragment();
            Bundle args = new Bundle();
            args.putLong("subject_id", subjectId);
            args.putString("data", data.questionlist);
            args.putLong("id", data.id);
            args.putLong("cuid", currentUserId);
            questionFragment.setArguments(args);

            transaction.add(R.id.container, questionFragment, "question");
        }
    }

    /**
     * A reply without data is ignored. When the question, video and knowledge lists are all null
     * or empty there is nothing to show, so the screen toasts and finishes. Otherwise the
     * fragments are added and the pane for currentTab is shown in one transaction, so the right
     * pane is visible from the first draw.
     */
    private void showDetail(TopicDetailOutput output) {
        detailOutput = output;
        if (output.data != null) {
            if (TextUtils.isEmpty(output.data.questionlist) && TextUtils.isEmpty(output.data.videoobjlist)
                    && TextUtils.isEmpty(output.data.knowledgelist)) {
                ToastUtils.showToast(this, R.string.topic_empty);
                finish();
            } else {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                addFragments(transaction, output);
                if (currentTab == 1) {
                    showFragment(transaction, knowledgeFragment);
                } else if (currentTab == 2) {
                    showFragment(transaction, questionFragment);
                } else {
                    showFragment(transaction, videoFragment);
                }
                // The callback is set only here, after the fragments exist, so indicator taps
                // reach onIndexChanged only once all three panes are in place.
                TopicIndicator indicator = (TopicIndicator) findViewById(R.id.ti);
                indicator.setCallback(this);
            }

        }

    }

    private void hideActionBar() {
        // The request key is the subject id, "=", then the content id; for subject 12 and content
        // 7 it is "12=7". The intent must carry a Content under "data", since content.id is read
        // here.
        TopicDetailInput input = new TopicDetailInput(subjectId + "=" + content.id, subjectId, currentUserId);

        if (detailSubscription != null) {
            detailSubscription.unsubscribe();
        }
        detailSubscription = WebService.get().getTopicDetail(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopicDetailOutput>() {
                    public void handleOutput(TopicDetailOutput output) {
                        dismissProgressDialog();
                        // A non-zero retcode only closes the progress dialog and leaves the screen
                        // as it is.
                        if (output.retcode == 0) {
                            showDetail(output);
                        }

                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any error in the request toasts and closes the screen, while a non-zero
                        // retcode keeps it open.
                        dismissProgressDialog();
                        ToastUtils.showToast(getApplicationContext(), R.string.fetch_failed);
                        finish();
                    }

                    @Override
                    public void onNext(TopicDetailOutput output) {
                        handleOutput(output);
                    }

                });
    }

    @Override
    protected void initData() {
        int color = getResources().getColor(R.color.colorPrimary2);
        findViewById(R.id.parents_title_layout).setBackgroundColor(color);
    }

    @Override
    protected void setHeader() {
        findViewById(R.id.parent_title_confirm).setVisibility(View.GONE);
        findViewById(R.id.parent_title_back).setVisibility(View.GONE);
        TextView contentView = (TextView) findViewById(R.id.parent_title_content);
        contentView.setText(R.string.sp_task);
        ImageView backImg = (ImageView) findViewById(R.id.parent_title_back_img);
        backImg.setVisibility(View.VISIBLE);
        backImg.setOnClickListener(v -> {
            finish();
        });
    }


    @Override
    public void onIndexChanged(int index) {
        // currentTab is stored first, so the next reload in showDetail shows this same pane.
        currentTab = index;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        switch (index) {
            case 0:
                showFragment(transaction, videoFragment);
                break;
            case 1:
                showFragment(transaction, knowledgeFragment);
                break;
            case 2:
                showFragment(transaction, questionFragment);
                break;
            default:
                // Indices outside 0 to 2 throw, so the indicator must report only these three.
                throw new RuntimeException("u can not go here");
        }
    }

    @Override
    protected void setContentView2() {
        Intent intent = getIntent();
        // Missing extras default to 0 for both ids, and each detail request reads these values.
        subjectId = intent.getLongExtra("subject_id", 0l);
        currentUserId = intent.getLongExtra("cuid", 0l);
        content = (Content) intent.getSerializableExtra("data");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the screen refetches the detail and refreshes the
        // video auth.
        hideActionBar();
    }

    @Override
    protected void onDestroy() {
        if (detailSubscription != null) {
            detailSubscription.unsubscribe();
        }
        super.onDestroy();
    }

}
