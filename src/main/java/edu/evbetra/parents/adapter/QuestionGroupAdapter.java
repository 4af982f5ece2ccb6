/*
 * Shows several parent questions of one type as a vertical list. Each row is titled with the
 * question's 1-based number and holds a five-column grid of its sub-question results. Every bind
 * builds a fresh SubQuestionAdapter in mode 2, so sub-question numbers appear in parentheses. The
 * type tag and click listener are passed down, so taps report which type and parent question they
 * belong to.
 */
package edu.evbetra.parents.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import edu.evbetra.R;
import edu.evbetra.parents.model.RQuestoin;

import java.util.List;

public class QuestionGroupAdapter extends RecyclerView.Adapter<QuestionGroupAdapter.QuestionGroupHolder> {

    private Context context;
    private List<RQuestoin> questions;
    private String tag;
    private QuestionClickListener listener;

    public QuestionGroupAdapter(Context context, List<RQuestoin> questions, String tag, QuestionClickListener listener) {
        this.context = context;
        this.questions = questions;
        this.tag = tag;
        this.listener = listener;
    }

    @Override
    public QuestionGroupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public QuestionGroupHolder createHolder(ViewGroup parent, int viewType){
        QuestionGroupHolder holder = new QuestionGroupHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_type_question, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(QuestionGroupHolder holder, int position) {
        bindHolder(
                holder, position);
    }

    public void bindHolder(QuestionGroupHolder holder, int position) {
        RQuestoin question = questions.get(position);
        // The title is the fixed label followed by position + 1, so position 0 shows "题1".
        holder.titleView.setText("题" + (position + 1));
        // A new layout manager and adapter are attached on every bind, so a recycled row never
        // keeps the previous question's grid.
        GridLayoutManager manager = new GridLayoutManager(context, 5);
        holder.recyclerView.setLayoutManager(manager);
        holder.recyclerView.setAdapter(new SubQuestionAdapter(context, question.results, question.id, 2, listener, tag));
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    public static class QuestionGroupHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public RecyclerView recyclerView;

        public QuestionGroupHolder(View itemView) {
            super(itemView);
            titleView = (TextView)itemView.findViewById(R.id.tv_question_title);
            recyclerView = (RecyclerView)itemView.findViewById(R.id.rv_type_question);
        }
    }
}
