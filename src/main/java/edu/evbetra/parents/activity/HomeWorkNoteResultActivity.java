/*
 * Shows a student's homework answer pictures in a swipeable pager. For the current picture, the
 * teacher's voice notes and the question's weak knowledge points open in a drop-down popup.
 * setContentView2 reads the picture items and question info from the launching intent, and
 * setHeader supplies titleView; initData needs both before it builds the pager and jumps to the
 * requested page. Every page change goes through onPageSelected, which records currentPosition,
 * refreshes the title and voice count, and stops a playing clip. The voice list and the weakness
 * list share one popup routine, and a single AudioPlayer serves every voice row; it is stopped on
 * pause and released on destroy.
 */
package edu.evbetra.parents.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import edu.evbetra.R;
import edu.evbetra.library.model.PicAndVoiceItem;
import edu.evbetra.library.model.VoiceItem;
import edu.evbetra.library.utils.AudioPlayer;
import edu.evbetra.main.MainConstants;
import edu.evbetra.main.activity.SupportBaseActivity;
import edu.evbetra.parents.fragment.PictureFragment;
import edu.evbetra.parents.model.TaskStudentQuestionInfo;
import edu.evbetra.parents.model.common.StudentOneQuestionInfo;

import java.util.ArrayList;
import java.util.List;

