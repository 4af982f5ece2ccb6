/*
 * Lets the user pick the notification sound from a list, plays a preview of each choice, and saves
 * the pick on confirm. initCustomData preloads the sounds into a SoundPool and works out the
 * playback volume. initData marks the saved sound as selected, and the list adapter draws a flag
 * on the row at selectedIndex. Confirm writes the chosen name into the parent info, hands it to
 * MainConstants and returns the index to the caller; cancel just closes.
 */
package edu.evbetra.parents.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import edu.evbetra.R;
import edu.evbetra.library.AnswerLabels;
import edu.evbetra.main.MainConstants;
import edu.evbetra.main.activity.BaseActivity2;

import java.util.HashMap;
import java.util.Map;

public class VoiceChoiceActivity extends BaseActivity2 implements View.OnClickListener {
    private ListView voiceList;
    /**
     * Maps a list position to the SoundPool id loaded for that position; position 0 has no entry.
     */
    private Map<Integer, Integer> soundIds;
    private SoundPool soundPool;
    /**
     * Index shared by the list rows, the notifySounds array and the result. List positions are
     * used directly as indices into AnswerLabels.notifySounds, so R.array.voice_type must list the
     * sounds in the same order.
     */
    private int selectedIndex;
    private float volume;

    @Override
    protected int getContentLayout() {
        return R.layout.parents_activity_voice_choice;
    }

    @Override
    protected void initCustomData(Bundle savedInstanceState) {
        super.initCustomData(savedInstanceState);
        soundIds = new HashMap<Integer, Integer>();
        // At most one stream plays at a time.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 100);
        AudioManager mgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
        int streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Current music volume as a fraction of its maximum; level 6 of 15 gives 0.4, which every
        // preview uses on both channels.
        volume = streamVolumeCurrent / (float) streamVolumeMax;
        // Loading starts at 1, so the first entry of notifySounds gets no sound and is never
        // previewed.
        for (int i = 1; i < AnswerLabels.notifySounds.length; i++) {
            soundIds.put(i, soundPool.load(getApplicationContext(), getResources().getIdentifier(AnswerLabels.notifySounds[i], "raw",
                    getPackageName()), 1));
        }
    }

    @Override
    protected void initData() {
        String notify_sound = MainConstants.getParentInfo().getNotify_setting().getNotify_sound();
        // If the saved name matches no entry, selectedIndex stays 0, the first entry.
        for (int i = 0; i < AnswerLabels.notifySounds.length; i++) {
            if (AnswerLabels.notifySounds[i].equals(notify_sound)) {
                selectedIndex = i;
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.parent_title_back:
                finish();
                break;
            case R.id.parent_title_confirm:
                MainConstants.getParentInfo().getNotify_setting().setNotify_sound(AnswerLabels.notifySounds[selectedIndex]);
                MainConstants.setParentInfo(MainConstants.getParentInfo());
                // The caller gets result code 1 with the index, not the name, under "voice_name".
                setResult(1, new Intent().putExtra("voice_name", selectedIndex));
                finish();
                break;
        }
    }

    @Override
    protected void setContentView() {
        voiceList = (ListView) findViewById(R.id.voice_list);
        String[] voiceStrs = getResources().getStringArray(R.array.voice_type);
        ChoiceAdapter adapter = new ChoiceAdapter(getApplicationContext(), voiceStrs);
        voiceList.setAdapter(adapter);
        voiceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChoiceAdapter adapter = (ChoiceAdapter) parent.getAdapter();
                // refresh only requests a redraw. getView runs on a later layout pass, after
                // selectedIndex is set below, so the flag moves to the tapped row.
                adapter.refresh();
                selectedIndex = position;
                // Position 0 has no loaded sound, so picking it plays nothing.
                if (position != 0) {
                    soundPool.play(soundIds.get(position), volume, volume, 1, 0, 1.0F);
                }
            }
        });
    }

    @Override
    protected void setHeader() {
        findViewById(R.id.parent_title_back_img).setVisibility(View.GONE);
        TextView backText = (TextView) findViewById(R.id.parent_title_back);
        backText.setVisibility(View.VISIBLE);
        backText.setText(R.string.cancel);
        backText.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.parent_title_content);
        title.setText(R.string.setting_voice_type);
        findViewById(R.id.parent_title_confirm).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        super.onDestroy();
    }


    private class ChoiceAdapter extends BaseAdapter {
        private String[] voiceNames;
        private Context context;

        public ChoiceAdapter(Context context, String[] voiceNames) {
            this.context = context;
            this.voiceNames = voiceNames;
        }

        public void refresh() {
            notifyDataSetChanged();
        }


        @Override
        public int getCount() {
            return voiceNames == null ? 0 : voiceNames.length;
        }

        @Override
        public Object getItem(int position) {
            // A null array or an out-of-range position gives "" instead of throwing.
            return (voiceNames == null || position >= voiceNames.length || position < 0) ? "" : voiceNames[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Each new row is inflated once and its views are cached in a ViewHolder tag, which
            // recycled rows reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.parents_item_voice_list, null);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.voice_name);
                holder.flagView = (ImageView) convertView.findViewById(R.id.voice_select_flag);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (voiceNames != null && !TextUtils.isEmpty(voiceNames[position])) {
                holder.nameView.setText(voiceNames[position]);
                // Only the row at selectedIndex shows the flag; INVISIBLE keeps the flag's space,
                // so the row layout does not shift.
                if (selectedIndex == position) {
                    holder.flagView.setVisibility(View.VISIBLE);
                } else {
                    holder.flagView.setVisibility(View.INVISIBLE);
                }

            }

            return convertView;
        }

        private class ViewHolder {
            public TextView nameView;
            public ImageView flagView;
        }
    }

}
