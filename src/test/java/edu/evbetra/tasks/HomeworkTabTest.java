/*
 * Robolectric tests of the homework tab and the single-subject homework screen, both reading tasks
 * and tracks from the stub server's shared state. The tab test checks the task list, the
 * correct-rate chart's date order and which screen a finished or a preview row opens. Paging tests
 * add ten maths tasks to the server state, pull past the end of the list to load a second page and
 * remove the added rows in a finally block so later tests see only the seed. A further test sets a
 * decimal-comma default locale and checks that the subject chart still reads its rates as numbers.
 */
package edu.evbetra.tasks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.github.mikephil.charting.charts.LineChart;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import edu.evbetra.R;
import edu.evbetra.host.Screens;
import edu.evbetra.parents.activity.HomePreViewActivity;
import edu.evbetra.parents.activity.OneTaskCollectionActivity;
import edu.evbetra.parents.activity.SubjectHomeworkActivity;
import edu.evbetra.parents.activity.TaskDetailActivity;
import edu.evbetra.parents.view.dialog.LineChartView;
import edu.evbetra.stubserver.HomeworkModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static edu.evbetra.tasks.TaskScreens.rows;
import static edu.evbetra.tasks.TaskScreens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The homework tab: the chosen subject's correct-rate chart and the child's paged task list. */
public class HomeworkTabTest extends TaskTestBase {

