/*
 * Binds Question items to RecyclerView rows that show a one-based number, a type label, rich-text
 * content, a difficulty level and, when an audio URL exists, a listen area. The base adapter
 * supplies items and inflates the layout from getLayoutId. createViewHolder and onBindViewHolder
 * route through newViewHolder and bindQuestion. Type names come from the question_type captured
 * once from the cached parent info at construction.
 */
package edu.evbetra.parents.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import edu.evbetra.R;
import edu.evbetra.library.adapter.BaseRecyclerAdapter2;
import edu.evbetra.library.utils.HtmlUtils2;
import edu.evbetra.main.MainConstants;
import edu.evbetra.parents.model.Question;
import edu.evbetra.parents.model.QuestionType;
import edu.evbetra.parents.utils.ParentsUtils;

import java.util.Collection;

public class QuestionAdapter extends BaseRecyclerAdapter2<Question, QuestionAdapter.QuestionViewHolder> {
    private OnListenClickListener listenClickListener;
    /**
     * Read from MainConstants in the constructor, so the parent info must already be loaded when
     * the adapter is created.
     */
    private final QuestionType questionType;
    private Context context;

    public QuestionAdapter(Context context, Collection<Question> submits) {
        super(submits);
        this.context = context;

        questionType = MainConstants.getParentInfo().question_type;
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View view) {
        return newViewHolder(view);
    }

    public void setOnListenClickListener(OnListenClickListener listener) {
        this.listenClickListener = listener;
    }

    public void bindQuestion(QuestionViewHolder holder, final int position) {
        Question question = items.get(position);
        Context context = holder.itemView.getContext();

        // A type whose mapped name is "choice" is shown with the localized choice label instead;
        // other names are shown as returned.
        String typeName = questionType.getName(question.type);
        if (TextUtils.equals(typeName, "choice"))
            typeName = context.getString(R.string.choice_question);

        holder.numberView.setText("" + (position + 1));
        holder.typeNameView.setText(typeName);

        if (!TextUtils.isEmpty(question.listenurl)) {
            holder.listenLayout.setVisibility(View.VISIBLE);

            final String url = question.listenurl;
            final View listenLayout = holder.listenLayout;
            // A tap on the row's listen layout hands that layout and the URL to the listener.
            listenLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is looked up at click time, so a listener set after binding
                    // still receives taps.
                    if (listenClickListener != null) {
                        listenClickListener.onListenClick(listenLayout, url);
                    }
                }
            });

        } else {
            holder.listenLayout.setVisibility(View.GONE);
        }
        String content = question.content;
        // A raw type of "choice" shows its content as is. Every other type passes its content and
        // answer through HtmlUtils2.appendQuestionOptions before rich-text rendering.
        if (!TextUtils.equals("choice", question.type)) {
            content = HtmlUtils2.appendQuestionOptions(question.content, question.answer);
        }
        ParentsUtils.setRichText(holder.contentView, content);

        String[] levels = this.context.getResources().getStringArray(R.array.question_level);
        // level is a one-based index into the question_level array, so level 2 uses levels[1]. A
        // level of zero or below, or one past the array length, shows the unknown-level text.
        if (question.level > 0 && (question.level - 1) < levels.length) {
            holder.levelView.setText(this.context.getString(R.string.parent_question_level, levels[question.level - 1]));
        } else {
            holder.levelView.setText(R.string.parent_unknow_level);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_topic_question;
    }

    /**
     * Protected so a subclass can supply its own holder, which must still be a QuestionViewHolder
     * because onBindViewHolder casts to it.
     */
    protected QuestionViewHolder newViewHolder(View view) {
        return new QuestionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindQuestion((QuestionViewHolder) holder, position);
    }

    public static class QuestionViewHolder extends RecyclerView.ViewHolder {
        public TextView numberView;
        public TextView contentView;
        public TextView typeNameView;
        public View listenLayout;
        public TextView levelView;

        public QuestionViewHolder(View itemView) {
            super(itemView);
            numberView = (TextView) itemView.findViewById(R.id.tv_number);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            typeNameView = (TextView) itemView.findViewById(R.id.tv_type_name);
            listenLayout = itemView.findViewById(R.id.ll_listen);
            levelView = (TextView) itemView.findViewById(R.id.question_level);
        }
    }

    public interface OnListenClickListener {
        void onListenClick(View view, String url);
    }

}
