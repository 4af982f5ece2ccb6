package edu.evbetra.tasks;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import edu.evbetra.R;
import edu.evbetra.host.AppTestBase;
import edu.evbetra.host.Screens;
import edu.evbetra.main.activity.MainActivityV2;

import org.junit.Test;

import static org.robolectric.Shadows.shadowOf;

public class HomeTabTest extends AppTestBase {

    @Test
    public void probe() {
        MainActivityV2 shell = (MainActivityV2) Screens.start(logIn());
        Activity home = Screens.startTab(shell, "0");
        for (int i = 0; i < 20; i++) Screens.idle();
        System.out.println("TITLE=" + ((TextView) home.findViewById(R.id.parent_title_content)).getText());
        System.out.println("RANK=" + ((TextView) home.findViewById(R.id.tv_title)).getText() + " / " + ((TextView) home.findViewById(R.id.tv_rate)).getText());
        System.out.println("LEAK=" + ((TextView) home.findViewById(R.id.tv_leak)).getText());
        System.out.println("NEXT=" + shadowOf(home).getNextStartedActivity());
        Activity tasks = Screens.startTab(shell, "1");
        for (int i = 0; i < 20; i++) Screens.idle();
        System.out.println("TITLE2=" + ((TextView) tasks.findViewById(R.id.parent_title_content)).getText());
        ListView list = ((PullToRefreshListView) tasks.findViewById(R.id.pr_taskList)).getRefreshableView();
        System.out.println("COUNT=" + list.getAdapter().getCount());
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            Object item = list.getAdapter().getItem(p);
            if (item == null) continue;
            list.performItemClick(null, p, p);
            Intent next = shadowOf(tasks).getNextStartedActivity();
            System.out.println("ROW " + p + " -> " + next.getComponent().getShortClassName() + " " + next.getExtras());
            try {
                Activity a = Screens.start(next);
                for (int i = 0; i < 20; i++) Screens.idle();
                TextView t = a.findViewById(R.id.parent_title_content);
                System.out.println("   OPENED title=" + (t == null ? null : t.getText()) + " finishing=" + a.isFinishing());
            } catch (Throwable e) {
                System.out.println("   CRASH " + e);
                e.printStackTrace(System.out);
            }
        }
    }
}
