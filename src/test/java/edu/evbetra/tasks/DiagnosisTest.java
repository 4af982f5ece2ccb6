package edu.evbetra.tasks;

import android.app.Dialog;
import android.content.Intent;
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
import static org.robolectric.Shadows.shadowOf;

/** A task's diagnosis report and its weak points, whose explanations are for members. */
public class DiagnosisTest extends TaskTestBase {

    @Test
    public void diagnosisThenWeakPointExplanationAfterTheFreeTrial() {
        OneTaskCollectionActivity result = openTask(homeworkTab("数学"), "两位数乘法练习");
        TaskScreens.waitForText(result, R.id.tv_analysis, result.getString(R.string.diagnose_analysis));
        TaskScreens.click(result, R.id.tv_analysis);
        DiagnoseAnalysisActivity diagnosis = Screens.startNext(result);
        TaskScreens.waitForText(diagnosis, R.id.tv_classRank, "2/3");
        assertEquals("超过了班级1名同学", text(diagnosis, R.id.tv_overTake));
        assertEquals("22分钟", text(diagnosis, R.id.tv_selfSpendTime));
        assertEquals("25分钟", text(diagnosis, R.id.tv_avgClassTime));
        ViewGroup weak = diagnosis.findViewById(R.id.flow_weak);
        assertEquals(2, weak.getChildCount());
        assertEquals("两位数乘两位数", ((TextView) weak.getChildAt(0)).getText().toString());

        // not a member: the weak point offers the membership instead of its explanation
        weak.getChildAt(0).performClick();
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof FreeUseMemberDialog);
        assertNull(shadowOf(diagnosis).getNextStartedActivity());
        Dialog offer = ShadowDialog.getLatestDialog();
        offer.findViewById(R.id.left_btn).performClick();
        Screens.waitUntil(() -> !offer.isShowing());

        weak.getChildAt(0).performClick();
        Screens.waitUntil(() -> shadowOf(diagnosis).peekNextStartedActivity() != null);
        Intent explanation = shadowOf(diagnosis).getNextStartedActivity();
        assertEquals(QuestionResolveActivityV2.class.getName(), explanation.getComponent().getClassName());
        assertEquals("两位数乘两位数", explanation.getStringExtra("knowledgename"));
    }
}
