/*
 * Reaches the child's lesson study records from the shared-lesson screen and checks a list row,
 * the record screen it opens and the video player started from that record. openRecords walks
 * home, shared lessons and records in that order. It returns only when the list holds at least two
 * rows, which both tests need: row 0 is an unfinished lesson and row 1 a finished one.
 */
package edu.evbetra.study;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import edu.evbetra.R;
import edu.evbetra.host.AppTestBase;
import edu.evbetra.host.Screens;
import edu.evbetra.parents.activity.CheckLessonStudyRecordActivity;
import edu.evbetra.parents.activity.LessonStudyRecordActivity;
import edu.evbetra.parents.activity.ParentPlayVideoActivity;
import edu.evbetra.parents.activity.ParentShareLessonActivity;
import edu.evbetra.parents.activity.ParentsHomeActivityV2;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The child's lesson study records, one record's lesson information and result, and the video player. */
public class StudyRecordTest extends AppTestBase {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The wait guarantees positions 0 and 1 exist before getView and clickRow use them.
     */
    private static LessonStudyRecordActivity openRecords() {
        ParentsHomeActivityV2 home = Study.home(logIn());
        click(home, R.id.ll_follow_teacher);
        ParentShareLessonActivity shared = Screens.startNext(home);
        click(shared, R.id.parent_title_confirm);
        LessonStudyRecordActivity records = Screens.startNext(shared);
        Screens.waitUntil(() -> rows(records).getAdapter().getCount() >= 2);
        return records;
    }

    /**
     * The records list sits inside a pull-to-refresh wrapper; its inner ListView holds the
     * adapter.
     */
    private static ListView rows(LessonStudyRecordActivity records) {
        return ((PullToRefreshListView) records.findViewById(R.id.record_view)).getRefreshableView();
    }

    /**
     * Row 1's score shows as 50 in the list and as 50% on the result page, next to its spent time.
     */
    @Test
    public void recordsShowEachLessonAndOneRecordsInformationAndResult() {
        LessonStudyRecordActivity records = openRecords();
        ListView list = rows(records);
        View unfinished = list.getAdapter().getView(0, null, list);
        View finished = list.getAdapter().getView(1, null, list);
        assertEquals("分数的初步认识", text(unfinished, R.id.lesson_title));
        assertEquals(View.VISIBLE, unfinished.findViewById(R.id.not_finish).getVisibility());
        assertEquals("长方形和正方形的面积", text(finished, R.id.lesson_title));
        assertEquals("50", text(finished, R.id.radio));

        Study.clickRow(list, 1);
        CheckLessonStudyRecordActivity record = Screens.startNext(records);
        // the lesson's information
        Screens.waitUntil(() -> record.findViewById(R.id.lesson_name) != null
                && "长方形和正方形的面积".equals(text(record.getWindow().getDecorView(), R.id.lesson_name)));
        assertEquals("张伟", text(record.getWindow().getDecorView(), R.id.teacher_name));
        assertEquals("[1 长方形的面积] ", text(record.getWindow().getDecorView(), R.id.chapter_name));
        assertEquals(2, ((GridView) record.findViewById(R.id.video_list)).getAdapter().getCount());
        // its result
        click(record, R.id.check_detail);
        // The result part exists only after check_detail is tapped, and its RecyclerView gets an
        // adapter later still, hence the null, adapter and count checks in that order.
        Screens.waitUntil(() -> record.findViewById(R.id.rv_all) != null
                && ((RecyclerView) record.findViewById(R.id.rv_all)).getAdapter() != null
                && ((RecyclerView) record.findViewById(R.id.rv_all)).getAdapter().getItemCount() > 0);
        assertEquals("50%", text(record.getWindow().getDecorView(), R.id.radio_percent));
        // The spent time is split over the sibling TextViews of spend_time; joining every child's
        // text in order gives the whole string, e.g. "0分20秒". Each child is cast to TextView.
        android.view.ViewGroup time = (android.view.ViewGroup) record.findViewById(R.id.spend_time).getParent();
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < time.getChildCount(); i++) {
            shown.append(((android.widget.TextView) time.getChildAt(i)).getText());
        }
        assertEquals("0分20秒", shown.toString());
    }

    /**
     * Row 1's record lists two videos; the second opens the player, whose full-screen mode hides
     * view_finish and takes the first back press.
     */
    @Test
    public void aLessonVideoPlaysInItsPlayerAndInFullScreen() {
        LessonStudyRecordActivity records = openRecords();
        Study.clickRow(rows(records), 1);
        CheckLessonStudyRecordActivity record = Screens.startNext(records);
        Screens.waitUntil(() -> record.findViewById(R.id.video_list) != null
                && ((GridView) record.findViewById(R.id.video_list)).getAdapter() != null);
        GridView videos = record.findViewById(R.id.video_list);
        Study.clickRow(videos, 1);
        ParentPlayVideoActivity player = Screens.startNext(record);
        // the subject's cover: 数学
        assertEquals(R.drawable.lesson_video_math_bg,
                org.robolectric.Shadows.shadowOf(player.findViewById(R.id.video_bkg_video).getBackground()).getCreatedFromResId());

        click(player, R.id.video_bkg);
        assertTrue(player.findViewById(R.id.video_id) instanceof com.universalvideoview.UniversalVideoView);
        View finish = player.findViewById(R.id.view_finish);
        Study.clickText(player, "全屏");
        assertEquals(View.GONE, finish.getVisibility());
        // In full screen the first back press only leaves full screen and shows view_finish again;
        // the second finishes the player.
        player.onBackPressed();
        Screens.idle();
        assertEquals(View.VISIBLE, finish.getVisibility());
        assertTrue(!player.isFinishing());
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }
}
