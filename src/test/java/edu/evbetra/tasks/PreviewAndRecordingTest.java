/*
 * Robolectric tests of the screens a task opens from the homework tab: previews of ordinary,
 * explanation and follow-reading tasks that are not handed in, and the result screens that play
 * the child's recordings. Which screen opens depends on the task type and on its track's finished
 * value, so two tests change a track or task in the server state first and restore it in a finally
 * block. The playing tests call recordingsPlayable for the track before opening, read the screen's
 * MediaPlayer through reflection and compare its data source with the first recording URL of that
 * track.
 */
package edu.evbetra.tasks;

import android.app.Activity;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;

import edu.evbetra.R;
import edu.evbetra.host.Screens;
import edu.evbetra.parents.activity.DeaconPreViewActivity;
import edu.evbetra.parents.activity.DeaconResultActivity;
import edu.evbetra.parents.activity.FollowRecordingPreviewActivity;
import edu.evbetra.parents.activity.FollowRecordingResultActivity;
import edu.evbetra.parents.activity.HomePreViewActivity;
import edu.evbetra.stubserver.HomeworkModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import static edu.evbetra.tasks.TaskScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Previews of tasks not yet handed in, and the child's recordings of finished reading tasks. */
public class PreviewAndRecordingTest extends TaskTestBase {

    @Test
    public void previewOfAnOrdinaryTaskShowsItsQuestions() {
        HomePreViewActivity preview = openTask(homeworkTab("英语"), "Module 1 一般现在时");
        ExpandableListView questions = preview.findViewById(R.id.homework_all);
        // The adapter is set after loading, so both it and a non-empty group list are waited for.
        Screens.waitUntil(() -> questions.getExpandableListAdapter() != null && questions.getExpandableListAdapter().getGroupCount() > 0);
        assertEquals("Module 1 一般现在时", text(preview, R.id.parent_title_content));
        assertEquals(3, questions.getExpandableListAdapter().getGroupCount());
        // The suggested time is looked up inside the question list.
        assertEquals("建议用时20分钟", text(questions, R.id.suggest_time));
    }

    @Test
    public void previewOfAnExplanationTask() {
        HomeworkModel.Track track = track(70016);
        // Marking the track unfinished makes the explanation task open its preview rather than its
        // result.
        track.finished = 0;
        HomeworkModel.Task task = server.state().tasks.stream().filter(t -> t.id == 8006).findFirst().get();
        int minutes = task.suggestspendtime;
        // A known suggested time of 12 lets the preview's value be checked; the finally block puts
        // back the old value and finished 1.
        task.suggestspendtime = 12;
        try {
            DeaconPreViewActivity preview = openTask(homeworkTab("语文"), "《荷花》课文讲解");
            TaskScreens.waitForText(preview, R.id.tv_article_name, "荷花");
            assertEquals("《荷花》课文讲解", text(preview, R.id.tv_name));
            assertEquals("3", text(preview, R.id.tv_count));
            assertEquals("12", text(preview, R.id.tv_suggest_time));
            assertEquals("读熟课文后，用自己的话讲一讲荷花的样子，录音上传。", text(preview, R.id.tv_description));
        } finally {
            track.finished = 1;
            task.suggestspendtime = minutes;
        }
    }

    @Test
    public void previewOfAFollowReadingTask() {
        FollowRecordingPreviewActivity preview = openTask(homeworkTab(true, "英语"), "Unit 1 课文跟读");
        RecyclerView pages = preview.findViewById(R.id.rv_follow_record);
        Screens.waitUntil(() -> pages.getAdapter().getItemCount() > 0);
        assertEquals("Unit 1 课文跟读", text(preview, R.id.parent_title_content));
        assertEquals(1, pages.getAdapter().getItemCount());
    }

    @Test
    public void finishedExplanationTaskPlaysTheChildsRecordings() {
        recordingsPlayable(70016);
        DeaconResultActivity result = openTask(homeworkTab("语文"), "《荷花》课文讲解");
        RecyclerView records = result.findViewById(R.id.rl_record);
        Screens.waitUntil(() -> records.getAdapter().getItemCount() > 0);
        assertEquals(2, records.getAdapter().getItemCount());
        assertEquals("读熟课文后，用自己的话讲一讲荷花的样子，录音上传。", text(result, R.id.tv_description));
        // The records list is measured 480 wide and up to 2000 tall, then laid out, so that
        // getChildAt(0) returns a row to tap.
        records.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        records.layout(0, 0, 480, records.getMeasuredHeight());
        // The player field is read before the tap so its state can be inspected through its shadow
        // afterwards.
        MediaPlayer player = ReflectionHelpers.getField(result, "player");
        records.getChildAt(0).findViewById(R.id.iv_play).performClick();
        assertEquals(DataSource.toDataSource(voiceUrl(70016, 0)), shadowOf(player).getDataSource());
    }

    private static String voiceUrl(long trackId, int index) {
        // The URL of the entry at index in the track's first voice list, turned to a string so it
        // can be compared as a data source.
        return String.valueOf(track(trackId).voice_list.get(0).get(index).get("url"));
    }

    @Test
    public void finishedFollowReadingTaskPlaysTheChildsReading() {
        recordingsPlayable(70013);
        HomeworkModel.Track track = track(70013);
        // With finished set to 1 this task opens its result; the finally block sets it back to 3.
        track.finished = 1;
        try {
            FollowRecordingResultActivity result = openTask(homeworkTab("英语"), "Unit 2 课文跟读");
            TaskScreens.waitForText(result, R.id.tv_name, "Unit 2");
            MediaPlayer player = ReflectionHelpers.getField(result, "mediaPlayer");
            TaskScreens.click(result, R.id.bt_listen);
            // The first tap starts the first recording of the track.
            assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
            assertEquals(DataSource.toDataSource(voiceUrl(70013, 0)), shadowOf(player).getDataSource());
            // a second tap stops it, a third plays it again
            TaskScreens.click(result, R.id.bt_listen);
            assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(player).getState());
            TaskScreens.click(result, R.id.bt_listen);
            assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        } finally {
            track.finished = 3;
        }
    }
}
