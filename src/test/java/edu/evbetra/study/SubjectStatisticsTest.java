package edu.evbetra.study;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import edu.evbetra.R;
import edu.evbetra.host.AppTestBase;
import edu.evbetra.host.Screens;
import edu.evbetra.main.activity.MainActivityV2;
import edu.evbetra.parents.activity.SubjectStatisticsActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Subject statistics of the current child, opened from the "me" tab. */
public class SubjectStatisticsTest extends AppTestBase {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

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
        Screens.waitUntil(() -> ((ViewGroup) stats.findViewById(R.id.tl_weak)).getChildCount() == 3);
        assertEquals("班级排名2/3", text(root, R.id.tv_ranking));
        assertEquals("72%", text(root, R.id.tv_avg_rate));
        assertEquals("排名不变", text(root, R.id.tv_rank_improve));

        // another subject
        click(stats, R.id.parent_title_confirm);
        Study.clickText(Study.latestDialog().getWindow().getDecorView(), "英语");
        assertEquals("英语", text(root, R.id.parent_title_content));
        Screens.waitUntil(() -> "名词复数".equals(text(root, R.id.tv_max_weak_name)));
        assertEquals("1个", text(root, R.id.tv_right_count));
        assertTrue(((ViewGroup) stats.findViewById(R.id.tl_weak)).getChildCount() >= 1);
    }
}
