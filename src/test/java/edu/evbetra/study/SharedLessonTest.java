/*
 * Drives the parent's shared-lesson screens end to end: each test logs in, reaches the
 * shared-lesson screen from the home tab through openSharedLessons, and moves on to subject tabs,
 * search, a lesson's detail, its questions or the study records. It waits on Screens.waitUntil for
 * each answer before asserting on what the views show. Helpers find tab pages by class and subject
 * argument, read lesson names out of grid adapters, and lay out the comment list so its row
 * holders exist. The math helpers share one layout rule: the lesson grid's adapter holds eight
 * positions, and lesson names are read from position 4 on.
 */
package edu.evbetra.study;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import edu.evbetra.R;
import edu.evbetra.host.AppTestBase;
import edu.evbetra.host.Screens;
import edu.evbetra.library.view.recyclerview.IRecyclerView;
import edu.evbetra.library.view.recyclerview.LoadMoreFooterView;
import edu.evbetra.library.view.recyclerview.WrappedAdapterProvider;
import edu.evbetra.parents.activity.KeyWordsSearchLessonActivity;
import edu.evbetra.parents.activity.LessonChapterSelectActivity;
import edu.evbetra.parents.activity.LessonStudyRecordActivity;
import edu.evbetra.parents.activity.OneTopTeacherActivity;
import edu.evbetra.parents.activity.ParentLessonQuestionListActivity;
import edu.evbetra.parents.activity.ParentShareLessonActivity;
import edu.evbetra.parents.activity.ParentsHomeActivityV2;
import edu.evbetra.parents.activity.ShareLessonDetailActivity;
import edu.evbetra.parents.fragment.RecommendLessonFragment;
import edu.evbetra.parents.fragment.SubjectLessonFragment;
import edu.evbetra.parents.view.dialog.FreeUseMemberDialog;
import edu.evbetra.parents.view.dialog.PullHeaderGridView;
import edu.evbetra.stubserver.HomeworkModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Lessons shared by teachers: tabs, top teachers, search, a lesson's videos, questions, comments, giving it as a task. */
public class SharedLessonTest extends AppTestBase {

    /**
     * Logs in, opens the home tab through Study.home, taps the follow-teacher entry and returns
     * the next started screen as the shared-lesson activity; every test in this class starts here.
     */
    private static ParentShareLessonActivity openSharedLessons() {
        ParentsHomeActivityV2 home = Study.home(logIn());
        click(home, R.id.ll_follow_teacher);
        return Screens.startNext(home);
    }

