/*
 * Displays a list of sentence summaries and keeps the showChinese and selected flags on the model
 * objects themselves. Those flags therefore survive rebinds and are visible to whoever shares the
 * list. Tapping an unselected row moves the selection there and reports the old and new selection.
 * Binding the selected row asks the listener to play its voices into the row's two text views.
 * setSentences and toggleChinese change that shared list and then rebind every row.
 */
package edu.evbetra.parents.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import edu.evbetra.R;
import edu.evbetra.parents.model.TaskDetailInfoOutput;

import java.util.List;

/**
 * Lists sentences with their translation; the selected one shows its voice controls.
 */
public class SentenceAdapter extends RecyclerView.Adapter<SentenceAdapter.SentenceHolder> {

    private Context context;
    private List<TaskDetailInfoOutput.SentenceSummary> sentences;
    private SentenceListener listener;

    public SentenceAdapter(Context context, List<TaskDetailInfoOutput.SentenceSummary> sentences){
        this.context = context;
        this.sentences = sentences;
    }

    @Override
    public SentenceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public SentenceHolder createHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(context).inflate(R.layout.item_for_play_sentence, parent, false);
        return new SentenceHolder(view);
    }

    /**
     * Flips each sentence's own flag, so sentences whose flags differ before the toggle still
     * differ after it.
     */
    public void toggleChinese() {
        for (TaskDetailInfoOutput.SentenceSummary sentence : sentences) {
            sentence.showChinese = !sentence.showChinese;
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(SentenceHolder holder, final int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(SentenceHolder holder, final int position){
        final TaskDetailInfoOutput.SentenceSummary sentence = sentences.get(position);
        // Null entries are skipped.
        if(sentence != null) {
            holder.englishView.setText(sentence.english);
            holder.chineseView.setText(sentence.sentence);
            holder.chineseView.setVisibility(sentence.showChinese ? View.VISIBLE : View.GONE);
            holder.voiceView.setVisibility(sentence.selected ? View.VISIBLE : View.GONE);

            if (!sentence.selected) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears selected on every sentence and records the last index found
                        // selected. Example: with row 2 selected and row 5 tapped, the listener
                        // gets sentences 2 and 5, then row 5 is marked and all rows rebind. With
                        // no earlier selection, onSelectionChanged is not called.
                        int lastSelection = -1;
                        for (int i = 0; i < sentences.size(); i++) {
                            TaskDetailInfoOutput.SentenceSummary item = sentences.get(i);
                            if(item.selected){
                                lastSelection = i;
                            }
                            item.selected = false;
                        }
                        if(listener != null && lastSelection != -1){
                            listener.onSelectionChanged(sentences.get(lastSelection), sentences.get(position));
                        }
                        sentence.selected = true;
                        notifyDataSetChanged();
                    }
                });
            } else {
                // The selected row has no click listener. onVoicePlay runs on every bind of this
                // row, including full rebinds from toggleChinese. It runs once with standard true
                // and standardView when voice is non-empty, and once with false and followView
                // when child_voice is non-empty.
                holder.itemView.setOnClickListener(null);
                if(!TextUtils.isEmpty(sentence.voice) && listener != null){
                    listener.onVoicePlay(position, sentence, true, holder.standardView);
                }
                if(!TextUtils.isEmpty(sentence.child_voice) && listener != null){
                    listener.onVoicePlay(position, sentence, false, holder.followView);
                }
            }
        }
    }

    public void setListener(SentenceListener listener) {
        this.listener = listener;
    }

    /**
     * A null argument is ignored. Otherwise the contents of the list given at construction are
     * replaced, rather than the reference being swapped.
     */
    public void setSentences(List<TaskDetailInfoOutput.SentenceSummary> items){
        if(items != null) {
            sentences.clear();
            sentences.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns 0 when no sentence is selected, the same value as when the first one is.
     */
    public int findSelectedIndex(){
        for(int i = 0; i < sentences.size(); i++){
            if(sentences.get(i).selected){
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return sentences == null? 0 : sentences.size();
    }

    public static class SentenceHolder extends RecyclerView.ViewHolder {
        private TextView englishView;
        private TextView chineseView;
        private View voiceView;
        private TextView standardView;
        private TextView followView;

        public SentenceHolder(View itemView) {
            super(itemView);
            englishView = (TextView)itemView.findViewById(R.id.tv_english);
            chineseView = (TextView)itemView.findViewById(R.id.tv_chinese);
            voiceView = itemView.findViewById(R.id.view_voice);
            standardView = (TextView)itemView.findViewById(R.id.tv_standard);
            followView = (TextView)itemView.findViewById(R.id.tv_follow);
        }
    }

    public interface SentenceListener{
        public void onVoicePlay(int position, TaskDetailInfoOutput.SentenceSummary sentence, boolean standard, View view);
        public void onSelectionChanged(TaskDetailInfoOutput.SentenceSummary last, TaskDetailInfoOutput.SentenceSummary current);
    }
}
