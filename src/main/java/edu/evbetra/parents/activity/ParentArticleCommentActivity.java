/*
 * Shows one comment with its replies, lets the user like or unlike it, and posts either a new
 * comment or a reply to a chosen reply. setContentView binds the views, wires the reply list and
 * the input box, then calls loadComment. Each server call runs on an io thread and delivers its
 * result on the main thread. A successful send, or any like or unlike response, calls loadComment
 * again so the screen shows the server's current state. The shared sendInput holds the send
 * target: it starts as the comment, switches to a reply when one is tapped, and goes back to the
 * comment after a successful send.
 */
package edu.evbetra.parents.activity;

import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;

import edu.evbetra.R;
import edu.evbetra.library.utils.ActivityWindowHelper;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.parents.adapter.ReplyAdapter;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.AritcleReplyInput;
import edu.evbetra.parents.model.FetchOneCommentInput;
import edu.evbetra.parents.model.OneCommentDetailInfo;
import edu.evbetra.parents.model.SendCommentInfo;
import edu.evbetra.parents.model.SendCommentInput;
import edu.evbetra.parents.model.common.StatusCode;
import edu.evbetra.parents.utils.ParentsUtils;
import edu.evbetra.parents.utils.ReportIntegralService;
import edu.evbetra.parents.view.WindowHelper;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * One instance listens both to the send button and to reply taps from the adapter, so both routes
 * write into the same sendInput.
 */
public class ParentArticleCommentActivity extends BaseActivity2 implements View.OnClickListener, ReplyAdapter.ReplyClickListener {

    /**
     * setWindowFlags and finish both use this helper, which onCreate builds before super.onCreate
     * runs.
     */
    protected WindowHelper windowHelper;

