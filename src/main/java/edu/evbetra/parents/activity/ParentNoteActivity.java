/*
 * Shows a swipeable gallery of note pages, where each page is an image with optional recorded
 * teacher voices. initData parses the "imgs" intent extra as JSON into noteItems and builds
 * imageUrls from it. setHeader and setContentView use imageUrls for the page counter and the
 * banner, so they depend on initData having filled it. currentIndex follows the selected banner
 * page, and updateVoiceCount and the voice popup read that page's voice list through it. One
 * AudioPlayer, created in setContentView, is shared by every voice row; it is stopped on page
 * change and pause and released on destroy.
 */
package edu.evbetra.parents.activity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import edu.evbetra.R;
import edu.evbetra.library.model.PicAndVoiceItem;
import edu.evbetra.library.model.VoiceItem;
import edu.evbetra.library.utils.AudioPlayer;
import edu.evbetra.main.MainConstants;
import edu.evbetra.main.activity.BaseActivity2;

import java.util.ArrayList;
import java.util.List;

public class ParentNoteActivity extends BaseActivity2 implements OnPageChangeListener, View.OnClickListener {
    /**
     * Parsed from the intent in initData; each entry pairs an image URL with its teachervoice
     * list.
     */
    private List<PicAndVoiceItem> noteItems;
    /**
     * Index into noteItems of the selected banner page; it starts at 0 and is set in
     * onPageSelected.
     */
    private int currentIndex = 0;
    private List<String> imageUrls;
    private TextView voiceCountText;
    private TextView pageIndexText;

    private View voiceInfoLayout;
    /**
     * A single player shared by all voice rows, so starting one voice replaces any other.
     */
    private AudioPlayer voicePlayer;

    private PopupWindow voicePopup;
    private VoiceAdapter voiceAdapter;
    private ConvenientBanner banner;

    @Override
    protected int getContentLayout() {
        return R.layout.parent_activity_note;
    }

    @Override
    protected void initData() {
        String imgJson = getIntent().getStringExtra("imgs");
        Gson gson = new Gson();
        noteItems = gson.fromJson(imgJson, new TypeToken<List<PicAndVoiceItem>>() {
        }.getType());
        loadImageUrls();
    }

    private void loadImageUrls() {
        // Copies each item's img in order, so an index in imageUrls matches the same index in
        // noteItems and the banner position. For an empty list, imageUrls stays unset.
        if (noteItems.size() > 0) {
            imageUrls = new ArrayList<>();
            for (PicAndVoiceItem item : noteItems) {
                String url = item.img;
                imageUrls.add(url);
            }
        }
    }

    /**
     * A new popup and adapter are built on each open, so the list always shows the voices of the
     * page that is current at that moment.
     */
    private void showVoicePopup() {
        View voicePopView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.teacher_note_voice_pop_list, null);
        voicePopup = new PopupWindow(voicePopView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Being focusable and outside-touchable with a background set lets a tap outside close the
        // popup.
        voicePopup.setFocusable(true);
        voicePopup.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0x0b000000);
        voicePopup.setBackgroundDrawable(dw);
        voicePopup.setAnimationStyle(R.style.teacher_popwindow_animation);

        RecyclerView voiceListView = (RecyclerView) voicePopView.findViewById(R.id.voice_list_rv);
        voiceListView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        voiceAdapter = new VoiceAdapter(noteItems.get(currentIndex).teachervoice);
        voiceListView.setAdapter(voiceAdapter);

