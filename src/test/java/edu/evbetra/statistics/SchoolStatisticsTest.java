/*
 * Tests the school statistics screen, a tabbed activity opened from the home tab's title button,
 * against the stub server's statistics data. openStatistics logs in, presses the button, picks
 * that screen's intent from those the home screen started, and waits until tab "3" exists. Tabs
 * "0" to "3" are cast to the class, student, teacher and study-condition screens. The helpers read
 * adapter rows or the on-screen text of list and recycler rows, and scores turns shown percentages
 * into integers so that sort order can be checked. Further tests cover an instantly dismissed
 * loading dialog, a first visit, a grade picked with no class, and a school with no figures.
 */
package edu.evbetra.statistics;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import edu.evbetra.host.AppTestBase;
import edu.evbetra.host.Screens;
import edu.evbetra.main.activity.MainActivityV2;
import edu.evbetra.parents.activity.ParentsHomeActivityV2;
import edu.evbetra.statistics.activity.ClassActivity;
import edu.evbetra.statistics.activity.ClassDetailActivity;
import edu.evbetra.statistics.activity.StudentActivity;
import edu.evbetra.statistics.activity.StudyConditionActivity;
import edu.evbetra.statistics.activity.TeacherActivity;
import edu.evbetra.statistics.classstats.ClassStatisticsFragment2;
import edu.evbetra.statistics.model.ClassStatisticsInfo;
import edu.evbetra.statistics.util.StatisticsPrefs;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The school statistics screen, opened from the home tab's title button. */
public class SchoolStatisticsTest extends AppTestBase {

    /** Home tab → title button → the statistics screen, once its tabs are in place. */
    private static MainActivity openStatistics() {
        MainActivityV2 shell = (MainActivityV2) Screens.start(logIn());
        ParentsHomeActivityV2 home = (ParentsHomeActivityV2) Screens.startTab(shell, "0");
        // The title button only shows once the home screen has loaded, so clicking before then
        // would do nothing.
        Screens.waitUntil(() -> home.findViewById(edu.evbetra.R.id.parent_title_confirm).isShown());
        click(home, edu.evbetra.R.id.parent_title_confirm);
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The home screen may start other activities first; intents are taken in order until one
        // names MainActivity.
        while (!MainActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(home).getNextStartedActivity();
        }
        MainActivity statistics = (MainActivity) Screens.start(intent);
        // Tab "3" is the last tab the tests use, so once it exists every tab can be started.
        Screens.waitUntil(() -> shadowOf(statistics.getTabHost()).getSpecByTag("3") != null);
        return statistics;
    }

    private static ListAdapter list(Activity screen, int id) {
        // The ListView sits inside a pull-to-refresh wrapper; its adapter is read from the inner
        // view.
        ListView list = ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
        return list.getAdapter();
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> rows(ListAdapter adapter) {
        List<T> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Null items, such as header rows added without data, are left out, so the list holds
            // only data rows.
            if (adapter.getItem(i) != null) {
                rows.add((T) adapter.getItem(i));
            }
        }
        return rows;
    }

