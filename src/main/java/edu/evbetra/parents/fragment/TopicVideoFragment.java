/*
 * Lists a topic's videos from JSON arguments and gates playback on the viewer's rights. couldView
 * and couldTry come from the user_auth map and can be replaced through setAuth. A tap with
 * couldView equal to 1 opens the player and reports the view. Otherwise a purchase or free-trial
 * dialog is offered if the subject is on, or a toast says it is not. A successful free trial sets
 * couldView to 1 so the next tap plays.
 */
package edu.evbetra.parents.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import edu.evbetra.R;
import edu.evbetra.library.model.VideoInfo;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.main.MainConstants;
import edu.evbetra.main.model.BaseResponse;
import edu.evbetra.main.model.ParentsLoginResponse;
import edu.evbetra.parents.activity.ParentPlayVideoActivity;
import edu.evbetra.parents.adapter.VideoAdapter2;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.TopicVideoViewNumInput;
import edu.evbetra.parents.utils.ParentsUtils;
import edu.evbetra.parents.view.dialog.FreeUseMemberDialog;

import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TopicVideoFragment extends BaseFragment2 implements VideoAdapter2.OnVideoClickListener {

    private Integer couldView;
    private Integer couldTry;
    private long subjectId;
    private long childUid;
    private List<VideoInfo> videos;
    private VideoAdapter2 videoAdapter;
    private long topicId;
    private boolean subjectOn;
    private ParentsLoginResponse.Children child;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_topic_video;
    }

    /**
     * Replaces the permission values read from the arguments.
     */
    public void setAuth(int couldView, int couldTry) {
        this.couldView = couldView;
        this.couldTry = couldTry;
    }

    @Override
    public void onItemClick(int position, final VideoInfo video) {
        // Only the value 1 allows playback; any other value goes to the purchase path.
        if (couldView == 1) {
            //合法
            Intent i = new Intent(getActivity(), ParentPlayVideoActivity.class);
            i.putExtra("video_url", video.url);
            i.putExtra("subject_id", subjectId);
            startActivity(i);
            // The view is reported after the player activity is started, and does not wait for
            // playback.
            countView(video);
        } else {
            // 不合法. 看看能否测一测
            if (subjectOn) {
                ParentsUtils.showPurchaseDialog(getActivity(), couldTry, subjectId, child, new FreeUseMemberDialog.FreeUseCallback() {
                    @Override
                    public void onFreeUseSucceeded() {
                        // Only the flag is changed; the tapped video is not started, so the user
                        // taps again to play.
                        couldView = 1;
                    }
                });
            } else {
                ToastUtils.showToast(getActivity(), R.string.subject_is_not_on);
            }
        }
    }

    private void countView(final VideoInfo video) {
        // The action is identified by the topic id and the video title.
        TopicVideoViewNumInput input = new TopicVideoViewNumInput(topicId, video.title);
        WebService.get()
                .submitTopicAction(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        // Only a reply with retcode 0 raises the local count by one and redraws
                        // the list; errors are ignored, so the count does not change.
                        if (baseResponse.retcode == 0) {
                            video.view_count++;
                            videoAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    @Override
    protected void initArgs(Bundle args) {
        Bundle data = getArguments();
        String json = data.getString("data");
        subjectId = data.getLong("subject_id", 0);
        // The key is read as "subject__is_on", with a double underscore; a missing key means the
        // subject is off.
        subjectOn = data.getBoolean("subject__is_on");
        childUid = data.getLong("cuid");
        videos = new Gson().fromJson(json, new TypeToken<List<VideoInfo>>() {
        }.getType());
        topicId = data.getLong("id");
        // user_auth must hold Integer values under "couldview" and "couldtry".
        Map<String, Integer> usableMap = (Map<String, Integer>) data.getSerializable("user_auth");
        couldView = usableMap.get("couldview");
        couldTry = usableMap.get("couldtry");
        List<ParentsLoginResponse.Children> chidren = MainConstants.getParentInfo().getChildren();
        // child stays null when no child of the logged-in parent has this cuid; it is only passed
        // on to the purchase dialog.
        for (int i = 0; i < chidren.size(); i++) {
            if (chidren.get(i).cuid == childUid) {
                child = chidren.get(i);
                break;
            }
        }
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void initViews() {
        RecyclerView rvVideo = (RecyclerView) rootView.findViewById(R.id.rv_video);
        rvVideo.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        videoAdapter = new VideoAdapter2(videos, subjectId);
        videoAdapter.setOnVideoClickListener(this);
        rvVideo.setAdapter(videoAdapter);
        // videos must be non-null here; an empty list shows the empty view instead of the list.
        rootView.findViewById(R.id.empty).setVisibility(videos.isEmpty() ? View.VISIBLE : View.GONE);
        rvVideo.setVisibility(videos.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void loadData() {

    }
}
