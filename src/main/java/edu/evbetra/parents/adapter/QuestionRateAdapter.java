/*
 * Shows choice questions as circles, each holding the question's correct rate as a percentage, and
 * forwards taps to QuestionClickListener. Every tap is reported with the fixed mode "choice" and
 * status 0.
 */
package edu.evbetra.parents.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import edu.evbetra.R;
import edu.evbetra.parents.model.RQuestoin;
import edu.evbetra.parents.utils.ParentsUtils;

import java.util.List;

public class QuestionRateAdapter extends RecyclerView.Adapter<CorrectRateViewHolder> {

    private Context context;
    private List<RQuestoin> questions;
    private QuestionClickListener listener;

    public QuestionRateAdapter(Context context, List<RQuestoin> questions, QuestionClickListener listener) {
        this.context = context;
        this.questions = questions;
        this.listener = listener;
    }

    @Override
    public CorrectRateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public CorrectRateViewHolder createHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(context).inflate(R.layout.item_subquestion_circle_task, parent, false);
        return new CorrectRateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CorrectRateViewHolder holder, final int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(CorrectRateViewHolder holder, final int position) {
        final RQuestoin question = questions.get(position);
        // A lone question shows no index; otherwise the index is 1-based, so position 0 shows "1".
        if(getItemCount() <= 1){
            holder.indexView.setVisibility(View.GONE);
        } else {
            holder.indexView.setVisibility(View.VISIBLE);
            holder.indexView.setText((position + 1) + "");
        }
        // tcr is scaled by 100 and turned into a string before formatting, so a tcr of 0.5 reaches
        // formatPercent as "50.0".
        holder.correctRateView.setText(ParentsUtils.formatPercent(100.0*question.tcr + ""));
        holder.correctRateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    // Reports the question's id, its position, the total number of choice
                    // questions and the unscaled tcr.
                    listener.onRateClick("choice", question.id, position, questions.size(), question.tcr, 0);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

}
