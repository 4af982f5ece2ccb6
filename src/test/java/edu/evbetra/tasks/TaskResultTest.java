package edu.evbetra.tasks;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import edu.evbetra.R;
import edu.evbetra.host.Screens;
import edu.evbetra.parents.activity.OneStuOneQuestionActivity;
import edu.evbetra.parents.activity.OneTaskCollectionActivity;
import edu.evbetra.parents.activity.TaskDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static edu.evbetra.tasks.TaskScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A finished task's results: summary, questions by type, one answer; the parent's check. */
public class TaskResultTest extends TaskTestBase {

    @Test
    public void finishedTaskSummaryQuestionsByTypeAndOneAnswerWithItsExplanation() {
        OneTaskCollectionActivity result = openTask(homeworkTab("数学"), "两位数乘法练习");
        TaskScreens.waitForText(result, R.id.tv_total, "共3题");
        System.out.println("T1 " + text(result, R.id.tv_total) + " | " + text(result, R.id.tv_correct) + " | " + text(result, R.id.tv_rank) + " | " + text(result, R.id.tv_errorCount) + " | " + text(result, R.id.tv_classRation));
        LinearLayout card = result.findViewById(R.id.container);
        Screens.waitUntil(() -> card.getChildCount() > 0);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < card.getChildCount(); i++) {
            View v = card.getChildAt(i);
            View name = v.findViewById(R.id.tv_type_name);
            sb.append(name != null ? "[" + ((android.widget.TextView) name).getText() + "]" : "(" + ((ViewGroup) v).getChildCount() + ")");
        }
        System.out.println("T1 card " + sb);
        // the first question of the answer card
        ((ViewGroup) card.getChildAt(1)).getChildAt(0).performClick();
        OneStuOneQuestionActivity question = Screens.startNext(result);
        RecyclerView answers = question.findViewById(R.id.student_answer_result_list);
        Screens.waitUntil(() -> answers.getAdapter() != null && answers.getAdapter().getItemCount() > 0);
        System.out.println("T1 q " + text(question, R.id.question_content) + " | " + text(question, R.id.question_explanation) + " | answers=" + answers.getAdapter().getItemCount());
        answers.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        answers.layout(0, 0, 480, answers.getMeasuredHeight());
        WebView answer = answers.getChildAt(0).findViewById(R.id.student_answer);
        System.out.println("T1 html " + shadowOf(answer).getLastLoadDataWithBaseURL().data);
        question.findViewById(R.id.question_explanation).performClick();
        Screens.idle();
        Dialog offer = ShadowDialog.getLatestDialog();
        System.out.println("T1 dialog " + offer + " " + (offer == null ? "" : ((android.widget.TextView) offer.findViewById(R.id.left_btn)).getText()));
        offer.findViewById(R.id.left_btn).performClick();
        Screens.waitUntil(() -> text(question, R.id.question_explanation).contains("240+48"));
        System.out.println("T1 expl " + text(question, R.id.question_explanation));
    }

    @Test
    public void taskDetailShowsTimeAgainstTheClassAndQuestionsByType() {
        Screens.start(logIn());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity.class)
                .putExtra("task_id", 8001L).putExtra("studentuid", 20001L).putExtra("subject_id", 2L)
                .putExtra("isfinished", 1).putExtra("task_name", "两位数乘法练习").putExtra("from", "app");
        Activity detail = Screens.start(intent);
        TaskScreens.waitForText(detail, R.id.actual_time, "2");
        System.out.println("T2 " + text(detail, R.id.child_ratio) + " " + text(detail, R.id.class_ratio) + " " + text(detail, R.id.actual_time) + " " + text(detail, R.id.class_time) + " " + text(detail, R.id.task_analysis) + " " + text(detail, R.id.correct_collection));
        TaskScreens.click(detail, R.id.tv_right);
        Screens.idle();
        View rate = TaskScreens.viewWithText(detail.findViewById(R.id.container), "100%");
        System.out.println("T2 rate " + rate);
    }

    @Test
    public void theParentChecksAFinishedTaskThatWaitsForIt() {
        Screens.start(logIn());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity.class)
                .putExtra("task_id", 8011L).putExtra("studentuid", 20001L).putExtra("subject_id", 2L)
                .putExtra("isfinished", 3).putExtra("task_name", "期中复习（一）").putExtra("from", "app");
        Activity detail = Screens.start(intent);
        Screens.waitUntil(() -> detail.findViewById(R.id.check_task) != null && detail.findViewById(R.id.check_task).isShown());
        TaskScreens.click(detail, R.id.check_task);
        Screens.waitUntil(() -> detail.getString(R.string.commit_successful).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(detail.findViewById(R.id.check_task).getVisibility() != View.VISIBLE);
    }
}