    /**
     * Returns the first fragment of this class; subjectId 0 matches any such page, otherwise the
     * page's "subject_id" argument must equal it, so 2 selects the math page. When nothing
     * matches, the test fails with an AssertionError naming the class and id instead of getting
     * null.
     */
    private static <T extends Fragment> T page(ParentShareLessonActivity shared, Class<T> type, long subjectId) {
        for (Fragment f : shared.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && (subjectId == 0 || f.getArguments().getLong("subject_id") == subjectId)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no page " + type.getSimpleName() + " " + subjectId);
    }

    /** The lesson names a grid shows from position `from` on. */
    private static List<String> names(AdapterView<?> grid, int from) {
        List<String> out = new ArrayList<>();
        // Each row is built fresh through getView with no recycled view, so the names come from
        // the adapter's data, not from what happens to be on screen; a start at or past the count
        // yields an empty list.
        for (int i = from; i < grid.getAdapter().getCount(); i++) {
            View row = grid.getAdapter().getView(i, null, grid);
            out.add(((TextView) row.findViewById(R.id.item_resource_subject_name)).getText().toString());
        }
        return out;
    }

    /**
     * Selects tab index 2, lets pending main-thread work run, finds the math page by subject id 2
     * and waits until its grid holds 4 + 4 positions: four leading ones and the four lessons the
     * tests read from position 4.
     */
    private static SubjectLessonFragment mathPage(ParentShareLessonActivity shared) {
        ((TabLayout) shared.findViewById(R.id.tab_title)).getTabAt(2).select();
        // The tab switch is handled on the main looper, so it must run before the page lookup
        // searches the fragment manager.
        Screens.idle();
        SubjectLessonFragment math = page(shared, SubjectLessonFragment.class, 2);
        Screens.waitUntil(() -> mathGrid(math).getAdapter().getCount() == 4 + 4);
        return math;
    }

    /**
     * The pull-to-refresh wrapper holds the real GridView; adapter reads and item clicks go to
     * that inner view.
     */
    private static GridView mathGrid(SubjectLessonFragment math) {
        return ((PullHeaderGridView) math.getView().findViewById(R.id.lesson_list_view)).getRefreshableView();
    }

    /**
     * Finds the lesson's position in the default order and clicks it. For the area lesson, which
     * is second in names(grid, 4), indexOf gives 1, so at = 5.
     */
    private static ShareLessonDetailActivity openLesson(ParentShareLessonActivity shared, String name) {
        GridView grid = mathGrid(mathPage(shared));
        int at = 4 + names(grid, 4).indexOf(name);
        grid.performItemClick(grid.getAdapter().getView(at, null, grid), at, at);
        ShareLessonDetailActivity lesson = Screens.startNext(shared);
        RecyclerView comments = lesson.findViewById(R.id.rv_news_comment);
        // Comments and chapter line load separately, and the tests read both at once, so the
        // helper returns only when both are present.
        Screens.waitUntil(() -> count(comments) > 0
                && ((TextView) lesson.findViewById(R.id.lesson_chapter_info)).getText().length() > 0);
        return lesson;
    }

    /** The comments the list shows (its adapter adds a refresh header and a load-more footer). */
    private static int count(RecyclerView comments) {
        // Counts through the wrapped adapter, so the header and footer rows the outer adapter adds
        // are left out; three comments give 3.
        return ((WrappedAdapterProvider) comments.getAdapter()).getWrappedAdapter().getItemCount();
    }

    /** The row of comment i, laid out. */
    private static View comment(RecyclerView comments, int i) {
        // RecyclerView has holders only for laid-out children, so the list is measured 480 wide
        // and at most 4000 tall, then laid out, before every lookup. Repeating this on each call
        // also picks up rows rebound after a post, like or delete.
        comments.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        comments.layout(0, 0, 480, comments.getMeasuredHeight());
        // Position i + 1 skips the refresh header at position 0 of the outer adapter, so
        // comment(comments, 0) is the first comment.
        return comments.findViewHolderForAdapterPosition(i + 1).itemView;
    }

    /**
     * Recommended tab: top-three grid, a teacher's lesson list and its sort popup; then the math
     * tab's top teachers and its lesson order toggle.
     */
    @Test
    public void recommendedAndSubjectTabsLeadToTopTeachersAndTheirLessons() {
        ParentShareLessonActivity shared = openSharedLessons();
        TabLayout tabs = shared.findViewById(R.id.tab_title);
        assertEquals("推荐", tabs.getTabAt(0).getText().toString());
        assertEquals("数学", tabs.getTabAt(2).getText().toString());

        RecommendLessonFragment recommend = page(shared, RecommendLessonFragment.class, 0);
        GridView top = recommend.getView().findViewById(R.id.top_three);
        // The grid's adapter is set only once the answer arrives, so the wait checks for null
        // before counting.
        Screens.waitUntil(() -> top.getAdapter() != null && top.getAdapter().getCount() == 3);
        ListView others = recommend.getView().findViewById(R.id.lesson_list);
        assertEquals(1 + 1, others.getAdapter().getCount());
        Study.clickRow(top, 1);
        OneTopTeacherActivity teacher = Screens.startNext(shared);
        assertEquals("张伟", ((TextView) teacher.findViewById(R.id.teacher_name)).getText().toString());
        RecyclerView lessons = teacher.findViewById(R.id.view_recycle);
        Screens.waitUntil(() -> lessons.getAdapter().getItemCount() == 2);
        // clickItem also lays the list out, and the next assertion relies on that; without layout
        // findViewHolderForAdapterPosition(1) would have no holder.
        Study.clickItem(lessons, 0);
        assertEquals("两位数乘两位数的笔算", text(lessons.findViewHolderForAdapterPosition(1).itemView, R.id.video_name));
        // newest first by default; by views the other way round
        click(teacher, R.id.search_type);
        // The sort choices sit in a PopupWindow, reached through the application shadow's latest
        // popup rather than through the teacher screen's views.
        PopupWindow sort = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        sort.getContentView().findViewById(R.id.view_watch_count).performClick();
        // Waiting for a new first row shows the views-sorted answer has been applied, not only
        // that the popup was tapped.
        Screens.waitUntil(() -> "长方形和正方形的面积".equals(text(lessons.findViewHolderForAdapterPosition(0).itemView, R.id.video_name)));

        // a subject tab: its top teachers and lessons, most watched first, or newest first
        SubjectLessonFragment math = mathPage(shared);
        GridView topMath = math.getView().findViewById(R.id.view_top_teacher);
        assertEquals(2, topMath.getAdapter().getCount());
        GridView grid = mathGrid(math);
        assertEquals(Arrays.asList("多边形的面积", "长方形和正方形的面积", "两位数乘两位数的笔算", "小数乘法的意义"), names(grid, 4));
        // The publish-time header switches the grid to newest first, which moves the default
        // order's last lesson to position 4.
        math.getView().findViewById(R.id.publish_time_root).performClick();
        Screens.waitUntil(() -> names(grid, 4).get(0).equals("小数乘法的意义"));
    }

    /**
     * After a pull-up that adds nothing, sorting must show the whole first page in the new order:
     * still eight positions, with the four names reordered.
     */
    @Test
    public void sortingAfterAPullUpShowsTheLessonsFromTheFirstPage() {
        SubjectLessonFragment math = mathPage(openSharedLessons());
        GridView grid = mathGrid(math);
        // scrolled to the end and pulled up: page 2 has nothing more
        grid.setSelection(grid.getAdapter().getCount() - 1);
        Screens.idle();
        Study.pull((PullHeaderGridView) math.getView().findViewById(R.id.lesson_list_view), true);
        // The load shows a dialog; once the latest one has closed, the empty page-2 answer has
        // been handled.
        Screens.waitUntil(() -> !Study.latestDialog().isShowing());
        assertEquals(4 + 4, grid.getAdapter().getCount());
        math.getView().findViewById(R.id.publish_time_root).performClick();
        Screens.waitUntil(() -> names(grid, 4).equals(
                Arrays.asList("小数乘法的意义", "多边形的面积", "长方形和正方形的面积", "两位数乘两位数的笔算")));
    }

    /**
     * findViewById returns null for an id missing under root, which makes this throw a
     * NullPointerException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Search from the math page opens a results screen that sorts by time, pulls up at its end and
     * narrows by a chapter chosen on a separate screen.
     */
    @Test
    public void keywordSearchSortsByTimeOrViewsAndFiltersByChapter() {
        ParentShareLessonActivity shared = openSharedLessons();
        SubjectLessonFragment math = mathPage(shared);
        EditText search = math.getView().findViewById(R.id.search_lesson);
        search.setText("乘");
        // Sends the keyboard's search action to the field, as pressing the search key would.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.idle();
        KeyWordsSearchLessonActivity found = Screens.startNext(shared);
        PullHeaderGridView pullView = found.findViewById(R.id.lesson_list_view);
        GridView grid = pullView.getRefreshableView();
        Screens.waitUntil(() -> grid.getAdapter().getCount() == 2);
        // Both matches contain the searched character; the default order lists them the other way
        // round from the publish-time order checked next.
        assertEquals(Arrays.asList("两位数乘两位数的笔算", "小数乘法的意义"), names(grid, 0));
        click(found, R.id.publish_time_root);
        Screens.waitUntil(() -> names(grid, 0).equals(Arrays.asList("小数乘法的意义", "两位数乘两位数的笔算")));

        // pulled up at the end: page 2 has nothing more
        grid.setSelection(grid.getAdapter().getCount() - 1);
        Screens.idle();
        Study.pull(pullView, true);
        Screens.waitUntil(() -> !Study.latestDialog().isShowing());
        assertEquals(2, grid.getAdapter().getCount());

        // by chapter, from its first page: 人教版 三年级 上册, 第一单元 乘法 / 2 两位数乘两位数
        click(found, R.id.hover_view);
        // The started intent is peeked before Screens.startNext takes it, because receiveResult
        // below needs that same intent to route the chooser's result back.
        Intent asked = shadowOf(found).peekNextStartedActivity();
        LessonChapterSelectActivity chapters = Screens.startNext(found);
        Screens.waitUntil(() -> Study.findText(chapters.getWindow().getDecorView(), "第一单元 乘法") != null);
        Study.clickText(chapters, "第一单元 乘法");
        Study.clickText(chapters, "2 两位数乘两位数");
        // Choosing the second-level chapter finishes the chooser with a result; Robolectric does
        // not hand it to the caller on its own, so it is passed back by hand.
        assertTrue(chapters.isFinishing());
        shadowOf(found).receiveResult(asked, shadowOf(chapters).getResultCode(), shadowOf(chapters).getResultIntent());
        Screens.waitUntil(() -> grid.getAdapter().getCount() == 1);
        assertEquals("两位数乘两位数的笔算", names(grid, 0).get(0));
    }

    @Test
    public void lessonCommentsTakeAPostAReplyALikeAndDeletingOnesOwn() {
        ShareLessonDetailActivity lesson = openLesson(openSharedLessons(), "长方形和正方形的面积");
        RecyclerView comments = lesson.findViewById(R.id.rv_news_comment);
        assertEquals(3, count(comments));
        assertEquals("评论（3）", text(lesson.getWindow().getDecorView(), R.id.comment_count));
        assertEquals("1 长方形的面积", text(lesson.getWindow().getDecorView(), R.id.lesson_chapter_info));
        // the list's load-more (scrolled to its end) asks for page 2, which has nothing more
        lesson.onLoadMore();
        Screens.waitUntil(() -> ((LoadMoreFooterView) ((IRecyclerView) comments).getLoadMoreFooterView()).getStatus()
                == LoadMoreFooterView.Status.THE_END);
        assertEquals(3, count(comments));

        // post
        type(lesson, R.id.input, "孩子很喜欢这节课");
        click(lesson, R.id.send_comment);
        // A new post is placed first, so comment 0 is the parent's own and shows a delete button;
        // the other parent's comment moves to index 1.
        Screens.waitUntil(() -> count(comments) == 4);
        assertEquals("孩子很喜欢这节课", text(comment(comments, 0), R.id.comment_content));
        assertEquals(View.VISIBLE, comment(comments, 0).findViewById(R.id.delete).getVisibility());

        // like another parent's comment
        assertEquals("能不能多讲几道例题？", text(comment(comments, 1), R.id.comment_content));
        comment(comments, 1).findViewById(R.id.ll_thumb).performClick();
        Screens.waitUntil(() -> "1".equals(text(comment(comments, 1), R.id.tv_thumb)));

        // reply to it
        comment(comments, 1).performClick();
        type(lesson, R.id.input, "同问");
        click(lesson, R.id.send_comment);
        Screens.waitUntil(() -> comment(comments, 1).findViewById(R.id.reply_container).getVisibility() == View.VISIBLE);

        // delete one's own
        comment(comments, 0).findViewById(R.id.delete).performClick();
        Screens.waitUntil(() -> count(comments) == 3);
    }

    /**
     * The free-trial offer unlocks the questions, playing a video raises the watch count from 128
     * to 129 on the list and the detail, and giving the lesson to a child adds a task that heads
     * the study records.
     */
    @Test
    public void parentGivesTheLessonToAChildAfterTheTrialAndItsWatchCountRises() {
        ParentShareLessonActivity shared = openSharedLessons();
        ShareLessonDetailActivity lesson = openLesson(shared, "长方形和正方形的面积");
        assertEquals("128次观看", text(lesson.getWindow().getDecorView(), R.id.watch_count));

        // a like on the second comment first: the videos keep their own selection
        RecyclerView comments = lesson.findViewById(R.id.rv_news_comment);
        comment(comments, 1).findViewById(R.id.ll_thumb).performClick();
        Screens.waitUntil(() -> "1".equals(text(comment(comments, 1), R.id.tv_thumb)));

        // not a member: the questions are offered with the free trial
        click(lesson, R.id.view_check_question);
        Screens.waitUntil(() -> Study.latestDialog() instanceof FreeUseMemberDialog);
        FreeUseMemberDialog offer = (FreeUseMemberDialog) Study.latestDialog();
        // The left button takes the trial; a progress dialog then covers the lesson's reload, and
        // its closing is the signal to go on.
        offer.findViewById(R.id.left_btn).performClick();
        // the lesson reloads with the trial
        Screens.waitUntil(() -> !offer.isShowing() && Study.latestDialog() instanceof ProgressDialog
                && !Study.latestDialog().isShowing());
        // After the reload the same tap opens the question list instead of the offer.
        click(lesson, R.id.view_check_question);
        ParentLessonQuestionListActivity questions = Screens.startNext(lesson);
        ListView list = questions.findViewById(R.id.list_view_question);
        Screens.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        // watching plays the first video and counts once
        lesson.findViewById(R.id.video_bkg).performClick();
        Screens.idle();
        // Only the path set on the video view is checked, and it must be the lesson's first video.
        assertEquals("http://cdn-web-img.edu-platform.example/video/lesson6001-1.mp4",
                shadowOf((VideoView) lesson.findViewById(R.id.video_id)).getVideoPath());

        // back on the list, pulled to refresh: one more view
        SubjectLessonFragment math = mathPage(shared);
        // With up = false the drag comes down from the top and refreshes the list; position 4 + 1
        // is the same lesson, second in the default order.
        Study.pull((PullHeaderGridView) math.getView().findViewById(R.id.lesson_list_view), false);
        GridView grid = mathGrid(math);
        Screens.waitUntil(() -> "129次观看".equals(text(grid.getAdapter().getView(4 + 1, null, grid), R.id.tv_user_count)));
        // into the lesson again: the child now has the subject and can be given it
        ShareLessonDetailActivity again = openLesson(shared, "长方形和正方形的面积");
        assertEquals("129次观看", text(again.getWindow().getDecorView(), R.id.watch_count));
        click(again, R.id.view_publish);
        PopupWindow give = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView children = give.getContentView().findViewById(R.id.child_list_view);
        // the second child has no membership of the subject
        children.getAdapter().getView(1, null, children).findViewById(R.id.click_view).performClick();
        assertEquals(again.getString(R.string.child_have_not_member, "李小航"), ShadowToast.getTextOfLatestToast());
        children.getAdapter().getView(0, null, children).findViewById(R.id.click_view).performClick();
        give.getContentView().findViewById(R.id.confirm_publish).performClick();
        Screens.waitUntil(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));

        // the child's lesson study records start with it
        synchronized (server.state()) {
            HomeworkModel.Task given = server.state().tasks.get(server.state().tasks.size() - 1);
            assertEquals(6001, given.lesson_id);
            assertEquals(Arrays.asList(20001L), given.recipients);
        }
        // The title's confirm button on the shared-lesson screen opens the records, where the
        // given lesson is first of three rows and is marked as set by the parent.
        click(shared, R.id.parent_title_confirm);
        LessonStudyRecordActivity records = Screens.startNext(shared);
        ListView rows = ((PullToRefreshListView) records.findViewById(R.id.record_view)).getRefreshableView();
        Screens.waitUntil(() -> rows.getAdapter().getCount() == 3);
        View first = rows.getAdapter().getView(0, null, rows);
        assertEquals("长方形和正方形的面积", text(first, R.id.lesson_title));
        assertEquals("家长布置", text(first, R.id.author_type));
    }
}
