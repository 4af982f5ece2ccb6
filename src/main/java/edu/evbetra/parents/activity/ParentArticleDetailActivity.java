/*
 * Shows one parent-facing news article: its rich-text body in a WebView, a paged comment list
 * below it in the same scroll view, a comment box, thumb-up and revoke buttons on each comment,
 * and share actions. The article arrives as a serialized intent extra; on every resume the
 * activity requests the article detail and the first comment page through WebService, and each
 * RxJava response is handled on the main thread. A shared page counter, load state and scroll flag
 * keep refresh, load-more and post-comment reloads in step. Thumb actions record the tapped row so
 * the refreshed comment can be written back to that row.
 */
package edu.evbetra.parents.activity;

import android.content.Intent;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import edu.evbetra.R;
import edu.evbetra.library.model.RefreshMode;
import edu.evbetra.library.utils.ActivityWindowHelper;
import edu.evbetra.library.utils.ExtendUtils;
import edu.evbetra.library.utils.ShareUtils;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.library.view.recyclerview.IRecyclerView;
import edu.evbetra.library.view.recyclerview.LoadMoreFooterView;
import edu.evbetra.library.view.recyclerview.OnLoadMoreListener;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.parents.adapter.ArticleCommentAdapter;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.AritcleReplyInput;
import edu.evbetra.parents.model.ArticleCommentInfo;
import edu.evbetra.parents.model.ArticleCommentInput;
import edu.evbetra.parents.model.ArticleDetailInfo;
import edu.evbetra.parents.model.ArticleDetailInput;
import edu.evbetra.parents.model.ArticleReplyInfo;
import edu.evbetra.parents.model.DataArticleItem;
import edu.evbetra.parents.model.FetchOneCommentInput;
import edu.evbetra.parents.model.InformationListInfo;
import edu.evbetra.parents.model.OneCommentDetailInfo;
import edu.evbetra.parents.model.SendCommentInfo;
import edu.evbetra.parents.model.SendCommentInput;
import edu.evbetra.parents.model.common.StatusCode;
import edu.evbetra.parents.utils.ParentsUtils;
import edu.evbetra.parents.utils.ReportIntegralService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Acts as its own click handler, load-more listener and comment-row listener, so the share
 * buttons, send button, paging and adapter callbacks all come back into this class.
 */
public class ParentArticleDetailActivity extends BaseActivity2 implements View.OnClickListener, OnLoadMoreListener, ArticleCommentAdapter.ArticleCommentListener {
    private IRecyclerView recyclerView;
    /**
     * 1-based page of first-level comments. A refresh resets it to 1, load-more raises it before
     * the request, and a failed load-more lowers it again so the same page is retried next time.
     */
    private int commentPage = 1;//当前页

    private WebView webContent;//富文本
    private ImageView actionCommentImage;//评论
    private TextView tvCommentCountTitle;//评论数量
    private TextView tvHeaderContent;
    private TextView tvReplyCount;
    private TextView tvComment;
    private NestedScrollView contentScrollView;
    private TextView tvSend;
    private EditText etRecommend;
    private TextView tvArticleTitle;
    private TextView tvCommentCount;
    private TextView tvPublishTime;