    /** The text of a view in each row the list shows, top to bottom. */
    private static List<String> shown(Activity screen, int listId, int textId) {
        // Reads the inner ListView of the pull-to-refresh wrapper, then collects texts as the
        // ViewGroup overload does.
        return shown(((PullToRefreshListView) screen.findViewById(listId)).getRefreshableView(), textId);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void classTabListsClassesAndOpensAClassDetail() {
        MainActivity statistics = openStatistics();
        ClassActivity classes = (ClassActivity) Screens.startTab(statistics, "0");
        // The title fills in once school info has loaded, and must equal the first subject's name.
        Screens.waitUntil(() -> !text(classes, R.id.statistic_title_content).isEmpty());
        assertEquals(StatisticsPrefs.getSchool().subject_info.get(0).name, text(classes, R.id.statistic_title_content));
        ClassStatisticsFragment2 condition = null;
        // The class-condition fragment is found among the screen's fragments; if there are
        // several, the last one is kept.
        for (Fragment f : classes.getSupportFragmentManager().getFragments()) {
            if (f instanceof ClassStatisticsFragment2) {
                condition = (ClassStatisticsFragment2) f;
            }
        }
        ListView classList = ((PullToRefreshListView) condition.getView().findViewById(R.id.lv_class)).getRefreshableView();
        // The adapter is set asynchronously, and at least two data rows are needed to compare
        // order.
        Screens.waitUntil(() -> classList.getAdapter() != null && rows(classList.getAdapter()).size() > 1);
        List<ClassStatisticsInfo.DataItem> items = rows(classList.getAdapter());
        // Classes are ordered by correct rate, highest first.
        assertTrue(items.get(0).rate_correct >= items.get(1).rate_correct);
        Screens.waitUntil(() -> classList.getChildCount() > 1);
        // Skips the list's header views to reach the first data row.
        View firstRow = classList.getChildAt(classList.getHeaderViewsCount());
        // The stub data has two classes: id 1001 is shown as "三年级(2)班", otherwise "五年级(1)班".
        assertEquals(items.get(0).class_info.id == 1001 ? "三年级(2)班" : "五年级(1)班",
                ((TextView) firstRow.findViewById(R.id.tv_class_name)).getText().toString());
        // The rate is shown as a rounded percentage: 0.874 becomes round(87.4) = 87, shown as
        // "87%".
        assertEquals(String.valueOf(Math.round(items.get(0).rate_correct * 100)),
                ((TextView) firstRow.findViewById(R.id.tv_average_count)).getText().toString().replace("%", ""));

        firstRow.findViewById(R.id.rl_class).performClick();
        ClassDetailActivity detail = Screens.startNext(classes);
        Screens.waitUntil(() -> !text(detail, R.id.tv_submit).isEmpty());
        RecyclerView students = detail.findViewById(R.id.rv_student);
        Screens.waitUntil(() -> shown(students, R.id.tv_class_name).size() > 1);
        List<Integer> best = scores(shown(students, R.id.tv_average_count));
        // Students are listed with the highest shown rate first, so the first score exceeds the
        // last.
        assertTrue(best.get(0) > best.get(best.size() - 1));
        // the order flips when the column title is tapped
        click(detail, R.id.tv_title);
        Screens.waitUntil(() -> {
            List<Integer> now = scores(shown(students, R.id.tv_average_count));
            // After the tap the same rows must be ordered lowest first.
            return now.size() == best.size() && now.get(0) < now.get(now.size() - 1);
        });
    }

    @Test
    public void aLoadingDialogDismissedBeforeItsFirstFrameCloses() {
        ClassActivity classes = (ClassActivity) Screens.startTab(openStatistics(), "0");
        // the screen's own load is done and its loading dialog gone
        Screens.waitUntil(() -> !text(classes, R.id.statistic_title_content).isEmpty()
                && !ShadowDialog.getLatestDialog().isShowing());
        // a load that answers at once: the dialog is closed again before the next frame attaches it
        classes.showLoading(R.string.loading);
        // showLoading must have made a new latest dialog and shown it.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        classes.dismissLoading();
        // Ten idle passes give any show that was posted for later a chance to run and reopen the
        // dialog.
        for (int i = 0; i < 10; i++) {
            Screens.idle();
        }
        assertFalse("the loading dialog still shows", loading.isShowing());
    }

    private static List<String> shown(ViewGroup list, int textId) {
        List<String> texts = new ArrayList<>();
        // Only children that contain the text view are counted, so header or empty rows add
        // nothing.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(textId);
            if (view != null) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }

    /** Shown rates as numbers; "--" (nothing to count) as -1. */
    private static List<Integer> scores(List<String> texts) {
        List<Integer> scores = new ArrayList<>();
        for (String text : texts) {
            // "87%" becomes 87 and "--" becomes -1, so an uncounted row sorts below every real
            // rate; any other non-numeric text makes parseInt throw.
            scores.add("--".equals(text) ? -1 : Integer.parseInt(text.replace("%", "")));
        }
        return scores;
    }

    @Test
    public void studentTeacherAndConditionTabsWorkWhenOpenedFirst() {
        // a first visit: no school info kept from an earlier one
        org.robolectric.util.ReflectionHelpers.setStaticField(StatisticsPrefs.class, "school", null);
        MainActivity statistics = openStatistics();
        StudentActivity students = (StudentActivity) Screens.startTab(statistics, "1");
        Screens.waitUntil(() -> shown(students, R.id.lv_student, R.id.tv_belong_class).size() > 1);
        // Every student in the stub data belongs to one of two classes, shown as "三(2)" or "五(1)".
        assertTrue(shown(students, R.id.lv_student, R.id.tv_belong_class).stream().allMatch(c -> c.equals("三(2)") || c.equals("五(1)")));
        // ordered by marking rate, the column shows each student's marking rate
        click(students, R.id.rb_check);
        Screens.waitUntil(() -> "批改率".equals(text(students, R.id.tv_day_title))
                && shown(students, R.id.lv_student, R.id.tv_day_score).get(0).endsWith("%"));

        TeacherActivity teachers = (TeacherActivity) Screens.startTab(statistics, "2");
        Screens.waitUntil(() -> shown(teachers, R.id.lv_teacher, R.id.tv_teacher_name).size() > 0);
        // The first subject has exactly one teacher, whose two classes are joined by a newline.
        assertEquals(Arrays.asList("三(2)\n五(1)"), shown(teachers, R.id.lv_teacher, R.id.tv_belong_class));
        // the next subject in the picker, whose teachers are ranked
        click(teachers, R.id.ll_content);
        android.widget.PopupWindow subjects = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView subjectList = subjects.getContentView().findViewById(R.id.lv_subject_content);
        // Picks item 0 of the subject popup, a subject with more than one ranked teacher.
        subjectList.performItemClick(null, 0, 0);
        Screens.waitUntil(() -> shown(teachers, R.id.lv_teacher, R.id.tv_teacher_name).size() > 1);
        List<String> byMost = shown(teachers, R.id.lv_teacher, R.id.tv_teacher_name);
        click(teachers, R.id.tv_day_title);
        Screens.waitUntil(() -> {
            List<String> now = shown(teachers, R.id.lv_teacher, R.id.tv_teacher_name);
            // Tapping the column title reverses the order, so the former last teacher comes first,
            // with the row count unchanged.
            return now.size() == byMost.size() && now.get(0).equals(byMost.get(byMost.size() - 1));
        });
        // Switching to the submit rate changes the column title and shows the homework column as
        // percentages.
        click(teachers, R.id.rb_submit);
        Screens.waitUntil(() -> "提交率".equals(text(teachers, R.id.tv_day_title))
                && shown(teachers, R.id.lv_teacher, R.id.tv_homework).get(0).endsWith("%"));

        StudyConditionActivity condition = (StudyConditionActivity) Screens.startTab(statistics, "3");
        Screens.waitUntil(() -> ((ListView) condition.findViewById(R.id.lv_know)).getAdapter() != null
                && ((ListView) condition.findViewById(R.id.lv_know)).getAdapter().getCount() > 0);
    }

    @Test
    public void conditionTabKeepsTheShownClassWhenAGradeIsPickedWithoutAClass() {
        MainActivity statistics = openStatistics();
        StudyConditionActivity condition = (StudyConditionActivity) Screens.startTab(statistics, "3");
        ListView weak = condition.findViewById(R.id.lv_know);
        Screens.waitUntil(() -> weak.getAdapter() != null && weak.getAdapter().getCount() > 0);
        // The name of the first weak point is kept to detect when the list reloads.
        String firstWeak = ((ClassStatisticsInfo.WeakPoint) weak.getAdapter().getItem(0)).name;
        // another grade, but no class of it yet
        click(condition, R.id.ll_grade);
        ListView grades = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.lv_subject_content);
        // Position 1 of the grade popup is 五年级; no class of that grade is picked.
        grades.performItemClick(null, 1, 1);
        assertEquals("五年级", text(condition, R.id.tv_grade));
        // another subject: its weak points are those of the class still shown
        click(condition, R.id.ll_content);
        ListView subjects = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.lv_subject_content);
        subjects.performItemClick(null, 0, 0);
        // Waits until the list reloads for the new subject, whether it becomes empty or starts
        // with another name.
        Screens.waitUntil(() -> weak.getAdapter().getCount() == 0
                || !firstWeak.equals(((ClassStatisticsInfo.WeakPoint) weak.getAdapter().getItem(0)).name));
        // It must not be empty: the weak points come from the class still shown, not from the
        // class-less grade.
        assertTrue(weak.getAdapter().getCount() > 0);
    }

    @Test
    public void aSchoolWithoutFiguresForTheParentShowsNoDataAndCloses() {
        // Logging in supplies the session id the intent needs.
        logIn();
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("school_id", 999L)
                .putExtra("session_id", edu.evbetra.main.MainConstants.getParentInfo().getSessionid());
        MainActivity statistics = (MainActivity) Screens.start(intent);
        // The screen finishes on its own after showing the no-data toast.
        Screens.waitUntil(statistics::isFinishing);
        assertEquals(statistics.getString(R.string.no_data_statistics), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // No tab was ever added, so tab "0" has no spec.
        assertEquals(null, shadowOf(statistics.getTabHost()).getSpecByTag("0"));
    }
}
