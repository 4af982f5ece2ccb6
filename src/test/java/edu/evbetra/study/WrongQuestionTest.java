/*
 * Tests the wrong-question flows for the first child in 数学. openReport logs in, opens the class
 * report and waits for it to fill; from there the tests switch subject, stop the stub server, or
 * open the wrong-question book. The book has two tabs, held as fragments 0 and 1, each with its
 * own pull-to-refresh list. The tests drive the time filter, paging, the question-type popup and
 * the trial-gated explanation video on them. Other tests check how the request input turns the
 * time filter into seconds, and the urge button on one task's screen. Those read the inherited
 * stub server's state under its lock.
 */
package edu.evbetra.study;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import edu.evbetra.R;
import edu.evbetra.host.AppTestBase;
import edu.evbetra.host.Screens;
import edu.evbetra.main.MainConstants;
import edu.evbetra.parents.activity.ChildErrorQuestionActivity;
import edu.evbetra.parents.activity.ErrorQuestionBelongTaskActivity;
import edu.evbetra.parents.activity.ErrorQuestionReportActivity;
import edu.evbetra.parents.activity.ParentsHomeActivityV2;
import edu.evbetra.parents.activity.QuestionResolveActivityV2;
import edu.evbetra.parents.model.FetchChildErrorQuestionInput;
import edu.evbetra.parents.view.dialog.FreeUseMemberDialog;
import edu.evbetra.stubserver.HomeworkModel;
import edu.evbetra.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wrong-question book: the class report, the book's two tabs and filters, one task's wrong answers. */
public class WrongQuestionTest extends AppTestBase {

    /** Home tab → subject 数学 → the wrong-question tile (the first child has a class: the report). */
    private static ErrorQuestionReportActivity openReport() {
        ParentsHomeActivityV2 home = Study.home(logIn());
        click(home, R.id.parent_title_content);
        Study.clickText(Study.latestDialog().getWindow().getDecorView(), "数学");
        click(home, R.id.tv_error_question);
        ErrorQuestionReportActivity report = Screens.startNext(home);
        // More than 2 rows means the class rows have arrived, not only the header and footer.
        Screens.waitUntil(() -> rows(report).getAdapter().getCount() > 2);
        return report;
    }

    private static ListView rows(Activity activity) {
        // The class report and any other screen using pl_rank share this id; the ListView sits
        // inside the wrapper.
        return ((PullToRefreshListView) activity.findViewById(R.id.pl_rank)).getRefreshableView();
    }