public class HomeWorkNoteResultActivity extends SupportBaseActivity implements ViewPager.OnPageChangeListener,
        View.OnClickListener {

    /**
     * Index of the picture in view. It starts from the "position" extra and is rewritten by
     * onPageSelected. updateVoiceCount, the voice button and each voice row's click all read the
     * item at this index.
     */
    private int currentPosition = -1;
    private ViewPager picturePager;
    /**
     * Items deserialized from the "FORWARD_DATA" extra; each carries its picture URL in img and
     * the teacher's clips in teachervoice.
     */
    private List<PicAndVoiceItem> pictureItems;

    private TextView titleView;
    private TextView voiceCountView;
    private View voiceLayout;

    /**
     * Picture URLs in pager order; only the list's size is read, as the total in the title
     * counter.
     */
    private List<String> imageUrls;

    private List<TaskStudentQuestionInfo.KnowledgeItem> knowledgeItems;

    /**
     * One player for the whole screen, so starting a clip from any row first stops whatever
     * another row was playing.
     */
    private AudioPlayer audioPlayer;

    /**
     * Inflates a list popup and puts whichever adapter it is given (voices or weak points) into a
     * vertical RecyclerView. It drops the popup down directly under the title bar. Being focusable
     * and outside-touchable lets a tap outside or Back close it, and on dismiss the voice count is
     * recomputed for the current page.
     */
    private void showVoicePopup(RecyclerView.Adapter adapter){
        final View vPopWindow = LayoutInflater.from(getApplicationContext()).inflate(R.layout.parent_item_voice_pop_list, null);
        PopupWindow popupWindow = new PopupWindow(vPopWindow, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x0B000000));
        popupWindow.setAnimationStyle(R.style.popupDialog);
        RecyclerView recyclerView = (RecyclerView)vPopWindow.findViewById(R.id.voice_list_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(),LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                updateVoiceCount();
            }
        });


        View lvPop = findViewById(R.id.parents_title_layout);

        popupWindow.showAsDropDown(lvPop,0,0);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_homework_note_result;
    }

    @Override
    protected void setContentView2() {
        // Defaults to -1 when the extra is absent; the value is later passed straight to the pager
        // and to onPageSelected.
        currentPosition = getIntent().getIntExtra("position",-1);

        Intent intent = getIntent();
        pictureItems = (ArrayList<PicAndVoiceItem>)intent.getSerializableExtra("FORWARD_DATA");
        StudentOneQuestionInfo info = (StudentOneQuestionInfo)intent.getSerializableExtra("TASK_INFO");
        // Weak knowledge points belong to the question as a whole, not to one picture, so the
        // weakness popup shows the same list on every page.
        knowledgeItems = info.wkps;




        audioPlayer = new AudioPlayer();
    }

    @Override
    protected void initData() {
        Button voiceDetailBtn = (Button)findViewById(R.id.button_voice_info);
        voiceDetailBtn.setOnClickListener(this);

        Button studyCaseBtn = (Button)findViewById(R.id.btn_study_case);

        studyCaseBtn.setOnClickListener(this);

        voiceLayout = findViewById(R.id.layout_voice_info);
        voiceCountView = (TextView)findViewById(R.id.voice_count_tv);

        picturePager = (ViewPager)findViewById(R.id.vp_pics);
        FragmentManager fm = getSupportFragmentManager();
        PicturePagerAdapter adapter = new PicturePagerAdapter(fm,pictureItems);
        // imageUrls has to exist before onPageSelected reads its size, which setCurrentItem
        // already calls for any page but the first.
        collectImageUrls();
        picturePager.addOnPageChangeListener(this);
        // The listener is attached before the adapter and the jump, so a page change made by
        // setCurrentItem reaches onPageSelected.
        picturePager.setAdapter(adapter);
        picturePager.setCurrentItem(currentPosition);
        // The manual call covers the first page, which setCurrentItem does not report; for any
        // other page it repeats the same refresh with the same index.
        onPageSelected(currentPosition);
    }

    /**
     * Copies each item's img into imageUrls in pager order; with an empty item list the field is
     * left unassigned.
     */
    private void collectImageUrls() {
        if (pictureItems.size() > 0) {
            imageUrls = new ArrayList<String>();
            for (PicAndVoiceItem itemInfo : pictureItems) {
                String bigPic = itemInfo.img;
                imageUrls.add(bigPic);
            }
        }
    }

    @Override
    protected void setHeader() {
        // Kept in a field because onPageSelected writes the page counter into it.
        titleView = (TextView)findViewById(R.id.parent_title_content);
        findViewById(R.id.parent_title_confirm).setVisibility(View.GONE);
        findViewById(R.id.parent_title_back).setVisibility(View.GONE);
        // The text-style back and confirm controls are hidden and this image arrow is used
        // instead; tapping it just finishes the screen.
        ImageView ivBack = (ImageView)findViewById(R.id.parent_title_back_img);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Stored first because updateVoiceCount and the voice button look up the item by
        // currentPosition.
        this.currentPosition = position;
        updateVoiceCount();
        // One-based counter, e.g. position 2 with five URLs shows "3/5".
        String title = String.format("%s/%s", position + 1, imageUrls.size());
        titleView.setText(title);

        updateVoiceCount();

        // Moving to another picture stops a clip that belongs to the previous one.
        if(audioPlayer.isPlaying()){//停止或暂停时不停止播放
            audioPlayer.stop();
        }
    }

    /**
     * Hides the whole voice area when the item list, the item or its teachervoice list is missing.
     * Otherwise the count badge and area appear only for a non-empty list, e.g. three clips show
     * "3" and zero clips hide both.
     */
    private void updateVoiceCount(){
        if(pictureItems == null || pictureItems.get(currentPosition) == null
                || pictureItems.get(currentPosition).teachervoice== null){
            voiceLayout.setVisibility(View.GONE);
            return;
        }
        int voiceCount = pictureItems.get(currentPosition).teachervoice.size();
        voiceCountView.setVisibility(voiceCount > 0 ? View.VISIBLE : View.GONE);
        voiceCountView.setText(String.valueOf(voiceCount));
        voiceLayout.setVisibility(voiceCount > 0 ? View.VISIBLE : View.GONE);
    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_voice_info:
                //展示语音
                if(pictureItems.get(currentPosition).teachervoice.size() !=0){
                    VoiceAdapter adapter = new VoiceAdapter(pictureItems.get(currentPosition).teachervoice);
                    showVoicePopup(adapter);
                }
                break;

            case R.id.btn_study_case:
                //展示薄弱知识点
                WeaknessAdapter weaknessAdapter = new WeaknessAdapter(knowledgeItems);
                showVoicePopup(weaknessAdapter);
                break;

            default:
                break;

        }
    }


    /**
     * Static, so it holds no reference to the activity. It copies the given list, which means a
     * null list yields a pager with no pages. Each page gets a fresh PictureFragment with its item
     * under "FORWARD_DATA". FragmentStatePagerAdapter creates page fragments on demand instead of
     * keeping all of them alive.
     */
    private static class PicturePagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<PicAndVoiceItem> pictures = new ArrayList<PicAndVoiceItem>();

        public PicturePagerAdapter(FragmentManager fm,List<PicAndVoiceItem> picList) {
            super(fm);
            if(picList != null){
                pictures.addAll(picList);
            }
        }

        @Override
        public int getCount() {
            return pictures.size();
        }

        @Override
        public Fragment getItem(int position) {
            PictureFragment fragment = new PictureFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("FORWARD_DATA", pictures.get(position));
            fragment.setArguments(bundle);
            return fragment;
        }
    }

    /**
     * Lists one picture's teacher clips; a tap on a row plays that clip through the shared
     * audioPlayer.
     */
    private class VoiceAdapter extends RecyclerView.Adapter<VoiceViewHolder>{

        private List<VoiceItem> voices;

        private VoiceAdapter(List<VoiceItem> voiceItems){
            this.voices = voiceItems;
        }

        @Override
        public VoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(VoiceViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        @Override
        public int getItemCount() {
            return voices == null ? 0 : voices.size();
        }

        private void bindHolder(final VoiceViewHolder holder, final int position) {
            final VoiceItem itemInfo = voices.get(position);
            // A row shows its one-based index and the clip's time with a trailing quote mark, e.g.
            // the first clip with time 12 shows "1." and "12"".
            holder.indexView.setText(String.format("%d.", position + 1));
            holder.timeView.setText(String.format("%d\"", itemInfo.time));

            //播放录音
            holder.removeView.setVisibility(View.INVISIBLE);
            holder.groupView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (audioPlayer.isPlaying()) {
                        audioPlayer.stop();
                        audioPlayer.reset();
                    }
                    String localSource = pictureItems.get(currentPosition).teachervoice.get(position).local;
                    String urlSource = pictureItems.get(currentPosition).teachervoice.get(position).url;
                    try {
                        if (TextUtils.isEmpty(localSource)) {
                            localSource = urlSource;
                        }
                        if (!TextUtils.isEmpty(localSource)) {
                            if (localSource.startsWith("http")) {
                                // 播放录音（网络 url）
                                if (!audioPlayer.isPlaying()) {
                                    audioPlayer.open(getApplicationContext(),
                                            Uri.parse(urlSource));
                                } else {
                                    audioPlayer.setDataSource(getApplicationContext(),
                                            Uri.parse(urlSource));
                                    audioPlayer.prepare();
                                }
                            } else {
                                // 播放录音（本地）
                                if (!audioPlayer.isPlaying()) {
                                    audioPlayer.open(getApplicationContext(),
                                            Uri.parse("file://" + localSource));
                                } else {
                                    audioPlayer.setDataSource(localSource);
                                    audioPlayer.prepare();
                                }
                            }
                            // Ties the playback to this row's animation view before starting.
                            audioPlayer.setAnimView(holder.animView);
                            audioPlayer.start();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            ViewGroup.LayoutParams layoutParams = holder.groupView.getLayoutParams();
            // Bar width follows clip length against one minute. Ten or fewer units (ratio below
            // 0.17) give a sixth of the screen, more than 60 give five sixths, and anything
            // between is proportional. For example, 30 on a 1080-pixel screen gives 0.5 × 1080 =
            // 540 pixels, and exactly 60 gives the full width.
            float realTimeRatio = (float) itemInfo.time / 60;// 实际时长比例
            if (realTimeRatio < 0.17F) {
                layoutParams.width = MainConstants.screenWidth / 6;
            } else if (realTimeRatio > 1) {
                // Integer division comes first, so a 1080-pixel screen gives 180 × 5 = 900.
                layoutParams.width = MainConstants.screenWidth / 6 * 5;
            } else {
                layoutParams.width = (int) (realTimeRatio * MainConstants.screenWidth);
            }
            holder.groupView.setLayoutParams(layoutParams);
        }

        private VoiceViewHolder createItemHolder(ViewGroup parent, int viewType) {
            final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_question_voice_pop, null);
            return new VoiceViewHolder(itemView);
        }
    }

    private class VoiceViewHolder extends RecyclerView.ViewHolder{
        private TextView indexView;
        private TextView timeView;
        private ImageView animView;
        private View groupView;
        private ImageView removeView;

        private VoiceViewHolder(View itemView) {
            super(itemView);
            indexView = (TextView) itemView.findViewById(R.id.voice_index_tv);
            timeView = (TextView) itemView.findViewById(R.id.voice_time);
            animView = (ImageView) itemView.findViewById(R.id.voice_ani);
            groupView = itemView.findViewById(R.id.voice_view_group);
            removeView = (ImageView) itemView.findViewById(R.id.remove_voice_iv);
        }
    }


    /**
     * Lists the question's weak knowledge points by name, one row each.
     */
    private class WeaknessAdapter extends RecyclerView.Adapter<WeaknessViewHolder>{

        private List<TaskStudentQuestionInfo.KnowledgeItem> knowledgeItems;

        private WeaknessAdapter(List<TaskStudentQuestionInfo.KnowledgeItem> items){
            knowledgeItems = items;
        }

        @Override
        public WeaknessViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(WeaknessViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        @Override
        public int getItemCount() {
            return knowledgeItems == null ? 0 : knowledgeItems.size();
        }

        private void bindHolder(final WeaknessViewHolder holder, final int position) {
            final TaskStudentQuestionInfo.KnowledgeItem knowledgeItem = knowledgeItems.get(position);
            // A null name leaves whatever text the row already has.
            if(knowledgeItem.knowledgename != null){
                holder.contentView.setText(knowledgeItem.knowledgename);
            }
            // The divider acts as a separator above each row, so the first row has none.
            holder.dividerView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        }

        private WeaknessViewHolder createItemHolder(ViewGroup parent, int viewType) {
            final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dialog_select_weakness, null);
            return new WeaknessViewHolder(itemView);
        }
    }

    private class WeaknessViewHolder extends RecyclerView.ViewHolder{
        private TextView contentView;
        private View dividerView;

        private WeaknessViewHolder(View itemView) {
            super(itemView);
            contentView = (TextView) itemView.findViewById(R.id.weakness_content);
            dividerView = itemView.findViewById(R.id.weakness_divider);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops a playing clip; the player itself is kept for when the screen
        // returns.
        if(audioPlayer.isPlaying()){//停止或暂停时不停止播放
            audioPlayer.stop();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the player before the base class tears down; audioPlayer must not be used after
        // this.
        audioPlayer.release();
        super.onDestroy();
    }
}
