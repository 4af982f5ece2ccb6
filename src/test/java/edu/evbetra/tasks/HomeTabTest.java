/*
 * Robolectric tests of the parent's home tab inside the main shell, opened with
 * Screens.startTab(shell, "0"), with "1" giving the homework tab. The first test switches to the
 * second child through the title popup, picks a subject, checks the rank card and the entry tiles,
 * opens the wrong-question tile and checks that the chosen subject carries over to the other tab
 * and to a reopened home tab. The second relies on home starting the parent-confirm screen by
 * itself while finished tasks wait for a parent, checks the four waiting tasks one at a time until
 * that screen finishes and sends the user home, and then checks that home no longer starts it.
 */
package edu.evbetra.tasks;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.PopupWindow;

import edu.evbetra.R;
import edu.evbetra.host.Screens;
import edu.evbetra.main.activity.MainActivityV2;
import edu.evbetra.parents.activity.ErrorQuestionReportActivity;
import edu.evbetra.parents.activity.ParentConfirmAllTaskActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static edu.evbetra.tasks.TaskScreens.text;
import static edu.evbetra.tasks.TaskScreens.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab: the current child, the chosen subject, the rank card and the entry tiles. */
public class HomeTabTest extends TaskTestBase {

    @Test
    public void switchChildAndSubjectThenOpenATile() {
        MainActivityV2 shell = (MainActivityV2) Screens.start(logIn());
        Activity home = Screens.startTab(shell, "0");
        // The leak text is filled in once the first child's data has arrived, so waiting for the
        // name there orders the title check after loading.
        waitForText(home, R.id.tv_leak, "李小雨");
        assertEquals("李小雨", text(home, R.id.parent_title_back));

        TaskScreens.click(home, R.id.parent_title_back);
        PopupWindow children = TaskScreens.latestPopup();
        ListView list = children.getContentView().findViewById(R.id.lv_child);
        // The popup lists both children; performItemClick at position 1 chooses the second.
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        // The title changes at once, while the leak text is only checked after a wait, since it
        // follows a reload for the new child.
        assertEquals("李小航", text(home, R.id.parent_title_back));
        waitForText(home, R.id.tv_leak, "李小航");

        TaskScreens.click(home, R.id.parent_title_content);
        TaskScreens.pickSubject("数学");
        assertEquals("数学", text(home, R.id.parent_title_content));
        // Both the rank and the error count are waited for together, because either may still show
        // the previous child's data.
        Screens.waitUntil(() -> text(home, R.id.tv_title).equals("当前排名第1名")
                && text(home, R.id.tv_error).equals("李小航共有2道错题"));
        assertEquals("李小航有2个薄弱知识点", text(home, R.id.tv_leak));
        assertEquals("已观看薄弱知识点视频2个", text(home, R.id.tv_leak_video));
        assertTrue(text(home, R.id.tv_error_state).endsWith("观看错题讲解1次"));
        assertEquals("李小航观看跟学视频1次", text(home, R.id.tv_follow));
        assertEquals("平均正确率78%，排名保持不变", text(home, R.id.tv_rate));

        // Clearing the queue makes the next get return the tile's intent and not one started
        // earlier by the shell or the tab.
        shadowOf(home).clearNextStartedActivities();
        TaskScreens.click(home, R.id.tv_error_question);
        Intent tile = shadowOf(home).getNextStartedActivity();
        assertEquals(ErrorQuestionReportActivity.class.getName(), tile.getComponent().getClassName());
        // The tile passes the chosen subject as a long id; maths is 2 here, as in the homework
        // tests.
        assertEquals(2L, tile.getLongExtra("subject_id", 0));

        // the choice is kept: the homework tab and the home tab opened again show the same subject
        Activity homework = Screens.startTab(shell, "1");
        waitForText(homework, R.id.parent_title_content, "数学");
        Activity again = Screens.startTab(shell, "0");
        waitForText(again, R.id.parent_title_content, "数学");
    }

    @Test
    public void finishedTasksWaitingForTheParentAreConfirmedOneByOneThenHomeReturns() {
        MainActivityV2 shell = (MainActivityV2) Screens.start(logIn());
        Activity home = Screens.startTab(shell, "0");
        // Nothing is tapped: opening home by itself is expected to request the confirm screen.
        Screens.waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent confirmIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(ParentConfirmAllTaskActivity.class.getName(), confirmIntent.getComponent().getClassName());

        // The screen is built from that very intent with a controller, so the loop below can pause
        // and resume it.
        ActivityController<ParentConfirmAllTaskActivity> controller =
                Robolectric.buildActivity(ParentConfirmAllTaskActivity.class, confirmIntent).setup();
        ParentConfirmAllTaskActivity confirm = controller.get();
        ListView list = ((PullToRefreshListView) confirm.findViewById(R.id.child_task)).getRefreshableView();
        Screens.waitUntil(() -> TaskScreens.rows(list) == 4);
        // the screen cannot be left before the tasks are checked
        confirm.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(confirm.isFinishing());
        List<String> opened = new ArrayList<>();
        // Each pass checks the top row: submit raises a popup, its check button opens that task's
        // result, and the pause and resume stand in for coming back from it.
        for (int left = 4; left > 0; left--) {
            TaskScreens.row(list, 0).findViewById(R.id.tv_submit).performClick();
            Screens.waitUntil(() -> TaskScreens.latestPopup() != null && TaskScreens.latestPopup().isShowing());
            TaskScreens.latestPopup().getContentView().findViewById(R.id.tv_check).performClick();
            // Short class names record which result screen each task led to, so their order can be
            // compared after the loop.
            opened.add(shadowOf(confirm).getNextStartedActivity().getComponent().getShortClassName());
            controller.pause().resume();
            // A final copy of the count is needed for the lambda; with left at 4 the wait is for 3
            // rows, and on the last pass the screen finishing ends the wait instead.
            int rowsLeft = left - 1;
            Screens.waitUntil(() -> confirm.isFinishing() || TaskScreens.rows(list) == rowsLeft);
        }
        // The third task checked is a follow-reading task, so it opens the follow-recording result
        // and not the task collection.
        assertEquals(Arrays.asList(".parents.activity.OneTaskCollectionActivity",
                ".parents.activity.OneTaskCollectionActivity", ".parents.activity.FollowRecordingResultActivity",
                ".parents.activity.OneTaskCollectionActivity"), opened);
        assertTrue(confirm.isFinishing());
        // After the last task the screen finishes, shows the back-to-home message and starts the
        // main shell.
        assertEquals(confirm.getString(R.string.back_to_home_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivityV2.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());

        // nothing waits any more: home no longer leads to the confirm screen
        Activity again = Screens.startTab(shell, "0");
        waitForText(again, R.id.tv_leak, "李小雨");
        // Idling first lets any start home would make happen, so the null check is not passed
        // merely by running too early.
        Screens.idle();
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
