/*
 * Lists the topics of one subject as a tree and opens a tapped leaf in TopicDetailActivity.
 * initData reads the subject and user ids from the intent. setContentView requests the structure
 * and, on a zero retcode, showStructs builds the tree into the container; the subscription is
 * cancelled in onDestroy. Leaf taps forward the same subject_id and cuid extras, plus the node's
 * Content under "data", which are the keys TopicDetailActivity reads.
 */
package edu.evbetra.parents.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.treeview.library.tree.model.TreeNode;
import com.treeview.library.tree.view.TreeView;

import edu.evbetra.R;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.Content;
import edu.evbetra.parents.model.TopicStructsInput;
import edu.evbetra.parents.model.TopicStructsOutput;
import edu.evbetra.parents.utils.ContentViewFactory;
import edu.evbetra.parents.utils.ParentsUtils;

import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 课程目录
 */
public class TopicStructActivity extends BaseActivity2 implements TreeNode.OnNodeClickListener {
    private ViewGroup container;
    private long subjectId;
    private long currentUserId;
    private Subscription structsSubscription;

    /**
     * Clears the container first, so a repeated call replaces the tree instead of stacking a
     * second one. A list that ParentsUtils reports as empty, or a null tree from
     * ContentViewFactory, leaves the container empty.
     */
    private void showStructs(TopicStructsOutput output) {
        container.removeAllViews();
        List<Content> contents = output.content;
        if (!ParentsUtils.isCollectionEmpty(contents)) {
            TreeView treeView = ContentViewFactory.createTreeView(this, contents, this, false);
            if (treeView != null) {
                container.addView(treeView.getView());
            }
        }
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_topic_struct;
    }

    @Override
    protected void initData() {
        // Missing extras default to 0.
        subjectId = getIntent().getLongExtra("subject_id", 0l);
        currentUserId = getIntent().getLongExtra("cuid", 0l);
    }

    @Override
    public void onClick(TreeNode treeNode, Object o) {
        // A tap opens the topic only when treeNode.isLeaf() is true. The value is cast to Content, so
        // every node value passed to this listener must be a Content.
        if (treeNode.isLeaf()) {
            Content content = (Content) o;
            Intent intent = new Intent(this, TopicDetailActivity.class);
            intent.putExtra("subject_id", subjectId);
            intent.putExtra("data", content);
            intent.putExtra("cuid", currentUserId);
            startActivity(intent);
        }
    }

    @Override
    protected void setContentView() {
        container = (ViewGroup) findViewById(R.id.container);

        TopicStructsInput input = new TopicStructsInput(subjectId);

        // The request runs on the IO scheduler and its callbacks on the main thread, so
        // showStructs can touch views. The subscription is kept so that onDestroy can drop a reply
        // arriving after the screen is gone.
        structsSubscription = WebService.get().getTopicStructs(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopicStructsOutput>() {
                    public void handleOutput(TopicStructsOutput output) {
                        dismissProgressDialog();
                        // A non-zero retcode just closes the dialog and leaves the container
                        // unchanged.
                        if (output.retcode == 0) {
                            showStructs(output);
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Unlike the detail screen, an error here only toasts; the screen stays
                        // open with whatever the container already held.
                        dismissProgressDialog();
                        ToastUtils.showToast(getApplicationContext(), R.string.fetch_failed);
                    }

                    @Override
                    public void onNext(TopicStructsOutput output) {
                        handleOutput(output);
                    }

                });
    }

    @Override
    protected void onDestroy() {
        if (structsSubscription != null) {
            structsSubscription.unsubscribe();
        }
        super.onDestroy();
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
}
