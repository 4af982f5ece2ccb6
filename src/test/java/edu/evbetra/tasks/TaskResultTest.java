/*
 * Robolectric tests that drive a finished homework task's screens against the test server. They
 * cover the result summary and its answer card, one question's answers read back as the HTML
 * loaded into each row's WebView, the task detail screen started directly by intent, the parent's
 * check of a task that waits for it, and a task withdrawn while its list is open. The last test
 * changes the server's shared task state and restores it in a finally block, so the change does
 * not outlive that test.
 */
package edu.evbetra.tasks;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import edu.evbetra.R;
import edu.evbetra.host.Screens;
import edu.evbetra.parents.activity.OnePaperTaskCollectionActivity;
import edu.evbetra.parents.activity.OneStuOneQuestionActivity;
import edu.evbetra.parents.activity.ParentConfirmAllTaskActivity;
import edu.evbetra.parents.activity.OneTaskCollectionActivity;
import edu.evbetra.parents.activity.TaskDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static edu.evbetra.tasks.TaskScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A finished task's results: summary, questions by type, one answer; the parent's check. */
public class TaskResultTest extends TaskTestBase {

    @Test
    public void finishedTaskSummaryQuestionsByTypeAndOneAnswerWithItsExplanation() {
        OneTaskCollectionActivity result = openTask(homeworkTab("数学"), "两位数乘法练习");
        // The summary arrives asynchronously, so the test waits on the total; the reads that
        // follow do not wait, so they rely on being filled in the same pass.
        TaskScreens.waitForText(result, R.id.tv_total, "共3题");
        assertEquals("答对2题", text(result, R.id.tv_correct));
        assertEquals("2/3", text(result, R.id.tv_rank));
        assertEquals("67%", text(result, R.id.tv_classRation));
        assertEquals("错题（1）", text(result, R.id.tv_errorCount));
        // the answer card: a head per question type, then its questions
        LinearLayout card = result.findViewById(R.id.container);
        // Three question types, each a head followed by a row of its questions, give six children,
        // with the heads at indexes 0, 2 and 4.
        Screens.waitUntil(() -> card.getChildCount() == 6);
        assertEquals("选择题", text(card.getChildAt(0), R.id.tv_type_name));
        assertEquals("填空题", text(card.getChildAt(2), R.id.tv_type_name));
        assertEquals("计算题", text(card.getChildAt(4), R.id.tv_type_name));

        ((ViewGroup) card.getChildAt(3)).getChildAt(0).performClick();
        // Child 3 is the fill-in row, and its first cell is the task's second question, hence the
        // "(2/3)" summary below.
        OneStuOneQuestionActivity question = Screens.startNext(result);
        RecyclerView answers = question.findViewById(R.id.student_answer_result_list);
        // The answers load after the screen starts, so the adapter may be null or empty at first.
        Screens.waitUntil(() -> answers.getAdapter() != null && answers.getAdapter().getItemCount() > 0);
        assertEquals("填空题（2/3）", text(question, R.id.tv_question_summary));
        // all wrong questions of the task are corrected, so the right answer shows beside the child's
        String answer = answerHtml(answers, 0);
        // The HTML is the failure message, so a failing check prints what the row loaded.
        assertTrue(answer, answer.contains("孩子的答案") && answer.contains(">70</span>"));
        assertTrue(answer, answer.contains("正确答案") && answer.contains(">700</span>"));
        // the second blank: the child's own answer, not two empty ones
        String second = answerHtml(answers, 1);
        assertTrue(second, second.contains(">36</span>") && !second.contains("②"));

        // the explanation is for members: the parent takes the free trial offered, then reads it
        question.findViewById(R.id.question_explanation).performClick();
        // The click on the explanation opens the offer dialog, which is the latest one shown, and
        // its left button carries the free_use text.
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals(question.getString(R.string.free_use), text(offer.findViewById(android.R.id.content), R.id.left_btn));
        offer.findViewById(R.id.left_btn).performClick();
        // The explanation view's text changes to the explanation only once the trial has been
        // taken, so the test waits for that text.
        Screens.waitUntil(() -> text(question, R.id.question_explanation).equals("35×20=700；正方形面积=边长×边长=6×6=36。"));
    }

    /**
     * Measures at 480 wide and up to 2000 tall, then lays the list out so that its rows exist as
     * children. getChildAt counts laid-out children, not adapter positions, so index matches the
     * answer only while the list is not scrolled. The result is the data last given to the row's
     * WebView through loadDataWithBaseURL, read from the Robolectric shadow.
     */
    static String answerHtml(RecyclerView answers, int index) {
        answers.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        answers.layout(0, 0, 480, answers.getMeasuredHeight());
        WebView view = answers.getChildAt(index).findViewById(R.id.student_answer);
        return shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    /** Logs in and opens the detail of a finished task of child 20001 in subject 2, as the task list does. */
    private static Activity taskDetail(long taskId, String taskName) {
        // The shell is started only to log in; the activity it returns is not used.
        Screens.start(logIn());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity.class)
                .putExtra("task_id", taskId).putExtra("studentuid", 20001L).putExtra("subject_id", 2L)
                .putExtra("isfinished", 1).putExtra("task_name", taskName).putExtra("from", "app");
        return Screens.start(intent);
    }

