/*
 * Tests the weak-point list two ways: from the home screen's 数学 tile with its grade and time
 * filters, and as opened for a single task with no filters. openMathWeakPoints sets the time
 * filter to "all" and waits for the three rows, so every test that uses it starts from the same
 * list. rows and row read the list inside the pull-to-refresh wrapper, and gradePicker reaches the
 * list in the latest popup window. The membership test runs through the same offer dialog twice:
 * first the buy button, then the trial, before the videos open.
 */
package edu.evbetra.study;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import edu.evbetra.R;
import edu.evbetra.host.AppTestBase;
import edu.evbetra.host.Screens;
import edu.evbetra.main.MainConstants;
import edu.evbetra.parents.activity.ParentMemberDetailActivity;
import edu.evbetra.parents.activity.ParentsHomeActivityV2;
import edu.evbetra.parents.activity.QuestionResolveActivityV2;
import edu.evbetra.parents.activity.SubjectWeakPointActivity;
import edu.evbetra.parents.view.dialog.FreeUseMemberDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Weak knowledge points per subject (grade and time filters) and per task, and their explanation videos. */
public class WeakPointTest extends AppTestBase {

    /** Home tab → subject 数学 → the weak-point tile, over all time. */
    private static SubjectWeakPointActivity openMathWeakPoints() {
        ParentsHomeActivityV2 home = Study.home(logIn());
        click(home, R.id.parent_title_content);
        Study.clickText(Study.latestDialog().getWindow().getDecorView(), "数学");
        click(home, R.id.tv_leak_point);
        SubjectWeakPointActivity weak = Screens.startNext(home);
        // Without choosing "all" the list would stay limited to the default time range. The three
        // rows waited for below are counted over all time.
        click(weak, R.id.fl_time_filter);
        View filter = Study.latestDialog().getWindow().getDecorView();
        filter.findViewById(R.id.tv_all).performClick();
        filter.findViewById(R.id.tv_confirm).performClick();
        Screens.waitUntil(() -> rows(weak).getAdapter().getCount() == 3);
        return weak;
    }

    private static ListView rows(SubjectWeakPointActivity weak) {
        // The wrapper holds the real ListView, and its adapter is the one to count and build rows
        // from.
        return ((PullToRefreshListView) weak.findViewById(R.id.pl_weak)).getRefreshableView();
    }

    private static View row(SubjectWeakPointActivity weak, int position) {
        ListView list = rows(weak);
        // The row is built fresh from the adapter with no recycled view, so it shows the adapter's
        // current data even if the list has not drawn it.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static ListView gradePicker() {
        // The grade list is the first child of the popup's content view, so this depends on that
        // layout order and on the grade popup being the latest one shown.
        return (ListView) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView()).getChildAt(0);
    }

    @Test
    public void subjectWeakPointsFollowTheGradeFilter() {
        SubjectWeakPointActivity weak = openMathWeakPoints();
        assertEquals("数学薄弱知识点", text(weak.getWindow().getDecorView(), R.id.tv_content));
        assertEquals("长方形和正方形的面积", text(row(weak, 0), R.id.tv_name));
        assertEquals("三年级", text(weak.getWindow().getDecorView(), R.id.tv_grade_filter));

        click(weak, R.id.fl_gradle_filter);
        // Row 1 of the grade popup is 二年级; the label changes at once, and the list then reloads to
        // no rows.
        Study.clickRow(gradePicker(), 1);
        assertEquals("二年级", text(weak.getWindow().getDecorView(), R.id.tv_grade_filter));
        Screens.waitUntil(() -> rows(weak).getAdapter().getCount() == 0);

        click(weak, R.id.fl_gradle_filter);
        // Picking row 2 brings the count back to 3, so the list is refetched on every grade change
        // and does not keep the empty result.
        Study.clickRow(gradePicker(), 2);
        Screens.waitUntil(() -> rows(weak).getAdapter().getCount() == 3);
    }

    @Test
    public void oneTasksWeakPointsComeWithoutFilters() {
        logIn();
        // as a task's result screen opens it: task 8002 of the first child
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubjectWeakPointActivity.class);
        intent.putExtra("subject_id", 2L);
        // The child extra is the first child of the parent who is logged in, so logIn must run
        // before this line.
        intent.putExtra("child", MainConstants.getParentInfo().getChildren().get(0));
        intent.putExtra("taskId", 8002L);
        SubjectWeakPointActivity weak = (SubjectWeakPointActivity) Screens.start(intent);
        Screens.waitUntil(() -> rows(weak).getAdapter().getCount() == 3);
        // With a taskId the filter bar is GONE. The list is that task's own, and its first row
        // differs from the subject list.
        assertEquals(View.GONE, weak.findViewById(R.id.ll_filter).getVisibility());
        assertEquals("分数的初步认识", text(row(weak, 0), R.id.tv_name));
    }

    @Test
    public void withoutMembershipTheVideosOfferTheTrialOrThePurchase() {
        SubjectWeakPointActivity weak = openMathWeakPoints();

        row(weak, 0).findViewById(R.id.tv_video).performClick();
        Screens.waitUntil(() -> Study.latestDialog() instanceof FreeUseMemberDialog);
        // peekNextStartedActivity leaves the queue unchanged, so the buy intent can still be read
        // further down.
        assertNull(shadowOf(weak).peekNextStartedActivity());
        // "buy" opens the subject's membership page for the child
        FreeUseMemberDialog offer = (FreeUseMemberDialog) Study.latestDialog();
        offer.findViewById(R.id.right_btn).performClick();
        // The buy button starts the member page with the subject id 2 of 数学.
        // getNextStartedActivity consumes that intent, so the later wait on a started screen is
        // not fooled by it.
        Intent buy = shadowOf(weak).getNextStartedActivity();
        assertEquals(ParentMemberDetailActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals(2L, buy.getLongExtra("subject_id", 0));

        // the free trial, then the videos open
        row(weak, 0).findViewById(R.id.tv_video).performClick();
        // The second tap shows a new dialog instance, so the wait checks that it is not the
        // earlier offer.
        Screens.waitUntil(() -> Study.latestDialog() != offer && Study.latestDialog() instanceof FreeUseMemberDialog);
        FreeUseMemberDialog trial = (FreeUseMemberDialog) Study.latestDialog();
        trial.findViewById(R.id.left_btn).performClick();
        Screens.waitUntil(() -> !trial.isShowing() && Study.latestDialog().findViewById(R.id.message) != null);
        // A 7-day trial counts today as its first day, so the expected end date is today plus 6.
        assertEquals("您已成功领取数学会员7天免费试用，有效期至" + java.time.LocalDate.now().plusDays(6),
                text(Study.latestDialog().getWindow().getDecorView(), R.id.message));
        row(weak, 0).findViewById(R.id.tv_video).performClick();
        // After the trial the third tap no longer shows a dialog, and the wait ends when the
        // explanation screen has been started.
        Screens.waitUntil(() -> shadowOf(weak).peekNextStartedActivity() != null);
        QuestionResolveActivityV2 videos = Screens.startNext(weak);
        assertEquals("长方形和正方形的面积", text(videos.getWindow().getDecorView(), R.id.parent_title_content));
        assertEquals(2, ((GridView) videos.findViewById(R.id.video_list)).getAdapter().getCount());
    }
}