    @Test
    public void chartAndTaskListOfTheChosenSubjectOpenResultsAndPreviews() {
        Activity tab = homeworkTab("数学");
        ListView list = list(tab);
        // Six rows come back for maths before any row is read.
        Screens.waitUntil(() -> rows(list) == 6);
        assertEquals("期中复习（一）", text(TaskScreens.row(list, 0), R.id.tv_taskName));
        assertEquals(tab.getString(R.string.wait_parent_commit), text(TaskScreens.row(list, 0), R.id.tv_finishState));
        LineChart chart = TaskScreens.row(list, -2).findViewById(R.id.lc_task);
        // The chart's data arrives after the list, so the test waits for all five points.
        Screens.waitUntil(() -> chart.getData() != null && chart.getData().getEntryCount() == 5);
        assertEquals("李小雨最近5次数学作业正确率", text(TaskScreens.row(list, -2), R.id.tv_desc));
        // the dates on the axis run from oldest to newest
        List<String> dates = new java.util.ArrayList<>();
        // Axis labels for indexes 0 to 4 must run from the oldest task to the newest.
        for (int i = 0; i < 5; i++) dates.add(chart.getXAxis().getFormattedLabel(i));
        assertEquals(java.util.Arrays.asList("11/30", "12/02", "12/08", "12/10", "12/14"), dates);

        assertEquals("正确率67%", text(TaskScreens.row(list, 5), R.id.tv_finishState));
        // A finished row starts the result collection with its task id under the "taskId" key.
        TaskScreens.tapRow(list, 5);
        Intent result = shadowOf(tab).getNextStartedActivity();
        assertEquals(OneTaskCollectionActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(8001L, result.getLongExtra("taskId", 0));
        // An unfinished row starts the preview, which receives the task's name.
        TaskScreens.tapRow(list, 2);
        Intent preview = shadowOf(tab).getNextStartedActivity();
        assertEquals(HomePreViewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("预习：分数的初步认识", preview.getStringExtra("task_name"));
    }

    @Test
    public void pagingThenAnotherSubjectStartsAtTheFirstPage() {
        // The added tasks are unfinished here; the finally block removes them even when an
        // assertion fails.
        addMathTasks(0);
        try {
            pageThenPickAnotherSubject();
        } finally {
            removeAddedTasks();
        }
    }

    /** Ten more maths tasks for the first child, newer than the seed's (finished as given). */
    private static void addMathTasks(int finished) {
        // Additions and removals both lock the state object, so they are not interleaved with
        // other code holding that same lock.
        synchronized (server.state()) {
            for (int i = 0; i < 10; i++) {
                HomeworkModel.Task task = new HomeworkModel.Task();
                // Task ids 8900 to 8909 and track ids 79000 to 79009 are at or above the
                // thresholds removeAddedTasks uses, which lie above the seed ids these tests use.
                task.id = 8900 + i;
                task.tasktype = 1;
                task.subject_id = 2;
                task.deliver_uid = 5002;
                task.name = "口算练习" + (i + 1);
                // The minute is a single digit, which holds for i from 0 to 9, so every added task
                // gets a distinct delivery time.
                task.delivertime = "2026-12-16 08:0" + i + ":00";
                task.deadlinetime = "2026-12-17 20:00:00";
                server.state().tasks.add(task);
                HomeworkModel.Track track = new HomeworkModel.Track();
                track.id = 79000 + i;
                track.task_id = task.id;
                track.cuid = 20001;
                track.finished = finished;
                // An unfinished track gets an empty finish time; a finished one gets a time that
                // depends on i.
                track.finishtime = finished == 0 ? "" : "2026-12-16 19:0" + i + ":00";
                server.state().tasktracks.add(track);
            }
        }
    }

    private static void removeAddedTasks() {
        synchronized (server.state()) {
            // Anything at or above these ids is removed, and that includes every added row.
            server.state().tasks.removeIf(task -> task.id >= 8900);
            server.state().tasktracks.removeIf(track -> track.id >= 79000);
        }
    }

    @Test
    public void subjectHomeworkPagesThroughOneSubjectWithItsChart() {
        // Finished tasks are added so that they count in the subject chart as well as in the list.
        addMathTasks(1);
        try {
            Screens.start(logIn());
            Activity screen = mathHomework();
            ListView list = ((PullToRefreshListView) screen.findViewById(R.id.lv_subject_homework_show)).getRefreshableView();
            // The first page holds ten rows.
            Screens.waitUntil(() -> rows(list) == 10);
            assertEquals(screen.getString(R.string.subject_homework, "数学"), text(screen, R.id.parent_title_content));
            LineChartView chart = TaskScreens.row(list, -1).findViewById(R.id.lcv_head_subject);
            // The chart's labels are read from its private field through reflection.
            List<String> dates = ReflectionHelpers.getField(chart, "xLabels");
            Screens.waitUntil(() -> dates.size() == 5);
            // The first label belongs to the added tasks' delivery day.
            assertEquals("12/16", dates.get(0));

            // The pull only loads more once the list is scrolled to its end; the second page
            // brings the total to 16.
            TaskScreens.scrollToEnd(list);
            pullUp(screen.findViewById(R.id.lv_subject_homework_show));
            Screens.waitUntil(() -> rows(list) == 16);
            // The last row is the seed's task 8001, which this screen sends to the task detail
            // under "task_id", a different key from the tab's.
            assertEquals("两位数乘法练习", text(TaskScreens.row(list, 15), R.id.task_name));
            TaskScreens.tapRow(list, 15);
            Intent result = shadowOf(screen).getNextStartedActivity();
            assertEquals(TaskDetailActivity.class.getName(), result.getComponent().getClassName());
            assertEquals(8001L, result.getLongExtra("task_id", 0));
        } finally {
            removeAddedTasks();
        }
    }

    @Test
    public void subjectHomeworkChartDrawsUnderADecimalCommaLocale() {
        Screens.start(logIn());
        // a default locale that writes 66.7 as "66,7"
        Locale before = Locale.getDefault();
        // The default locale is JVM-wide, so it is restored in finally or every later test would
        // inherit the comma.
        Locale.setDefault(Locale.GERMANY);
        try {
            Activity screen = mathHomework();
            ListView list = ((PullToRefreshListView) screen.findViewById(R.id.lv_subject_homework_show)).getRefreshableView();
            LineChartView chart = TaskScreens.row(list, -1).findViewById(R.id.lcv_head_subject);
            Screens.waitUntil(() -> ReflectionHelpers.getField(chart, "xLabels") != null
                    && ((List<?>) ReflectionHelpers.getField(chart, "xLabels")).size() == 5);
            // The rates must come through as these numbers even under the comma locale.
            assertEquals(Arrays.asList(66.7, 50.0, 50.0, 100.0, 66.7), ReflectionHelpers.getField(chart, "homeworkRates"));
        } finally {
            Locale.setDefault(before);
        }
    }

    /** The first child's 数学 homework screen, with the extras the homework tab gives it. */
    private static Activity mathHomework() {
        Bundle extras = new Bundle();
        extras.putLong("subject_id", 2);
        extras.putLong("studentuid", 20001);
        extras.putString("name", "数学");
        extras.putString("child_name", "李小雨");
        extras.putInt("cid", 201);
        return Screens.start(new Intent(RuntimeEnvironment.getApplication(), SubjectHomeworkActivity.class)
                .putExtras(extras));
    }

    private static void pageThenPickAnotherSubject() {
        Activity tab = homeworkTab("数学");
        ListView list = list(tab);
        Screens.waitUntil(() -> rows(list) == 10);
        TaskScreens.scrollToEnd(list);
        pullUp(tab.findViewById(R.id.pr_taskList));
        Screens.waitUntil(() -> rows(list) == 16);

        // The subject picker is opened from the title's confirm button.
        TaskScreens.click(tab, R.id.parent_title_confirm);
        TaskScreens.pickSubject("语文");
        // After switching subject the list shows only the new subject's three rows, so the paging
        // does not carry over.
        Screens.waitUntil(() -> rows(list) == 3);
        assertEquals("阅读与写话练习", text(TaskScreens.row(list, 0), R.id.tv_taskName));
    }

    private static void pullUp(View view) {
        // The touch goes down at y 700 and moves up in 50-pixel steps from 650 to 100, twelve
        // moves at times t+50 to t+600, then lifts at t+800, a 600-pixel upward drag.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 700, 0));
        for (int y = 650; y >= 100; y -= 50) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 700 - y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 100, 100, 0));
        // Idling lets the load started by the pull finish before the caller counts rows.
        Screens.idle();
    }
}