    /**
     * Set from the "content" intent extra in initData; its id keys every article, comment and
     * share request here.
     */
    private InformationListInfo.InformationData articleData;
    /**
     * Reused for every post. Its id is reset to "resource_" plus the article id after each
     * successful send and whenever the page scrolls with an empty input box.
     */
    private SendCommentInput sendCommentInput;
    private LinearLayoutManager layoutManager;
    private UMImage shareImage;
    @RefreshMode
    private int loadState;
    private ArticleCommentAdapter commentAdapter;
    /**
     * When true, the next successful comment response scrolls the list to the first item and turns
     * load-more back on.
     */
    private boolean needScrollToTop = false;//是否滚动到顶部
    private boolean replyingToComment = false;//是否正在回复评论
    private AritcleReplyInput replyInput;
    private LoadMoreFooterView loadMoreFooter;
    /**
     * Becomes false once a load-more page comes back empty, which stops the scroll listener from
     * asking for more; a full refresh sets it true again.
     */
    private boolean hasMoreComments = true;//是否还有更多评论
    /**
     * 点击赞的item对应的position
     */
    private int clickedPosition;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_article_detail;
    }

    @Override
    protected void setHeader() {
        // The title bar's confirm view is used to show the comment count that handleArticleDetail
        // fills in.
        tvCommentCountTitle = (TextView) findViewById(R.id.parent_title_confirm);
        findViewById(R.id.parent_title_back_img).setOnClickListener((v) -> {
            finish();
        });
        tvHeaderContent = (TextView) findViewById(R.id.parent_title_content);
        tvHeaderContent.setText(R.string.parent_life_title);

        // Reads articleData, so initData must already have run when this method is called.
        sendCommentInput = new SendCommentInput();
        sendCommentInput.id = "resource_" + articleData.id;
    }

    @Override
    protected void initData() {
        // Cast of the "content" extra; every later request dereferences articleData, so this extra
        // must be present.
        articleData = (InformationListInfo.InformationData) getIntent().getSerializableExtra("content");
        shareImage = new UMImage(this, articleData.abstract_img);
        replyInput = new AritcleReplyInput();
        // Starts idle so the first scroll to the bottom can trigger a load-more.
        loadState = 0;
    }

    @Override
    public void onClick(View v) {
        UMWeb web = new UMWeb("https://" + WebService.ROOT_URL + "/news/index.html?id=" + articleData.id);
        web.setThumb(shareImage);
        web.setDescription(articleData.content);
        web.setTitle(articleData.title);
        switch (v.getId()) {
            case R.id.share_weixin:
                shareArticle(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.tv_send:
                // Sends the typed text. If the window's soft-input mode is still unspecified, it
                // is then switched to hidden.
                sendComment(sendCommentInput);
                if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED){
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                }
                break;
            case R.id.action_comment:
                // Scrolls the outer NestedScrollView so the comment list's top edge is at the top
                // of the screen; the list cannot scroll on its own.
                contentScrollView.scrollTo(0, recyclerView.getTop());
                break;
            case R.id.share_circle:
                shareArticle(SHARE_MEDIA.WEIXIN_CIRCLE);

                break;
            case R.id.share_qq:
                shareArticle(SHARE_MEDIA.QQ);

                break;
            case R.id.share_qqzone:
                shareArticle(SHARE_MEDIA.QZONE);

                break;
            case R.id.parent_title_add:
                // The title-bar action opens the full share panel instead of one fixed platform,
                // using the same article link, cover image, title and text as shareArticle.
                String shareString = "https://" + WebService.ROOT_URL + "/news/index.html?id=" + articleData.id;
                ShareUtils.ShareContent share = new ShareUtils.ShareContent(shareString, articleData.abstract_img, articleData.title,articleData.content ,R.drawable.ic_launcher);
                ShareUtils.openSharePanel(this, share, shareListener);
                break;

        }
    }

    /**
     * 请求文章详情
     */
    private void loadArticleDetail() {
        // Fetches the article body, title, comment count and post time; the response is rendered
        // by handleArticleDetail.
        ArticleDetailInput input = new ArticleDetailInput();
        input.action = "get_news";
        input.id = articleData.id;
        WebService.get().getArticleDetail(input.toMap()).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        ParentsUtils.handleNetworkError(getApplicationContext(), e);
                    }

                    @Override
                    public void onNext(Object o) {
                        handleArticleDetail((ArticleDetailInfo) o);
                    }
                });
    }

    private void handleArticleDetail(ArticleDetailInfo response) {
        dismissProgressDialog();
        // Any non-zero retcode leaves the header views as they are, without a message.
        if (response.retcode == 0) {
            tvArticleTitle.setText(response.data.title);
            tvCommentCountTitle.setText(getString(R.string.flow_comment_count, response.data.comments_count));
            tvReplyCount.setText(String.valueOf(response.data.comments_count));

            // The server time is parsed with millisecond precision and shown to the minute. Both
            // formats use the device's default locale and time zone; if parsing fails, the stack
            // trace is printed and the publish time stays empty.
            SimpleDateFormat dateFormat0 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
            SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
           try {
               tvPublishTime.setText(dateFormat1.format(dateFormat0.parse(response.data.post_time)));
           }catch (Exception e){
               e.printStackTrace();
           }

            // The HTML body goes through ParentsUtils.loadFormula; once the page finishes,
            // MyWebViewClient shrinks wide images.
            ParentsUtils.loadFormula(webContent, response.data.content);
        }
    }


    /**
     * 发送文章评论
     */
    private void sendComment(SendCommentInput input) {
        // Whitespace-only input counts as empty and shows a prompt instead, but non-empty input is
        // posted untrimmed, with its surrounding spaces.
        String content = etRecommend.getText().toString().trim();
        if (!TextUtils.isEmpty(content)) {
            input.content = etRecommend.getText().toString();
            input.action = "set_comment";
            WebService.get().postArticleComment(input.toMap()).
                    subscribeOn(Schedulers.io()).
                    observeOn(AndroidSchedulers.mainThread()).
                    subscribe(new Subscriber() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            dismissProgressDialog();
                            ToastUtils.showToast(getApplicationContext(), R.string.send_recommend_error);
                            etRecommend.setHint(getString(R.string.resource_put_commend));
                        }

                        @Override
                        public void onNext(Object o) {
                            handleSendResult((SendCommentInfo) o);
                        }
                    });
        } else {
            toast(R.string.resource_search_input);
        }
    }

    /**
     * 处理评论结果 再次加载数据
     */
    private void handleSendResult(SendCommentInfo o) {
        dismissProgressDialog();
        // On success the box is cleared and either the first comment page or the reply list is
        // reloaded, depending on replyingToComment. The reply state and post id are then reset for
        // the next plain comment.
        if (o.retcode == 0) {
            ToastUtils.showToast(getApplicationContext(), R.string.send_recommend_ses);
            ReportIntegralService.get().reportIntegral(ReportIntegralService.PUBLISH_COMMENT);
            ActivityWindowHelper.hideKeyboard(ParentArticleDetailActivity.this);
            etRecommend.setText("");
            if (!replyingToComment) {
                commentPage = 1;
                loadComments();
            } else {
                loadCommentReplies(replyInput);
            }
            replyingToComment = false;
            sendCommentInput.id = "resource_" + articleData.id;
            // Setting this after loadComments is fine: the response comes back later on the main
            // thread and reads it then, scrolling the list to the new comment at the top.
            needScrollToTop = true;
        } else {
            ToastUtils.showToast(getApplicationContext(), R.string.send_recommend_error);
        }
        // Restores the default hint on both success and failure.
        etRecommend.setHint(getString(R.string.resource_put_commend));
    }

    /**
     * 刷新一级评论列表
     */
    private void loadComments() {
        // Requests the page stored in commentPage; handleComments either replaces or appends,
        // depending on loadState.
        ArticleCommentInput input = new ArticleCommentInput();
        input.action = "get_news_comment";
        input.resource_id = articleData.id;
        input.page = commentPage;
        WebService.get().getArticleComments(input.toMap()).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        // Only a failed load-more had raised the page number, so only that case
                        // steps it back. For example, a failed request for page 3 leaves
                        // commentPage at 2, and the next scroll to the bottom asks for page 3
                        // again.
                        if (loadState == 2) {
                            commentPage--;
                        }
                        loadState = 0;
                        etRecommend.setHint(getString(R.string.resource_put_commend));
                    }

                    @Override
                    public void onNext(Object o) {
                        handleComments((ArticleCommentInfo) o);
                    }
                });
    }

    /**
     * 获取更新后的列表数据
     * 如果是加载更多  则存在才继续paging
     * 如果是刷新 则列表滚动至顶部
     */
    private void handleComments(ArticleCommentInfo o) {
        dismissProgressDialog();
        if (o.retcode == 0) {
            // Load-more appends the new page to a copy of the current items. An empty or null page
            // marks the end: the footer shows THE_END, list load-more is turned off and
            // hasMoreComments stops the scroll trigger.
            if (loadState == 2) {
                List items = new ArrayList<>();
                if(o.data!=null&&o.data.size()!=0){
                    items.addAll(commentAdapter.getItems());
                    items.addAll(o.data);
                    commentAdapter.setItems(items);
                    loadMoreFooter.setStatus(LoadMoreFooterView.Status.GONE);
                }else{
                    loadMoreFooter.setStatus(LoadMoreFooterView.Status.THE_END);
                    recyclerView.setLoadMoreEnabled(false);
                    hasMoreComments = false;
                }
            } else {
                // A refresh replaces the whole list and allows paging again, but it only turns
                // list load-more back on when needScrollToTop is set.
                commentAdapter.setItems(o.data);
                hasMoreComments = true;
            }
            // Total comment count comes from the paging block, not from the number of items held.
            tvCommentCount.setText("(" + o.paging.totalCount + ")");
            if (needScrollToTop) {
                layoutManager.scrollToPosition(0);
                recyclerView.setLoadMoreEnabled(true);
            }
            needScrollToTop = false;
            loadState = 0;
            etRecommend.setHint(getString(R.string.resource_put_commend));
        } else {
            // A non-zero retcode leaves the page number as it was, unlike onError, but still
            // unlocks further loads.
            loadState = 0;
        }
    }


    /**
     * 分享
     */
    private void shareArticle(SHARE_MEDIA smedia) {
        // Builds the same article link as the share panel and sends it straight to the chosen
        // platform, reporting back through shareListener.
        String shareString = "https://" + WebService.ROOT_URL + "/news/index.html?id=" + articleData.id;
        ShareUtils.ShareContent share = new ShareUtils.ShareContent(shareString, articleData.abstract_img, articleData.title, articleData.content, R.drawable.ic_launcher);
        ShareUtils.shareToPlatform(this, share, smedia, shareListener);
    }

    @Override
    public void onLoadMore() {
        // Ignored while a load-more is pending, so the scroll listener firing many times at the
        // bottom starts one request at a time.
        if (loadState == 0) {
            commentPage++;
            loadComments();
            // Set after the call is made; the response is delivered later on the main thread and
            // sees the load-more state.
            loadState = 2;
            loadMoreFooter.setStatus(LoadMoreFooterView.Status.LOADING);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including a return from the comment screen, so the comment count
        // and first page are fetched again each time.
        loadArticleDetail();
        commentPage = 1;
        loadComments();
    }

    @Override
    protected void setContentView() {
        // Listeners set here read tvSend, tvReplyCount and actionCommentImage, which are looked up
        // further down; they only run later, after those fields are set.
        etRecommend = (EditText) findViewById(R.id.et_recommend);
        etRecommend.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Cuts the text to 500 characters. setText runs this watcher again with length
                // 500, which takes the non-empty branch and colours the send button; the caret is
                // then put at the end.
                if (s.length() > 500) {
                    etRecommend.setText(s.subSequence(0, 500));
                    ToastUtils.showToast(getApplicationContext(), R.string.input_length_limit);
                    etRecommend.setSelection(500);
                } else if (s.length() > 0) {
                    tvSend.setTextColor(getResources().getColor(R.color.text_green));
                } else {
                    tvSend.setTextColor(getResources().getColor(R.color.article_comment_time));
                }
            }
        });

        etRecommend.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // While the box has focus the send button takes the place of the reply count and
                // the comment icon, and they swap back when focus is lost.
                if (hasFocus) {
                    tvReplyCount.setVisibility(View.GONE);
                    actionCommentImage.setVisibility(View.GONE);
                    tvSend.setVisibility(View.VISIBLE);
                } else {
                    tvReplyCount.setVisibility(View.VISIBLE);
                    actionCommentImage.setVisibility(View.VISIBLE);
                    tvSend.setVisibility(View.GONE);
                }
            }
        });
        tvReplyCount = (TextView) findViewById(R.id.tv_article_reply_count);
        actionCommentImage = (ImageView) findViewById(R.id.action_comment);
        actionCommentImage.setOnClickListener(this);
        tvSend = (TextView) findViewById(R.id.tv_send);
        tvSend.setOnClickListener(this);
        tvArticleTitle = (TextView) findViewById(R.id.tv_title);
        tvPublishTime = (TextView) findViewById(R.id.tv_publish_time);
        webContent = (WebView) findViewById(R.id.tv_article_content);
        tvCommentCount = (TextView) findViewById(R.id.tv_comment_count);
        tvComment = (TextView) findViewById(R.id.tv_comment);
        findViewById(R.id.share_weixin).setOnClickListener(this);
        findViewById(R.id.share_circle).setOnClickListener(this);
        findViewById(R.id.share_qq).setOnClickListener(this);
        findViewById(R.id.share_qqzone).setOnClickListener(this);
        // Must run before the scroll listener below, because it is the method that looks up
        // contentScrollView.
        initRecyclerView();
        // Only warns when there is no network; the requests are still made in onResume.
        if (!ExtendUtils.hasNetWork(getApplicationContext())) {
            ToastUtils.showToast(getApplicationContext(), getApplicationContext().getString(R.string.network_fail));
        }
        webContent.setWebViewClient(new MyWebViewClient());

        contentScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // Any scroll with an empty box drops a pending reply target, points the post id back
            // at the article and marks the list to scroll to the top after the next load.
            if (TextUtils.isEmpty(etRecommend.getText().toString().trim())) {
                replyingToComment = false;
                sendCommentInput.id = "resource_" + articleData.id;
                needScrollToTop = true;
                etRecommend.setHint(getString(R.string.resource_put_commend));
            }
            // The list has nested scrolling turned off, so the page bottom is found from the outer
            // view. For example, with content 3000 px tall in a 1800 px view, the bottom is at
            // scrollY 1200.
            if (hasMoreComments && scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {
                onLoadMore();
            }
        });
    }

    /**
     * Returning true from shouldOverrideUrlLoading keeps taps on links in the article body from
     * moving the WebView to another page.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            injectImageScaling();
        }
    }

    /**
     * Runs JavaScript in the loaded page that caps each img element's max width at 100% so wide
     * images fit the view.
     */
    private void injectImageScaling() {
        //image default auto wrap
        webContent
                .loadUrl("javascript:(function(){var objs = document.getElementsByTagName('img'); for(var i=0;i<objs.length;i++)  {var img = objs[i];    img.style.maxWidth = '100%';}})()");
    }

    private void initRecyclerView() {
        recyclerView = (IRecyclerView) findViewById(R.id.rv_news_comment);
        contentScrollView = (NestedScrollView) findViewById(R.id.nsv_content);
        // The footer belongs to the IRecyclerView; handleComments and onLoadMore switch it between
        // LOADING, GONE and THE_END.
        loadMoreFooter = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();
        recyclerView.setOnLoadMoreListener(this);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // With nested scrolling off, the list scrolls with the outer NestedScrollView, which is
        // why paging is driven from the scroll listener in setContentView.
        recyclerView.setNestedScrollingEnabled(false);
        // Starts with no items; the first loadComments response fills it.
        commentAdapter = new ArticleCommentAdapter(null, this);
        commentAdapter.setListener(this);
        recyclerView.setAdapter(commentAdapter);
    }

    /**
     * Shared by shareArticle and the share panel; each of onResult, onError and onCancel closes
     * the progress dialog and shows its own toast.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            dismissProgressDialog();
            Toast.makeText(ParentArticleDetailActivity.this, getString(R.string.share_sec), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            dismissProgressDialog();
            // An error message containing "2008" gets its own toast; every other error gets the
            // general failure toast.
            if (throwable.getMessage().contains("2008")) {
                Toast.makeText(ParentArticleDetailActivity.this, getString(R.string.share_fault_no), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(ParentArticleDetailActivity.this, getString(R.string.share_fault), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            dismissProgressDialog();
            Toast.makeText(ParentArticleDetailActivity.this, getString(R.string.share_cancel), Toast.LENGTH_LONG).show();
        }
    };

    /**
     * 请求文章回复列表--文章评论的回复列表
     */
    private void loadCommentReplies(AritcleReplyInput input) {
        // Uses the shared replyInput and always asks for page 2 of replies; the result is written
        // into the row at clickedPosition.
        input.action = "get_news_reply";
        input.page = 2;
        WebService.get().getArticleReplies(input.toMap()).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        etRecommend.setHint(getString(R.string.resource_put_commend));
                    }

                    @Override
                    public void onNext(Object o) {
                        handleReplies((ArticleReplyInfo) o);
                    }
                });
    }

    private void handleReplies(ArticleReplyInfo response) {
        dismissProgressDialog();
        if (response.retcode == 0) {
            etRecommend.setHint(getString(R.string.resource_put_commend));
            // The reply list goes into the row at clickedPosition. The list then scrolls to the
            // item two positions past that index, but only when it is off screen and the last
            // visible position is not the index plus four.
            commentAdapter.updateReplies(clickedPosition, response);
            int firstIndex = layoutManager.findFirstVisibleItemPosition();
            int lastIndex = layoutManager.findLastVisibleItemPosition();
            // For example, with clickedPosition 5 and positions 0 to 6 visible, target 7 is past 6
            // and 6 is not 9, so the list scrolls to 7.
            if (lastIndex != clickedPosition + 4 && (clickedPosition + 2 < firstIndex || clickedPosition + 2 > lastIndex)) {
                layoutManager.scrollToPosition(clickedPosition + 2);
            }
        }
    }

    @Override
    public void onCommentClick(int position, DataArticleItem item) {
        // Stored before opening the detail screen so later row updates can find this comment; the
        // comment screen only receives the comment id.
        clickedPosition = position;
        Intent intent = new Intent(this, ParentArticleCommentActivity.class);
        intent.putExtra("comment_id", item.comment_id);
        startActivity(intent);
    }

    @Override
    public void onThumbDown(int position, int commentId) {
        clickedPosition = position;
        revokeThumbComment(commentId);
    }

    @Override
    public void onThumbUp(int position, int commentId) {
        clickedPosition = position;
        thumbUpComment(commentId);
    }

    /**
     * 为文章的评论点赞
     */
    private void thumbUpComment(int commentId) {
        // The progress dialog is closed in handleStatus, then refreshOneComment opens a new one
        // for the follow-up request.
        showProgressDialog(R.string.loading);
        AritcleReplyInput input = new AritcleReplyInput();
        input.action = "add_thumb";
        input.comment_id = commentId;
        WebService.get().submitNews(input.toMap()).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                    }

                    @Override
                    public void onNext(Object o) {
                        handleStatus((StatusCode) o);
                    }

                    public void handleStatus(StatusCode response) {
                        dismissProgressDialog();
                        // A non-zero retcode shows the server message, but the comment is
                        // refreshed either way, so the row always shows the server's current thumb
                        // state.
                        if (response.getRetcode() != 0) {
                            Toast.makeText(ParentArticleDetailActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                        refreshOneComment(commentId);
                    }
                });
    }

    /**
     * 取消点赞文章评论
     */
    private void revokeThumbComment(int commentId) {
        // Mirrors thumbUpComment with the revoke action, and also refreshes the comment whether or
        // not the revoke succeeded.
        showProgressDialog(R.string.loading);
        AritcleReplyInput input = new AritcleReplyInput();
        input.action = "revoke_thumb";
        input.comment_id = commentId;
        WebService.get().submitNews(input.toMap()).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                    }

                    @Override
                    public void onNext(Object o) {
                        handleStatus((StatusCode) o);
                    }

                    public void handleStatus(StatusCode response) {
                        dismissProgressDialog();
                        if (response.getRetcode() != 0) {
                            Toast.makeText(ParentArticleDetailActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                        refreshOneComment(commentId);
                    }
                });
    }

    /**
     * 根据commentId 刷新单个评论数据
     */
    private void refreshOneComment(int commentId) {
        // Fetches one comment by id after a thumb change; handleOneComment writes it into the row
        // at clickedPosition.
        FetchOneCommentInput input = new FetchOneCommentInput();
        input.comment_id = commentId;
        showProgressDialog(R.string.loading);
        WebService.get().getCommentDetail(input.toMap()).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                    }

                    @Override
                    public void onNext(Object o) {
                        handleOneComment((OneCommentDetailInfo) o);
                    }
                });
    }

    private void handleOneComment(OneCommentDetailInfo response) {
        dismissProgressDialog();
        if (response.retcode != 0) {
            Toast.makeText(getApplicationContext(), response.msg, Toast.LENGTH_SHORT).show();
        } else {
            // Only the thumb data of the stored row is replaced. The scroll rule is the same as in
            // handleReplies: the list moves to two positions past the clicked index when that item
            // is off screen and the last visible position is not the index plus four.
            commentAdapter.updateThumb(clickedPosition, response.data);
            int firstIndex = layoutManager.findFirstVisibleItemPosition();
            int lastIndex = layoutManager.findLastVisibleItemPosition();
            if (lastIndex != clickedPosition + 4 && (clickedPosition + 2 < firstIndex || clickedPosition + 2 > lastIndex)) {
                layoutManager.scrollToPosition(clickedPosition + 2);
            }
        }
    }
}
