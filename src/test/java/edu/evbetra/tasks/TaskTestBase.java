package edu.evbetra.tasks;

import android.app.Activity;
import android.widget.ListView;

import com.github.mikephil.charting.charts.LineChart;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import edu.evbetra.R;
import edu.evbetra.host.AppTestBase;
import edu.evbetra.host.Screens;
import edu.evbetra.main.activity.MainActivityV2;

import static edu.evbetra.tasks.TaskScreens.rows;
import static edu.evbetra.tasks.TaskScreens.text;

/** Reaching a task the way a parent does: log in, (switch child,) homework tab, subject, task row. */
abstract class TaskTestBase extends AppTestBase {

    /** Opens the homework tab of the first child with the subject chosen. */
    static Activity homeworkTab(String subject) {
        return homeworkTab(false, subject);
    }

    static Activity homeworkTab(boolean secondChild, String subject) {
        MainActivityV2 shell = (MainActivityV2) Screens.start(logIn());
        if (secondChild) {
            Activity home = Screens.startTab(shell, "0");
            TaskScreens.waitForText(home, R.id.tv_leak, "李小雨");
            TaskScreens.click(home, R.id.parent_title_back);
            ((ListView) TaskScreens.latestPopup().getContentView().findViewById(R.id.lv_child)).performItemClick(null, 1, 1);
        }
        Activity tab = Screens.startTab(shell, "1");
        ListView list = list(tab);
        // the list and chart of the subject shown first come before the parent picks one
        LineChart chart = TaskScreens.row(list, -2).findViewById(R.id.lc_task);
        Screens.waitUntil(() -> rows(list) > 0 && chart.getData() != null);
        TaskScreens.click(tab, R.id.parent_title_confirm);
        TaskScreens.pickSubject(subject);
        return tab;
    }

    static ListView list(Activity tab) {
        return ((PullToRefreshListView) tab.findViewById(R.id.pr_taskList)).getRefreshableView();
    }

    /** Taps the row of the task with this name on the homework tab and opens the screen it asks for. */
    static <T extends Activity> T openTask(Activity tab, String taskName) {
        ListView list = list(tab);
        Screens.waitUntil(() -> indexOf(list, taskName) >= 0);
        TaskScreens.tapRow(list, indexOf(list, taskName));
        return Screens.startNext(tab);
    }

    private static int indexOf(ListView list, String taskName) {
        for (int i = 0; i < rows(list); i++) {
            if (taskName.equals(text(TaskScreens.row(list, i), R.id.tv_taskName))) {
                return i;
            }
        }
        return -1;
    }
}
