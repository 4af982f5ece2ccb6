/*
 * Drives the by-textbook lesson flow through its screens. The subject dialog on the home screen
 * sets 数学, the picker takes a grade and a volume from bottom sheets, and the chapter tree leads to
 * a unit's lesson, its free trial and its practice preview. openPicker and pick hold the steps
 * that repeat. The picker is opened a second time from the same home screen, so the values from
 * the first pass can be checked.
 */
package edu.evbetra.study;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import edu.evbetra.R;
import edu.evbetra.host.AppTestBase;
import edu.evbetra.host.Screens;
import edu.evbetra.parents.activity.ParentBookExplainActivity;
import edu.evbetra.parents.activity.ParentLessonTreeActivity;
import edu.evbetra.parents.activity.ParentPreViewYjLessonActivity;
import edu.evbetra.parents.activity.ParentsHomeActivityV2;
import edu.evbetra.parents.activity.SynchronizeLessonActivity2;
import edu.evbetra.parents.view.dialog.FreeUseMemberDialog;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Lessons by textbook: the textbook picker (remembered), the chapter tree, a unit's lesson and its practice preview. */
public class TextbookLessonTest extends AppTestBase {

    private static String text(View root, int id) {
        // The cast has no check, so the id must name a TextView in that tree; an id that is not
        // found gives null, and getText then throws a NullPointerException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static SynchronizeLessonActivity2 openPicker(ParentsHomeActivityV2 home) {
        click(home, R.id.ll_syn);
        SynchronizeLessonActivity2 picker = Screens.startNext(home);
        // The wait gives the picker time to load. It must show the 数学 chosen on the home screen
        // before the version or the levels are read.
        Screens.waitUntil(() -> text(picker.getWindow().getDecorView(), R.id.tv_subject).equals("数学"));
        return picker;
    }

    /** Opens one level's bottom sheet and picks the named option. */
    private static void pick(SynchronizeLessonActivity2 picker, int action, String option) {
        click(picker, action);
        ListView options = Study.latestDialog().findViewById(R.id.list_view);
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            // Each adapter row is built with getView and searched for the text. The first match is
            // clicked and the method returns, so if two rows share a label only the earlier one is
            // picked.
            View row = options.getAdapter().getView(i, null, options);
            if (Study.hasText(row, option)) {
                Study.clickRow(options, i);
                return;
            }
        }
        // Reached only when no row has the text, so a misspelt option fails here and not at a
        // later assertion.
        throw new AssertionError("no option " + option);
    }

    @Test
    public void textbookChoiceLeadsToTheUnitsLessonAndIsRemembered() {
        ParentsHomeActivityV2 home = Study.home(logIn());
        click(home, R.id.parent_title_content);
        Study.clickText(Study.latestDialog().getWindow().getDecorView(), "数学");

        SynchronizeLessonActivity2 picker = openPicker(home);
        View root = picker.getWindow().getDecorView();
        // the child's own textbook version for the subject comes preselected
        assertEquals("人教版", text(root, R.id.tv_version));
        // The start button stays unclickable until both the grade and the volume below are picked.
        assertTrue(!picker.findViewById(R.id.begin_learning).isClickable());
        pick(picker, R.id.action_grade, "三年级");
        pick(picker, R.id.action_volume, "上册");
        assertTrue(picker.findViewById(R.id.begin_learning).isClickable());

        click(picker, R.id.begin_learning);
        ParentLessonTreeActivity tree = Screens.startNext(picker);
        assertEquals("人教版", text(tree.getWindow().getDecorView(), R.id.parent_title_confirm));
        Screens.waitUntil(() -> Study.findText(tree.getWindow().getDecorView(), "第二单元 面积") != null);
        Study.clickText(tree, "第二单元 面积");
        Study.clickText(tree, "1 长方形的面积");
        ParentBookExplainActivity lesson = Screens.startNext(tree);
        View page = lesson.getWindow().getDecorView();
        Screens.waitUntil(() -> "长方形和正方形的面积".equals(text(page, R.id.lesson_title)));
        assertEquals("1 长方形的面积", text(page, R.id.tv_chapter));

        // locked without a membership: the free trial opens it
        assertEquals(View.VISIBLE, lesson.findViewById(R.id.click_view).getVisibility());
        // The overlay covers the lesson until the offer's left button takes the trial; after that
        // the overlay is GONE and both videos are listed.
        click(lesson, R.id.click_view);
        FreeUseMemberDialog offer = (FreeUseMemberDialog) Study.latestDialog();
        offer.findViewById(R.id.left_btn).performClick();
        Screens.waitUntil(() -> lesson.findViewById(R.id.click_view).getVisibility() == View.GONE);
        assertEquals(2, ((ListView) lesson.findViewById(R.id.video_list)).getAdapter().getCount());

        // its practice, level "consolidate"
        click(lesson, R.id.view_consolidation);
        ParentPreViewYjLessonActivity preview = Screens.startNext(lesson);
        ListView questions = preview.findViewById(R.id.listview_homework);
        // The adapter can still be null when the preview opens, so the wait checks it before
        // counting the single question.
        Screens.waitUntil(() -> questions.getAdapter() != null && questions.getAdapter().getCount() == 1);

        // the grade and volume are remembered, the version is the child's
        SynchronizeLessonActivity2 again = openPicker(home);
        View root2 = again.getWindow().getDecorView();
        assertEquals("人教版", text(root2, R.id.tv_version));
        assertEquals("三年级", text(root2, R.id.tv_grade));
        assertEquals("上册", text(root2, R.id.tv_volume));
        assertTrue(again.findViewById(R.id.begin_learning).isClickable());
    }
}
