/*
 * Robolectric tests of what a task's result leads to. questionWithPhotos opens the last question
 * of a maths task, whose first answer holds two photos; photos lays the answer list and its photo
 * list out so their rows can be tapped. Tapping a photo opens the homework-note pager at that
 * photo, whose title and voice-note count follow the page. Separate tests open a lesson task's
 * lesson from the result title and the textbook explanation from a chapter of the task detail.
 */
package edu.evbetra.tasks;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import edu.evbetra.R;
import edu.evbetra.host.Screens;
import edu.evbetra.parents.activity.HomeWorkNoteResultActivity;
import edu.evbetra.parents.activity.LessonDetailInOneTaskActivity;
import edu.evbetra.parents.activity.OneStuOneQuestionActivity;
import edu.evbetra.parents.activity.OneTaskCollectionActivity;
import edu.evbetra.parents.activity.ParentBookExplainActivity;
import edu.evbetra.parents.activity.TaskDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static edu.evbetra.tasks.TaskScreens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What a result leads to: the homework note's photos, the task's lesson, the textbook explanation. */
public class TaskMaterialsTest extends TaskTestBase {

    /** Opens the last question of 两位数乘法练习, whose answer carries the photos of the homework note. */
    private static OneStuOneQuestionActivity questionWithPhotos() {
        OneTaskCollectionActivity result = openTask(homeworkTab("数学"), "两位数乘法练习");
        LinearLayout card = result.findViewById(R.id.container);
        // The result card has six children; the last one's first child is what opens the last
        // question.
        Screens.waitUntil(() -> card.getChildCount() == 6);
        ((ViewGroup) card.getChildAt(5)).getChildAt(0).performClick();
        OneStuOneQuestionActivity question = Screens.startNext(result);
        RecyclerView answers = question.findViewById(R.id.student_answer_result_list);
        // The answers arrive after the screen opens, so the wait is for at least one item.
        Screens.waitUntil(() -> answers.getAdapter() != null && answers.getAdapter().getItemCount() > 0);
        return question;
    }

    /** The photos of the question's first answer, laid out. */
    private static RecyclerView photos(OneStuOneQuestionActivity question) {
        RecyclerView answers = question.findViewById(R.id.student_answer_result_list);
        // The answer list must be laid out before its first row exists, and that row's photo list
        // in turn before its children exist.
        layout(answers);
        RecyclerView photos = answers.getChildAt(0).findViewById(R.id.rv_process);
        layout(photos);
        return photos;
    }

    @Test
    public void homeworkNotePagesThePhotosWithTheTeachersVoiceNotes() {
        OneStuOneQuestionActivity question = questionWithPhotos();
        RecyclerView photos = photos(question);
        assertEquals(2, photos.getAdapter().getItemCount());
        photos.getChildAt(0).findViewById(R.id.process_img).performClick();
        HomeWorkNoteResultActivity note = Screens.startNext(question);
        // Opened at the first photo, the title reads 1/2 and one voice note is counted.
        assertEquals("1/2", text(note, R.id.parent_title_content));
        assertEquals("1", text(note, R.id.voice_count_tv));
        ((ViewPager) note.findViewById(R.id.vp_pics)).setCurrentItem(1);
        // Idling lets the pager's page change reach the title and the count.
        Screens.idle();
        assertEquals("2/2", text(note, R.id.parent_title_content));
        assertEquals("2", text(note, R.id.voice_count_tv));
        TaskScreens.click(note, R.id.button_voice_info);
        RecyclerView voices = TaskScreens.latestPopup().getContentView().findViewById(R.id.voice_list_rv);
        // The popup lists the second photo's two voice notes, matching its count.
        assertEquals(2, voices.getAdapter().getItemCount());
    }

    @Test
    public void homeworkNoteOpenedAtTheSecondPhotoShowsIt() {
        OneStuOneQuestionActivity question = questionWithPhotos();
        photos(question).getChildAt(1).findViewById(R.id.process_img).performClick();
        HomeWorkNoteResultActivity note = Screens.startNext(question);
        assertEquals("2/2", text(note, R.id.parent_title_content));
        assertEquals("2", text(note, R.id.voice_count_tv));
        // Opening from the second photo starts the pager at index 1.
        assertEquals(1, ((ViewPager) note.findViewById(R.id.vp_pics)).getCurrentItem());
    }

    @Test
    public void theLessonOfALessonTask() {
        OneTaskCollectionActivity result = openTask(homeworkTab("数学"), "微课：长方形和正方形的面积");
        // The title's confirm button only appears after the lesson task has loaded, so it is not
        // tapped before then.
        Screens.waitUntil(() -> result.findViewById(R.id.parent_title_confirm).getVisibility() == View.VISIBLE);
        TaskScreens.click(result, R.id.parent_title_confirm);
        LessonDetailInOneTaskActivity lesson = Screens.startNext(result);
        TaskScreens.waitForText(lesson, R.id.lesson_title, "微课：长方形和正方形的面积");
        assertEquals("共2题选择题1题,解答题1题", text(lesson, R.id.tv_total));
    }

    @Test
    public void textbookExplanationOpenedFromAResult() {
        Screens.start(logIn());
        // The detail is started directly with the extras a finished task's row passes, including
        // task 8001 under "task_id".
        Activity detail = Screens.start(new Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity.class)
                .putExtra("task_id", 8001L).putExtra("studentuid", 20001L).putExtra("subject_id", 2L)
                .putExtra("isfinished", 1).putExtra("task_name", "两位数乘法练习").putExtra("from", "app"));
        // The chapter list is looked up only once it exists in the view tree.
        Screens.waitUntil(() -> detail.findViewById(R.id.rv_chapter) != null);
        RecyclerView chapters = detail.findViewById(R.id.rv_chapter);
        Screens.waitUntil(() -> chapters.getAdapter() != null && chapters.getAdapter().getItemCount() == 1);
        layout(chapters);
        assertEquals("第一单元 乘法", text(chapters.getChildAt(0), R.id.chapter_name));
        chapters.getChildAt(0).findViewById(R.id.view_video_study).performClick();
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(ParentBookExplainActivity.class.getName(), open.getComponent().getClassName());
        // The explanation receives the task's subject id.
        assertEquals(2L, open.getLongExtra("subject_id", 0));
        Activity book = Screens.start(open);
        TaskScreens.waitForText(book, R.id.lesson_title, "两位数乘两位数的笔算");
        assertEquals("2 两位数乘两位数", text(book, R.id.tv_chapter));
    }

    static void layout(View view) {
        // A fixed 480 width and at most 2000 height, then a layout at the measured size, make the
        // view attach child rows that getChildAt can return.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 480, view.getMeasuredHeight());
    }
}
