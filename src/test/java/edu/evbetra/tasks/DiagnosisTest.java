/*
 * Robolectric tests of the diagnosis report reached from a finished task's result screen.
 * diagnosis() opens the result through the homework tab, taps the analysis entry, starts the
 * screen that tap asked for, and waits for the class rank before handing the screen to a test. One
 * test reads the report's figures and weak points, then checks that tapping a weak point first
 * raises the membership offer and, once that is dismissed, starts the explanation. The other
 * compares the weak-point flow layout's measured height with the row heights rowsHeight recomputes
 * from its laid-out children.
 */
package edu.evbetra.tasks;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import edu.evbetra.R;
import edu.evbetra.host.Screens;
import edu.evbetra.parents.activity.DiagnoseAnalysisActivity;
import edu.evbetra.parents.activity.OneTaskCollectionActivity;
import edu.evbetra.parents.activity.QuestionResolveActivityV2;
import edu.evbetra.parents.view.dialog.FreeUseMemberDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static edu.evbetra.tasks.TaskScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A task's diagnosis report and its weak points, whose explanations are for members. */
public class DiagnosisTest extends TaskTestBase {

    /** Opens the diagnosis of 两位数乘法练习 from its result, once it shows the class rank. */
    private static DiagnoseAnalysisActivity diagnosis() {
        OneTaskCollectionActivity result = openTask(homeworkTab("数学"), "两位数乘法练习");
        // The tap is made only after the entry shows its label, so it comes after the result
        // screen has filled that entry in.
        TaskScreens.waitForText(result, R.id.tv_analysis, result.getString(R.string.diagnose_analysis));
        TaskScreens.click(result, R.id.tv_analysis);
        // The click only records an intent; startNext turns the result's next requested activity
        // into a running, typed screen.
        DiagnoseAnalysisActivity diagnosis = Screens.startNext(result);
        // Returning only once the rank reads 2/3 lets callers read the other report fields
        // straight away.
        TaskScreens.waitForText(diagnosis, R.id.tv_classRank, "2/3");
        return diagnosis;
    }

    @Test
    public void diagnosisThenWeakPointExplanationAfterTheFreeTrial() {
        DiagnoseAnalysisActivity diagnosis = diagnosis();
        assertEquals("超过了班级1名同学", text(diagnosis, R.id.tv_overTake));
        assertEquals("22分钟", text(diagnosis, R.id.tv_selfSpendTime));
        assertEquals("25分钟", text(diagnosis, R.id.tv_avgClassTime));
        // The weak points are the children of this flow layout, one view per point, so child order
        // is the order of the points.
        ViewGroup weak = diagnosis.findViewById(R.id.flow_weak);
        assertEquals(2, weak.getChildCount());
        assertEquals("两位数乘两位数", ((TextView) weak.getChildAt(0)).getText().toString());

        // not a member: the weak point offers the membership instead of its explanation
        weak.getChildAt(0).performClick();
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof FreeUseMemberDialog);
        assertNull(shadowOf(diagnosis).getNextStartedActivity());
        Dialog offer = ShadowDialog.getLatestDialog();
        // The left button closes the offer, and the wait makes sure it is gone before the second
        // tap.
        offer.findViewById(R.id.left_btn).performClick();
        Screens.waitUntil(() -> !offer.isShowing());

        // The same weak point tapped again is expected to start the explanation rather than show
        // the offer a second time.
        weak.getChildAt(0).performClick();
        // Peeking leaves the intent queued, so the get below still returns it.
        Screens.waitUntil(() -> shadowOf(diagnosis).peekNextStartedActivity() != null);
        Intent explanation = shadowOf(diagnosis).getNextStartedActivity();
        assertEquals(QuestionResolveActivityV2.class.getName(), explanation.getComponent().getClassName());
        assertEquals("两位数乘两位数", explanation.getStringExtra("knowledgename"));
    }

    @Test
    public void theWeakPointsTakeTheHeightOfTheirRows() {
        DiagnoseAnalysisActivity diagnosis = diagnosis();
        ViewGroup weak = diagnosis.findViewById(R.id.flow_weak);
        // Both children must be present and no layout pending, otherwise tops and measured heights
        // may be stale and the sums would differ.
        Screens.waitUntil(() -> weak.getChildCount() == 2 && !weak.isLayoutRequested());
        // Equal heights mean the layout adds nothing beyond its rows; the positive check rules out
        // both sides being zero.
        assertEquals(rowsHeight(weak), weak.getMeasuredHeight());
        assertTrue(weak.getMeasuredHeight() > 0);
    }

    /** The height of a flow layout's rows, each as tall as its tallest child with that child's margins. */
    private static int rowsHeight(ViewGroup flow) {
        // Rows are keyed by each child's top less its top margin, so children on one line share a
        // key and the TreeMap holds one entry per row.
        java.util.Map<Integer, Integer> rows = new java.util.TreeMap<>();
        for (int i = 0; i < flow.getChildCount(); i++) {
            View child = flow.getChildAt(i);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            // merge keeps the tallest margin box in a row: children at top 10 with top margin 10
            // and heights 40 and 50 (bottom margin 10) give key 0 and 60 then 70, so the row
            // counts as 70.
            rows.merge(child.getTop() - lp.topMargin, lp.topMargin + child.getMeasuredHeight() + lp.bottomMargin, Math::max);
        }
        // The layout's height should be the sum of these per-row maxima.
        return rows.values().stream().mapToInt(Integer::intValue).sum();
    }
}
