/*
 * Shows one shared lesson to a parent: its videos, description and chapter, a paged comment thread
 * with replies and thumbs, and actions to open the lesson's questions or publish them to chosen
 * children. setContentView wires the views and starts three requests together: lesson detail, the
 * first comment page and the children's subject memberships. Each request is an RxJava
 * subscription that runs on the io scheduler and is handled on the main thread, where it writes
 * shared fields such as canView, couldTry, subjectId, questionList and the comment adapter's
 * items. Playing a video, picking one from the list and checking questions share one gate: with no
 * children an add-child dialog opens, and with canView 0 a purchase dialog opens and needReload is
 * set so onResume refetches everything. Reply state lives in replyMode, sendCommentInput.id,
 * replyInput and selectedPosition, which the row callbacks set before any request reads them.
 */
package edu.evbetra.parents.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.universalvideoview.UniversalMediaController;
import com.universalvideoview.UniversalVideoView;

import edu.evbetra.R;
import edu.evbetra.library.adapter.BaseRecyclerAdapter2;
import edu.evbetra.library.model.RefreshMode;
import edu.evbetra.library.model.VideoInfo;
import edu.evbetra.library.utils.ActivityWindowHelper;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.library.view.InnerGridView;
import edu.evbetra.library.view.recyclerview.IRecyclerView;
import edu.evbetra.library.view.recyclerview.LoadMoreFooterView;
import edu.evbetra.library.view.recyclerview.OnLoadMoreListener;
import edu.evbetra.main.MainConstants;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.main.model.ParentsLoginResponse;
import edu.evbetra.parents.adapter.InnerCommentAdapter;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.AritcleReplyInput;
import edu.evbetra.parents.model.ChildSubjectMemberInfo;
import edu.evbetra.parents.model.FetchChildSubjectMemberInput;
import edu.evbetra.parents.model.FetchOneCommentInput;
import edu.evbetra.parents.model.FetchShareLessonCommentInput;
import edu.evbetra.parents.model.FetchShareLessonDetailInput;
import edu.evbetra.parents.model.OneCommentDetailInfo;
import edu.evbetra.parents.model.OperateShareLessonCommentInput;
import edu.evbetra.parents.model.PublishLessonWorkInput;
import edu.evbetra.parents.model.QuestionType;
import edu.evbetra.parents.model.ReportLessonWatchCountInput;
import edu.evbetra.parents.model.SendShareLessonCommentInfo;
import edu.evbetra.parents.model.SendShareLessonCommentInput;
import edu.evbetra.parents.model.ShareLessonCommentInfo;
import edu.evbetra.parents.model.ShareLessonDetailInfo;
import edu.evbetra.parents.model.common.StatusCode;
import edu.evbetra.parents.model.parents.LessonReplyInfo;
import edu.evbetra.parents.utils.ParentsUtils;
import edu.evbetra.parents.view.dialog.CommonDialog;
import edu.evbetra.parents.view.dialog.FreeUseMemberDialog;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Acts as click listener for the header, publish, send and confirm buttons, as video view callback
 * for fullscreen changes, and as load-more listener for the comment list; every callback works on
 * this activity's shared fields.
 */
public class ShareLessonDetailActivity extends BaseActivity2 implements View.OnClickListener, UniversalVideoView.VideoViewCallback, OnLoadMoreListener {

    private UniversalMediaController mediaController;
    private UniversalVideoView videoView;
    private InnerGridView videoList;
    private TextView lessonTitleView, teacherNameView, schoolNameView, createTimeView, watchCountView, lessonDesc, knowledgeDesc, commentCount, chapterInfo;
    private View viewForHide, videoViewGroup, viewGrasp, videoPart;
    /**
     * Request body for the watch-count report; initData sets its id to lessonId, and it is sent at
     * most once per activity instance, guarded by watchReported.
     */
    private ReportLessonWatchCountInput watchCountInput;
    private CommonDialog.Builder2 dialogBuilder;
    private EditText inputEdit;
    private PopupWindow publishPopup;
    private CommentAdapter commentAdapter;
    /**
     * Initial watch count taken from the intent extra and shown in the header; nothing here
     * refreshes it from the server.
     */
    private int watchCount;

    /**
     * Header values from intent extras. When teacherName is empty, loadLessonDetail writes the
     * header text from the server's lesson object instead.
     */
    private String
            teacherName,
            schoolName,
            teacherAvatar,
            lessonName,
            createTime;
    /**
     * Children of the logged-in parent, taken from the global parent info; the publish popup
     * writes their checked flags and markVipChildren writes their is_vip flags.
     */
    private List<ParentsLoginResponse.Children> children;
    /**
     * 2 marks the pending comment request as a load-more whose page is appended; any other value
     * makes the response replace the list. Both response paths set it back to 0.
     */
    private @RefreshMode
    int refreshMode;
    /**
     * Reused body for reply fetches; the reply callbacks set its comment_id, so after a reply is
     * sent loadReplies reloads the replies of that comment.
     */
    private AritcleReplyInput replyInput;
    private LoadMoreFooterView loadMoreFooter;
    private float density;
    /**
     * Non-fullscreen height of the video part, read once in setContentView and put back by
     * onScaleChange when fullscreen ends.
     */
    private int videoHeight;
    /**
     * Server couldtry flag, passed unchanged to the purchase dialog; -1 until a detail response
     * succeeds.
     */
    private int couldTry = -1;
    /**
     * After a free trial succeeds the detail is fetched again, which refreshes canView so the
     * gated video and question actions open.
     */
    private FreeUseMemberDialog.FreeUseCallback freeUseCallback = new FreeUseMemberDialog.FreeUseCallback() {
        @Override
        public void onFreeUseSucceeded() {
            loadLessonDetail(detailInput);
        }
    };
    /**
     * Child whose cid equals the child_cid extra; stays null when none matches and is then passed
     * as null to the purchase dialog.
     */
    private ParentsLoginResponse.Children currentChild;

    /**
     * Builds a JSON-style array of [cuid,"name"] pairs for the checked children. With one checked
     * child of cuid 7 named A the builder holds [[7,"A"], and the trailing comma is replaced by a
     * closing bracket, giving [[7,"A"]]. With no child checked the builder stays at length 1 and
     * the unclosed "[" is returned, which submitPublish reads as no selection.
     */
    private String buildRecipients(List<ParentsLoginResponse.Children> children) {
        StringBuilder recipients = new StringBuilder();
        recipients.append("[");
        for (ParentsLoginResponse.Children child : children) {
            if (child.checked) {
                recipients.append("[")
                        .append(child.cuid)
                        .append(",")
                        .append("\"")
                        .append(child.getName())
                        .append("\"]")
                        .append(",");
            }
        }
        if (recipients.toString().length() > 1) {
            recipients.deleteCharAt(recipients.lastIndexOf(",")).append("]");
        }
        return recipients.toString();
    }

