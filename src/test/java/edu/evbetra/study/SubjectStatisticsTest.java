/*
 * Checks the current child's subject figures on two screens: the statistics screen from the "me"
 * tab and the collection screen from a homework row. Both switch subject or grade through a dialog
 * or popup and wait for the figures to reload before asserting, including the case with no work,
 * where counts are zero and names are blank. The collection screen is built by hand from the
 * intent the homework tab started. The test keeps its ActivityController so it can drive that same
 * screen through leaving and returning.
 */
package edu.evbetra.study;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import edu.evbetra.R;
import edu.evbetra.host.AppTestBase;
import edu.evbetra.host.Screens;
import edu.evbetra.main.activity.MainActivityV2;
import edu.evbetra.parents.activity.OneSubCollectionActivity;
import edu.evbetra.parents.activity.SubjectStatisticsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Subject statistics of the current child, opened from the "me" tab, and a subject's collection from the homework tab. */
public class SubjectStatisticsTest extends AppTestBase {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Each subject switch is awaited through a figure that differs from the previous subject's, so
     * no assertion reads values left from before the switch.
     */
    @Test
    public void statisticsShowRatesCountsTheMostMissedPointAndTags() {
        android.app.Activity me = Screens.startTab((MainActivityV2) Screens.start(logIn()), "3");
        click(me, R.id.view_subject);
        SubjectStatisticsActivity stats = Screens.startNext(me);
        View root = stats.getWindow().getDecorView();
        assertEquals("语文", text(root, R.id.parent_title_content));
        Screens.waitUntil(() -> "修辞手法".equals(text(root, R.id.tv_max_weak_name)));
        assertEquals("3个", text(root, R.id.tv_right_count));
        assertEquals("2个", text(root, R.id.tv_wrong_count));
        assertEquals("3个", text(root, R.id.tv_weak_count));
        assertEquals("72%", text(root, R.id.tv_grade_rate));
        // The tags fill in separately from the counts, so their three children are awaited rather
        // than checked straight away.
        Screens.waitUntil(() -> ((ViewGroup) stats.findViewById(R.id.tl_weak)).getChildCount() == 3);
        assertEquals("班级排名2/3", text(root, R.id.tv_ranking));
        assertEquals("72%", text(root, R.id.tv_avg_rate));

        // another subject
        click(stats, R.id.parent_title_confirm);
        // The subject list lives in the latest dialog's own window, not the activity's, so
        // clickText searches that decor view.
        Study.clickText(Study.latestDialog().getWindow().getDecorView(), "英语");
        assertEquals("英语", text(root, R.id.parent_title_content));
        Screens.waitUntil(() -> "名词复数".equals(text(root, R.id.tv_max_weak_name)));
        assertEquals("1个", text(root, R.id.tv_right_count));
        assertTrue(((ViewGroup) stats.findViewById(R.id.tl_weak)).getChildCount() >= 1);

        // a subject without any work yet: zeros, no rank, no tags
        click(stats, R.id.parent_title_confirm);
        Study.clickText(Study.latestDialog().getWindow().getDecorView(), "物理");
        Screens.waitUntil(() -> "0个".equals(text(root, R.id.tv_right_count)));
        assertEquals("", text(root, R.id.tv_max_weak_name));
        // The average's "--%" placeholder comes after the zero counts, so it gets its own wait.
        Screens.waitUntil(() -> "--%".equals(text(root, R.id.tv_avg_rate)));
        assertEquals(0, ((ViewGroup) stats.findViewById(R.id.tl_weak)).getChildCount());
        assertTrue(!stats.isFinishing());
    }

    @Test
    public void homeworkTabOpensTheSubjectsCollectionForTheChild() {
        // Tab "1" is the homework tab; choosing the subject there makes the homework rows belong
        // to it.
        android.app.Activity tasks = Screens.startTab((MainActivityV2) Screens.start(logIn()), "1");
        click(tasks, R.id.parent_title_confirm);
        Study.clickText(Study.latestDialog().getWindow().getDecorView(), "语文");
        android.widget.ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView)
                tasks.findViewById(R.id.pr_taskList)).getRefreshableView();
        View entry = null;
        // Stops at the first row that has a view_collection child; findViewById returns null for
        // rows without one.
        for (int i = 0; i < list.getAdapter().getCount() && entry == null; i++) {
            entry = list.getAdapter().getView(i, null, list).findViewById(R.id.view_collection);
        }
        entry.performClick();
        Screens.idle();
        // The intent the tasks screen started is built with setup(), which runs create, start and
        // resume; keeping the controller lets the test pause and resume this same instance later.
        ActivityController<OneSubCollectionActivity> controller =
                Robolectric.buildActivity(OneSubCollectionActivity.class, shadowOf(tasks).getNextStartedActivity()).setup();
        OneSubCollectionActivity collection = controller.get();
        View root = collection.getWindow().getDecorView();
        // the weak point and the ranking come in separate answers
        Screens.waitUntil(() -> "修辞手法".equals(text(root, R.id.tv_max_weak_name))
                && "班级排名2/3".equals(text(root, R.id.tv_ranking)));
        assertEquals("语文", text(root, R.id.parent_title_content));
        assertEquals("72%", text(root, R.id.tv_avg_rate));
        assertEquals("3个", text(root, R.id.tv_right_count));
        Screens.waitUntil(() -> ((ViewGroup) collection.findViewById(R.id.tl_weak)).getChildCount() == 3);

        // an earlier grade: no work was given to its classes
        click(collection, R.id.view_gradeSelect);
        android.widget.ListView grades = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView().findViewById(R.id.lv_grade);
        // Row 1 of the grade popup picks the earlier grade; its figures come back as zeros with no
        // weak point named.
        grades.getAdapter().getView(1, null, grades).findViewById(R.id.tv_name).performClick();
        Screens.waitUntil(() -> "0个".equals(text(root, R.id.tv_right_count)));
        assertEquals("二年级", text(root, R.id.tv_grade));
        assertEquals("0个", text(root, R.id.tv_wrong_count));
        assertEquals("", text(root, R.id.tv_max_weak_name));

        // left and come back to: the child's own grade again, label and figures
        controller.pause().stop().restart().start().resume();
        // After the cycle the screen returns to the child's own grade and reloads, so the right
        // count of 3 is awaited before the grade label is read.
        Screens.waitUntil(() -> "3个".equals(text(root, R.id.tv_right_count)));
        assertEquals("三年级", text(root, R.id.tv_grade));
    }
}
