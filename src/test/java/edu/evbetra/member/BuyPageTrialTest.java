/*
 * Walks from the "me" tab to the child's subject statistics and taps the first weak point, which
 * shows the free-trial offer dialog. The offer's right button opens the buy page, which claims the
 * trial and then shows a dialog naming 7 days and ending with the trial's last day. After the buy
 * page is closed, the same tap starts the member content screen directly, showing that the trial
 * took effect.
 */
package edu.evbetra.member;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import edu.evbetra.R;
import edu.evbetra.host.AppTestBase;
import edu.evbetra.host.Screens;
import edu.evbetra.main.activity.MainActivityV2;
import edu.evbetra.parents.activity.ParentMemberDetailActivity;
import edu.evbetra.parents.activity.QuestionResolveActivityV2;
import edu.evbetra.parents.view.dialog.FreeUseMemberDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The member offer's buy button, while the trial is open to the child, opens the buy page that claims it. */
public class BuyPageTrialTest extends AppTestBase {

    @Test
    public void theBuyPageClaimsTheTrialTheOfferAllows() {
        Activity me = Screens.startTab((MainActivityV2) Screens.start(logIn()), "3");
        click(me, R.id.view_subject);
        Activity statistics = Screens.startNext(me);
        ViewGroup weakPoints = statistics.findViewById(R.id.tl_weak);
        Screens.waitUntil(() -> weakPoints.getChildCount() > 0);
        weakPoints.getChildAt(0).performClick();
        // The offer shows only after the server answers, so the test waits for the latest dialog
        // to be a FreeUseMemberDialog.
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof FreeUseMemberDialog);

        ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
        ParentMemberDetailActivity buy = Screens.startNext(statistics);
        // Waits for a dialog whose message view contains "7天", passing over any other dialog shown
        // on the way.
        Screens.waitUntil(() -> {
            Dialog shown = ShadowDialog.getLatestDialog();
            return shown.findViewById(R.id.message) instanceof TextView
                    && ((TextView) shown.findViewById(R.id.message)).getText().toString().contains("7天");
        });
        // the 7 days' last day ends the message as yyyy-MM-dd
        String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
        // today().plusDays(6) is the seventh day counting today, and LocalDate's toString gives
        // that date in yyyy-MM-dd form.
        assertTrue(message, message.endsWith("有效期至" + server.state().today().plusDays(6)));

        buy.finish();
        // With the trial claimed, the same weak point now starts QuestionResolveActivityV2 instead
        // of showing the offer.
        weakPoints.getChildAt(0).performClick();
        Screens.waitUntil(() -> shadowOf(statistics).peekNextStartedActivity() != null);
        assertEquals(QuestionResolveActivityV2.class.getName(),
                shadowOf(statistics).getNextStartedActivity().getComponent().getClassName());
    }
}
