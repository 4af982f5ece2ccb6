/*
 * Shows a textbook's chapter tree for the version, grade, volume, subject and user passed in the
 * intent, and opens an explanation screen for a tapped leaf chapter. setContentView builds the
 * fetch input from fields that initData fills and starts loadChapters. On success, showChapters
 * builds a TreeView through ContentViewFactory and adds it to the content container; on failure
 * the empty image is shown. Because the tree only exists after the asynchronous load, the
 * expansion state saved in onSaveInstanceState is held in pendingTreeState after recreation and
 * applied once the tree is built.
 */
package edu.evbetra.parents.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import edu.evbetra.R;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.Content;
import edu.evbetra.parents.model.FetchBookChapterInput;
import edu.evbetra.parents.model.VersionTextBookDetailInfo;
import edu.evbetra.parents.utils.ContentViewFactory;
import edu.evbetra.parents.utils.ParentsUtils;

import java.util.List;

import com.treeview.library.tree.model.TreeNode;
import com.treeview.library.tree.view.TreeView;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ParentLessonTreeActivity extends BaseActivity2 implements TreeNode.OnNodeClickListener {

    private ImageView noContentImage;
    private ViewGroup contentContainer;
    private TreeView treeView;
    /**
     * Saved tree state waiting for the tree to exist; it is cleared after being applied once.
     */
    private String pendingTreeState;
    private Subscription chaptersSubscription;

    private long userId;

    private long subjectId;

    private String versionId;
    private String versionName;
    private String gradeId;
    private String volumeId;

    /**
     * Bundle key shared by onSaveInstanceState and initCustomData.
     */
    private final String treeStatusKey = "keep_tree_status";

    private View introduceContainer;

    private View introduceDivider;

    @SuppressLint("ClickableViewAccessibility")
    private void showIntroducePopup() {
        //show popup
        View view = LayoutInflater.from(this).inflate(R.layout.view_for_star_introduce, null);
        // Full-screen and focusable, so the popup receives the touches handled below.
        final PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setFocusable(true);
        view.findViewById(R.id.tv_confirm).setOnClickListener(v -> window.dismiss());

        // 点击外面的控件也可以使得PopUpWindow dimiss
        view.setOnTouchListener((v, event) -> {
            // The content's bounds are relative to the popup root and compared with touch
            // coordinates in that same root; e.g. with content spanning x 100 to 900, a release at
            // x 50 dismisses. Returning true consumes every touch.
            View view1 = v.findViewById(R.id.view_content);
            int bottom = view1.getBottom();
            int right = view1.getRight();
            int left = view1.getLeft();
            int top = view1.getTop();
            int x = (int) event.getX();
            int y = (int) event.getY();
            if (MotionEvent.ACTION_UP == event.getAction()) {
                if (left > x || right < x || y > bottom || y < top) {
                    window.dismiss();
                }
            }
            return true;
        });

        // 设置popWindow的动画
        window.setAnimationStyle(R.style.teacher_popwindow_animation);
        // 显示popWindow
        window.showAtLocation((View) findViewById(R.id.view_title), Gravity.BOTTOM, 0, 0);
    }

    //加载章节点信息
    private void loadChapters(FetchBookChapterInput input) {
        // Dismissed in both onError and onNext.
        showProgressDialog(R.string.loading);

        // Runs on the io scheduler, and the callbacks run on the main thread because they change
        // view visibility.
        chaptersSubscription = WebService.get()
                .getVersionTextBookDetail(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<VersionTextBookDetailInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a network error the dialog is closed, the default text is shown and
                        // the content is swapped for the empty image.
                        dismissProgressDialog();
                        ToastUtils.showToast(getApplicationContext(), getString(R.string.get_yj_lesson_book_failed));
                        contentContainer.setVisibility(View.GONE);
                        noContentImage.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onNext(VersionTextBookDetailInfo info) {
                        dismissProgressDialog();
                        // A nonzero retcode shows the server's msg if there is one, otherwise the
                        // default failure text, and swaps the content for the empty image.
                        if (info.retcode != 0) {
                            ToastUtils.showToast(getApplicationContext(), TextUtils.isEmpty(info.msg) ?
                                    getString(R.string.get_yj_lesson_book_failed) : info.msg);
                            contentContainer.setVisibility(View.GONE);
                            noContentImage.setVisibility(View.VISIBLE);
                        } else {
                            showChapters(info);
                        }
                    }
                });
    }

    //显示章节点信息
    private void showChapters(VersionTextBookDetailInfo info) {
        List<Content> contents = info.content;
        // A null or empty chapter list shows the empty image and returns.
        if (contents == null || contents.size() < 1) {
            noContentImage.setVisibility(View.VISIBLE);
            return;
        }

        //知识点相关
        boolean isRetailSubject = ParentsUtils.isRetailSubject2(subjectId);
        introduceContainer.setVisibility(isRetailSubject ? View.GONE : View.VISIBLE);
        introduceDivider.setVisibility(isRetailSubject ? View.GONE : View.VISIBLE);
        treeView = ContentViewFactory.createTreeView(this, contents, this, !isRetailSubject);
        // If the factory returns no tree, the empty image is shown and nothing is added.
        if (treeView == null) {
            noContentImage.setVisibility(View.VISIBLE);
            return;
        }
        contentContainer.addView(treeView.getView());
        // Restoring after the view is added applies the saved expansion state to the freshly built
        // tree, and only once.
        if (pendingTreeState != null) {
            treeView.restoreState(pendingTreeState);
            pendingTreeState = null;
        }
    }

    @Override
    protected void onDestroy() {
        if (chaptersSubscription != null) {
            chaptersSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_lesson_tree;
    }

    @Override
    protected void initCustomData(Bundle savedInstanceState) {
        super.initCustomData(savedInstanceState);
        // A null bundle means a fresh start; an empty saved string is ignored.
        if (savedInstanceState != null) {
            String state = savedInstanceState.getString(treeStatusKey);
            // State is kept and restored once the tree has been built.
            if (!TextUtils.isEmpty(state)) {
                pendingTreeState = state;
            }
        }
    }

    @Override
    protected void initData() {
        // Numeric extras default to 0; the string extras are null when absent.
        userId = getIntent().getLongExtra("suid", 0);
        subjectId = getIntent().getLongExtra("subject_id", 0);
        versionId = getIntent().getStringExtra("ver_id");
        gradeId = getIntent().getStringExtra("grade_id");
        volumeId = getIntent().getStringExtra("vol_id");
        versionName = getIntent().getStringExtra("versionName");
    }

    @Override
    public void onClick(TreeNode node, Object value) {
        // Only leaves navigate; the node value is cast to Content, and its id is sent as "unitid".
        // The extra keys here differ from the ones this activity reads.
        if (node.isLeaf()) {
            Content content = (Content) node.getValue();

            Intent intent = new Intent(this, ParentBookExplainActivity.class);
            intent.putExtra("verid", versionId);
            intent.putExtra("subject_id", subjectId);
            intent.putExtra("gradeid", gradeId);
            intent.putExtra("volid", volumeId);
            intent.putExtra("unitid", content.id);
            intent.putExtra("suid", userId);
            startActivity(intent);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved while no tree has been built, for example before the load finishes or
        // after it fails.
        if (treeView != null) {
            outState.putString(treeStatusKey, treeView.saveState());
        }
    }

    @Override
    protected void setContentView() {
        findViewById(R.id.tv_introduce).setOnClickListener(v -> {
            //show introduce popup
            showIntroducePopup();
        });

        noContentImage = (ImageView) findViewById(R.id.image_nocontent);
        contentContainer = (ViewGroup) findViewById(R.id.knowledge_point_content);
        introduceContainer = findViewById(R.id.tv_introduce_container);
        introduceDivider = findViewById(R.id.tv_introduce_divider);

        // Fields copied from the intent values that initData read.
        FetchBookChapterInput fetchInput = new FetchBookChapterInput();
        fetchInput.gradeid = gradeId;
        fetchInput.verid = versionId;
        fetchInput.subjectid = subjectId;
        fetchInput.volid = volumeId;
        fetchInput.user_id = userId;

        //查询课本
        loadChapters(fetchInput);
    }

    @Override
    protected void setHeader() {
        // The version name goes in the title's confirm slot, the text back button is hidden, and
        // the back image finishes the activity.
        TextView textView = (TextView) findViewById(R.id.parent_title_confirm);
        textView.setText(versionName);

        findViewById(R.id.parent_title_back).setVisibility(View.GONE);

        textView = (TextView) findViewById(R.id.parent_title_content);
        textView.setText(R.string.parent_yj_lesson);
        ImageView imageView = (ImageView) findViewById(R.id.parent_title_back_img);
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(v -> finish());

    }

}
