package edu.evbetra.tasks;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import edu.evbetra.R;
import edu.evbetra.host.AppTestBase;
import edu.evbetra.host.Screens;
import edu.evbetra.main.activity.MainActivityV2;
import edu.evbetra.stubserver.HomeworkModel;

import edu.evbetra.subject.State;
import edu.evbetra.subject.SubjectManagerFactory;

import org.junit.After;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static edu.evbetra.tasks.TaskScreens.rows;
import static edu.evbetra.tasks.TaskScreens.text;

/** Reaching a task the way a parent does: log in, (switch child,) homework tab, subject, task row. */
abstract class TaskTestBase extends AppTestBase {

    /**
     * The subject manager is one object for the whole JVM while each test's app starts with empty
     * preferences: the subject a test picked is dropped, so later tests start at the first one.
     */
    @After
    public void forgetPickedSubject() {
        SubjectManagerFactory.get().setCurrentId(State.HOMEWORK, 0);
    }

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
        View head = TaskScreens.row(list, -2);
        Screens.waitUntil(() -> rows(list) > 0 && text(head, R.id.tv_desc).length() > 0);
        TaskScreens.click(tab, R.id.parent_title_confirm);
        TaskScreens.pickSubject(subject);
        return tab;
    }

    /** Lets the player "play" the recordings of a task track (Robolectric plays only known media). */
    static void recordingsPlayable(long trackId) {
        synchronized (server.state()) {
            for (HomeworkModel.Track track : server.state().tasktracks) {
                if (track.id == trackId) {
                    track.voice_list.forEach(page -> page.forEach(voice -> ShadowMediaPlayer.addMediaInfo(
                            DataSource.toDataSource(String.valueOf(voice.get("url"))), new ShadowMediaPlayer.MediaInfo(6000, 0))));
                }
            }
        }
    }

    /** Sets a track's state for one test (the caller puts it back). */
    static HomeworkModel.Track track(long trackId) {
        synchronized (server.state()) {
            return server.state().tasktracks.stream().filter(t -> t.id == trackId).findFirst().get();
        }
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
