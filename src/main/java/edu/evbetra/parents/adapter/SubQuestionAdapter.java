/*
 * Shows the sub-questions of one parent question as circles in a grid. Each circle is either
 * marked as awaiting correction or shows its correct rate, and an optional index appears in a
 * style set by mode. Taps report the type tag, the parent question id, the sub-question's position
 * and count, and its rate and status to QuestionClickListener. TaskTypeAdapter uses mode 1 for a
 * lone parent question, and QuestionGroupAdapter uses mode 2.
 */
package edu.evbetra.parents.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import edu.evbetra.R;
import edu.evbetra.parents.model.RQuestoin;
import edu.evbetra.parents.utils.ParentsUtils;

import java.util.List;

public class SubQuestionAdapter extends RecyclerView.Adapter<SubQuestionAdapter.SubQuestionHolder> {

    private Context context;
    private List<RQuestoin.RSubQuestion> subQuestions;
    private long questionId;
    /**
     * Index style: 1 gives plain numbers, 2 gives numbers in parentheses, and any other value
     * leaves the index text as it was.
     */
    private int mode;
    private QuestionClickListener listener;
    private String tag;

    public SubQuestionAdapter(Context context, List<RQuestoin.RSubQuestion> subQuestions,
                              long questionId, int mode, QuestionClickListener listener, String tag) {
        this.context = context;
        this.subQuestions = subQuestions;
        this.questionId = questionId;
        this.mode = mode;
        this.listener = listener;
        this.tag = tag;
    }

    @Override
    public SubQuestionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public SubQuestionHolder createHolder(ViewGroup parent, int viewType){
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_subquestion_circle_task, parent, false);
        return new SubQuestionHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SubQuestionHolder holder, final int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(SubQuestionHolder holder, final int position) {
        final RQuestoin.RSubQuestion subQuestion = subQuestions.get(position);
        // tcs 1 shows wait_for_modify in gray on the circle_backgroud_xuxian background. Any other
        // value shows c as a percentage in white on the filled circle, e.g. a c of 0.5 reaches
        // formatPercent as "50.0". Both branches set text, colour and background because holders
        // are reused.
        if(subQuestion.tcs == 1){
            holder.rateView.setText(R.string.wait_for_modify);
            holder.rateView.setTextColor(context.getResources().getColor(R.color.yjyx_gray));
            holder.rateView.setBackgroundResource(R.drawable.circle_backgroud_xuxian);
        }else{
            holder.rateView.setBackgroundResource(R.drawable.circle_for_task_finish_detail);
            holder.rateView.setTextColor(context.getResources().getColor(R.color.white));
            holder.rateView.setText(ParentsUtils.formatPercent(100.0*subQuestion.c + ""));
        }
        // A lone sub-question shows no index. Otherwise position 2 shows "3" in mode 1 and "(3)"
        // in mode 2.
        if(getItemCount() <= 1){
            holder.indexView.setVisibility(View.GONE);
        } else {
            holder.indexView.setVisibility(View.VISIBLE);
            if (mode == 1) {
                holder.indexView.setText((position+1) + "");
            } else if(mode == 2){
                holder.indexView.setText("(" + (position + 1) + ")");
            }
        }
        holder.itemView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The unscaled c and the raw tcs are passed, so the listener can tell an
                    // awaiting-correction item from a rated one.
                    listener.onRateClick(tag, questionId, position, subQuestions.size(),
                            subQuestion.c, subQuestion.tcs);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return subQuestions.size();
    }

    public static class SubQuestionHolder extends RecyclerView.ViewHolder {

        public TextView indexView;
        public TextView rateView;

        public SubQuestionHolder(View itemView) {
            super(itemView);
            indexView = (TextView) itemView.findViewById(R.id.tv_index);
            rateView = (TextView) itemView.findViewById(R.id.tv_correct_rate);
        }
    }
}
