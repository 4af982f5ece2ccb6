/*
 * Shows the detail of one question for the child currently stored in preferences. initData reads
 * the child and the question identifiers from the Intent, and every onResume calls fetchQuestion.
 * On success, showQuestion fills in the content, level, correct answer, explanation, optional
 * audio and optional video, and the knowledge list is refreshed. The access fields canView,
 * canTry, productId and productType come from that response and decide whether the video plays or
 * a knowledge point's lessons open; otherwise a purchase or free-trial flow runs, and a successful
 * free use fetches again. Video position survives pause and instance-state restore, and back first
 * leaves fullscreen.
 */
package edu.evbetra.parents.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.universalvideoview.UniversalMediaController;
import com.universalvideoview.UniversalVideoView;

import edu.evbetra.R;
import edu.evbetra.library.utils.AudioPlayer;
import edu.evbetra.library.utils.HtmlUtils2;
import edu.evbetra.library.utils.PreferencesUtils;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.main.MainConstants;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.main.model.ParentsLoginResponse;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.FetchQuestionDetailInput;
import edu.evbetra.parents.model.LeakPointDetailInfo;
import edu.evbetra.parents.model.QuestionDetailInfo;
import edu.evbetra.parents.model.QuestionType;
import edu.evbetra.parents.model.parents.QueryLeakDetailInput;
import edu.evbetra.parents.utils.ParentsUtils;
import edu.evbetra.parents.view.dialog.FreeUseMemberDialog;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements VideoViewCallback so that onScaleChange hears about fullscreen switches; the other
 * callbacks are left empty.
 */
public class OneQuestionDetailActivity extends BaseActivity2 implements UniversalVideoView.VideoViewCallback {
    private TextView contentView;
    private TextView levelView;
    private WebView answerView;
    private TextView explanationView;
    private TextView explanationTitleView;
    private View questionWithoutVideo;
    private View headerView;

    private View videoPart;
    private UniversalVideoView videoView;
    private UniversalMediaController mediaController;
    private ImageView videoCover;                    //最开始的bkg
    private ImageView videoCoverFrame;               //按学科设置的bkg,与上面的图片一同显示或隐藏

    /**
     * Parsed with Gson from the stored JSON, and null when nothing is stored; fetchQuestion
     * refuses to run while it is null, so later code reached through a successful fetch can use
     * it.
     */
    private ParentsLoginResponse.Children child;
    private long questionId;
    /**
     * Written only by onScaleChange and read by onBackPressed to decide whether back leaves
     * fullscreen or closes the screen.
     */
    private boolean isFullscreen;

    /**
     * Playback position in milliseconds. It is captured in onPause, saved and restored with the
     * instance state, applied in onResume and when the cover is tapped, and reset to 0 when the
     * video completes.
     */
    private int seekPosition;
    /**
     * Height of the video area as laid out before any fullscreen switch, read once in setupVideo
     * so that onScaleChange can put it back.
     */
    private int portraitVideoHeight;
    private View listenLayout;
    private View videoLayout;
    private AudioPlayer audioPlayer;
    private ImageView voiceAnimView;
    private KnowledgeAdapter knowledgeAdapter; // 关联的知识点

    private long userId;
    private int childId;
    /**
     * Taken from the question response in handleQuestionDetail; used for the cover background, the
     * purchase dialogs and the extras passed on to the lesson screen.
     */
    private long subjectId;
    private String childName;
    private String questionType;
    private TextView videoTitleView;
    private View videoDivider;
    private View explanationDivider;
    private ScrollView scrollView;

