/*
 * Shows a paper homework's sub-questions as numbered circles, grouped into titled sections by
 * question type, each circle showing a correct rate or a pending-correction state. initArgs reads
 * the task detail, student uid and task id from the argument bundle and resolves the child, and
 * renderQuestions builds the grid from that task detail. renderQuestions reorders the questions,
 * flattens them into paperQuestions and lays them out in rows. Tapping a circle calls
 * openQuestion, which opens OneStuOneQuestionActivity with that entry's data and a count taken
 * from paperQuestions.
 */
package edu.evbetra.parents.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import edu.evbetra.R;
import edu.evbetra.library.utils.PreferencesUtils;
import edu.evbetra.main.MainConstants;
import edu.evbetra.main.model.ParentsLoginResponse;
import edu.evbetra.parents.activity.OneStuOneQuestionActivity;
import edu.evbetra.parents.model.PaperHomeWork;
import edu.evbetra.parents.model.PaperQuestion;
import edu.evbetra.parents.model.Question;
import edu.evbetra.parents.model.QuestionType;
import edu.evbetra.parents.model.RQuestoin;
import edu.evbetra.parents.model.SubQuestion;
import edu.evbetra.parents.model.TaskDetailInfoOutput;
import edu.evbetra.parents.utils.ParentsUtils;
import edu.evbetra.parents.utils.QuestionResultHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class PaperTaskFragment extends BaseFragment2 {

    /**
     * Child sent to the question screen; it may be null when no child is stored in preferences.
     */
    private ParentsLoginResponse.Children child;
    private TaskDetailInfoOutput taskDetail;
    private long studentUid;
    private long taskId;
    /**
     * One entry per sub-question, in display order; openQuestion reads its size as the total
     * question count.
     */
    private List<PaperQuestion> paperQuestions;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_paper_task;
    }

    @Override
    protected void initArgs(Bundle bundle) {
        taskDetail = (TaskDetailInfoOutput) bundle.get("FORWARD_DATA");
        studentUid = bundle.getLong("suid");
        taskId = bundle.getLong("task_id");
        loadChild(studentUid);
    }

    @Override
    protected void initListeners() {
    }

    @Override
    public void initViews() {
        renderQuestions();
    }

    @Override
    protected void loadData() {
    }

    /**
     * A nonzero uid picks the matching child from the parent's children, and if none matches,
     * child keeps its previous value. A zero uid falls back to the child stored as JSON in
     * preferences, or null when that string is empty.
     */
    private void loadChild(long cuid) {
        if (cuid != 0) {
            List<ParentsLoginResponse.Children> children = MainConstants.getParentInfo().getChildren();
            for (int i = 0; i < children.size(); i++) {
                if (children.get(i).cuid == cuid) {
                    child = children.get(i);
                    break;
                }
            }
        } else {
            String string = PreferencesUtils.getString(getActivity(), PreferencesUtils.CURRENT_CHILD);
            if (!TextUtils.isEmpty(string)) {
                child = new Gson().fromJson(string, ParentsLoginResponse.Children.class);
            } else {
                child = null;
            }
        }
    }

    private void openQuestion(final PaperQuestion pq) {
        Intent intent = new Intent(getActivity(), OneStuOneQuestionActivity.class);
        intent.putExtra("result_from", "paper");
        intent.putExtra("sub_index", pq.subIndex);
        intent.putExtra("child", child);
        intent.putExtra("task_id", taskId);
        intent.putExtra("qtype", pq.mQuestion.type);
        intent.putExtra("qid", pq.mQuestion.id);
        intent.putExtra("position", pq.index);
        intent.putExtra("q_count", paperQuestions.size());
        intent.putExtra("title", getString(R.string.parent_homework_detail));
        // Correct answers are shown when there are no errors or when total_error equals
        // correct_num, e.g. 0 errors gives true, 3 and 3 gives true, 3 and 2 gives false.
        intent.putExtra("show_correct", taskDetail.task_detail_info.total_error == 0
                || taskDetail.task_detail_info.total_error == taskDetail.task_detail_info.correct_num);
        // The boolean is sent as an int, 1 for pending correction and 0 otherwise.
        intent.putExtra("tcs", pq.tcs ? 1 : 0);
        intent.putExtra("tcr", pq.ratio);

        startActivity(intent);
    }

    private void renderQuestions() {
        LinearLayout container = (LinearLayout) rootView.findViewById(R.id.ll_container);

        PaperHomeWork paperHomeWork = taskDetail.convert();
        QuestionResultHelper helper = new QuestionResultHelper(taskDetail);
        List<Question> list = paperHomeWork.getQuestions();
        List<String> qids = taskDetail.getOrder();
        List<Question> mOrderQuestions = new ArrayList<>();
        // Puts questions in the task's order by comparing ids as strings. Questions missing from
        // the order list are dropped, order ids without a question are skipped, and a repeated id
        // adds its question twice.
        for (String s : qids) {
            for (Question question : list) {
                if (TextUtils.equals(s, "" + question.id)) {
                    mOrderQuestions.add(question);
                    break;
                }
            }
        }

        // Rebuilt on each render, as a new view is rendered after onDestroyView.
        paperQuestions = new ArrayList<>();
        // Counts sub-questions across all questions, so it is both the display number minus one
        // and the key into positions.
        int index = 0;
        String qtype = "";
        // Maps the index of the first sub-question of each run of same-type questions to that
        // section's title. If a type appears again after another type, it gets a second section.
        LinkedHashMap<Integer, String> positions = new LinkedHashMap<>();
        QuestionType mQuestionType = MainConstants.getParentInfo().question_type;

        for (Question q : mOrderQuestions) {
            // A change of type opens a section: choice questions use a fixed string, and other
            // types are named through the parent's question_type lookup.
            if (!TextUtils.equals(qtype, q.type)) {
                qtype = q.type;
                if (TextUtils.equals("choice", qtype)) {
                    positions.put(index, getString(R.string.choice_question));
                } else {
                    String qname = mQuestionType.getName(qtype);
                    positions.put(index, qname);
                }
            }

            // Finds the result whose id matches this question; rq stays null when none does.
            List<RQuestoin> tmp = helper.getResultsByType(q.type);
            RQuestoin rq = null;
            for (RQuestoin r : tmp) {
                if (r.id == q.id) {
                    rq = r;
                    break;
                }
            }
            ArrayList<SubQuestion> subQuestions = q.mSubQuestions;
            for (int i = 0; i < subQuestions.size(); i++) {
                SubQuestion sq = subQuestions.get(i);
                PaperQuestion pq = new PaperQuestion();
                // The pending flag comes from the i-th result, and only when that result exists.
                if (rq != null && rq.results != null) {
                    if (i < rq.results.size()) {
                        pq.tcs = rq.results.get(i).tcs == 1;
                    }
                }
                pq.mQuestion = q;
                pq.id = q.id;
                pq.subIndex = i;
                // Choice sub-questions all share the question-level rate tcr, while other types
                // take the i-th result's c. Otherwise ratio keeps its default.
                if (TextUtils.equals("choice", q.type)) {
                    if (rq != null) {
                        pq.ratio = rq.tcr;
                    }
                } else if (rq != null && rq.results != null && i < rq.results.size()) {
                    pq.ratio = rq.results.get(i).c;
                }
                pq.mSubQuestion = sq;
                pq.index = index++;
                paperQuestions.add(pq);
            }
        }

        // Each question type starts a titled section; rows hold at most 5 items.
        int width = MainConstants.screenWidth;
        // Subtracting 200 leaves room for five items with 20 px left and right margins each (5 ×
        // 40); e.g. a 1080 px screen gives items 176 px wide.
        int itemWidth = (width - 200) / 5;
        LinearLayout linearLayout = null;
        for (int i = 0; i < paperQuestions.size(); i++) {
            final PaperQuestion pq = paperQuestions.get(i);
            // At a section start, adds the title and a fresh row, then puts this item in it.
            if (positions.containsKey(i)) {
                if (linearLayout != null && linearLayout.getParent() == null) {
                    container.addView(linearLayout);
                }
                TextView textView = new TextView(getActivity());
                textView.setPadding(20, 0, 0, 0);
                textView.setText(positions.get(i));
                container.addView(textView);
                linearLayout = new LinearLayout(getActivity());
                container.addView(linearLayout);
                addCircleItem(itemWidth, linearLayout, pq);
            } else {
                // Starts a new row once the current one holds five items.
                if (linearLayout != null && linearLayout.getChildCount() >= 5) {
                    linearLayout = new LinearLayout(getActivity());
                    container.addView(linearLayout);
                }
                addCircleItem(itemWidth, linearLayout, pq);
            }
        }
    }

    /**
     * Adds a circle item showing the sub-question's number and correct rate.
     */
    private void addCircleItem(int mItemWidth, LinearLayout container, final PaperQuestion pq) {
        // Inflating against the container without attaching gives LinearLayout margin params,
        // which the cast to MarginLayoutParams below relies on.
        View parent = LayoutInflater.from(getActivity()).inflate(R.layout.item_subquestion_circle_task, container, false);
        container.addView(parent);

        TextView tvIndex = (TextView) parent.findViewById(R.id.tv_index);
        TextView tvCorrectRate = (TextView) parent.findViewById(R.id.tv_correct_rate);
        // Shows a 1-based number from the flattened index.
        tvIndex.setText((pq.index + 1) + "");
        // ratio is a fraction and is scaled to a percent string, e.g. 0.75 becomes "75.0" before
        // formatting.
        tvCorrectRate.setText(ParentsUtils.formatPercent(pq.ratio * 100d + ""));

        // A pending correction replaces the percent text with the waiting label and uses a gray
        // text colour on the dashed background.
        if (pq.tcs) {
            tvCorrectRate.setText(R.string.wait_for_modify);
            tvCorrectRate.setTextColor(getActivity().getResources().getColor(R.color.yjyx_gray));
            tvCorrectRate.setBackgroundResource(R.drawable.circle_backgroud_xuxian);
        } else {
            tvCorrectRate.setBackgroundResource(R.drawable.circle_for_task_finish_detail);
            tvCorrectRate.setTextColor(getActivity().getResources().getColor(R.color.white));
        }

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) parent.getLayoutParams();
        layoutParams.leftMargin = 20;
        layoutParams.rightMargin = 20;
        layoutParams.width = mItemWidth;
        // The height is a fixed dimension, while the width follows the screen-derived item width.
        layoutParams.height = getContext().getResources().getDimensionPixelOffset(R.dimen.dimen_dp_80);
        parent.setLayoutParams(layoutParams);

        // The listener captures this entry, so each circle opens its own sub-question.
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openQuestion(pq);
            }
        });
    }
}