        // onClick hid the voice info bar before opening the popup; recomputing the count on
        // dismiss shows the bar again when the page has voices.
        voicePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                updateVoiceCount();
            }
        });
        voicePopup.showAsDropDown(findViewById(R.id.parents_title_layout), 0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_voice_info:
                voiceInfoLayout.setVisibility(View.GONE);
                showVoicePopup();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops and resets only when playing, but always releases, since the player lives until
        // the activity ends.
        if (voicePlayer.isPlaying()) {
            voicePlayer.stop();
            voicePlayer.reset();

        }
        voicePlayer.release();
        super.onDestroy();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Example: selecting position 2 of 5 images sets the title to "3/5". Playback from the
        // previous page is stopped so voices don't carry over.
        currentIndex = position;
        updateVoiceCount();
        String showText = String.format("%s/%s", position + 1, imageUrls.size());
        pageIndexText.setText(showText);
        if (voicePlayer.isPlaying()) {
            voicePlayer.stop();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback when the screen leaves the foreground; nothing restarts it on resume.
        if (voicePlayer.isPlaying()) {
            voicePlayer.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void setContentView() {
        voiceInfoLayout = this.findViewById(R.id.layout_voice_info);
        findViewById(R.id.button_voice_info).setOnClickListener(this);
        // Created here, before any page or voice row can use it; onPause, onPageSelected and
        // onDestroy assume it exists.
        voicePlayer = new AudioPlayer();
        voiceCountText = (TextView) findViewById(R.id.voice_count_tv);
        // currentIndex is still 0 here, so this shows the first page's voice count.
        updateVoiceCount();
        banner = (ConvenientBanner) this.findViewById(R.id.image_convenient);
        // Inverts whatever loop setting the banner starts with instead of setting a fixed value.
        banner.setCanLoop(!banner.isCanLoop());
        // Pages come from imageUrls in order, so banner position p shows noteItems entry p. Page
        // changes reach this activity through onPageSelected.
        banner.setPages(new CBViewHolderCreator() {
            @Override
            public Object createHolder() {
                return new BannerImageHolder();
            }
        }, imageUrls).setPageIndicator(new int[]{R.drawable.ic_page_indicator_focused, R.drawable.ic_page_indicator_unfocused}).setOnPageChangeListener(this);
    }

    private void updateVoiceCount() {
        // Any null along this path hides the bar, and so does a page with an empty voice list.
        // Otherwise the bar shows the count, e.g. "3".
        if (noteItems != null && noteItems.get(currentIndex) != null && noteItems.get(currentIndex).teachervoice != null) {
            int cnt = noteItems.get(currentIndex).teachervoice.size();
            voiceInfoLayout.setVisibility(cnt > 0 ? View.VISIBLE : View.GONE);
            voiceCountText.setText("" + cnt);
        } else {
            voiceInfoLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setHeader() {
        findViewById(R.id.parent_title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.parent_title_confirm).setVisibility(View.GONE);
        pageIndexText = (TextView) findViewById(R.id.parent_title_content);
        // The counter starts at the first page; onPageSelected updates it later.
        String showText = String.format("%s/%s", 1, imageUrls.size());
        pageIndexText.setText(showText);
    }


    //图片banner轮播holder
    private class BannerImageHolder implements Holder<String> {
        /**
         * Each page gets one SimpleDraweeView, stretched with FIT_XY, and UpdateUI loads that
         * page's URL into it.
         */
        private SimpleDraweeView image;

        @Override
        public View createView(Context context) {
            image = new SimpleDraweeView(context);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            return image;
        }

        @Override
        public void UpdateUI(Context context, int position, String data) {
            image.setImageURI(Uri.parse(data));
        }
    }

    private class VoiceAdapter extends RecyclerView.Adapter {
        /**
         * The voice list of the page that was current when the popup opened; rows index it by
         * adapter position.
         */
        private List<VoiceItem> voices;

        VoiceAdapter(List<VoiceItem> voices) {
            this.voices = voices;
        }

        @Override
        public VoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.teacher_item_voice_pop, null);
            return new VoiceViewHolder(view);
        }

        private void bindItem(final VoiceViewHolder holder, final int position) {
            final VoiceItem voice = voices.get(position);
            // Rows show "1.", "2." and so on, then the duration with a trailing quote, e.g. a time
            // of 12 shows 12".
            holder.indexText.setText(String.format("%d.", position + 1));
            holder.timeText.setText(String.format("%d\"", voice.time));
            // INVISIBLE keeps the icon's space in the row layout; no removal is offered on this
            // screen.
            holder.removeIcon.setVisibility(View.INVISIBLE);
            holder.voiceGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (voicePlayer.isPlaying()) {
                        voicePlayer.stop();
                        voicePlayer.reset();
                    }
                    // Reads through noteItems and currentIndex rather than the adapter's list. The
                    // local path is preferred, and the remote url is used when the local path is
                    // empty.
                    String localUrl = noteItems.get(currentIndex).teachervoice.get(position).local;
                    String url = noteItems.get(currentIndex).teachervoice.get(position).url;
                    try {
                        if (TextUtils.isEmpty(localUrl)) {
                            localUrl = url;
                        }
                        if (!TextUtils.isEmpty(localUrl)) {
                            if (localUrl.startsWith("http")) {
                                if (!voicePlayer.isPlaying()) {
                                    voicePlayer.create(getApplicationContext(), Uri.parse(url));
                                } else {
                                    voicePlayer.setDataSource(getApplicationContext(), Uri.parse(url));
                                    voicePlayer.prepare();
                                }
                            } else {
                                if (!voicePlayer.isPlaying()) {
                                    voicePlayer.create(getApplicationContext(), Uri.parse("file://" + localUrl));
                                } else {
                                    voicePlayer.setDataSource(localUrl);
                                    voicePlayer.prepare();
                                }
                            }
                            // The row's animation view is handed to the player before start, so
                            // that row shows the playing state.
                            voicePlayer.setAnimationView(holder.aniImage);
                            voicePlayer.start();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            ViewGroup.LayoutParams voiceParams = holder.voiceGroup.getLayoutParams();
            // Width follows duration in minutes. Below 0.17 (about 10 seconds) the bubble is a
            // sixth of the screen, above 1 minute it is five sixths, and in between it is
            // proportional. Example: 30 seconds gives 0.5, half the screen width; 5 seconds gets
            // the 1/6 minimum; 90 seconds caps at 5/6.
            float duration = voice.time;
            float second = duration / 60;

            if (second < 0.17) {
                voiceParams.width = MainConstants.screenWidth / 6;
            } else if (second > 1) {
                voiceParams.width = (MainConstants.screenWidth / 6) * 5;
            } else {
                voiceParams.width = (int) (second * MainConstants.screenWidth);
            }

            holder.voiceGroup.setLayoutParams(voiceParams);
        }

        @Override
        public int getItemCount() {
            // A null voice list yields no rows instead of failing.
            return voices == null ? 0 : voices.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((VoiceViewHolder) holder, position);
        }
    }

    private class VoiceViewHolder extends RecyclerView.ViewHolder {
        public ImageView removeIcon;
        public TextView indexText;
        public TextView timeText;
        public View voiceGroup;
        public ImageView aniImage;

        /**
         * Views are looked up once per holder, so binding only sets their content.
         */
        VoiceViewHolder(View itemView) {
            super(itemView);
            indexText = (TextView) itemView.findViewById(R.id.voice_index_tv);
            timeText = (TextView) itemView.findViewById(R.id.voice_time);
            aniImage = (ImageView) itemView.findViewById(R.id.voice_ani);
            voiceGroup = itemView.findViewById(R.id.voice_view_group);
            removeIcon = (ImageView) itemView.findViewById(R.id.remove_voice_iv);
        }
    }
}
