/*
 * Shows one notice passed in the intent extra "FORWARD_DATA". initData reads the notice and
 * prepares the read-report input, and setContentView needs both. setContentView fills the header
 * views, builds one vertical list of voice clips and one of images, and, if the parent has not yet
 * seen the notice, reports it as read and reports an integral event. Every voice row plays through
 * the activity's single AudioPlayer via VoiceClickListener, so starting one clip stops the one
 * playing; onPause stops playback and onDestroy releases the player. Tapping an image opens
 * PictureReviewActivity with the full image list.
 */
package edu.evbetra.parents.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import edu.evbetra.R;
import edu.evbetra.library.utils.AudioPlayer;
import edu.evbetra.main.MainConstants;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.ParentMessageListInfo;
import edu.evbetra.parents.model.ReportNoticeCheckedInput;
import edu.evbetra.parents.model.common.StatusCode;
import edu.evbetra.parents.utils.ParentsUtils;
import edu.evbetra.parents.utils.ReportIntegralService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 孩子通知详细页面
 *
 */
public class ChildNoticeDetailActivity extends BaseActivity2 {

    /**
     * The notice on display. Its content_model must already be filled in, because the text, the
     * voice list and the image list are all read from it.
     */
    private ParentMessageListInfo.NoticeItem notice;
    /**
     * Only the id field is set, copied from the notice in initData.
     */
    private ReportNoticeCheckedInput checkedInput; //标识消息已经看过,
    /**
     * One player for the whole page: created in initData, shared by every VoiceClickListener,
     * released in onDestroy.
     */
    private AudioPlayer audioPlayer;

    /**
     * Copies the sender, subject, creation time and text into the fixed views. The avatar is
     * loaded only when a URL is present, so an empty URL leaves the layout's default image in
     * place.
     */
    private void fillNoticeViews() {
        SimpleDraweeView userAvatar = (SimpleDraweeView) findViewById(R.id.user_avatar);
        TextView username = (TextView) findViewById(R.id.tv_name);
        TextView subjectName = (TextView) findViewById(R.id.tv_subject);
        TextView subject = (TextView) findViewById(R.id.tv_time);
        TextView content = (TextView) findViewById(R.id.tv_text);

        if (!TextUtils.isEmpty(notice.avatar_url)) {
            userAvatar.setImageURI(Uri.parse(notice.avatar_url));
        }

        username.setText(notice.createrrealname);
        subjectName.setText(notice.subject_name);
        // createtime is shown as a Chinese date-time that includes the weekday, formatted by
        // ParentsUtils.
        subject.setText(ParentsUtils.formatChineseWeekDateTime(notice.createtime));
        content.setText(notice.content_model.text);
    }

    /**
     * Sends the read report for one notice in the background and returns at once. The subscriber
     * does nothing with the returned status or with an error, so a failed report is neither
     * retried nor shown.
     */
    private void markNoticeChecked(ReportNoticeCheckedInput input) {
        Map<String, String> inputParams = input.toMap();
        Subscriber<StatusCode> subscriber = new Subscriber<StatusCode>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(StatusCode statusCode) {
                handleStatusCode(statusCode);
            }

            private void handleStatusCode(StatusCode statusCode) {
            }
        };
        // The request runs on the IO scheduler and its result is delivered on the main thread.
        WebService.get().updateMessageStatus(inputParams)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Hides the voice list when it has no entries but still gives it an adapter; the adapter's
     * item count treats a null list as zero.
     */
    private void setupVoiceList() {
        RecyclerView voiceView = (RecyclerView) findViewById(R.id.rl_voice);
        voiceView.setLayoutManager(new LinearLayoutManager(this));
        List<ParentMessageListInfo.Voice> voiceList = notice.content_model.voice;
        if (ParentsUtils.isCollectionEmpty(voiceList)) {
            voiceView.setVisibility(View.GONE);
        } else {
            voiceView.setVisibility(View.VISIBLE);
        }
        voiceView.setAdapter(new VoiceAdapter(this, voiceList));
    }