    private static void pickType(Activity book, String name) {
        click(book, R.id.fl_question_filter);
        // The type list is the first child of the latest popup's content view, the same layout the
        // revised tab reads further down.
        PopupWindow types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView typeList = (ListView) ((ViewGroup) types.getContentView()).getChildAt(0);
        for (int i = 0; i < typeList.getAdapter().getCount(); i++) {
            // Items are matched by their toString. The loop goes on after a match, so every item
            // with that name is clicked.
            if (typeList.getAdapter().getItem(i).toString().equals(name)) {
                Study.clickRow(typeList, i);
            }
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void reportRanksTheClassWithTheChildsOwnPlaceAndSwitchesSubject() {
        ErrorQuestionReportActivity report = openReport();
        ListView list = rows(report);
        View head = list.getAdapter().getView(0, null, list);
        // 3 classmates (header + 3 rows + footer); the child is 2nd with 3 unrevised, 1 revised
        assertEquals(5, list.getAdapter().getCount());
        // The header shows the child's own place and counts; tv_num_rank holds the 3 of the three
        // classmates.
        assertEquals("2", text(head, R.id.child_error_rank));
        assertEquals("3", text(head, R.id.error_uncorrect_count));
        assertEquals("1", text(head, R.id.error_correct_count));
        assertEquals("李小雨", text(head, R.id.tv_name));
        assertEquals("3", text(head, R.id.tv_num_rank));
        // places 1-3 show a medal, not a number
        assertEquals(View.VISIBLE, head.findViewById(R.id.iv_name_rank_container).getVisibility());
        // The child is 2nd, inside places 1 to 3, so the medal container is shown and the numeric
        // rank is hidden.
        assertEquals(View.GONE, head.findViewById(R.id.tv_rank).getVisibility());
        View first = list.getAdapter().getView(1, null, list);
        assertEquals("王子涵", text(first, R.id.tv_name));

        // The title opens the subject dialog; picking 英语 retitles the report and refetches its
        // rows.
        click(report, R.id.parent_title_content);
        Study.clickText(Study.latestDialog().getWindow().getDecorView(), "英语");
        assertEquals("英语错题报告", text(report.getWindow().getDecorView(), R.id.parent_title_content));
        Screens.waitUntil(() -> "赵一鸣".equals(text(list.getAdapter().getView(1, null, list), R.id.tv_name)));
        // The header view fetched before the switch is read again, and its unrevised count is
        // expected to have gone from 3 to 1.
        assertEquals("1", text(head, R.id.error_uncorrect_count));
    }

    @Test
    public void reportSaysWhenItCannotBeFetched() {
        ErrorQuestionReportActivity report = openReport();
        // another subject asked for while the network is down
        int port = server.port();
        server.stop();
        try {
            click(report, R.id.parent_title_content);
            Study.clickText(Study.latestDialog().getWindow().getDecorView(), "英语");
            Screens.waitUntil(() -> report.getString(R.string.fetch_failed).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // The finally block puts a running server back in the inherited field even if the wait
            // fails, so whatever runs after this test still has a server at the same port.
            server = StubServer.start(port);
        }
    }

    @Test
    public void bookShowsUnrevisedAndRevisedTabsFiltersAndOpensAQuestion() {
        ErrorQuestionReportActivity report = openReport();
        View head = rows(report).getAdapter().getView(0, null, rows(report));
        // Tapping the unrevised count in the header opens the book. The looper is run idle so the
        // started screen can be read.
        head.findViewById(R.id.error_uncorrect).performClick();
        Screens.idle();
        ChildErrorQuestionActivity book = Screens.startNext(report);

        // all time: the 3 unrevised questions
        click(book, R.id.fl_time_filter);
        View filter = Study.latestDialog().getWindow().getDecorView();
        // the year wheel reaches this year (a blank row first, two after)
        RecyclerView years = filter.findViewById(R.id.rv_year);
        // The wheel has one blank row before the years and two after, so count minus 3 is the last
        // year. With five years the count is 8, index 8 − 3 = 5, and that is the fifth year after
        // the blank at 0.
        int lastYear = years.getAdapter().getItemCount() - 3;
        // The holder is created and bound by hand, so the row is checked even if the wheel has not
        // laid it out.
        RecyclerView.ViewHolder row = years.getAdapter().createViewHolder(years, years.getAdapter().getItemViewType(lastYear));
        years.getAdapter().bindViewHolder(row, lastYear);
        assertEquals(String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR)),
                text(row.itemView, R.id.tv));
        filter.findViewById(R.id.tv_all).performClick();
        filter.findViewById(R.id.tv_confirm).performClick();
        Screens.idle();
        ListView unrevised = list(book, 0);
        // The 4 rows are the header plus the 3 unrevised questions, as the header's count text
        // states.
        Screens.waitUntil(() -> unrevised.getAdapter().getCount() == 4);
        assertEquals("待订正错题共3道", text(unrevised.getAdapter().getView(0, null, unrevised), R.id.tv_count));

        // paging: the next page brings nothing more and keeps the list
        Study.pull(pullView(book, 0), true);
        // The next page brings no change to wait for, so the looper is run idle ten times before
        // the count is checked.
        for (int i = 0; i < 10; i++) {
            Screens.idle();
        }
        assertEquals(4, unrevised.getAdapter().getCount());

        // the question-type filter: 解答题 only, then 选择题 only
        pickType(book, "解答题");
        // 解答题 leaves the header and one question, 2 rows; 选择题 then leaves the header and two, 3
        // rows.
        Screens.waitUntil(() -> unrevised.getAdapter().getCount() == 2);
        assertEquals("解答题", text(book.getWindow().getDecorView(), R.id.tv_question_filter));
        pickType(book, "选择题");
        Screens.waitUntil(() -> unrevised.getAdapter().getCount() == 3);

        // the revised tab
        click(book, R.id.tv_right);
        ListView revised = list(book, 1);
        // The revised tab is fragment 1 and keeps a list of its own, separate from the unrevised
        // one.
        Screens.waitUntil(() -> revised.getAdapter().getCount() == 1);
        click(book, R.id.fl_question_filter);
        ListView typeList2 = (ListView) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView()).getChildAt(0);
        // Picking row 0 of the type list takes the revised list from 1 row to 2, a header and the
        // one revised question.
        Study.clickRow(typeList2, 0);
        Screens.waitUntil(() -> revised.getAdapter().getCount() == 2);
        assertEquals("已订正错题共1道", text(revised.getAdapter().getView(0, null, revised), R.id.tv_count));

        // a question's explanation: offered as a free trial first, then opened
        click(book, R.id.tv_left);
        // The first tap meets the trial offer; its left button takes the trial. The second tap
        // then opens the explanation screen.
        watchVideo(unrevised);
        FreeUseMemberDialog offer = (FreeUseMemberDialog) Study.latestDialog();
        offer.findViewById(R.id.left_btn).performClick();
        Screens.waitUntil(() -> !offer.isShowing());
        watchVideo(unrevised);
        Screens.waitUntil(() -> shadowOf(book).peekNextStartedActivity() != null);
        QuestionResolveActivityV2 explanation = Screens.startNext(book);
        assertFalse(explanation.isFinishing());
    }