    /**
     * Server couldview flag. 0 sends video, video list and question actions to the purchase
     * dialog; any other value, including the initial -1 before the detail loads, lets them
     * through.
     */
    private int canView = -1;
    /**
     * Fills the header from the intent fields, so initData's values must be set first. It also
     * finds every view that initVideos, setupVideoList, onScaleChange and the click handlers use
     * later, and picks the cover background from subjectId.
     */
    private void bindViews() {
        lessonTitleView = (TextView) findViewById(R.id.lesson_title);
        lessonTitleView.setText(lessonName);
        teacherNameView = (TextView) findViewById(R.id.teacher_name);
        teacherNameView.setText(teacherName);
        schoolNameView = (TextView) findViewById(R.id.school_name);
        schoolNameView.setText(schoolName);
        createTimeView = (TextView) findViewById(R.id.create_time);
        createTimeView.setText(ParentsUtils.formatDateTimeMinute(createTime));
        watchCountView = (TextView) findViewById(R.id.watch_count);
        watchCountView.setText(getString(R.string.parent_lesson_watch_count, watchCount));

        SimpleDraweeView teacherIcon = (SimpleDraweeView) findViewById(R.id.teacher_icon);
        if (!TextUtils.isEmpty(teacherAvatar)) {
            teacherIcon.setImageURI(Uri.parse(teacherAvatar));
        }
        findViewById(R.id.view_publish).setOnClickListener(this);
        findViewById(R.id.view_check_question).setOnClickListener(this);
        findViewById(R.id.homework_detail_float_back).setOnClickListener(this);
        videoList = (InnerGridView) findViewById(R.id.video_list);
        // Videos appear as a grid of numbered tiles, five per row.
        videoList.setNumColumns(5);
        commentCount = (TextView) findViewById(R.id.comment_count);

        chapterInfo = (TextView) findViewById(R.id.lesson_chapter_info);
        lessonDesc = (TextView) findViewById(R.id.lesson_desc);
        knowledgeDesc = (TextView) findViewById(R.id.knowledge_desc);
        viewForHide = findViewById(R.id.view_for_hide);
        videoViewGroup = findViewById(R.id.video_view_group);
        viewGrasp = findViewById(R.id.view_grasp);
        videoPart = findViewById(R.id.video_part);
        videoView = (UniversalVideoView) findViewById(R.id.video_id);
        mediaController = (UniversalMediaController) findViewById(R.id.video_controller);
        videoBkg = (ImageView) findViewById(R.id.video_bkg);
        videoBkgVideo = (ImageView) findViewById(R.id.video_bkg_video);
        ParentsUtils.setSubjectBackground(videoBkgVideo, subjectId);
        expandDesc = (ImageView) findViewById(R.id.expand_desc);
        expandDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles by current line count: a description over 3 lines is cut to 3 with an
                // ending ellipsis, after which getLineCount reports 3 and the next click lifts the
                // limit; a description of 3 lines or fewer is shown in full.
                if (lessonDesc.getLineCount() > 3) {
                    lessonDesc.setLines(3);
                    lessonDesc.setEllipsize(TextUtils.TruncateAt.END);
                    expandDesc.setImageResource(R.drawable.expand_arrow_down);
                } else {
                    lessonDesc.setSingleLine(false);
                    lessonDesc.setEllipsize(null);
                    expandDesc.setImageResource(R.drawable.expand_arrow_up);
                }
            }
        });
    }

    /**
     * Sends add_thumb for the comment and then reloads that one comment whatever the retcode, so
     * the row at selectedPosition shows the server's thumb state and count. onThumbUp sets
     * selectedPosition before calling this. A failed request only dismisses the progress dialog
     * and leaves the row as it was.
     */
    private void addThumb(final int commentId) {
        showProgressDialog(R.string.loading);
        AritcleReplyInput input = new AritcleReplyInput();
        input.action = "add_thumb";
        input.comment_id = commentId;
        WebService.get()
                .submitNews(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<StatusCode>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                    }

                    @Override
                    public void onNext(StatusCode statusCode) {
                        handleResult(statusCode);
                    }

                    private void handleResult(StatusCode statusCode) {
                        dismissProgressDialog();
                        if (statusCode.getRetcode() != 0) {
                            Toast.makeText(ShareLessonDetailActivity.this, statusCode.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                        loadOneComment(commentId);
                    }
                });
    }

    /**
     * Fetches the replies of replyInput.comment_id and puts them into the comment row at
     * selectedPosition, so selectedPosition must still point at that row when the response
     * arrives. The page field is set to 2 before every call.
     */
    private void loadReplies(AritcleReplyInput input) {
        input.action = "get_news_reply";
        input.page = 2;
        WebService.get()
                .getLessonReplies(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<LessonReplyInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                    }

                    @Override
                    public void onNext(LessonReplyInfo lessonReplyInfo) {
                        handleResult(lessonReplyInfo);
                    }

                    private void handleResult(LessonReplyInfo lessonReplyInfo) {
                        // A non-zero retcode leaves the row and the input hint unchanged.
                        dismissProgressDialog();
                        if (lessonReplyInfo.retcode == 0) {
                            inputEdit.setHint(getString(R.string.resource_put_commend));
                            commentAdapter.setReplies(selectedPosition, lessonReplyInfo);
                            // Scrolls only when needed: nothing happens when the last visible
                            // position equals selectedPosition + 4 or when selectedPosition + 2
                            // lies inside the visible range. For selectedPosition 3 with positions
                            // 0 to 4 visible, 5 is outside the range and 4 is not 7, so the list
                            // scrolls to position 5.
                            int first = layoutManager.findFirstVisibleItemPosition();
                            int last = layoutManager.findLastVisibleItemPosition();
                            if (last == selectedPosition + 4 || selectedPosition + 2 >= first && selectedPosition + 2 <= last) {
                            } else {
                                layoutManager.scrollToPosition(selectedPosition + 2);
                            }
                        }
                    }
                });
    }

    /**
     * Requests the page held in the page field, so callers set page first: 1 for a fresh load, or
     * one more via onLoadMore. The response appends or replaces items according to refreshMode,
     * updates the comment count, and puts the input hint back to the comment prompt.
     */
    private void loadComments(FetchShareLessonCommentInput input) {
        input.page = page;

        showProgressDialog(R.string.loading);

        WebService.get().getShareLessonComments(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ShareLessonCommentInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        if (e instanceof ConnectException || e instanceof UnknownHostException) {
                            ToastUtils.showToast(getApplicationContext(), R.string.network_fail);
                        } else {
                            ToastUtils.showToast(getApplicationContext(), R.string.fetch_failed);
                        }
                        // A failed load-more steps page back by one, so the next load-more asks
                        // for the same page again.
                        if (refreshMode == 2) {
                            page -= 1;
                        }
                        // Resetting refreshMode makes the next plain reload replace the list
                        // instead of appending.
                        refreshMode = 0;
                        inputEdit.setHint(getString(R.string.resource_put_commend));
                    }

                    @Override
                    public void onNext(ShareLessonCommentInfo info) {
                        handleResult(info);
                    }

                    private void handleResult(ShareLessonCommentInfo info) {
                        dismissProgressDialog();
                        // A non-zero retcode keeps the current items and the page number as they
                        // are.
                        if (info.retcode != 0) {
                            ToastUtils.showToast(getApplicationContext(), R.string.fetch_failed);
                            refreshMode = 0;
                            return;
                        }

                        // Load-more path: an empty or null page marks the end of the list and
                        // turns further load-more off; otherwise a new list is built from the
                        // current items followed by the new page and handed to the adapter.
                        if (refreshMode == 2) {
                            List<ShareLessonCommentInfo.CommentData> newItems = new ArrayList<>();
                            if (info.data == null || info.data.size() == 0) {
                                loadMoreFooter.setStatus(LoadMoreFooterView.Status.THE_END);
                                commentList.setLoadMoreEnabled(false);
                            } else {
                                newItems.addAll(commentAdapter.getItems());
                                newItems.addAll(info.data);

                                commentAdapter.setItems(newItems);
                                loadMoreFooter.setStatus(LoadMoreFooterView.Status.GONE);
                            }

                        } else {
                            // Any other mode replaces the whole list with this page's data as
                            // received.
                            commentAdapter.setItems(info.data);
                        }

                        commentCount.setText(getString(R.string.commend_count, info.paging.totalCount));

                        // refreshComments is set after a send, a delete or a scroll that ended
                        // reply mode; it returns the list to the top and re-enables load-more,
                        // which reaching the end may have turned off.
                        if (refreshComments) {
                            layoutManager.scrollToPosition(0);
                            commentList.setLoadMoreEnabled(true);
                        }

                        refreshComments = false;
                        refreshMode = 0;
                        inputEdit.setHint(getString(R.string.resource_put_commend));
                    }

                });
    }

    private List<VideoInfo> videos;

    /**
     * Fetches the lesson and, on success, records couldTry and canView, shows the chapter,
     * rebuilds questionList from the choice group and the other groups, sets up videos and
     * description, and fills the header when the intent gave no teacher name. It is called from
     * setContentView, from onResume after a purchase dialog, and after a free trial succeeds.
     */
    private void loadLessonDetail(FetchShareLessonDetailInput input) {

        showProgressDialog(R.string.loading);

        WebService.get()
                .getShareLessonDetail(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ShareLessonDetailInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        if (e instanceof ConnectException || e instanceof UnknownHostException) {
                            ToastUtils.showToast(getApplicationContext(), R.string.network_fail);
                        } else {
                            ToastUtils.showToast(getApplicationContext(), R.string.fetch_failed);
                        }

                        // detailLoaded false makes the question and publish buttons ignore clicks
                        // until a later load succeeds.
                        detailLoaded = false;
                    }

                    @Override
                    public void onNext(ShareLessonDetailInfo info) {
                        handleResult(info);
                    }

                    private void handleResult(ShareLessonDetailInfo info) {
                        dismissProgressDialog();
                        if (info.retcode != 0) {
                            detailLoaded = false;
                            ToastUtils.showToast(getApplicationContext(), info.msg);
                        } else {
                            // True again re-enables the question and publish buttons after an
                            // earlier failure.
                            detailLoaded = true;
                            couldTry = info.couldtry;
                            canView = info.couldview;
                            showChapterInfo(info);
                            // Both collectors append to questionList, so it is cleared first.
                            questionList.clear();
                            collectChoiceQuestions(info);
                            collectOtherQuestions(info);
                            initVideos(info);

                            if (TextUtils.isEmpty(teacherName)) {
                                showLessonInfo(info);
                            }
                            // A subject id of 0 from the intent is taken from the lesson, and VIP
                            // flags are computed then, because markVipChildren did nothing while
                            // the id was 0.
                            if (subjectId == 0) {
                                subjectId = info.lessonobj.subjectid;
                                markVipChildren(children, subjectId);
                            }
                        }
                    }
                });
    }

    /**
     * Sends a del action for the comment. On success it reloads page 1 and leaves reply mode; the
     * list response is handled later on the main thread, so refreshComments, set a few steps
     * below, is already true by then and the list returns to the top.
     */
    private void deleteComment(OperateShareLessonCommentInput input) {
        showProgressDialog(R.string.loading);
        input.tag = "del";
        WebService.get()
                .submitLessonAction(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<StatusCode>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        ToastUtils.showToast(getApplicationContext(), R.string.delete_failed);
                    }

                    @Override
                    public void onNext(StatusCode code) {
                        handleResult(code);
                    }

                    private void handleResult(StatusCode code) {
                        dismissProgressDialog();
                        if (code.getRetcode() != 0) {
                            ToastUtils.showToast(getApplicationContext(), R.string.delete_failed);
                        } else {
                            ToastUtils.showToast(getApplicationContext(), R.string.delete_success);
                            page = 1;
                            loadComments(commentInput);
                            replyMode = false;
                            sendCommentInput.id = "resource_" + lessonId;
                            refreshComments = true;

                            inputEdit.setHint(getString(R.string.resource_put_commend));
                        }
                    }
                });
    }

    /**
     * Submits the publish request; the popup closes only on a zero retcode, so after a failure the
     * child selection stays open for another attempt.
     */
    private void publishLessonWork(PublishLessonWorkInput input) {

        showProgressDialog(R.string.loading);

        WebService.get().submitLesson(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<StatusCode>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        ToastUtils.showToast(getApplicationContext(), R.string.publish_comment_failed);

                    }

                    @Override
                    public void onNext(StatusCode statusCode) {
                        handleResult(statusCode);
                    }

                    private void handleResult(StatusCode statusCode) {
                        dismissProgressDialog();

                        if (statusCode.getRetcode() != 0) {
                            ToastUtils.showToast(getApplicationContext(), R.string.publish_comment_failed);
                        } else {
                            ToastUtils.showToast(getApplicationContext(), R.string.publish_comment_success);
                            publishPopup.dismiss();
                        }
                    }
                });
    }

    /**
     * Set before the request is sent, so the count is reported once per activity instance whatever
     * the request's outcome.
     */
    private boolean watchReported;
    /**
     * The report runs without a progress dialog, and its response and any error are ignored.
     */
    private void reportWatchCount(ReportLessonWatchCountInput watchCountInput) {
        watchReported = true;
        WebService.get().submitLesson(watchCountInput.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<StatusCode>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(StatusCode code) {
                        handleResult(code);
                    }

                    private void handleResult(StatusCode code) {
                    }
                });
    }

    /**
     * Posts the text of inputEdit to the target held in sendCommentInput.id: resource_<lessonId>
     * for a top-level comment, comment_<id> for a reply to a comment, reply_<id> for a reply to a
     * reply. An empty field shows a toast and sends nothing; text of only spaces is not rejected
     * here.
     */
    private void sendComment(SendShareLessonCommentInput sendCommentInput) {
        if (TextUtils.isEmpty(inputEdit.getText().toString())) {
            ToastUtils.showToast(getApplicationContext(), R.string.suggest_content_null);
        } else {
            sendCommentInput.content = inputEdit.getText().toString();
            showProgressDialog(R.string.loading);
            WebService.get().postShareLessonComment(sendCommentInput.toMap())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<SendShareLessonCommentInfo>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            dismissProgressDialog();
                            ToastUtils.showToast(getApplicationContext(), R.string.publish_comment_failed);
                        }

                        @Override
                        public void onNext(SendShareLessonCommentInfo info) {
                            handleResult(info);
                        }

                        private void handleResult(SendShareLessonCommentInfo info) {
                            dismissProgressDialog();
                            if (info.retcode != 0) {
                                ToastUtils.showToast(getApplicationContext(), R.string.publish_comment_failed);
                            } else {
                                ToastUtils.showToast(getApplicationContext(), R.string.publish_comment_success);
                                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                inputEdit.setText("");

                                // A top-level comment reloads page 1 of the comments; a reply
                                // reloads only the replies of replyInput.comment_id into the row
                                // at selectedPosition. Either way reply mode ends and the next
                                // list response returns to the top.
                                if (!replyMode) {
                                    page = 1;
                                    loadComments(commentInput);
                                } else {
                                    loadReplies(replyInput);
                                }
                                replyMode = false;
                                refreshComments = true;

                                inputEdit.setHint(getString(R.string.resource_put_commend));
                            }
                        }
                    });
        }
    }

    /**
     * Shows the part after the first ">>" of the first chapter string, so "Unit 1>>Lesson 2" shows
     * "Lesson 2". Without ">>", the whole string is shown. An empty
     * chapter list leaves the view unchanged.
     */
    private void showChapterInfo(ShareLessonDetailInfo info) {
        List<ShareLessonDetailInfo.ChapterInfo> chapterInfoList = info.lessonobj.sgttaglist_name;
        if (chapterInfoList.size() > 0) {
            List<String> names = chapterInfoList.get(0).sgttag_string;
            if (names != null && names.size() > 0) {
                String first = names.get(0);
                if (!TextUtils.isEmpty(first)) {
                    int beginIndex = first.indexOf(">>");
                    chapterInfo.setText(first.substring(beginIndex < 0 ? 0 : beginIndex + 2, first.length()));
                }
            }
        }
    }

    /**
     * Subject of the lesson, from the subject_id extra or, when that is 0, from the loaded detail;
     * while it is 0 no VIP marking happens.
     */
    private long subjectId;
    /**
     * Marks children as VIP when one of their in-use subjects is the given subject.
     */
    private void markVipChildren(List<ParentsLoginResponse.Children> children, long subjectId) {
        // An empty child list or a subject of 0 changes nothing, so flags from an earlier call
        // stay as they were.
        if (children == null || children.size() < 1 || subjectId == 0) {
            return;
        }
        for (ParentsLoginResponse.Children child : children) {
            List<Long> inUsedSubjectIds = child.in_used_subject_ids;
            // is_vip is cleared for every child before the search, so a child whose in-use
            // subjects no longer include this one loses the flag on a later call. The Long
            // elements are unboxed for the comparison with subjectId.
            child.is_vip = false;
            if (inUsedSubjectIds != null && inUsedSubjectIds.size() > 0) {
                for (int i = 0; i < inUsedSubjectIds.size(); i++) {
                    if (inUsedSubjectIds.get(i) == subjectId) {
                        child.is_vip = true;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Copies each member record's in_used_subject_ids onto the child whose cuid equals its
     * student_uid; when several records match one child, the last one wins. The updated list is
     * stored in the global parent info and read back, so this.children then holds what getChildren
     * returns, and VIP flags are recomputed for subjectId. Null or empty data changes nothing.
     */
    private void applySubjectMembers(List<ParentsLoginResponse.Children> children, ChildSubjectMemberInfo info) {
        if (children == null || children.size() < 1 || info.data == null || info.data.size() < 1) {
            return;
        }

        for (int i = 0; i < children.size(); i++) {
            for (int j = 0; j < info.data.size(); j++) {
                if (children.get(i).cuid == info.data.get(j).student_uid) {
                    children.get(i).in_used_subject_ids = info.data.get(j).in_used_subject_ids;
                }
            }
        }

        MainConstants.getParentInfo().setChildren(children);
        ShareLessonDetailActivity.this.children = MainConstants.getParentInfo().getChildren();
        markVipChildren(ShareLessonDetailActivity.this.children, subjectId);
    }

    /**
     * Produces a JSON array string of two elements: first ["choice",[...]] or an empty array when
     * there are no choice questions, then an array of [typeId,[...]] pairs for the other types in
     * the order of the global question_type list. With one choice question and one question of
     * another type the shape is [["choice",[{...}]],[[typeId,[{...}]]]]. A null or empty list
     * returns an empty string.
     */
    private String buildQuestionListJson(List<ShareLessonDetailInfo.QuestionList> questionLists) {
        if (questionLists == null || questionLists.size() < 1) {
            return "";
        }

        JSONArray result = new JSONArray();
        // Groups question objects by their type tag: "choice" or a type id as text, as set by the
        // two collect methods.
        Map<String, JSONArray> questions = new HashMap<>();
        for (int i = 0; i < questionLists.size(); i++) {
            try {
                ShareLessonDetailInfo.QuestionList question = questionLists.get(i);
                JSONObject questionObj = new JSONObject();
                questionObj.put("id", question.id);
                questionObj.put("level", question.level);
                // Choice questions send requireprocess as a boolean, true unless the stored text
                // is "[]". Other types send it parsed as a JSON array. A value that fails to parse
                // skips only that question; the others are still grouped.
                if (question.type.equals("choice")) {
                    questionObj.put("requireprocess", !"[]".equals(question.requireprocess));
                } else {
                    questionObj.put("requireprocess", new JSONArray(question.requireprocess + ""));
                }

                if (!questions.containsKey(question.type)) {
                    questions.put(question.type, new JSONArray());
                }
                questions.get(question.type).put(questionObj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (questions.containsKey("choice")) {
            JSONArray list = new JSONArray();
            list.put("choice");
            list.put(questions.get("choice"));

            result.put(list);
        } else {
            result.put(new JSONArray());
        }

        List<QuestionType.Item> questionTypeItems = MainConstants.getParentInfo().question_type.data;
        JSONArray have = new JSONArray();
        for (QuestionType.Item type : questionTypeItems) {
            // Types whose name equals the choice label are skipped, since choice questions already
            // fill the first element; a group whose key matches no listed type id is left out of
            // the result.
            if (!type.name.equals(getResources().getString(R.string.choice_question)) && questions.containsKey(type.id + "")) {
                JSONArray others = new JSONArray();
                others.put(type.id);
                others.put(questions.get(type.id + ""));
                have.put(others);
            }
        }
        result.put(have);

        return result.toString();
    }

    /**
     * Row index that gets the hot-comment title.
     */
    private static final int HOT_COMMENT = 0;
    /**
     * Row index that gets the newest-comment title; nothing in this class assigns it, so it keeps
     * its default 0, the same row as HOT_COMMENT.
     */
    private int newestIndex;
    private IRecyclerView commentList;
    private LinearLayoutManager layoutManager;

    /**
     * Sets up the comment list inside the outer NestedScrollView. Nested scrolling is turned off
     * on the list so the outer view does the scrolling, and load-more events go to onLoadMore.
     */
    private void initCommentList() {
        commentList = (IRecyclerView) findViewById(R.id.rv_news_comment);
        NestedScrollView nestedScrollView = (NestedScrollView) findViewById(R.id.nsv_content);
        loadMoreFooter = (LoadMoreFooterView) commentList.getLoadMoreFooterView();
        commentList.setOnLoadMoreListener(this);
        layoutManager = new LinearLayoutManager(this);
        commentList.setLayoutManager(layoutManager);
        commentList.setHasFixedSize(true);
        commentList.setNestedScrollingEnabled(false);

        commentAdapter = new CommentAdapter(this, new ArrayList<ShareLessonCommentInfo.CommentData>());
        commentList.setAdapter(commentAdapter);

        // Any scroll while the input is blank cancels a pending reply: the send target goes back
        // to the lesson and the hint to the comment prompt. Text already typed keeps reply mode.
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (TextUtils.isEmpty(inputEdit.getText().toString().trim())) {
                    replyMode = false;
                    sendCommentInput.id = "resource_" + lessonId;
                    refreshComments = true;
                    inputEdit.setHint(getString(R.string.resource_put_commend));
                }
            }
        });
    }

    /**
     * Fetches one comment and copies only its thumb_self and thumb_up into the row at
     * selectedPosition, then applies the same scroll rule as loadReplies.
     */
    private void loadOneComment(int commentId) {
        FetchOneCommentInput input = new FetchOneCommentInput();
        input.comment_id = commentId;
        showProgressDialog(R.string.loading);
        WebService.get()
                .getCommentDetail(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<OneCommentDetailInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                    }

                    @Override
                    public void onNext(OneCommentDetailInfo info) {
                        handleResult(info);
                    }

                    private void handleResult(OneCommentDetailInfo info) {
                        dismissProgressDialog();
                        if (info.retcode != 0) {
                            Toast.makeText(getApplicationContext(), info.msg, Toast.LENGTH_SHORT).show();
                        } else {
                            commentAdapter.updateThumb(selectedPosition, info.data);
                            int first = layoutManager.findFirstVisibleItemPosition();
                            int last = layoutManager.findLastVisibleItemPosition();
                            if (last == selectedPosition + 4 || selectedPosition + 2 >= first && selectedPosition + 2 <= last) {
                            } else {
                                layoutManager.scrollToPosition(selectedPosition + 2);
                            }
                        }
                    }
                });
    }

    /**
     * Appends the questions stored under the "choice" key and tags each with type "choice", so
     * buildQuestionListJson places them in its first element. No key, a null group or a null
     * question list adds nothing.
     */
    private void collectChoiceQuestions(ShareLessonDetailInfo info) {
        if (info.questions.containsKey("choice")) {
            ShareLessonDetailInfo.Questions question = info.questions.get("choice");
            if (question == null) {
                return;
            }

            if (question.questionlist != null) {
                for (ShareLessonDetailInfo.QuestionList q : question.questionlist) {
                    q.type = "choice";
                    questionList.add(q);
                }
            }
        }
    }

    /**
     * Opens a full-screen popup listing the children with every check cleared, so each opening
     * starts with no recipients; the confirm button goes to onClick, which calls submitPublish.
     */
    private void showPublishPopup() {
        final View contentView = LayoutInflater.from(this).inflate(R.layout.item_pop_view_publish_lesson, null);
        ListView listView = (ListView) contentView.findViewById(R.id.child_list_view);
        ChildSelectAdapter adapter = new ChildSelectAdapter(this, children);
        adapter.clearChecks();
        listView.setAdapter(adapter);
        contentView.findViewById(R.id.confirm_publish).setOnClickListener(this);
        publishPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        publishPopup.setFocusable(true);
        publishPopup.setOutsideTouchable(true);
        ColorDrawable colorDrawable = new ColorDrawable(0x0B000000);
        publishPopup.setBackgroundDrawable(colorDrawable);
        publishPopup.setAnimationStyle(R.style.teacher_popwindow_animation);
        publishPopup.showAsDropDown(findViewById(R.id.view_publish), 0, 0);
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On finger lift the popup closes when y is above the selection area's top or
                // below the content's bottom, or when x is right of the content's left edge. The
                // listener returns true, so touches do not pass to views beneath.
                int top = contentView.findViewById(R.id.view_select).getTop();
                int bottom = contentView.getBottom();
                int left = contentView.getLeft();
                int sx = (int) event.getX();
                int sy = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP && (sy < top || sy > bottom || sx > left)) {
                    publishPopup.dismiss();
                }
                return true;
            }
        });
    }

    /**
     * Binds comment rows and forwards taps on rows, thumbs, delete icons and nested replies to the
     * activity; through those callbacks it sets selectedPosition and the reply target.
     */
    private class CommentAdapter extends BaseRecyclerAdapter2<ShareLessonCommentInfo.CommentData, CommentAdapter.CommentViewHolder>
            implements InnerCommentAdapter.InnerCommentListener {
        private Context context;

        public CommentAdapter(Context context, List<ShareLessonCommentInfo.CommentData> data) {
            super(data);
            this.context = context;
        }

        @Override
        protected int getLayoutId() {
            return R.layout.item_for_lesosn_comment;
        }

        @Override
        protected CommentViewHolder createViewHolder(View view) {
            return createHolder(view);
        }

        protected CommentViewHolder createHolder(View view) {
            return new CommentViewHolder(view);
        }

        /**
         * Ids are row positions, so a row's id changes when rows before it are added or removed.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            bindComment((CommentViewHolder) holder, position);

        }

        /**
         * Copies only the two thumb fields into the existing item and redraws that row; position
         * must be a valid index into items.
         */
        public void updateThumb(int position, OneCommentDetailInfo.CommentData newData) {
            items.get(position).thumb_self = newData.thumb_self;
            items.get(position).thumb_up = newData.thumb_up;
            notifyItemChanged(position);
        }

        @Override
        public void onReplyClick(int commentPosition, ShareLessonCommentInfo.CommentData commentData) {
            int position = items.indexOf(commentData);
            ShareLessonCommentInfo.ReplyData replyData = commentData.reply_data.get(commentPosition);
            onReplyToReply(position, commentData.comment_id, replyData.reply_id, replyData.realname);
        }

        /**
         * Replaces the row's replies in place: the existing list object is cleared and refilled,
         * or a new list is attached when there was none. Null reply data leaves the row with an
         * empty reply list.
         */
        public void setReplies(int position, LessonReplyInfo replies) {
            ShareLessonCommentInfo.CommentData data = items.get(position);

            List<ShareLessonCommentInfo.ReplyData> existedReplies = data.reply_data;

            if (existedReplies == null) {
                existedReplies = new ArrayList<>();
                data.reply_data = existedReplies;
            }

            existedReplies.clear();
            if (replies.data != null) {
                existedReplies.addAll(replies.data);
            }

            notifyItemChanged(position);
        }

        public void bindComment(CommentViewHolder holder, final int position) {
            final ShareLessonCommentInfo.CommentData comment = items.get(position);
            if (comment== null) {
                return;
            }

            // When both title indices refer to the same row, the newest-comment text is set second
            // and is the one shown.
            if (position == HOT_COMMENT || position == newestIndex) {
                holder.titleView.setVisibility(View.VISIBLE);
            } else {
                holder.titleView.setVisibility(View.GONE);
            }

            if (position == HOT_COMMENT) {
                holder.titleView.setText(context.getString(R.string.hot_comment));
            }

            if (position == newestIndex) {
                holder.titleView.setText(context.getString(R.string.newest_comment));
            }

            // A comment with empty content hides its avatar, reply hint and reply count and skips
            // the rest of binding, including every click listener.
            if (TextUtils.isEmpty(comment.content)) {
                holder.avatar.setVisibility(View.GONE);
                holder.newReplyHint.setVisibility(View.GONE);
                holder.replyCount.setVisibility(View.GONE);
            } else {
                holder.nameView.setText(comment.realname);
                final String avatarUrl = comment.avatar_url;
                if (!TextUtils.isEmpty(avatarUrl)) {
                    holder.avatar.setImageURI(Uri.parse(avatarUrl));
                } else {
                    holder.avatar.setImageURI(Uri.parse("res://" + ParentsUtils.getPackageName() + "/2131231470"));
                }

                holder.contentView.setText(comment.content);
                holder.replyCount.setText(comment.reply_count + "");
                // Server times are parsed with the first pattern and shown as month-day and
                // hour:minute; a value that fails to parse leaves publishTime as it was.
                SimpleDateFormat originFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
                SimpleDateFormat format = new SimpleDateFormat("MM-dd  HH:mm");
                try {
                    Date date = originFormat.parse(comment.create_time);
                    String formatedDate = format.format(date);
                    holder.publishTime.setText(formatedDate);
                } catch (Exception e) {
                }

                if (comment.reply_data == null || comment.reply_data.size() == 0) {
                    holder.replyContainer.setVisibility(View.GONE);
                } else {
                    holder.replyContainer.setVisibility(View.VISIBLE);
                }

                RecyclerView replyList = holder.replyList;
                // A recycled holder keeps its inner adapter and only receives the new comment, so
                // the reply list is not rebuilt on every bind.
                if (replyList.getAdapter() == null) {
                    InnerCommentAdapter adapter = new InnerCommentAdapter(comment, context);
                    adapter.setListener(this);
                    replyList.setLayoutManager(new LinearLayoutManager(context));
                    replyList.setAdapter(adapter);
                } else {
                    ((InnerCommentAdapter) replyList.getAdapter()).setComment(comment);
                }

                // The listener keeps the position from this bind, so a tap reports the row index
                // as it was when bound.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onReplyToComment(position, comment);
                    }
                });

                holder.thumbCount.setText(comment.thumb_up + "");
                // thumb_self 0 means the user has not thumbed this comment: the icon shows that
                // state and a tap sends a thumb; any other value makes a tap send a revoke.
                holder.thumbIcon.setBackgroundResource(comment.thumb_self == 0 ? R.drawable.revoke_thumb_icon : R.drawable.comment_thumb_icon);
                holder.thumbLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (comment.thumb_self == 0) {
                            onThumbUp(position, comment.comment_id);
                        } else {
                            onThumbRevoke(position, comment.comment_id);
                        }
                    }
                });

                // Only the user's own comments show the delete icon; a tap on it sends the delete
                // at once, with no confirmation here.
                if (comment.is_self) {
                    holder.deleteIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.deleteIcon.setVisibility(View.GONE);
                }
                holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OperateShareLessonCommentInput input = new OperateShareLessonCommentInput();
                        input.comment_id = String.valueOf(comment.comment_id);
                        deleteComment(input);
                    }
                });
            }
        }

        public class CommentViewHolder extends RecyclerView.ViewHolder {
            public SimpleDraweeView avatar;
            public TextView nameView;
            public TextView contentView;
            public TextView publishTime;
            public ImageView deleteIcon;
            public View replyContainer;
            public RecyclerView replyList;
            public TextView replyCount, newReplyHint;
            public LinearLayout clickArea;
            public LinearLayout thumbLayout;
            public ImageView thumbIcon;
            public TextView thumbCount;
            private TextView titleView;

            public CommentViewHolder(View view) {
                super(view);
                avatar = (SimpleDraweeView) view.findViewById(R.id.avatar);
                nameView = (TextView) view.findViewById(R.id.name);
                contentView = (TextView) view.findViewById(R.id.comment_content);
                publishTime = (TextView) view.findViewById(R.id.publish_time);
                deleteIcon = (ImageView) view.findViewById(R.id.delete);
                replyContainer = view.findViewById(R.id.reply_container);
                replyList = (RecyclerView) view.findViewById(R.id.lv_item_homework1_content);
                replyCount = (TextView) view.findViewById(R.id.tv_reply_count);
                newReplyHint = (TextView) view.findViewById(R.id.tv_new_reply);
                clickArea = (LinearLayout) view.findViewById(R.id.ll_click);
                thumbLayout = (LinearLayout) view.findViewById(R.id.ll_thumb);
                thumbIcon = (ImageView) view.findViewById(R.id.iv_thumb);
                thumbCount = (TextView) view.findViewById(R.id.tv_thumb);
                titleView = (TextView) view.findViewById(R.id.tv_title);
            }
        }
    }

    /**
     * Request body for the lesson detail, holding only the lesson id; reused for every reload.
     */
    private FetchShareLessonDetailInput detailInput;
    /**
     * Current comment page, starting at 1; set to 1 before fresh loads, raised by onLoadMore and
     * lowered again when a load-more fails.
     */
    private int page = 1;
    private FetchShareLessonCommentInput commentInput;
    /**
     * Questions of the lesson, cleared and refilled on each successful detail load and sent as
     * JSON when publishing.
     */
    private List<ShareLessonDetailInfo.QuestionList> questionList = new ArrayList<>();
    private List<ShareLessonCommentInfo.CommentData> commentData = new ArrayList<>();
    /**
     * Target and content of the next comment; its id switches between the lesson, a comment and a
     * reply target.
     */
    private SendShareLessonCommentInput sendCommentInput;
    /**
     * Lesson id from the lesson_id extra, 0 when the extra is absent.
     */
    private int lessonId;
    /**
     * When true, the next successful comment load scrolls to the top and re-enables load-more;
     * that load then sets it back to false.
     */
    private boolean refreshComments = false;
    /**
     * True while the next send is a reply; after a successful send it decides whether replies or
     * comments are reloaded.
     */
    private boolean replyMode = false;
    /**
     * Starts true, so the question and publish buttons react before the first detail response; a
     * failed or non-zero detail response sets it false until a later load succeeds.
     */
    private boolean detailLoaded = true;
    /**
     * The comment row last acted on. It stays -1 until one is chosen.
     */
    private int selectedPosition = -1;
    /**
     * The video picked in the video list. It stays -1 until one is chosen.
     */
    private int selectedVideoPosition = -1;
    private ImageView videoBkg;
    private ImageView videoBkgVideo;

    /**
     * Lists children in the publish popup and writes each tap straight into the child's checked
     * flag, which buildRecipients later reads from the same objects.
     */
    private class ChildSelectAdapter extends BaseAdapter {
        private Context context;
        private List<ParentsLoginResponse.Children> children;

        private ChildSelectAdapter(Context context, List<ParentsLoginResponse.Children> children) {
            this.context = context;
            this.children = children;
        }

        /**
         * Clears every child's checked flag on the shared objects, so selections from an earlier
         * popup do not carry over.
         */
        private void clearChecks() {
            if (children != null) {
                for (ParentsLoginResponse.Children child : children) {
                    child.checked = false;
                }
            }
        }

        @Override
        public int getCount() {
            return children == null ? 0 : children.size();
        }

        @Override
        public Object getItem(int position) {
            return children != null && position >= 0 && position <= children.size() ? children.get(position) : new ParentsLoginResponse.Children();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChildViewHolder holder;
            if (convertView == null) {
                holder = new ChildViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_for_child_view, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.child_name);
                holder.checkIcon = (TextView) convertView.findViewById(R.id.icon_check);
                holder.clickArea = convertView.findViewById(R.id.click_view);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }

            final ChildViewHolder finalHolder = holder;
            final ParentsLoginResponse.Children child = children.get(position);
            if (child != null) {
                if (!TextUtils.isEmpty(child.getName())) {
                    holder.nameView.setText(child.getName());
                }

                // The three views mirror the checked flag on every bind, so a recycled row shows
                // the state of its current child.
                holder.clickArea.setSelected(child.checked);
                holder.nameView.setSelected(child.checked);
                holder.checkIcon.setSelected(child.checked);

                holder.clickArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only VIP children can be toggled; others get a toast naming the child.
                        // The checked flag is set from the click area's selected state before the
                        // three views flip, so flag and views stay in step.
                        if (child.is_vip) {
                            if (!finalHolder.clickArea.isSelected()) {
                                child.checked = true;
                            } else {
                                child.checked = false;
                            }

                            finalHolder.nameView.setSelected(!finalHolder.nameView.isSelected());
                            finalHolder.checkIcon.setSelected(!finalHolder.checkIcon.isSelected());
                            finalHolder.clickArea.setSelected(finalHolder.clickArea.isSelected() ? false : true);
                        } else {
                            ToastUtils.showToast(getApplicationContext(), getString(R.string.child_have_not_member, child.getName()));
                        }
                    }
                });
            }

            return convertView;
        }

        private class ChildViewHolder {
            public TextView nameView;
            public TextView checkIcon;
            public View clickArea;
        }
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_share_lesson_detail;
    }

    @Override
    protected void setHeader() {

    }

    /**
     * Reads lesson and header values from intent extras, 0 or null when absent, picks currentChild
     * by child_cid, builds the request bodies that later calls reuse, and marks VIP children when
     * the intent gave a subject. The view code in setContentView and bindViews reads these fields,
     * so they must be set before it runs.
     */
    @Override
    protected void initData() {
        ShareLessonCommentInfo.CommentData data = new ShareLessonCommentInfo.CommentData();
        data.realname = "";
        commentData.add(data);

        watchCountInput = new ReportLessonWatchCountInput();
        children = new ArrayList<>();
        children = MainConstants.getParentInfo().getChildren();
        density = getResources().getDisplayMetrics().density;
        videos = new ArrayList<>();

        detailInput = new FetchShareLessonDetailInput();
        lessonId = getIntent().getIntExtra("lesson_id", 0);
        subjectId = getIntent().getLongExtra("subject_id", 0);
        teacherName = getIntent().getStringExtra("teacher_name");
        schoolName = getIntent().getStringExtra("school_name");
        teacherAvatar = getIntent().getStringExtra("teacher_avatar");
        lessonName = getIntent().getStringExtra("lesson_name");
        createTime = getIntent().getStringExtra("create_time");
        watchCount = getIntent().getIntExtra("watch_count", 0);
        int childCid = getIntent().getIntExtra("child_cid", 0);
        // When no child's cid matches, currentChild stays null.
        for (ParentsLoginResponse.Children child : children) {
            if (child.getCid() == childCid) {
                currentChild = child;
                break;
            }
        }
        watchCountInput.id = lessonId;

        // The request bodies are built once here; later code changes only their page, send target
        // and content.
        detailInput.id = lessonId;
        commentInput = new FetchShareLessonCommentInput();
        commentInput.page = page;
        commentInput.resource_id = lessonId;

        sendCommentInput = new SendShareLessonCommentInput();
        sendCommentInput.id = "resource_" + lessonId;

        replyInput = new AritcleReplyInput();

        // With subject_id 0 this does nothing, and loadLessonDetail marks VIP children once the
        // lesson supplies the subject.
        markVipChildren(children, subjectId);

    }

    /**
     * Wires the input, comment list and video view, records the video part's normal height, then
     * starts the detail, first comment page and membership requests together; their responses can
     * arrive in any order.
     */
    @Override
    protected void setContentView() {
        findViewById(R.id.send_comment).setOnClickListener(this);
        inputEdit = (EditText) findViewById(R.id.input);

        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text over 500 characters is cut back to 500 and the cursor goes to the end.
                // Setting the text fires this watcher again, but the length is then 500, so it
                // stops there.
                if (s.length() > 500) {
                    inputEdit.setText(s.subSequence(0, 500));
                    ToastUtils.showToast(getApplicationContext(), R.string.input_length_limit);
                    inputEdit.setSelection(500);
                }
            }
        });

        initCommentList();

        bindViews();

        // Read after bindViews has found videoPart and before any fullscreen change, so it holds
        // the layout's own height.
        videoHeight = videoPart.getLayoutParams().height;
        videoView.setMediaController(mediaController);
        videoView.setVideoViewCallback(this);

        // When playback ends both cover images return, so a tap on the cover can start the video
        // again.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoBkg.setVisibility(View.VISIBLE);
                videoBkgVideo.setVisibility(View.VISIBLE);
            }
        });

        loadLessonDetail(detailInput);
        loadComments(commentInput);
        loadChildSubjectMembers();
    }

    @Override
    public void onBackPressed() {
        // While fullscreen, back only leaves fullscreen, and onScaleChange then restores the
        // layout; otherwise the activity closes.
        if (fullscreen) {
            videoView.setFullscreen(false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Reuses one builder; each call sets title, message, layout and both buttons again and shows a
     * new dialog. Confirm opens AddChildActivity.
     */
    private void showAddChildDialog() {
        if (dialogBuilder == null) {
            dialogBuilder = new CommonDialog.Builder2(ShareLessonDetailActivity.this);
        }
        dialogBuilder.setTitle(R.string.parent_add_child_tips)
                .setMessage(R.string.add_child_message)
                .setLayout(R.layout.item_for_add_child_window)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.parents_attach_child_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(ShareLessonDetailActivity.this, AddChildActivity.class);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });

        dialogBuilder.create().show();
    }

    private String videoUrl;
    private ImageView expandDesc;

    /**
     * Parses videoobjlist as a JSON array of objects with url and title. An absent key or bad JSON
     * throws; the exception is caught, videos keeps the entries parsed so far, and cover and list
     * setup are skipped. The description part still runs whenever videoobjlist is non-empty.
     */
    private void initVideos(ShareLessonDetailInfo info) {
        if (!TextUtils.isEmpty(info.lessonobj.videoobjlist)) {
            try {
                videos.clear();
                JSONArray videoObjectList = new JSONArray(info.lessonobj.videoobjlist);
                for (int i = 0; i < videoObjectList.length(); i++) {
                    VideoInfo video = new VideoInfo();
                    video.url = videoObjectList.getJSONObject(i).getString("url");
                    video.title = videoObjectList.getJSONObject(i).getString("title");
                    video.selected = false;
                    videos.add(video);
                }

                // With no videos, the cover and the list keep whatever state they had before.
                if (videos.size() > 0) {

                    // When selectedVideoPosition is set, it picks the video to mark and play.
                    if (-1 != selectedVideoPosition) {
                        videoUrl = videos.get(selectedVideoPosition).url;
                        videos.get(selectedVideoPosition).selected = true;
                    } else {
                        videoUrl = videos.get(0).url;
                        videos.get(0).selected = true;
                    }
                    setupCoverClick();
                    setupVideoList();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The knowledge description goes through ParentsUtils formatting and is shown as rich
            // text; an empty one hides the description, its expand arrow and its label.
            String desc = info.lessonobj.knowledgedesc;
            if (!TextUtils.isEmpty(desc)) {
                lessonDesc.setVisibility(View.VISIBLE);
                expandDesc.setVisibility(View.VISIBLE);
                String formatedDesc = ParentsUtils.formatUnderline(desc, 0);
                ParentsUtils.setRichText(lessonDesc, formatedDesc);
            } else {
                knowledgeDesc.setVisibility(View.INVISIBLE);
                expandDesc.setVisibility(View.GONE);
                lessonDesc.setVisibility(View.GONE);
            }
            // Decides the arrow from the description's line count, overriding the visibility set
            // just above: fewer than 3 lines hides it.
            if (lessonDesc.getLineCount() < 3) {
                expandDesc.setVisibility(View.GONE);
            } else {
                expandDesc.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same three-way gate as the video actions: with no children the add-child dialog opens, with
     * canView 0 the purchase dialog opens and needReload is set so onResume refetches, and
     * otherwise the question list opens with is_member true.
     */
    private void checkQuestions() {
        if (children.size() < 1) {
            showAddChildDialog();
        } else if (canView == 0) {
            needReload = true;
            ParentsUtils.showPurchaseDialog(ShareLessonDetailActivity.this, couldTry, subjectId, currentChild, freeUseCallback);
        } else {
            Intent intent = new Intent(ShareLessonDetailActivity.this, ParentLessonQuestionListActivity.class);
            intent.putExtra("lesson_id", lessonId);
            intent.putExtra("is_member", true);
            startActivity(intent);
        }
    }

    /**
     * Writes the server's teacher, school, creation time and lesson name into the header, used
     * when the intent gave no teacher name.
     */
    private void showLessonInfo(ShareLessonDetailInfo info) {
        teacherNameView.setText(info.lessonobj.teacher_name);
        schoolNameView.setText(info.lessonobj.school_name);
        createTimeView.setText(ParentsUtils.formatDateTimeMinute(info.lessonobj.create_time));
        lessonTitleView.setText(info.lessonobj.name);
    }

    /**
     * Collects the question JSON, a description made of today's date in the format_date pattern
     * followed by the lesson label, and the recipient string. An unclosed "[" means no child was
     * checked, so only a toast is shown and nothing is sent.
     */
    private void submitPublish() {
        SimpleDateFormat format = new SimpleDateFormat(getString(R.string.format_date));
        PublishLessonWorkInput input = new PublishLessonWorkInput();
        String questionJson = buildQuestionListJson(questionList);
        String desc = format.format(new Date()) + getString(R.string.parent_lesson);
        String recipients = buildRecipients(children);
        if ("[".equals(recipients)) {
            ToastUtils.showToast(getApplicationContext(), R.string.select_child_to_publish);
        } else {
            input.lessonid = lessonId;
            input.subjectid = subjectId;
            input.recipients = recipients;
            input.questionlist = questionJson;
            input.desc = desc;
            publishLessonWork(input);
        }
    }

    private void setupCoverClick() {
        /**
         * Play video by cover image click.
         */
        if (!TextUtils.isEmpty(videoUrl)) {
            videoPart.setVisibility(View.VISIBLE);
            videoBkg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same gate as checkQuestions before playback may start.
                    if (children.size() < 1) {
                        showAddChildDialog();
                    } else if (canView == 0) {
                        needReload = true;
                        ParentsUtils.showPurchaseDialog(ShareLessonDetailActivity.this, couldTry, subjectId, currentChild, freeUseCallback);
                    } else {
                        // Starts playback, reports the watch count on the first play only, and
                        // hides both cover images 1000 ms later; the null checks guard the delayed
                        // task.
                        videoView.setVideoPath(videoUrl);
                        videoView.requestFocus();
                        videoView.start();
                        if (!watchReported) {
                            reportWatchCount(watchCountInput);
                        }

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (videoBkg != null) {
                                    videoBkg.setVisibility(View.GONE);
                                }
                                if (videoBkgVideo != null) {
                                    videoBkgVideo.setVisibility(View.GONE);
                                }
                            }
                        }, 1000);
                    }
                }
            });
        }
    }

    /**
     * The grid shows only when there are more than one video. The adapter holds the same videos
     * list, so selectItem changes the VideoInfo objects initVideos created; a stored
     * selectedVideoPosition is applied again after a reload.
     */
    private void setupVideoList() {
        if (videos != null && videos.size() > 1) {
            videoViewGroup.setVisibility(View.VISIBLE);
            viewGrasp.setVisibility(View.VISIBLE);
            final VideoListAdapter adapter = new VideoListAdapter(videos);
            videoList.setAdapter(adapter);
            if (-1 != selectedVideoPosition) {
                adapter.selectItem(selectedVideoPosition);
            }

            videoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (children.size() < 1) {
                        showAddChildDialog();
                    } else if (canView == 0) {
                        needReload = true;
                        ParentsUtils.showPurchaseDialog(ShareLessonDetailActivity.this, couldTry, subjectId, currentChild, freeUseCallback);
                    } else {
                        try {
                            // A tap stores the new position, so a later detail reload keeps this
                            // video selected; the covers return, playback stops only if running,
                            // and the new URL plays with the covers hidden 1000 ms later.
                            videoUrl = videos.get(position).url;
                            selectedVideoPosition = position;
                            ((VideoListAdapter) parent.getAdapter()).selectItem(position);
                            videoBkg.setVisibility(View.VISIBLE);
                            videoBkgVideo.setVisibility(View.VISIBLE);
                            if (videoView.isPlaying()) {
                                videoView.stopPlayback();
                            }

                            videoView.setVideoPath(videoUrl);
                            videoView.requestFocus();
                            videoView.start();
                            if (!watchReported) {
                                reportWatchCount(watchCountInput);
                            }

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (videoBkg != null) {
                                        videoBkg.setVisibility(View.GONE);
                                    }
                                    if (videoBkgVideo != null) {
                                        videoBkgVideo.setVisibility(View.GONE);
                                    }
                                }
                            }, 1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {
            videoViewGroup.setVisibility(View.GONE);
            viewGrasp.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches each child's in-use subjects with an empty request body and applies them through
     * applySubjectMembers; a non-zero retcode or an error only dismisses the progress dialog.
     */
    private void loadChildSubjectMembers() {
        FetchChildSubjectMemberInput input = new FetchChildSubjectMemberInput();

        showProgressDialog(R.string.loading);

        WebService.get()
                .getChildSubjectMembers(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ChildSubjectMemberInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                    }

                    @Override
                    public void onNext(ChildSubjectMemberInfo childSubjectMemberInfo) {
                        handleResult(childSubjectMemberInfo);
                    }

                    private void handleResult(ChildSubjectMemberInfo childSubjectMemberInfo) {
                        dismissProgressDialog();
                        if (childSubjectMemberInfo.retcode == 0) {
                            applySubjectMembers(children, childSubjectMemberInfo);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_publish:
                submitPublish();
                break;
            case R.id.send_comment:
                sendComment(sendCommentInput);
                break;
            case R.id.view_check_question:
                // Question and publish buttons ignore clicks while detailLoaded is false.
                if (detailLoaded) {
                    checkQuestions();
                }
                break;
            case R.id.homework_detail_float_back:
                finish();
                break;
            case R.id.view_publish:
                if (detailLoaded) {
                    // Publishing needs at least one child; without children the add-child dialog
                    // opens instead of the popup.
                    if (children.size() < 1) {
                        showAddChildDialog();
                    } else {
                        showPublishPopup();
                    }
                }
                break;
        }
    }

    /**
     * Saves playback position and the pending-reload flag, so a recreated activity seeks back and
     * still refetches after a purchase.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SEEK_POSITION_KEY, seekPosition);
        outState.putBoolean(RELOAD_KEY, needReload);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        seekPosition = savedInstanceState.getInt(SEEK_POSITION_KEY);
        needReload = savedInstanceState.getBoolean(RELOAD_KEY);
    }

    /**
     * Position is saved only while playing; a video already paused keeps the earlier value.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null && videoView.isPlaying()) {
            seekPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    /**
     * Seeks to the saved position, 0 on first start. needReload is set just before a purchase
     * dialog opens, so returning here refetches detail, page 1 of comments and memberships once,
     * then clears the flag.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.seekTo(seekPosition);
        }
        if (needReload) {
            loadLessonDetail(detailInput);
            page = 1;
            loadComments(commentInput);
            loadChildSubjectMembers();
            needReload = false;
        }
    }

    private static final String SEEK_POSITION_KEY = "SEEK_POSITION_KEY";
    private static final String RELOAD_KEY = "reload_key";
    private int seekPosition;
    private boolean needReload;

    @Override
    public void onStart(MediaPlayer mp) {
    }

    @Override
    public void onPause(MediaPlayer mp) {

    }

    @Override
    public void onBufferingStart(MediaPlayer mp) {

    }

    @Override
    public void onBufferingEnd(MediaPlayer mp) {

    }

    private boolean fullscreen;

    /**
     * Fullscreen hides the comment bar and the views above the video and sizes the video part to
     * the display; leaving fullscreen sets the width to the display width and the height back to
     * the value captured in setContentView.
     */
    @Override
    public void onScaleChange(boolean isFullscreen) {
        fullscreen = isFullscreen;
        if (isFullscreen) {
            findViewById(R.id.view_comment).setVisibility(View.GONE);
            viewForHide.setVisibility(View.GONE);

            ViewGroup.LayoutParams layoutParams = videoPart.getLayoutParams();
            layoutParams.width = getWindowManager().getDefaultDisplay().getWidth();
            layoutParams.height = getWindowManager().getDefaultDisplay().getHeight();
            videoPart.setLayoutParams(layoutParams);
        } else {
            findViewById(R.id.view_comment).setVisibility(View.VISIBLE);
            viewForHide.setVisibility(View.VISIBLE);

            ViewGroup.LayoutParams layoutParams = videoPart.getLayoutParams();
            layoutParams.width = getWindowManager().getDefaultDisplay().getWidth();
            layoutParams.height = videoHeight;
            videoPart.setLayoutParams(layoutParams);
        }
    }

    /**
     * Grid adapter for the video tiles; it holds the list it is given, so its selected flags are
     * the activity's own VideoInfo objects.
     */
    private class VideoListAdapter extends BaseAdapter {
        private List<VideoInfo> videos;

        private VideoListAdapter(List<VideoInfo> videos) {
            if (videos == null) {
                this.videos = new ArrayList<VideoInfo>();
            } else {
                this.videos = videos;
            }

        }

        /**
         * Marks only the given position selected and clears all others, then redraws; a position
         * outside the list clears every flag.
         */
        private void selectItem(int position) {
            for (int i = 0; i < videos.size(); i++) {
                if (i != position) {
                    videos.get(i).selected = false;
                } else {
                    videos.get(i).selected = true;
                }
            }
            ShareLessonDetailActivity.VideoListAdapter.this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return videos == null ? 0 : videos.size();
        }

        @Override
        public Object getItem(int position) {
            return videos != null && position <= videos.size() && position >= 0 ? videos.get(position) : new VideoInfo();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VideoViewHolder2 viewHolder;
            if (convertView == null) {
                viewHolder = new VideoViewHolder2();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_for_lesson_video_list, null);
                viewHolder.positionText = (TextView) convertView.findViewById(R.id.position);
                viewHolder.thumbImage = (ImageView) convertView.findViewById(R.id.video_img);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (VideoViewHolder2) convertView.getTag();
            }

            VideoInfo videoInfo = videos.get(position);
            if (videoInfo != null) {
                // Tiles are labelled from 1, and the selected video uses the checked background.
                viewHolder.positionText.setText(String.valueOf(position + 1));
                if (videoInfo.selected) {
                    viewHolder.thumbImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_video_bg_checked));
                } else {
                    viewHolder.thumbImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_study_lesson_video));
                }
            }

            return convertView;
        }

        private class VideoViewHolder2 {
            private TextView positionText;
            private ImageView thumbImage;
        }
    }

    /**
     * loadComments is called before refreshMode becomes 2, but its result is delivered to the main
     * thread after this method returns, so the response handler sees load-more mode.
     */
    @Override
    public void onLoadMore() {
        page += 1;
        loadComments(commentInput);

        refreshMode = 2;
        loadMoreFooter.setStatus(LoadMoreFooterView.Status.LOADING);
    }

    /**
     * selectedPosition is set before the request so the response updates this row.
     */
    public void onThumbUp(int position, int commentId) {
        selectedPosition = position;
        addThumb(commentId);
    }

    public void onThumbRevoke(int position, int commentId) {
        selectedPosition = position;
        revokeThumb(commentId);
    }

    /**
     * Enters reply mode for a comment: the send target becomes comment_<id>, and replyInput points
     * at the same comment so its replies reload after sending.
     */
    public void onReplyToComment(int position, ShareLessonCommentInfo.CommentData commentData) {
        selectedPosition = position;
        ActivityWindowHelper.hideKeyboard(inputEdit);
        inputEdit.setHint(getString(R.string.reply_to, commentData.realname));
        replyMode = true;
        sendCommentInput.id = "comment_" + commentData.comment_id;
        replyInput.comment_id = commentData.comment_id;
    }

    /**
     * Targets reply_<replyId> for sending, while replyInput keeps the parent comment's id, because
     * replies are reloaded per comment.
     */
    public void onReplyToReply(int position, int commentId, long replyId, String name) {
        selectedPosition = position;
        ActivityWindowHelper.hideKeyboard(inputEdit);
        inputEdit.setHint(getString(R.string.reply_to, name));
        replyMode = true;
        sendCommentInput.id = "reply_" + replyId;
        replyInput.comment_id = commentId;
    }

    /**
     * Counterpart of addThumb using revoke_thumb: the single comment is reloaded whatever the
     * retcode, and an error only dismisses the progress dialog.
     */
    private void revokeThumb(final int commentId) {
        showProgressDialog(R.string.loading);
        AritcleReplyInput input = new AritcleReplyInput();
        input.action = "revoke_thumb";
        input.comment_id = commentId;
        WebService.get().submitNews(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<StatusCode>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                    }

                    @Override
                    public void onNext(StatusCode statusCode) {
                        handleResult(statusCode);
                    }

                    private void handleResult(StatusCode statusCode) {
                        dismissProgressDialog();
                        if (statusCode.getRetcode() != 0) {
                            Toast.makeText(ShareLessonDetailActivity.this, statusCode.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                        loadOneComment(commentId);
                    }
                });
    }

    /**
     * Appends the questions of each non-choice type found in the detail, in the order of the
     * global question_type list, tagging each with its type id as text so buildQuestionListJson
     * groups them under the same key. Groups whose key matches no listed type are left out.
     */
    private void collectOtherQuestions(ShareLessonDetailInfo info) {
        List<QuestionType.Item> questionTypeItems = MainConstants.getParentInfo().question_type.data;
        for (QuestionType.Item type : questionTypeItems) {
            if (info.questions.containsKey(type.id + "") && !type.name.equals(getString(R.string.choice_question))) {
                ShareLessonDetailInfo.Questions quesion = info.questions.get(type.id + "");
                if (quesion.questionlist != null) {
                    for (ShareLessonDetailInfo.QuestionList q : quesion.questionlist) {
                        q.type = type.id + "";
                        questionList.add(q);
                    }
                }
            }
        }
    }
}
