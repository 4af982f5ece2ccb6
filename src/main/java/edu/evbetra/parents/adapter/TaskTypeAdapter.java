/*
 * Builds the task result page as a list of question types, optionally preceded by a header view.
 * Each type row holds a nested RecyclerView chosen by its type. Types and their questions come
 * from QuestionResultHelper, and the header shifts every type row down by one position. The
 * "choice" type gets a grid of QuestionRateAdapter circles. Other types get either one parent
 * question's sub-questions in a grid or a list of QuestionGroupAdapter rows.
 */
package edu.evbetra.parents.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import edu.evbetra.R;
import edu.evbetra.main.MainConstants;
import edu.evbetra.parents.model.RQuestoin;
import edu.evbetra.parents.utils.QuestionResultHelper;

import java.util.List;

public class TaskTypeAdapter extends RecyclerView.Adapter<TaskTypeAdapter.TaskTypeHolder> {

    private Context context;
    private View headerView;
    private QuestionResultHelper questionSource;
    private QuestionClickListener listener;

    public TaskTypeAdapter(Context context, QuestionResultHelper questionSource, QuestionClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.questionSource = questionSource;
    }

    /**
     * Converts a holder's layout position into an index among types. With a header, layout
     * position 2 becomes type 1; without one, the position is unchanged.
     */
    public int getItemPosition(RecyclerView.ViewHolder holder){
        int position = holder.getLayoutPosition();
        return headerView != null ? position - 1 : position;
    }

    @Override
    public TaskTypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public TaskTypeHolder createHolder(ViewGroup parent, int viewType){
        TaskTypeHolder holder;
        // View type 0 only exists when a header is set, and the same header view instance is
        // wrapped each time.
        if(headerView != null && viewType == 0){
            holder = new TaskTypeHolder(headerView);
        } else{
            TaskTypeHolder holder2 = new TaskTypeHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_type_task, parent, false));
            holder = holder2;
        }
        return holder;
    }

    /**
     * Reports an insertion at position 0 so that existing type rows shift down by one.
     */
    public void setHeaderView(View header){
        headerView = header;
        notifyItemInserted(0);
    }

    @Override
    public void onBindViewHolder(TaskTypeHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(TaskTypeHolder holder, int position) {
        // The header holder has no looked-up views, so binding skips it.
        if(getItemViewType(position) != 0) {
            int realPosition = getItemPosition(holder);
            String tag = questionSource.getTypeKey(realPosition);
            if(tag.equals("choice")){
                holder.titleView.setText(R.string.choice_question);
                holder.iconView.setImageResource(R.drawable.ic_choice);
                GridLayoutManager manager = new GridLayoutManager(context, 5);
                holder.childList.setLayoutManager(manager);
                List<RQuestoin> questions = questionSource.getQuestionsByType("choice");
                holder.childList.setAdapter(new QuestionRateAdapter(context, questions, listener));
            } else{
                // Non-choice titles come from the question-type name table in MainConstants'
                // parent info, looked up by the tag.
                holder.titleView.setText(MainConstants.getParentInfo().question_type.getName(tag));
                holder.iconView.setImageResource(R.drawable.ic_subject_other);
                List<RQuestoin> questions = questionSource.getQuestionsByType(tag);
                if(questions.size() == 1){//只有一道父题，这道父题下面有子题
                    GridLayoutManager manager = new GridLayoutManager(context, 5);
                    holder.childList.setLayoutManager(manager);
                    holder.childList.setAdapter(new SubQuestionAdapter(context, questions.get(0).results, questions.get(0).id, 1, listener, tag));
                }else{//有多个父题
                    LinearLayoutManager manager = new LinearLayoutManager(context);
                    manager.setOrientation(LinearLayoutManager.VERTICAL);
                    holder.childList.setLayoutManager(manager);
                    holder.childList.setAdapter(new QuestionGroupAdapter(context, questions, tag, listener));
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // With a header and three types, the list has four rows.
        return headerView == null ? questionSource.getTypeCount() :
                questionSource.getTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return headerView != null && position == 0 ? 0 : 1;
    }

    public class TaskTypeHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private RecyclerView childList;
        private ImageView iconView;

        private TaskTypeHolder(View itemView) {
            super(itemView);

            // For the header view the lookups are skipped, so its fields stay null.
            if(itemView != headerView) {
                titleView = (TextView) itemView.findViewById(R.id.tv_type_title);
                childList = (RecyclerView) itemView.findViewById(R.id.rv_type);
                iconView = (ImageView) itemView.findViewById(R.id.iv_icon_question);
            }
        }
    }


}