    private int productType;
    private int productId;
    /**
     * 1 means the child may watch the video and open lessons; any other value sends taps into the
     * purchase flow.
     */
    private int canView;
    private int canTry;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_one_question_detail;
    }

    @Override
    protected void initData() {
        // The current child is kept in preferences as JSON; an empty value leaves child null,
        // which makes fetchQuestion show a failure toast instead of requesting.
        String current = PreferencesUtils.getString(this, PreferencesUtils.CURRENT_CHILD);
        if (!TextUtils.isEmpty(current)) {
            child = new Gson().fromJson(current, ParentsLoginResponse.Children.class);
        } else {
            child = null;
        }
        // Missing extras fall back to 0 for the numeric ids and null for the strings.
        childId = getIntent().getIntExtra("cid", 0);
        childName = getIntent().getStringExtra("child_name");
        questionId = getIntent().getLongExtra("qid", 0);
        userId = getIntent().getLongExtra("user_id", 0);
        questionType = getIntent().getStringExtra("qtype");
        audioPlayer = new AudioPlayer();
        // The adapter starts on an empty ArrayList because updateItems clears and refills that
        // list in place, so the list must be mutable.
        knowledgeAdapter = new KnowledgeAdapter(this, new ArrayList<QuestionDetailInfo.KnowledgeItem>());
    }

    /**
     * In fullscreen, back only calls setFullscreen(false), which reaches onScaleChange and
     * restores the portrait layout; the activity stays open.
     */
    public void onBackPressed() {
        if (isFullscreen) {
            videoView.setFullscreen(false);
        } else {
            super.onBackPressed();
        }
    }

    protected void onDestroy() {
        // The player is paused and stopped only when it is active, and always released.
        if (audioPlayer.isActive()) {
            audioPlayer.pause();
            audioPlayer.stop();
        }
        audioPlayer.release();
        super.onDestroy();
    }

    protected void onPause() {
        // videoView stays null until a question with a video URL has been shown, hence the null
        // check. Only a playing video records its position, so a paused one keeps the earlier
        // value.
        if (videoView != null && videoView.isPlaying()) {
            seekPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
        if (audioPlayer.isActive()) {
            audioPlayer.pause();
        }
        super.onPause();
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reads the value stored under the same key in onSaveInstanceState, so a recreated
        // activity can resume the video where it stopped.
        seekPosition = savedInstanceState.getInt("SEEK_POSITION_KEY");
    }

    protected void onResume() {
        super.onResume();
        // The question is fetched on every resume, not only the first, so returning from a
        // purchase or trial screen reloads canView and the other access flags.
        if (videoView != null && seekPosition > 0) {
            videoView.seekTo(seekPosition);
        }
        fetchQuestion();
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("SEEK_POSITION_KEY", seekPosition);
    }

    protected void setContentView() {
        // initRecycler attaches knowledgeAdapter, which initData creates; without it first the
        // list would get a null adapter.
        initRecycler();
        contentView = (TextView) findViewById(R.id.question_content);
        levelView = (TextView) findViewById(R.id.question_level);
        answerView = (WebView) findViewById(R.id.question_right_answer);
        explanationView = (TextView) findViewById(R.id.question_explanation);
        explanationTitleView = (TextView) findViewById(R.id.text_explanation_title);
        videoTitleView = (TextView) findViewById(R.id.question_video_explanation_title);
        videoDivider = findViewById(R.id.video_dividing_line);
        explanationDivider = findViewById(R.id.explanation_dividing_line);

        scrollView = (ScrollView) findViewById(R.id.root_scrollview);
        questionWithoutVideo = findViewById(R.id.question_without_video);
        listenLayout = findViewById(R.id.ll_listen);
        videoLayout = findViewById(R.id.rl_video);
        voiceAnimView = (ImageView) findViewById(R.id.voice_ani);
    }

    @Override
    protected void setHeader() {
        // The header view is kept so onScaleChange can hide it in fullscreen. The generic title
        // bar's confirm and text back controls are hidden, and the image back button finishes the
        // activity.
        headerView =  findViewById(R.id.question_detail_header_view);
        findViewById(R.id.parent_title_confirm).setVisibility(View.GONE);
        findViewById(R.id.parent_title_back).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.parent_title_content)).setText(R.string.parent_homework_detail);
        ImageView backImg = (ImageView) findViewById(R.id.parent_title_back_img);
        backImg.setVisibility(View.VISIBLE);
        backImg.setOnClickListener(v -> finish());
    }

    private void showQuestion(final QuestionDetailInfo info) {
        // The access flags are stored first because the video cover and knowledge item click
        // handlers read them later, when the user taps.
        canView = info.couldview;
        canTry = info.couldtry;
        productId = info.product_id;
        productType = info.producttype;

        if (TextUtils.isEmpty(info.listenurl)) {
            listenLayout.setVisibility(View.GONE);
        } else {
            listenLayout.setVisibility(View.VISIBLE);
            // listenurl holds a JSON object whose "listenurl" field is the audio address. If
            // parsing fails, url stays null and the tap does nothing beyond stopping an active
            // player.
            videoLayout.setOnClickListener(v -> {
                if (audioPlayer.isActive()) {
                    audioPlayer.pause();
                    audioPlayer.stop();
                }
                String url = null;
                try {
                    JSONObject jo = new JSONObject(info.listenurl);
                    url = jo.optString("listenurl");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    if (!TextUtils.isEmpty(url)) {
                        if (url.startsWith("http")) {
                            //网络资源
                            if (!audioPlayer.isActive()) {
                                audioPlayer.init(this, Uri.parse(url));
                            } else {
                                audioPlayer.setSource(this, Uri.parse(url));
                                audioPlayer.prepare();
                            }
                        }
                        audioPlayer.setAnimView(voiceAnimView);
                        audioPlayer.play();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            });


            ViewGroup.LayoutParams voiceImgCoverLp = videoLayout.getLayoutParams();
            // The tap area is sized from the screen width: for example, 1080 / 1.6 = 675 pixels.
            voiceImgCoverLp.width = (int) (MainConstants.screenWidth / 1.6);
            videoLayout.setLayoutParams(voiceImgCoverLp);
        }
        // The answer is passed along with the content so HtmlUtils2 can append the question's
        // options to the rich text.
        ParentsUtils.setRichText(contentView, HtmlUtils2.appendQuestionOptions(info.content, info.answer));

        String[] levels = getResources().getStringArray(R.array.question_level);
        // Levels are 1-based in the response and 0-based in the string array: with five names,
        // level 2 shows levels[1]; level 0 or 6 shows the unknown-level text.
        if (info.level > 0 && info.level - 1 < levels.length) {
            levelView.setText(getString(R.string.parent_question_level, levels[info.level - 1]));
        } else {
            levelView.setText(R.string.parent_unknow_level);
        }

        // Finds the entry in the shared question-type list whose id, as text, equals the qtype
        // extra and takes its template number; with no match the template stays 0.
        int qtype = 0;
        for (QuestionType.Item item : MainConstants.getParentInfo().question_type.data) {
            if (questionType.equals("" + item.id)) {
                qtype = item.template;
                break;
            }
        }
        ParentsUtils.loadFormulaWithMathJax(answerView, HtmlUtils2.getCorrectAnswerHtml(getApplicationContext(), info.answer,
                questionType, qtype));
        // The explanation title, text and divider are shown or hidden together, so the section
        // never appears empty.
        if (TextUtils.isEmpty(info.explanation)) {
            explanationTitleView.setVisibility(View.GONE);
            explanationView.setVisibility(View.GONE);
            explanationDivider.setVisibility(View.GONE);
        } else {
            explanationTitleView.setVisibility(View.VISIBLE);
            explanationView.setVisibility(View.VISIBLE);
            explanationDivider.setVisibility(View.VISIBLE);
            ParentsUtils.setRichText(explanationView, info.explanation);
        }

        // Without a video URL, setupVideo is never called, so videoView and the other video fields
        // stay null.
        if (TextUtils.isEmpty(info.videourl)) {
            videoTitleView.setVisibility(View.GONE);
            videoDivider.setVisibility(View.GONE);
        } else {
            videoTitleView.setVisibility(View.VISIBLE);
            videoDivider.setVisibility(View.VISIBLE);
            setupVideo(info.videourl);
        }
    }

    private void setupVideo(final String url) {
        // Repeats the caller's empty check, so the method also stops early when called with an
        // empty URL from elsewhere.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        videoPart = findViewById(R.id.video_part);
        videoPart.setVisibility(View.VISIBLE);
        videoView = (UniversalVideoView) findViewById(R.id.video_id);
        mediaController = (UniversalMediaController) findViewById(R.id.video_controller);
        videoCover = (ImageView) findViewById(R.id.video_bkg);
        videoCoverFrame = (ImageView) findViewById(R.id.video_bkg_video);
        ParentsUtils.setSubjectBackground(videoCoverFrame, subjectId);

        // Read before any fullscreen switch can change the layout params, so it holds the portrait
        // height.
        portraitVideoHeight = videoPart.getLayoutParams().height;
        findViewById(R.id.homework_detail_float_back).setVisibility(View.GONE);
        videoView.setMediaController(mediaController);
        videoView.setVideoViewCallback(this);

        // After completion, the next cover tap starts from the beginning, and both cover images
        // show again.
        videoView.setOnCompletionListener(mp -> {
            seekPosition = 0;
            videoCover.setVisibility(View.VISIBLE);
            videoCoverFrame.setVisibility(View.VISIBLE);
        });

        // The path is set on each tap, not once, so a refetch that changes canView takes effect on
        // the next tap without rebuilding the view.
        videoCover.setOnClickListener(v -> {
            //是否可以播放视频
            if (canView == 1) {
                //播放视频
                videoView.setVideoPath(url);
                if (seekPosition > 0) {
                    videoView.seekTo(seekPosition);
                }
                videoView.requestFocus();
                videoView.start();
                //一秒后隐藏封面
                new Handler().postDelayed(() -> {
                    if (videoCover != null) {
                        videoCover.setVisibility(View.GONE);
                        videoCoverFrame.setVisibility(View.GONE);
                    }
                }, 1000);
            } else {
                // Product type 1 opens the dialog that may offer a free trial based on canTry, and
                // a successful free use refetches the question. Other types go straight to
                // handlePurchase with the product id.
                if (productType == 1) {
                    ParentsUtils.showPurchaseDialog(OneQuestionDetailActivity.this, canTry, subjectId,
                            child, new FreeUseMemberDialog.FreeUseCallback() {
                                @Override
                                public void onFreeUseSucceeded() {
                                    fetchQuestion();
                                }
                            });
                } else {
                    ParentsUtils.handlePurchase(OneQuestionDetailActivity.this, productId, productType, child);
                }
            }
        });
    }

    private void queryLeakPoint(final String kpid, final String knowledgeName) {
        // A child with cuid 0 gets no request and no message; the tap is simply ignored.
        if (child.cuid == 0) {
            return;
        }
        showProgressDialog(R.string.loading);
        QueryLeakDetailInput input = new QueryLeakDetailInput();
        input.cuid = child.cuid;
        input.kpid = kpid;
        input.qid = questionId;
        input.qtype = questionType;
        // Runs the request on the io scheduler and delivers results on the main thread, so the
        // subscriber may touch views. The progress dialog is dismissed on completion or on error.
        WebService.get().getLeakPointDetail(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<LeakPointDetailInfo>() {
                    @Override
                    public void onCompleted() {
                        dismissProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        ParentsUtils.handleNetworkError(getApplicationContext(), e);
                    }

                    @Override
                    public void onNext(LeakPointDetailInfo leakPointDetailInfo) {
                        handleLeakPointDetail(leakPointDetailInfo);
                    }

                    public void handleLeakPointDetail(LeakPointDetailInfo info) {
                        // A nonzero retcode means the server refused the request, even though the
                        // network call itself succeeded.
                        if (info.retcode != 0) {
                            ToastUtils.showToast(getApplicationContext(), R.string.fetch_leak_point_detail_failed);
                        } else {
                            // Access is checked against the question's canView, while the purchase
                            // branch uses producttype, couldtry and product from this leak-point
                            // response.
                            if (1 == canView) {
                                openLeakPoints(info.lessons, knowledgeName);
                            } else {
                                if (info.producttype == 1) {
                                    ParentsUtils.showPurchaseDialog(OneQuestionDetailActivity.this, info.couldtry, subjectId, child, new FreeUseMemberDialog.FreeUseCallback() {
                                        @Override
                                        public void onFreeUseSucceeded() {
                                            fetchQuestion();
                                        }
                                    });
                                } else {
                                    ParentsUtils.handlePurchase(OneQuestionDetailActivity.this, info.product, info.producttype, child);
                                }
                            }
                        }
                    }
                });
    }

    private void openLeakPoints(List<LeakPointDetailInfo.KnowledgeItem> leaks, String klgName) {
        // A null or empty lesson list gives a toast instead of opening an empty screen.
        if (leaks == null || leaks.size() < 1) {
            toast(R.string.have_no_leak_point_detail);
        } else {
            Intent intent = new Intent(this, QuestionResolveActivityV2.class);
            // The list is cast to Serializable so it can go into the Intent as a single extra;
            // this requires the runtime list and its items to be serializable.
            intent.putExtra("data", (Serializable) leaks);
            intent.putExtra("knowledgename",klgName);
            intent.putExtra("subject_id", subjectId);
            startActivity(intent);
        }
    }

    private void initRecycler() {
        RecyclerView rlKlgPoint = (RecyclerView) findViewById(R.id.rl_knowledge_point);

        // A vertical linear list of linked knowledge points, filled later by updateItems.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rlKlgPoint.setLayoutManager(layoutManager);
        rlKlgPoint.setAdapter(knowledgeAdapter);
    }

    private void fetchQuestion() {
        // Without a stored child there is no student id to send, so a failure toast is shown and
        // nothing is requested.
        if (child == null) {
            ToastUtils.showToast(getApplicationContext(), R.string.fetch_failed);
            return;
        }
        showProgressDialog(R.string.loading);
        FetchQuestionDetailInput input = new FetchQuestionDetailInput();
        input.qid = questionId;
        input.qtype = questionType;
        // The child's cuid is sent as the suid field of the request.
        input.suid = child.cuid;
        WebService.get().getQuestionDetail(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<QuestionDetailInfo>() {
                    // Left empty because handleQuestionDetail and onError already dismiss the
                    // progress dialog.
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        ToastUtils.showToast(getApplicationContext(), R.string.fetch_failed);
                    }

                    @Override
                    public void onNext(QuestionDetailInfo homeworkInfo) {
                        handleQuestionDetail(homeworkInfo);
                    }

                    public void handleQuestionDetail(QuestionDetailInfo info) {
                        dismissProgressDialog();
                        if (info.retcode != 0) {
                            ToastUtils.showToast(getApplicationContext(), R.string.fetch_failed);
                        } else {
                            // subjectId is set before showQuestion because setupVideo uses it for
                            // the cover background.
                            subjectId=info.subjectid;
                            showQuestion(info);
                            knowledgeAdapter.updateItems(info.knowlege_list);
                        }
                    }
                });
    }

    @Override
    public void onStart(MediaPlayer mediaPlayer) {
    }

    @Override
    public void onScaleChange(boolean isFullscreen) {
        // In fullscreen, the video area is set to match-parent width with a height equal to the
        // screen width, and the question content and header are hidden. Leaving fullscreen
        // restores portraitVideoHeight and shows them again.
        this.isFullscreen = isFullscreen;
        if (isFullscreen) {
            ViewGroup.LayoutParams layoutParams = videoPart.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = MainConstants.screenWidth;
            videoPart.setLayoutParams(layoutParams);
            questionWithoutVideo.setVisibility(View.GONE);
            headerView.setVisibility(View.GONE);
        } else {
            ViewGroup.LayoutParams layoutParams = videoPart.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = portraitVideoHeight;
            videoPart.setLayoutParams(layoutParams);
            questionWithoutVideo.setVisibility(View.VISIBLE);
            headerView.setVisibility(View.VISIBLE);
            // After the layout is restored, the scroll view jumps to the bottom 200 ms later, once
            // the size change has been queued.
            new Handler().postDelayed(() -> scrollView.fullScroll(View.FOCUS_DOWN), 200);
        }
    }

    @Override
    public void onPause(MediaPlayer mediaPlayer) {
    }

    @Override
    public void onBufferingStart(MediaPlayer mediaPlayer) {
    }

    @Override
    public void onBufferingEnd(MediaPlayer mediaPlayer) {
    }

    /**
     * Lists the question's related knowledge points; each row's learn button calls queryLeakPoint
     * with that item's id and name.
     */
    private class KnowledgeAdapter extends RecyclerView.Adapter {
        private List<QuestionDetailInfo.KnowledgeItem> items;

        private KnowledgeAdapter(Context ctx, List<QuestionDetailInfo.KnowledgeItem> items) {
            this.context = ctx;
            this.items = items;
        }

        private void updateItems(List<QuestionDetailInfo.KnowledgeItem> newItems) {
            // A null list from the server keeps the current items instead of clearing the list.
            if (newItems != null) {
                items.clear();
                items.addAll(newItems);
                notifyDataSetChanged();
            }
        }

        /**
         * Used only to get the LayoutInflater for row views.
         */
        private Context context;

        @Override
        public int getItemCount() {
            return (items == null ? 0 : items.size());
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((KnowledgeViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        public KnowledgeViewHolder inflateHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.linked_knowledge_point, parent, false);
            return new KnowledgeViewHolder(itemView);
        }

        /**
         * A null item leaves the holder unbound: no text and no listener are set for that
         * position.
         */
        public void bindHolder(OneQuestionDetailActivity.KnowledgeViewHolder holder, int position) {
            QuestionDetailInfo.KnowledgeItem item = items.get(position);
            if (item != null) {
                holder.nameView.setText(item.name);
                holder.learnView.setOnClickListener(new KnowledgeViewListener(item));
            }
        }

        /**
         * Holds the row's item so the click sends that item's id and name, whichever row is bound
         * later.
         */
        private class KnowledgeViewListener implements View.OnClickListener {
            private QuestionDetailInfo.KnowledgeItem item;

            private KnowledgeViewListener(QuestionDetailInfo.KnowledgeItem item) {
                this.item = item;
            }

            @Override
            public void onClick(View v) {
                queryLeakPoint(item.id, item.name);
            }
        }
    }

    /**
     * Holds the name text and the learn button of one linked_knowledge_point row, found once when
     * the row is inflated.
     */
    private class KnowledgeViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView learnView;

        private KnowledgeViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            learnView = (TextView) itemView.findViewById(R.id.tv_learn);
        }
    }

}