    private static ListView list(ChildErrorQuestionActivity book, int tab) {
        return pullView(book, tab).getRefreshableView();
    }

    private static PullToRefreshListView pullView(ChildErrorQuestionActivity book, int tab) {
        // The tab index is the fragment's place in the support fragment manager: 0 for unrevised,
        // 1 for revised. Both fragments must have views already.
        return book.getSupportFragmentManager().getFragments().get(tab).getView().findViewById(R.id.stu_error_question_detail);
    }

    private static void watchVideo(ListView list) {
        // Position 1 is the first question, since position 0 is the count header.
        list.getAdapter().getView(1, null, list).findViewById(R.id.watch_video).performClick();
        // The wait stops on whichever comes first, a showing offer dialog or a started screen, so
        // the same helper works before and after the trial.
        Screens.waitUntil(() -> Study.latestDialog() instanceof FreeUseMemberDialog && Study.latestDialog().isShowing()
                || shadowOf((Activity) list.getContext()).peekNextStartedActivity() != null);
    }

    @Test
    public void theTimeFilterAsksForWholeDaysAtUtcPlus8() {
        // the book's filter from and to 2024-01-02 00:00 (UTC+8)
        FetchChildErrorQuestionInput input = new FetchChildErrorQuestionInput();
        // Both bounds are set to the same millisecond instant, the start of one day, to check how
        // a one-day range is sent.
        input.create_before = 1704124800000L;
        input.create_after = 1704124800000L;
        Map<?, ?> asked = input.toMap();
        assertEquals("1704124800", asked.get("create_before"));
        // Milliseconds become seconds: 1704124800000 / 1000 = 1704124800 for create_before.
        // create_after is moved to the last second of that day, 1704124800 + 86400 − 1 =
        // 1704211199.
        assertEquals("1704211199", asked.get("create_after"));
    }

    @Test
    public void parentUrgesTheChildToReviseOneTask() {
        // as the task result screen opens it for task 8002 of the first child
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ErrorQuestionBelongTaskActivity.class);
        logIn();
        intent.putExtra("task_id", 8002L);
        // The child's cuid is read after logIn, which fills the parent info; the intent itself is
        // built before the login.
        intent.putExtra("suid", MainConstants.getParentInfo().getChildren().get(0).cuid);
        intent.putExtra("subject_id", 2L);
        ErrorQuestionBelongTaskActivity task = (ErrorQuestionBelongTaskActivity) Screens.start(intent);
        RecyclerView wrong = task.findViewById(R.id.rv_error_question);
        Screens.waitUntil(() -> wrong.getAdapter().getItemCount() == 2);
        // Clicking the first item lets its holder be read; both holders are then expected to show
        // their question types in order.
        Study.clickItem(wrong, 0);
        assertEquals("选择题", text(wrong.findViewHolderForAdapterPosition(0).itemView, R.id.type));
        assertEquals("解答题", text(wrong.findViewHolderForAdapterPosition(1).itemView, R.id.type));

        click(task, R.id.urge_child);
        Screens.waitUntil(() -> task.getString(R.string.have_already_urged).equals(ShadowToast.getTextOfLatestToast()));
        // The stub state is read while holding its own lock, so the track list is not read in the
        // middle of a change.
        synchronized (server.state()) {
            // Only the tracks for task 8002 and cuid 20001 are checked, and each of them must now
            // be marked as hastened.
            assertTrue(server.state().tasktracks.stream().filter(t -> t.task_id == 8002 && t.cuid == 20001)
                    .allMatch(t -> t.hastening));
        }
    }

    @Test
    public void aTaskWhoseWrongAnswersAreAllRevisedCannotBeUrged() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ErrorQuestionBelongTaskActivity.class);
        logIn();
        intent.putExtra("task_id", 8001L);
        intent.putExtra("suid", MainConstants.getParentInfo().getChildren().get(0).cuid);
        intent.putExtra("subject_id", 2L);
        ErrorQuestionBelongTaskActivity task = (ErrorQuestionBelongTaskActivity) Screens.start(intent);
        RecyclerView wrong = task.findViewById(R.id.rv_error_question);
        Screens.waitUntil(() -> wrong.getAdapter().getItemCount() == 1);
        click(task, R.id.urge_child);
        // Every wrong answer of task 8001 is revised, so urging gives the failure toast.
        Screens.waitUntil(() -> task.getString(R.string.urge_child_failed).equals(ShadowToast.getTextOfLatestToast()));
        synchronized (server.state()) {
            for (HomeworkModel.Track t : server.state().tasktracks) {
                // Only that task's tracks for cuid 20001 are checked, and none may have been
                // marked as hastened.
                if (t.task_id == 8001 && t.cuid == 20001) {
                    assertFalse(t.hastening);
                }
            }
        }
    }
}