    /**
     * Works like setupVoiceList, applied to the image URL list.
     */
    private void setupImageList() {
        RecyclerView imageView = (RecyclerView) findViewById(R.id.rl_img);
        imageView.setLayoutManager(new LinearLayoutManager(this));
        List<String> imageList = notice.content_model.img;
        if (ParentsUtils.isCollectionEmpty(imageList)) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }
        imageView.setAdapter(new ImageAdapter(this, imageList));
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_child_notice_detail;
    }

    @Override
    protected void initData() {
        // The cast requires the sender to have put a NoticeItem under this key;
        // ClassNoticeActivity does so when a row is tapped.
        notice = (ParentMessageListInfo.NoticeItem) getIntent().getSerializableExtra("FORWARD_DATA");
        audioPlayer = new AudioPlayer();
        checkedInput = new ReportNoticeCheckedInput();
        checkedInput.id = notice.id;
    }

    /**
     * A clip that is still playing is stopped and reset before the player is released, so no sound
     * outlives the page.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (audioPlayer.isPlaying()) {
            audioPlayer.stop();
            audioPlayer.reset();
        }
        audioPlayer.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback stops when the page leaves the foreground, but the player is kept so clips can
        // be played again on return.
        if (audioPlayer.isPlaying()) {
            audioPlayer.stop();
        }
    }

    @Override
    protected void setContentView() {
        fillNoticeViews();
        setupVoiceList();
        setupImageList();

        // The read report and the integral report are both sent only for a notice not yet seen;
        // opening a notice already seen sends neither.
        if (!notice.parent_already_seen) {
            markNoticeChecked(checkedInput);
            ReportIntegralService.get().reportIntegral(ReportIntegralService.CHECK_UNREAD_NOTICE);
        }
    }

    @Override
    protected void setHeader() {
        // Title is the notice-detail string; the text back button and the confirm button are
        // hidden, and the back image is shown and closes the page.
        TextView headerByCenter = (TextView) findViewById(R.id.parent_title_content);
        headerByCenter.setText(R.string.parent_notice_detail);
        findViewById(R.id.parent_title_back).setVisibility(View.GONE);
        findViewById(R.id.parent_title_confirm).setVisibility(View.GONE);
        ImageView back = (ImageView) findViewById(R.id.parent_title_back_img);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * One row per voice clip. Each row shows the clip's duration and gets a click listener bound
     * to that row's animation view and the clip's URL.
     */
    private class VoiceAdapter extends RecyclerView.Adapter {

        private Context context;
        private List<ParentMessageListInfo.Voice> voices;

        private VoiceAdapter(Context context, List<ParentMessageListInfo.Voice> voices) {
            this.context = context;
            this.voices = voices;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createVoiceHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindVoiceHolder((VoiceViewHolder) holder, position);
        }

        public VoiceViewHolder createVoiceHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_parent_notice_voice, parent, false);
            return new VoiceViewHolder(view);
        }

        public void bindVoiceHolder(VoiceViewHolder holder, int position) {
            ParentMessageListInfo.Voice voice = voices.get(position); //not checked list index
            if (voice != null) {
                // The duration is placed into the parent_voice_time format string.
                holder.durationText.setText(getString(R.string.parent_voice_time, voice.duration));
                holder.container.setOnClickListener(new VoiceClickListener(holder.animView, voice.url));
                ViewGroup.LayoutParams lp = holder.container.getLayoutParams();
                // share of one minute decides the bubble width
                float percent = voice.duration / 60.0F;
                // Three width bands follow from the share of a minute. Below 0.17 (about 10 s) the
                // width is fixed at a sixth of the screen; up to 0.7 it is proportional; from 0.7
                // on it stays near 0.7 of the screen. On a 1080 px screen, 5 s gives 0.083, so 180
                // px; 30 s gives 0.5, so 540 px.
                if (percent < 0.17f) {
                    lp.width = MainConstants.screenWidth / 6;
                } else if (percent < 0.7 && percent >=0.17f) {
                    lp.width = (int) (percent *MainConstants.screenWidth);
                } else if (percent >= 0.7) {
                    lp.width = (int)(1.4 * MainConstants.screenWidth) /2;
                }
                // Writing the params back makes the new width take effect. Rows are recycled, so
                // each bind sets the width again for its own clip.
                holder.container.setLayoutParams(lp);
            }
        }

        @Override
        public int getItemCount() {
            if (voices == null) {
                return 0;
            }
            return voices.size();
        }
    }

    /**
     * One row per image URL. A row whose URL is empty gets no image and no click handler.
     */
    private class ImageAdapter extends RecyclerView.Adapter {

        private Context context;
        private List<String> imageUrls;

        private ImageAdapter(Context context, List<String> images) {
            this.context = context;
            this.imageUrls = images;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createImageHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindImageHolder((ImageViewHolder) holder, position);
        }

        private ImageViewHolder createImageHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_parent_notice_img, parent, false);
            return new ImageViewHolder(view);
        }

        /**
         * position is final because the click listener captures it as the viewer's starting index.
         */
        private void bindImageHolder(ImageViewHolder holder, final int position) {
            String imageUrl = imageUrls.get(position);
            if (!TextUtils.isEmpty(imageUrl)) {
                holder.image.setImageURI(Uri.parse(imageUrl));
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ChildNoticeDetailActivity.this, PictureReviewActivity.class);
                        // The viewer receives the whole image list plus the tapped index so it can
                        // open at that image. The cast requires the notice's img list to be an
                        // ArrayList.
                        intent.putStringArrayListExtra("imgs", (ArrayList<String>)notice.content_model.img);
                        intent.putExtra("index", position);
                        startActivity(intent);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            if (imageUrls == null) {
                return 0;
            }
            return imageUrls.size();
        }
    }

    /**
     * Caches the image view of one image row.
     */
    private class ImageViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView image;

        private ImageViewHolder(View itemView) {
            super(itemView);
            image = (SimpleDraweeView) itemView.findViewById(R.id.sd_img);
        }
    }

    /**
     * Caches the three views a voice row binds: duration text, animation icon and the container
     * whose width is sized by duration.
     */
    private class VoiceViewHolder extends RecyclerView.ViewHolder {
        private TextView durationText;
        private ImageView animView;
        private View container;

        private VoiceViewHolder(View itemView) {
            super(itemView);
            durationText = (TextView) itemView.findViewById(R.id.voice_time);
            animView = (ImageView) itemView.findViewById(R.id.voice_ani);
            container = itemView.findViewById(R.id.voice_view_group);
        }
    }

    /**
     * Plays one clip on the activity's shared player and animates the icon of the row that was
     * tapped.
     */
    private class VoiceClickListener implements View.OnClickListener {

        private ImageView imageView;
        private String url;

        private VoiceClickListener(ImageView imageView, String url) {
            this.imageView = imageView;
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            // A clip already playing is stopped and reset first, so a tap switches to the tapped
            // clip instead of mixing two.
            if (audioPlayer.isPlaying()) {
                audioPlayer.stop();
                audioPlayer.reset();
            }
            // Exceptions thrown by the player are printed and swallowed, so a clip that cannot be
            // played leaves the page running.
            try {
                if (!TextUtils.isEmpty(url)) {
                    // Only URLs beginning with "http" are handed to the player.
                    if (url.startsWith("http")) {
                        if (!audioPlayer.isPlaying()) {
                            audioPlayer.play(ChildNoticeDetailActivity.this, Uri.parse(url));
                        } else {
                            audioPlayer.setDataSource(ChildNoticeDetailActivity.this, Uri.parse(url));
                            audioPlayer.start();
                        }
                    }
                    // The animation starts for any non-empty URL, including one that was not
                    // handed to the player.
                    audioPlayer.playAnimation(imageView);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