    @Test
    public void taskDetailShowsTimeAgainstTheClassAndQuestionsByType() {
        Activity detail = taskDetail(8001L, "两位数乘法练习");
        // waitForText tests containment, so "2" would also pass for a text such as "12" or "25".
        TaskScreens.waitForText(detail, R.id.actual_time, "2");
        assertEquals("67", text(detail, R.id.child_ratio));
        assertEquals("67", text(detail, R.id.class_ratio));
        assertEquals("25", text(detail, R.id.class_time));
        assertEquals("本次正确率持平班级平均，与上次持平；用时低于班级平均。", text(detail, R.id.task_analysis));
        assertEquals("共1道错题，已全部订正（1道）", text(detail, R.id.correct_collection));
        // The right tab shows the questions by type. viewWithText returns the first depth-first
        // view whose text is exactly "100%".
        TaskScreens.click(detail, R.id.tv_right);
        View rate = TaskScreens.viewWithText(detail.findViewById(R.id.container), "100%");
        rate.performClick();
        // getNextStartedActivity takes the intent without starting the screen, so only its
        // component and extras are checked.
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(OneStuOneQuestionActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("choice", open.getStringExtra("qtype"));
        assertEquals(9001L, open.getLongExtra("qid", 0));
    }

    @Test
    public void taskDetailOfATaskTheChildHasNoRecordOfKeepsItsFirstTab() {
        // task 8101 is for another class
        Activity detail = taskDetail(8101L, "小数乘法练习");
        // The failed fetch is seen only as the latest toast.
        Screens.waitUntil(() -> detail.getString(R.string.fetch_failed).equals(ShadowToast.getTextOfLatestToast()));
        TaskScreens.click(detail, R.id.tv_right);
        // Tapping the right tab after the failed fetch must neither close the screen nor move the
        // selection off the left tab.
        assertFalse(detail.isFinishing());
        assertTrue(detail.findViewById(R.id.tv_left).isActivated());
    }

    @Test
    public void theParentChecksAFinishedTaskThatWaitsForIt() {
        Screens.start(logIn());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity.class)
                .putExtra("task_id", 8011L).putExtra("studentuid", 20001L).putExtra("subject_id", 2L)
                .putExtra("isfinished", 3).putExtra("task_name", "期中复习（一）").putExtra("from", "app");
        Activity detail = Screens.start(intent);
        // The check button may be absent or hidden until the detail loads, so both are tested.
        Screens.waitUntil(() -> detail.findViewById(R.id.check_task) != null && detail.findViewById(R.id.check_task).isShown());
        TaskScreens.click(detail, R.id.check_task);
        Screens.waitUntil(() -> detail.getString(R.string.commit_successful).equals(ShadowToast.getTextOfLatestToast()));
        // After the commit toast, the button is not visible, whether it is gone or invisible.
        assertTrue(detail.findViewById(R.id.check_task).getVisibility() != View.VISIBLE);

        // it no longer waits: the confirm screen lists the three others
        Activity confirm = Screens.start(new Intent(detail, ParentConfirmAllTaskActivity.class));
        // The pull-to-refresh wrapper holds the real ListView, and rows() leaves out its header
        // and footer.
        ListView waiting = ((PullToRefreshListView) confirm.findViewById(R.id.child_task)).getRefreshableView();
        Screens.waitUntil(() -> TaskScreens.rows(waiting) == 3);
        // Each of the three remaining rows is checked, so the checked task is in none of them.
        for (int i = 0; i < 3; i++) {
            assertNotEquals("期中复习（一）", text(TaskScreens.row(waiting, i), R.id.tv_task_name));
        }
    }

    @Test
    public void theRightAnswerWaitsUntilTheChildHasCorrectedTheWrongQuestions() {
        OnePaperTaskCollectionActivity result = openTask(homeworkTab("数学"), "第一单元测验卷");
        LinearLayout card = result.findViewById(R.id.container);
        Screens.waitUntil(() -> card.getChildCount() == 6);
        TaskScreens.waitForText(result, R.id.tv_total, "共4题");
        // question 2, answered wrong and not yet corrected
        ((ViewGroup) card.getChildAt(1)).getChildAt(1).performClick();
        OneStuOneQuestionActivity question = Screens.startNext(result);
        RecyclerView answers = question.findViewById(R.id.student_answer_result_list);
        Screens.waitUntil(() -> answers.getAdapter() != null && answers.getAdapter().getItemCount() > 0);
        // An uncorrected wrong answer shows the child's answer with the display_no_answer marker
        // in the HTML.
        String answer = answerHtml(answers, 0);
        assertTrue(answer, answer.contains("孩子的答案") && answer.contains("display_no_answer"));
    }

    @Test
    public void aTaskTheTeacherWithdrewClosesItsResult() {
        Activity tab = homeworkTab("数学");
        // The list is loaded before the server changes, so the row still shows even though its
        // task is no longer valid.
        Screens.waitUntil(() -> TaskScreens.rows(list(tab)) == 6);
        // The task is flipped under the state object's lock, the same lock the restore below
        // takes.
        synchronized (server.state()) {
            server.state().tasks.stream().filter(t -> t.id == 8001).forEach(t -> t.valid = false);
        }
        try {
            // Opening the row fetches the now-withdrawn task, so its result screen finishes by
            // itself and shows the_task_has_revoked.
            Activity result = openTask(tab, "两位数乘法练习");
            Screens.waitUntil(result::isFinishing);
            assertEquals(result.getString(R.string.the_task_has_revoked), ShadowToast.getTextOfLatestToast());

            // The detail screen started directly gets no subject or task name, and it finishes
            // with its own message, work_have_be_canceled.
            Activity detail = Screens.start(new Intent(tab, TaskDetailActivity.class)
                    .putExtra("task_id", 8001L).putExtra("studentuid", 20001L).putExtra("isfinished", 1));
            Screens.waitUntil(detail::isFinishing);
            assertEquals(detail.getString(R.string.work_have_be_canceled), ShadowToast.getTextOfLatestToast());
        } finally {
            // Runs even when an assertion fails, so task 8001 is valid again after this test.
            synchronized (server.state()) {
                server.state().tasks.stream().filter(t -> t.id == 8001).forEach(t -> t.valid = true);
            }
        }
    }
}
