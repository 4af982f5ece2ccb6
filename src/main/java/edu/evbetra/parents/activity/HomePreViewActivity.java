/*
 * Shows a preview task to a parent. It reads the task ids and report flags from the launching
 * intent, sends the seen and notified reports, then loads the task's homework. The results fill a
 * header (suggested time, knowledge text, videos) above an expandable list of questions grouped by
 * type. setContentView uses the ids that initData copies from the intent, so it depends on
 * initData running first. Playback goes through mVideoCallback, which gets its URL list and header
 * views from setVideoList; mPosition is the selected video index shared by the grid, the cover
 * click and setVideoList; question audio uses the single mPlayer, paused in onPause and released
 * in onDestroy.
 */
package edu.evbetra.parents.activity;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.universalvideoview.UniversalMediaController;
import com.universalvideoview.UniversalVideoView;
import com.universalvideoview.VideoHeaderInfo;
import com.universalvideoview.VideoListCallback;

import edu.evbetra.R;
import edu.evbetra.library.model.VideoInfo;
import edu.evbetra.library.utils.AudioPlayer;
import edu.evbetra.library.utils.HtmlUtils2;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.library.view.InnerGridView;
import edu.evbetra.main.MainConstants;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.main.model.BaseResponse;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.QuestionType;
import edu.evbetra.parents.model.ReportMessageCheckedInput;
import edu.evbetra.parents.model.ReportNotifiedInput;
import edu.evbetra.parents.model.common.Homework;
import edu.evbetra.parents.model.common.StatusCode;
import edu.evbetra.parents.model.parents.ChildrenActivityInfo;
import edu.evbetra.parents.model.parents.ParentsSubjectInfo;
import edu.evbetra.parents.model.parents.ParentsSubjectInput;
import edu.evbetra.parents.utils.ParentsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class HomePreViewActivity extends BaseActivity2 {
    private UniversalVideoView mVideoView;
    private View mVideoHeader;
    /**
     * Mirrors the player's fullscreen state as reported through onScaleChange; onBackPressed reads
     * it to leave fullscreen instead of closing, and it is still false when setContentView sizes
     * the header.
     */
    private boolean isFullscreen;
    /**
     * Intent flag "notified"; when false, setContentView calls reportNotified.
     */
    private boolean mNotified;
    /**
     * Intent flag "parentSeen"; when false, the notice whose id is in mReportInput is reported as
     * read.
     */
    private boolean mNoticeState;

    /**
     * Cover images laid over the player: shown again when a video completes or another is picked,
     * and hidden 1000 ms after play is requested.
     */
    private ImageView mVideoBkg;
    private ImageView mVideoBkgVideo;
    private ImageView mVideoBkgHeadVideo; // 首页动态高度的视频播放背景图

    private int mCacheHeight; // 视频头部布局的缓存高度
    private int mCacheHeightHead;     // 视频播放器正常（普通）布局控件高度

    private TextView mSuggestTime;

    private int mSuggestSpend; // 建议花费时间

    /**
     * Player position saved in onPause and in the instance state, then passed to seekTo in
     * onResume.
     */
    private int mSeekPosition;
    private static final String SEEK_POSITION_KEY = "SEEK_POSITION_KEY";
    private ExpandableListView mHomeWorkListView;
    private HomeworkAdapter mHomeworkAdapter;
    private long mStudentId;
    private VideoListAdapter mAdapter;
    /**
     * Index of the chosen video; -1 means none yet, in which case setVideoList selects 0, and a
     * grid tap stores the tapped index.
     */
    private int mPosition = -1;

    private View mView;

    private AudioPlayer mPlayer;
    /**
     * Set when onPause pauses question audio, so onDestroy still releases a player that is no
     * longer playing.
     */
    private boolean mAudioPaused;
    /**
     * Task record built only from intent extras; its tasktype decides whether knowledge text and
     * videos appear, and finished == 0 enables the seek in onResume.
     */
    private ChildrenActivityInfo.Activities mActivity;
    private List<VideoInfo> mVideoList;

    private TextView mLessonDes;
    private TextView mLessonDesTitle;
    private View mDesView;

    private ReportMessageCheckedInput mReportInput;

    // 跳转逻辑处理
    private long mSubjectId;
    private long mTaskTrackId;
    /**
     * Read from extra "flag" with default true, so the parent-check report is only sent when the
     * caller passes false explicitly.
     */
    private boolean mPercentSeen;
    private String mTitle;

    /**
     * The same list instance is handed to HomeworkAdapter as its groups, so loadQuestions
     * appending here is what the list view shows.
     */
    private List<Homework.Questions> mTestQuestion = new ArrayList<>();

    @Override
    protected void initData() {
        mActivity = new ChildrenActivityInfo.Activities();
        mVideoList = new ArrayList<>();
        mPlayer = new AudioPlayer();

        mActivity.setId(getIntent().getLongExtra("id",0));
        mActivity.setRid(getIntent().getLongExtra("rid",0));
        mActivity.setTasktype(getIntent().getIntExtra("tasktype",0));
        mActivity.setFinished(getIntent().getIntExtra("status",0));
        mActivity.setTaskid(getIntent().getLongExtra("task_id",0));
        mPercentSeen = getIntent().getBooleanExtra("flag",true);
        mSubjectId = getIntent().getLongExtra("subject_id",0);
        mStudentId = getIntent().getLongExtra("studentuid",0);
        mTaskTrackId = getIntent().getLongExtra("tasktrackid",0);
        mSuggestSpend = getIntent().getIntExtra("suggest_time",30);
        mTitle = getIntent().getStringExtra("task_name");
        mNotified = getIntent().getBooleanExtra("notified",false);
        mReportInput = new ReportMessageCheckedInput();
        mReportInput.id = getIntent().getIntExtra("noticeId",0);
        mNoticeState = getIntent().getBooleanExtra("parentSeen",false);
    }

    @Override
    protected void setHeader() {
        findViewById(R.id.parent_title_confirm).setVisibility(View.INVISIBLE);
        findViewById(R.id.parent_title_back).setVisibility(View.GONE);
        ImageView backImg = (ImageView)findViewById(R.id.parent_title_back_img);
        backImg.setVisibility(View.VISIBLE);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView)findViewById(R.id.parent_title_content);
        title.setText(TextUtils.isEmpty(mTitle)? getString(R.string.task_detail) : mTitle);
    }

    @Override
    protected void setContentView() {
        // Builds the list header and player wiring, then sends the reports that the intent flags
        // require. The homework request goes out last, after the adapter is attached, so its
        // result has a list to fill.
        mHomeWorkListView = (ExpandableListView)findViewById(R.id.homework_all);

        // The lesson header is inflated without a parent; below, its video part is measured for
        // the normal player height and its background image is sized.
        View view = LayoutInflater.from(this).inflate(R.layout.lesson_video_header, null);          // 视频说明部分
        mView = LayoutInflater.from(this).inflate(R.layout.parents_listview_header_homework1, null);// 知识点说明

        mSuggestTime = (TextView)mView.findViewById(R.id.suggest_time);
        mSuggestTime.setText(getString(R.string.suggest_spend_time,mSuggestSpend)); // 建议花费时间

        View desView = mView.findViewById(R.id.knowledge_layout_view);
        mDesView = mView.findViewById(R.id.view_knowledge);
        mLessonDes = (TextView)desView.findViewById(R.id.lesson_knowledge_content);
        mLessonDesTitle = (TextView)desView.findViewById(R.id.textView);
        // The header is added before setAdapter is called below, which older Android list views
        // require.
        mHomeWorkListView.addHeaderView(mView);

        mVideoHeader = mView.findViewById(R.id.video_part);
        mVideoHeader.findViewById(R.id.homework_detail_float_back).setVisibility(View.GONE);

        View videoPart = view.findViewById(R.id.fl_lesson_video);
        // The player and its controller are looked up in the activity layout, not in the inflated
        // headers.
        mVideoView = (UniversalVideoView) findViewById(R.id.video_id);
        UniversalMediaController controller = (UniversalMediaController) findViewById(R.id.video_controller);

        mVideoBkg = (ImageView)findViewById(R.id.video_bkg);
        mVideoBkgVideo = (ImageView)findViewById(R.id.video_bkg_video);
        ParentsUtils.setSubjectBackground(mVideoBkgVideo,mSubjectId);

        mVideoBkgHeadVideo = (ImageView)view.findViewById(R.id.video_bkg_video); // 首页第一部分视频动态高度背景图
        ViewGroup.LayoutParams layoutParams = mVideoBkgHeadVideo.getLayoutParams();
        // isFullscreen is false on first creation, so the else branch runs: a display 1920 px high
        // gives a 640 px background.
        if(isFullscreen){
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }else {
            layoutParams.height = getWindowManager().getDefaultDisplay().getHeight() / 3;
        }
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mVideoBkgHeadVideo.setLayoutParams(layoutParams);

        // Taken from layout params, so it is the declared height, possibly a MATCH_PARENT or
        // WRAP_CONTENT constant rather than pixels; onScaleChange puts back exactly this value
        // when leaving fullscreen.
        mCacheHeight = mVideoHeader.getLayoutParams().height; // 视频+标题栏的高度
        // measure(0, 0) passes UNSPECIFIED specs (MeasureSpec value 0), so the measured height is
        // the view's natural height with no parent limit.
        videoPart.measure(0,0);
        mCacheHeightHead = videoPart.getMeasuredHeight();   // 记录视频正常的高度（自适应）

        mVideoView.setMediaController(controller);
        mVideoView.setVideoViewCallback(mVideoCallback);
        // Showing the covers after completion makes the cover tappable again, which replays the
        // current video through visibleVideo's listener.
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mVideoBkg.setVisibility(View.VISIBLE);
                mVideoBkgVideo.setVisibility(View.VISIBLE);
            }
        });

        mHomeworkAdapter = new HomeworkAdapter(HomePreViewActivity.this, mTestQuestion);
        mHomeWorkListView.setAdapter(mHomeworkAdapter);

        // Each report is skipped when its flag says the server already knows, so reopening a seen
        // task sends nothing.
        if(!mPercentSeen){
            reportParentCheck(mStudentId, mSubjectId, mTaskTrackId);
        }
        if(!mNotified){
            reportNotified();
        }
        if(!mNoticeState){ // 通知报已读
            reportCheckState(mReportInput);
        }

        // Started after the adapter is set, because onNext writes into mHomeworkAdapter and
        // expands its groups.
        getPreViewWork();
    }

    /**
     * Callback from the video view: the overridden onScaleChange resizes the header for fullscreen
     * changes, and the overridden onStart reports a watch count.
     */
    private VideoListCallback mVideoCallback = new VideoListCallback() {
        @Override
        public void onScaleChange(boolean isFullscreen) {
            // The base callback is called before the field is updated, and onBackPressed later
            // reads that field.
            super.onScaleChange(isFullscreen);
            HomePreViewActivity.this.isFullscreen = isFullscreen;

            // The fullscreen branch stretches the header to the whole display and hides the page
            // title and the knowledge description. The other branch restores the cached heights,
            // shows the title again and shows the description unless the task type hides it.
            ViewGroup.LayoutParams layoutParams = mVideoBkgHeadVideo.getLayoutParams();
            if (isFullscreen) {
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                mVideoBkgHeadVideo.setLayoutParams(layoutParams);

                findViewById(R.id.homework_detail_title).setVisibility(View.GONE);

                ViewGroup.LayoutParams videoParmars = mVideoHeader.getLayoutParams();
                videoParmars.width = getWindowManager().getDefaultDisplay().getWidth();
                videoParmars.height = getWindowManager().getDefaultDisplay().getHeight();
                mVideoHeader.setLayoutParams(videoParmars);

                mHomeWorkListView.setVisibility(View.VISIBLE);
                mDesView.setVisibility(View.GONE);
            } else {
                // Ten pixels over the measured natural height: a measured 600 px restores a 610 px
                // background.
                layoutParams.height = mCacheHeightHead + 10; // 修改背景为视频正常高度
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                mVideoBkgHeadVideo.setLayoutParams(layoutParams);

                findViewById(R.id.homework_detail_title).setVisibility(View.VISIBLE);


                ViewGroup.LayoutParams videoParmars = mVideoHeader.getLayoutParams();
                videoParmars.width = getWindowManager().getDefaultDisplay().getWidth();
                videoParmars.height = mCacheHeight;
                mVideoHeader.setLayoutParams(videoParmars);

                mHomeWorkListView.setVisibility(View.VISIBLE);
                // Leaving fullscreen shows mDesView again, except for task type 2 where
                // setKnowledgeDes hides it.
                mDesView.setVisibility(2 == mActivity.getTasktype() ? View.GONE : View.VISIBLE);
            }
        }

        @Override
        public void onStart(MediaPlayer mp) {
            super.onStart(mp);

            // Every start of playback posts a watch-count action for the lesson id rid. The
            // response is ignored; only a failure shows a toast with the error message.
            final Map<String, String> params = new HashMap<>();
            params.put("action","add_shared_lesson_watchcount");
            params.put("id",""+mActivity.getRid());
            WebService.get().submitLessonBase(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Action1<BaseResponse>() {
                        @Override
                        public void call(BaseResponse o) {

                        }
                    }).doOnError(new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    ToastUtils.showToast(getApplicationContext(),throwable.getMessage());
                }
            })
                    .subscribe();
        }
    };

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs before onResume, so the restored position is the one onResume seeks to after
        // recreation.
        mSeekPosition = savedInstanceState.getInt(SEEK_POSITION_KEY);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SEEK_POSITION_KEY, mSeekPosition);
    }

    @Override
    public void onBackPressed() {
        // In fullscreen, back only leaves fullscreen; setFullscreen(false) leads to onScaleChange,
        // which restores the normal layout.
        if (this.isFullscreen) {
            mVideoView.setFullscreen(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Stop and release run only while audio is playing or was paused by onPause.
        if(mPlayer.isPlaying() || mAudioPaused){
            mPlayer.pause();
            mPlayer.stop();
            mPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is read before mVideoView.pause() is called.
        if (mVideoView != null && mVideoView.isPlaying()) {
            // The position is saved only while playing; a paused or stopped player keeps the
            // previous value.
            mSeekPosition = mVideoView.getCurrentPosition();
            mVideoView.pause();
        }
        if(mPlayer.isPlaying()){
            mPlayer.pause();
            mAudioPaused = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Finished tasks ignore the saved position; unfinished ones seek back to it, which is 0 on
        // a first launch.
        if(mActivity.getFinished() == 0){ // 活动未完成
            mVideoView.seekTo(mSeekPosition);
        }
    }

    /**
     * 上报通知已读
     * @param input
     */
    private void reportCheckState(ReportMessageCheckedInput input){
        // Sends the read status for the notice id; success and failure are both ignored, so a
        // failed report only shows up as an unread notice later.
        WebService.get().updateMessageStatus(input.toMap())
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
                    public void onNext(StatusCode statusCode) {

                    }
                })
                ;
    }

    private void reportNotified(){
        // Reports the task as notified for this student using task_id and studentuid; the result
        // and errors are ignored.
        ReportNotifiedInput input = new ReportNotifiedInput();
        input.task_id = mActivity.getTaskid();
        input.studentuid = mStudentId;
        WebService.get().submitPreviewTask(input.toMap())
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
                    public void onNext(StatusCode statusCode) {

                    }
                });
    }

    /**
     * 上报家长查看概况
     * @param studentId
     * @param subjetId
     */
    private void reportParentCheck(long studentId,long subjetId, long tasktrackId){
        // Requests the subject overview, which marks it as seen for the parent; a nonzero retcode
        // shows the parent_homework_see toast, and network errors stay silent.
        ParentsSubjectInput parentsSubjectInput = new ParentsSubjectInput();
        parentsSubjectInput.studentuid = studentId;
        parentsSubjectInput.subjectid = subjetId;
        parentsSubjectInput.tasktrackid = tasktrackId;

        WebService.get().getParentsSubjectInfo(parentsSubjectInput.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ParentsSubjectInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(ParentsSubjectInfo parentsSubjectInfo) {
                        if(parentsSubjectInfo.retcode != 0){
                            ToastUtils.showToast(getApplicationContext(),R.string.parent_homework_see);
                        }
                    }
                });
    }

    /**
     * 显示视频列表
     */
    private void addListHeader() {
        // The grid appears only with two or more videos. With one video the group is hidden and
        // that video plays from the cover tap alone.
        View top = mView.findViewById(R.id.video_view_group);
        if (mVideoList != null && mVideoList.size() > 1) {
            mView.findViewById(R.id.ll_parent_listview).setVisibility(View.VISIBLE);
            top.setVisibility(View.VISIBLE);
            InnerGridView listView = (InnerGridView) mView.findViewById(R.id.video_list);

            // The adapter wraps mVideoList itself, so the selected flags it sets are the ones
            // setVideoList later reads.
            mAdapter = new VideoListAdapter(mVideoList);
            listView.setAdapter(mAdapter);
            // Carries the earlier choice into the new adapter, so the highlighted number matches
            // mPosition.
            if (-1 != mPosition) {
                mAdapter.setSelectedPosition(mPosition);
            }

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // mPosition is stored first, so a later cover tap replays the video picked
                        // here.
                        mPosition = position;
                        VideoListAdapter listAdapter = (VideoListAdapter) parent.getAdapter();
                        listAdapter.setSelectedPosition(position);

                        mVideoBkg.setVisibility(View.VISIBLE);
                        mVideoBkgVideo.setVisibility(View.VISIBLE);
                        // The tap index is used for play because the URL list given to the
                        // callback has the same order as mVideoList.
                        mVideoCallback.play(position);
                        // The Handler is created on the main thread, so the delayed hide runs on
                        // the UI thread after 1000 ms, once play has started.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (null != mVideoBkg) {
                                    mVideoBkg.setVisibility(View.GONE);
                                }
                                if (null != mVideoBkgVideo) {
                                    mVideoBkgVideo.setVisibility(View.GONE);
                                }
                            }
                        }, 1000); // 延时操作
                    } catch (Exception e) {

                    }
                }
            });
        } else {
            top.setVisibility(View.GONE);
        }
    }

    private void visibleVideo() {
        // Shows the video part and turns the cover into a play button for the video at mPosition;
        // the covers stay until the delayed hide.
        mVideoHeader.setVisibility(View.VISIBLE);
        mVideoBkg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mVideoCallback.play(mPosition);

                // 延时隐藏背景图
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(null != mVideoBkg) {
                            mVideoBkg.setVisibility(View.GONE);
                        }
                        if(null != mVideoBkgVideo){
                            mVideoBkgVideo.setVisibility(View.GONE);
                        }
                    }
                }, 1000); // 延时操作
            }
        });
    }

    /**
     * 获取预习作业
     */
    private void getPreViewWork(){
        // The progress dialog is dismissed in onNext and in onError; onCompleted does nothing.
        showProgressDialog(R.string.loading);
        WebService.get().getHomework("preview",mActivity.getTaskid())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Homework>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        ToastUtils.showToast(getApplicationContext(),R.string.fetch_failed);
                    }

                    @Override
                    public void onNext(Homework homework) {
                        dismissProgressDialog();
                        if(homework.getRetcode() == 0) {
                            if(null != homework.task_info) {
                                // The server's suggested time replaces the value from the intent
                                // extra.
                                mSuggestTime.setText(getString(R.string.suggest_spend_time,homework.task_info.suggestspendtime));
                            }

                            // && binds tighter than ||, so this reads (type 2 with task_info
                            // present) or type 3. Type 2 without task_info, or type 1, skips
                            // knowledge text and videos and only fills the question list.
                            if((2 == mActivity.getTasktype()) && (null != homework.task_info) || (3 == mActivity.getTasktype())){
                                setKnowledgeDes(homework,mActivity.getTasktype()); // 知识点描述
                                setVideoList(homework); // 视频列表
                            }

                            // Runs for every retcode 0 response, even when no videos or knowledge
                            // text were set.
                            updateHomeWorkList(homework); // 更新作业列表
                        }else{
                            // 10001 closes the page after a toast; any other nonzero code leaves
                            // it open with no content and no message.
                            if(10001 == homework.getRetcode()){ // 作业被打回
                                ToastUtils.showToast(getApplicationContext(),R.string.the_task_has_revoked);
                                finish();
                            }
                        }
                    }
                });
    }

    /**
     * 设置知识点描述
     * @param homework
     */
    private void setKnowledgeDes(Homework homework,int mTasktype){
        // 判断是否显示知识点描述
        if(3 == mTasktype){
            // Only type 3 shows the knowledge block; every other type hides it and returns before
            // parsing.
            mDesView.setVisibility(View.VISIBLE);
        }else{
            mDesView.setVisibility(View.GONE);
            return;
        }

        try {
            // The description is a JSON array string; only its first object is used, and optString
            // gives "" for a missing title or content. A parse failure is printed and leaves the
            // views unchanged.
            JSONArray jsonArray = new JSONArray(homework.task_info.relatedresourceknowledgedesc);
            if(jsonArray.length() > 0){
                JSONObject jsonObj = jsonArray.getJSONObject(0);
                String title = jsonObj.optString("title");
                String content = jsonObj.optString("content");
                ParentsUtils.setRichText(mLessonDes,content);
                mLessonDesTitle.setText(title);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 生成视频列表并设置
     * @param homework
     */
    private void setVideoList(Homework homework){
        try {
            // A null videoobjlist throws here and lands in the catch, leaving mVideoList cleared
            // and the callback without URLs.
            List<Homework.VideoList> arr = homework.task_info.videoobjlist;
            mVideoList.clear();
            for (int j = 0; j < arr.size(); j++) {
                VideoInfo info = new VideoInfo();
                info.title = arr.get(j).title;
                info.url = arr.get(j).url;
                // All flags start false; one is set below from mPosition.
                info.selected = false;
                mVideoList.add(info);
            }
            List<String> list = new ArrayList<>();
            for (int i = 0; i < mVideoList.size(); i++) {
                list.add(mVideoList.get(i).url);
            }
            // The URLs keep mVideoList's order, so play(i) in the grid and cover handlers plays
            // grid item i.
            mVideoCallback.setVideoUrls(list);
            VideoHeaderInfo headerInfo = new VideoHeaderInfo();
            headerInfo.headerView = mVideoHeader;
            headerInfo.videoView = mVideoView;

            // The callback gets the header and player views here; onScaleChange and play rely on
            // them, so this must happen before any play call.
            mVideoCallback.setHeaderInfo(headerInfo);

            if (mVideoList.size() > 0) {
                // On first load mPosition is -1, so index 0 is marked and becomes the current
                // video.
                if (-1 != mPosition) {
                    mVideoList.get(mPosition).selected = true;
                } else {
                    mVideoList.get(0).selected = true;
                    mPosition = 0;
                }
                // Wiring happens only when there is at least one video; an empty list leaves the
                // cover without a click handler.
                visibleVideo();
                addListHeader();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 更新数据
     * @param homework
     */
    private void updateHomeWorkList(Homework homework){
        // Groups are appended by loadQuestions, then all are expanded so every question shows and
        // getChildView's flat positions count them all.
        mHomeworkAdapter.loadQuestions(homework);
        for (int i = 0; i < mHomeworkAdapter.getGroupCount(); i++) {
            mHomeWorkListView.expandGroup(i);
        }
    }

    /**
     * Grid of numbered buttons over mVideoList; the selected flag on each VideoInfo decides its
     * colors.
     */
    private class VideoListAdapter extends BaseAdapter {
        private List<VideoInfo> videos;

        public VideoListAdapter(List<VideoInfo> videos) {
            // A null list becomes an empty one, so getCount returns 0 instead of failing.
            if (null == videos) {
                this.videos = new ArrayList<>();
            } else {
                this.videos = videos;
            }
        }

        /**
         * Marks only pos as selected and clears the rest. A pos outside the list, such as -1,
         * clears them all; notifyDataSetChanged redraws the colors.
         */
        public void setSelectedPosition(int pos) {
            for (int i = 0; i < videos.size(); i++) {
                if (i != pos) {
                    videos.get(i).selected = false;
                } else {
                    videos.get(i).selected = true;
                }
            }
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return videos.size();
        }

        @Override
        public Object getItem(int position) {
            return videos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (null == convertView) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_list, null);
                holder = new ViewHolder();
                holder.nameText = (TextView) view.findViewById(R.id.video_name);
                view.setTag(holder);
                convertView = view;
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            VideoInfo info = videos.get(position);
            if (null != info) {
                // The label is the 1-based index, not the title: position 0 shows "1".
                holder.nameText.setText(String.valueOf(position + 1));
                if (info.selected) {
                    holder.nameText.setBackgroundResource(R.drawable.video_item_selected_bg1);
                    holder.nameText.setTextColor(Color.WHITE);
                } else {
                    holder.nameText.setBackgroundResource(R.drawable.video_item_unselected_bg1);
                    holder.nameText.setTextColor(Color.BLACK);
                }
            }
            return convertView;
        }

        private class ViewHolder {
            public TextView nameText;
        }
    }

    /**
     * Two-level adapter: each group is a question type and each child is one question. groups is
     * the same list as mTestQuestion.
     */
    private class HomeworkAdapter extends BaseExpandableListAdapter {
        private List<Homework.Questions> groups;
        private Context context;

        public HomeworkAdapter(Context context, List<Homework.Questions> groups) {
            this.context = context;
            this.groups = groups;
        }

        /**
         * 按题型加载题目分组
         * @param homework
         */
        public void loadQuestions(Homework homework){
            // 加入选择题
            if(homework.questions.containsKey("choice")){
                Homework.Questions questions = homework.questions.get("choice");
                List<Homework.QuestionList> list = new ArrayList<>();
                Homework.Questions choice = new Homework.Questions();
                if(null != questions) {
                    if(null != questions.questionlist) {
                        for (Homework.QuestionList hw : questions.questionlist) {
                            list.add(hw);
                        }

                        choice.questionlist = list;
                        choice.group_name = getResources().getString(R.string.choice_question);
                        mTestQuestion.add(choice);
                    }
                }
            }

            //加入其他作业列表
            List<QuestionType.Item> items = MainConstants.getParentInfo().question_type.data;
            for(QuestionType.Item item : items){
                if(homework.questions.containsKey(item.id + "")) {
                    if(!item.name.equals(getString(R.string.choice_question))) {
                        Homework.Questions tempQuestions = homework.questions.get(item.id + "");
                        if(null != tempQuestions.questionlist) {
                            List<Homework.QuestionList> list = new ArrayList<>();
                            Homework.Questions questions = new Homework.Questions();
                            for (Homework.QuestionList hw : tempQuestions.questionlist) {
                                list.add(hw);
                            }
                            questions.questionlist = list;
                            questions.group_name = item.name;

                            mTestQuestion.add(questions);
                        }
                    }
                }
            }
            // Needed because mTestQuestion changed outside the adapter's own calls.
            this.notifyDataSetChanged();
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groups.get(groupPosition).questionlist.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChoiceViewHolder holder;

            if (null == convertView) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_homework_choice_v3, null);

                holder = new ChoiceViewHolder();
                holder.positionText = (TextView) convertView.findViewById(R.id.question_position);
                holder.contentText = (TextView) convertView.findViewById(R.id.work_content);
                holder.listenView = convertView.findViewById(R.id.view_listening);
                holder.videoView = convertView.findViewById(R.id.rl_video);
                holder.voiceAnim = (ImageView) convertView.findViewById(R.id.voice_ani);

                convertView.setTag(holder);
            } else {
                holder = (ChoiceViewHolder) convertView.getTag();
            }

            Homework.QuestionList list = groups.get(groupPosition).questionlist.get(childPosition);
            if (null != list) {
                // Questions with no audio hide the listening row; otherwise the click goes on
                // rl_video inside it.
                if ((null == list.listenurl) || (TextUtils.isEmpty(list.listenurl))) {
                    holder.listenView.setVisibility(View.GONE);
                } else {
                    holder.listenView.setVisibility(View.VISIBLE);
                    holder.videoView.setOnClickListener(new ListenClickListener(holder.voiceAnim, list.listenurl));

                    ViewGroup.LayoutParams layoutParams = holder.videoView.getLayoutParams();
                    int width = MainConstants.screenWidth;
                    // The audio bar is 1/1.6 of the screen width, e.g. 1080 px gives 675 px.
                    layoutParams.width = (int) (width / 1.6);
                    holder.videoView.setLayoutParams(layoutParams);
                }

                // Flat positions count the one list header, every group row and the expanded
                // children. With all groups expanded, group 0 child 0 is flat 2, so p = 2 − 1 = 1;
                // if group 0 has 3 questions, group 1 child 0 is flat 6, so p = 6 − 2 = 4.
                // Numbering therefore runs on across groups.
                int flatPosition = mHomeWorkListView.getFlatListPosition(ExpandableListView.getPackedPositionForChild(groupPosition, childPosition));

                int p = flatPosition - (groupPosition + 1);
                holder.positionText.setText(getString(R.string.question_number, p));
                // The question text and its options are merged into one HTML string before
                // rich-text rendering.
                ParentsUtils.setRichText(holder.contentText, HtmlUtils2.appendQuestionOptions(list.content, list.answer));
            }

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return groups.get(groupPosition).questionlist.size();
        }

        /**
         * An index outside the groups returns a placeholder Object rather than throwing.
         */
        @Override
        public Object getGroup(int groupPosition) {
            if (null != groups) {
                if (groupPosition < groups.size()) {
                    return groups.get(groupPosition);
                }
            }
            return new Object();
        }

        @Override
        public int getGroupCount() {
            return null == groups ? 0 : groups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder holder;
            if (null == convertView) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_nocheck_homework_father, null);

                holder = new GroupViewHolder();
                holder.titleText = (TextView) convertView.findViewById(R.id.tv_item_nocheck_father_type);
                holder.typeIcon = (ImageView) convertView.findViewById(R.id.question_type);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }

            String title = "";
            if ((null != groups) && (groups.size() > 0)) {
                if (groupPosition < groups.size()) {
                    title = groups.get(groupPosition).group_name;
                }
            }
            holder.titleText.setText(title);

            // The icon is chosen by comparing the group title with the localized choice and
            // blank-fill labels; other titles get the written icon.
            if (title.equals(getString(R.string.choice_question))) {
                holder.typeIcon.setImageResource(R.drawable.ic_choice);
            } else if (title.equals(getString(R.string.blankfill_question))) {
                holder.typeIcon.setImageResource(R.drawable.question_ic_blank_filling);
            } else {
                holder.typeIcon.setImageResource(R.drawable.question_ic_written);
            }

            // A clickable row takes the tap itself, so the list's group click handling, which
            // would collapse the group, is not reached.
            convertView.setClickable(true);
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Question rows cannot be selected; taps are handled only by the audio listener.
            return false;
        }

        private class GroupViewHolder {
            public TextView titleText;
            public ImageView typeIcon;
        }

        private class ChoiceViewHolder {
            public TextView positionText;
            public TextView contentText;
            public View listenView;
            public View videoView;
            public ImageView voiceAnim;
        }

        /**
         * Plays one question's audio. The stored url is the question's raw listenurl field, which
         * is parsed as a JSON object whose "listenurl" key holds the address.
         */
        private class ListenClickListener implements View.OnClickListener{
            private ImageView voiceIcon;
            private String url;

            private ListenClickListener(ImageView imageView,String url){
                voiceIcon = imageView;
                this.url = url;
            }

            @Override
            public void onClick(View v) {
                // Any audio already playing is stopped before the new clip, so only one clip plays
                // at a time.
                if(mPlayer.isPlaying()){
                    mPlayer.pause();
                    mPlayer.stop();
                }

                try {
                    JSONObject object = new JSONObject(url);
                    String listenUrl = object.optString("listenurl");
                    if(!TextUtils.isEmpty(listenUrl)){
                        // Only addresses starting with "http" load a new source; others go
                        // straight to start with whatever the player already holds.
                        if(listenUrl.startsWith("http")){ // 点击播放 http 开头的音频
                            // This reads isPlaying again after the stop above to choose between a
                            // fresh init and resetting the data source.
                            if(!mPlayer.isPlaying()) {
                                mPlayer.init(HomePreViewActivity.this, Uri.parse(listenUrl));
                            }else{
                                mPlayer.setDataSource(HomePreViewActivity.this, Uri.parse(listenUrl));
                                mPlayer.prepare();
                            }
                        }
                        // The tapped row's voice icon becomes the animation target before start.
                        mPlayer.setAnimView(voiceIcon);
                        mPlayer.start();
                    }
                }catch (Exception e){
                    // JSON or player errors are only printed; nothing is shown to the user.
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_homework_detail_v3;
    }
}