    //评论id
    private int commentId;
    private TextView teacherName;
    private SimpleDraweeView teacherImage;
    private TextView replyCount;
    private TextView publishTime;
    private TextView commentContent;
    private LinearLayout thumbLayout;
    private ImageView thumbIcon;
    private TextView thumbCount;
    private RecyclerView replyList;
    private EditText inputEdit;
    private TextView sendButton;
    /**
     * Reused for every send. Its id is "comment_<commentId>" for a top-level comment or
     * "reply_<reply_id>" after a reply tap; content and action are filled just before each post.
     */
    private SendCommentInput sendInput;
    private ReplyAdapter replyAdapter;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_article_comment;
    }

    @Override
    protected void initData() {
        // A missing extra gives -1, and that value is used unchanged in the send id and in the
        // fetch request.
        commentId = getIntent().getIntExtra("comment_id", -1);
        sendInput = new SendCommentInput();
        // The default target is the comment itself, for example commentId 42 gives "comment_42".
        sendInput.id = "comment_" + commentId;
    }

    private void initInputView() {
        inputEdit = (EditText) findViewById(R.id.et_recommend);
        inputEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Input is capped at 500 characters. Calling setText with the first 500 fires this
                // watcher again with length 500, which then takes the non-empty colour branch;
                // setSelection(500) puts the cursor back at the end.
                if (s.length() > 500) {
                    inputEdit.setText(s.subSequence(0, 500));
                    ToastUtils.showToast(getApplicationContext(), R.string.input_length_limit);
                    inputEdit.setSelection(500);
                } else if (s.length() > 0) {
                    sendButton.setTextColor(getResources().getColor(R.color.text_green));
                } else {
                    sendButton.setTextColor(getResources().getColor(R.color.article_comment_time));
                }
            }
        });
        // This field is assigned after the watcher is added; the watcher reads it only on later
        // edits, by which time it is set.
        sendButton = (TextView) findViewById(R.id.tv_send);
        sendButton.setOnClickListener(this);
    }

    /**
     * 显示评论的内容
     */
    private void showComment(final OneCommentDetailInfo detail) {
        teacherName.setText(detail.data.realname);
        String avatar_url = detail.data.avatar_url;
        if (!TextUtils.isEmpty(avatar_url)) {//后台返回有头像的路由的时候，就使用详细的路由
            teacherImage.setImageURI(Uri.parse(avatar_url));
        } else {//没有头像的时候显示默认头像
            teacherImage.setImageURI(Uri.parse("res://" + ParentsUtils.getPackageName() + "/2131231470"));
        }
        commentContent.setText(detail.data.content);
        publishTime.setText(ParentsUtils.formatShortDateTime(detail.data.create_time));
        thumbCount.setText(String.valueOf(detail.data.thumb_up));
        // A thumb_self value of 0 selects the normal colour and the revoke_thumb icon; any other
        // value selects the pressed colour and the comment_thumb icon.
        thumbCount.setTextColor(getResources().getColor(detail.data.thumb_self == 0 ? R.color.comment_thumb_normal : R.color.comment_thumb_press));
        thumbIcon.setBackgroundResource(detail.data.thumb_self == 0 ? R.drawable.revoke_thumb_icon : R.drawable.comment_thumb_icon);
        // A new listener is set on each reload, so a tap acts on the thumb_self value of the
        // latest detail: 0 leads to addThumb, anything else to revokeThumb.
        thumbIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (detail.data.thumb_self == 0) {
                    addThumb();
                } else {
                    revokeThumb();
                }
            }
        });
        // An empty reply list only hides the RecyclerView; setItems is skipped, so the adapter
        // keeps whatever items it had.
        if (detail.data.reply_data.size() > 0) {
            replyAdapter.setItems(detail.data.reply_data);
            replyList.setVisibility(View.VISIBLE);
        } else {
            replyList.setVisibility(View.GONE);
        }
    }


    /**
     * 发送评论
     */
    private void sendComment(SendCommentInput input) {
        // Whitespace-only text is rejected with a toast, but accepted text is sent untrimmed, with
        // its original spacing.
        if (TextUtils.isEmpty(inputEdit.getText().toString().trim())) {
            toast(R.string.resource_search_input);
        } else {
            input.content = inputEdit.getText().toString();
            // The same action is sent for a comment and for a reply; only input.id tells them
            // apart.
            input.action = "set_comment";
            WebService.get().postArticleComment(input.toMap()).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {

                        @Override
                        public void onNext(Object response) {
                            handleSendResult((SendCommentInfo) response);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On a network failure the typed text is kept, so the user can retry,
                            // and the hint goes back to the comment prompt.
                            dismissProgressDialog();
                            ToastUtils.showToast(getApplicationContext(), R.string.send_recommend_error);
                            ParentArticleCommentActivity.this.inputEdit.setHint(ParentArticleCommentActivity.this.getString(R.string.resource_put_commend));
                        }

                        @Override
                        public void onCompleted() {}

                        // A non-zero retcode counts as failure and leaves the text and the target
                        // unchanged. On 0 the handler reports points, hides the keyboard, clears
                        // the box, reloads the comment and resets the target, so the next send is
                        // top-level again.
                        private void handleSendResult(SendCommentInfo sendCommentInfo) {
                            dismissProgressDialog();
                            if (sendCommentInfo.retcode != 0) {
                                ToastUtils.showToast(getApplicationContext(), R.string.send_recommend_error);
                                return;
                            }
                            ToastUtils.showToast(getApplicationContext(), R.string.send_recommend_ses);
                            ReportIntegralService.get().reportIntegral(ReportIntegralService.PUBLISH_COMMENT);
                            ActivityWindowHelper.hideSoftInput(ParentArticleCommentActivity.this);
                            inputEdit.setText("");
                            loadComment();
                            sendInput.id = "comment_" + commentId;
                            inputEdit.setHint(getString(R.string.resource_put_commend));
                        }
                    });
        }
    }

    /**
     * 加载评论内容
     */
    private void loadComment() {
        FetchOneCommentInput input = new FetchOneCommentInput();
        input.comment_id = commentId;
        // The dialog is closed in handleDetail on success or in onError.
        showProgressDialog(R.string.loading);
        WebService.get().getCommentDetail(input.toMap()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {

                    @Override
                    public void onNext(Object response) {
                        handleDetail((OneCommentDetailInfo) response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                    }

                    @Override
                    public void onCompleted() {}
                });
    }

    /**
     * Runs on the main thread, since the subscription observes on AndroidSchedulers.mainThread, so
     * showComment can write to the views directly.
     */
    private void handleDetail(OneCommentDetailInfo response) {
        dismissProgressDialog();
        showComment(response);
    }

    /**
     * 点赞
     */
    private void addThumb() {
        showProgressDialog(R.string.loading);
        AritcleReplyInput input = new AritcleReplyInput();
        input.action = "add_thumb";
        input.comment_id = commentId;
        // Adds a like; the reply goes to handleThumbResult, and onError only closes the dialog.
        WebService.get().submitNews(input.toMap()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {

            @Override
            public void onNext(Object response) {
                handleThumbResult((StatusCode) response);
            }

            @Override
            public void onError(Throwable e) {
                dismissProgressDialog();
            }

            @Override
            public void onCompleted() {}
        });
    }

    /**
     * 取消点赞
     */
    private void revokeThumb() {
        showProgressDialog(R.string.loading);
        AritcleReplyInput input = new AritcleReplyInput();
        input.action = "revoke_thumb";
        input.comment_id = commentId;
        // Mirrors addThumb with the revoke_thumb action against the same commentId.
        WebService.get().submitNews(input.toMap()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {

            @Override
            public void onNext(Object response) {
                handleThumbResult((StatusCode) response);
            }

            @Override
            public void onError(Throwable e) {
                dismissProgressDialog();
            }

            @Override
            public void onCompleted() {}
        });
    }

    /**
     * A non-zero retcode shows the server's message as a toast. The comment is reloaded either
     * way, so the icon, colour and count come from the server rather than being toggled here.
     */
    private void handleThumbResult(StatusCode thumbResult) {
        dismissProgressDialog();
        if (thumbResult.getRetcode() != 0) {
            Toast.makeText(this, thumbResult.getMsg(), Toast.LENGTH_SHORT).show();
        }
        loadComment();
    }

    /**
     * 设置窗口flag，如果有特殊需要单独控制windowFlag的Activity可以覆盖它
     */
    public void setWindowFlags(int windowFlag) {
        // Flags are applied through windowHelper, not directly on the Window.
        windowHelper.setFlags(windowFlag);
    }

    @Override
    public void onReplyClick(OneCommentDetailInfo.ReplyData data) {
        // This only opens the keyboard, changes the hint and retargets the next send; text already
        // typed stays and will be sent as the reply.
        ActivityWindowHelper.showSoftInput(inputEdit);
        inputEdit.setHint(getString(R.string.reply_to, data.realname));
        sendInput.id = "reply_" + data.reply_id;
    }

    @Override
    public void finish() {
        // While windowHelper does not allow closing, it is asked to close instead, and the
        // activity stays open.
        if(windowHelper.canFinish()) {
            super.finish();
        }else {
            windowHelper.requestClose();
        }
    }

    @Override
    protected void setContentView() {
        // Runs before any view lookup, and this method depends on windowHelper having been built
        // in onCreate.
        setWindowFlags(805306368);
        teacherName = (TextView) findViewById(R.id.tv_teacher_name);
        teacherImage = (SimpleDraweeView) findViewById(R.id.sv_teacher_image);
        replyCount = (TextView) findViewById(R.id.tv_reply_count);
        publishTime = (TextView) findViewById(R.id.tv_publish_time);
        commentContent = (TextView) findViewById(R.id.tv_comment_content);
        thumbLayout = (LinearLayout) findViewById(R.id.ll_thumb);
        thumbIcon = (ImageView) findViewById(R.id.iv_thumb);
        thumbCount = (TextView) findViewById(R.id.tv_thumb);
        replyList = (RecyclerView) findViewById(R.id.lv_comment_reply);
        // Replies are laid out in a vertical list, with taps routed back to onReplyClick.
        replyList.setLayoutManager(new LinearLayoutManager(this));
        replyAdapter = new ReplyAdapter(this);
        replyAdapter.setListener(this);
        replyList.setAdapter(replyAdapter);
        // initInputView sets up both the text box and the send button.
        initInputView();
        // The views must be bound before this call, because showComment writes the fetched detail
        // into them.
        loadComment();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send:
                // sendComment returns as soon as the request is subscribed; its result arrives
                // later through the subscriber.
                sendComment(sendInput);
                //用于点击发送之后，隐藏输入法
                if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
                    // The mode is changed only while it is unspecified, so a mode set elsewhere is
                    // left alone.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                }
                break;
        }
    }

    /**
     * The back arrow calls finish, so it goes through the same windowHelper check as any other
     * close.
     */
    @Override
    protected void setHeader() {
        ((ImageView)findViewById(R.id.parent_title_back_img)).setOnClickListener(v->finish());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //将状态栏透明化，当前仅在LOLLIPOP及以上版本有效
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // Attached to this activity before the base class's onCreate runs.
        windowHelper = new WindowHelper(this);
        windowHelper.attach(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // The base onBackPressed calls finish, which may only ask windowHelper to close. The exit
        // animation below is applied in either case.
        super.onBackPressed();
        // 设置进入和退出动画
        overridePendingTransition(0,
                R.anim.activity_close_out_anim);
    }
}
