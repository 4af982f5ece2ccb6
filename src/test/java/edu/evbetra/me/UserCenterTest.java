/*
 * Drives the "me" tab as a standalone ParentUserCenterActivity built from the intent that the
 * shell's tab "3" holds, so a test keeps the ActivityController and can pause and resume the
 * screen. The screen shows the parent and the current child, whose JSON is read from
 * PreferencesUtils under CURRENT_CHILD. The tests change that value, or the server's parent
 * record, to check what the screen shows after a resume and after a check-in. Server records are
 * changed under the state lock before the screen asks for them.
 */
package edu.evbetra.me;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import edu.evbetra.R;
import edu.evbetra.host.AppTestBase;
import edu.evbetra.host.Screens;
import edu.evbetra.library.utils.PreferencesUtils;
import edu.evbetra.main.MainConstants;
import edu.evbetra.main.activity.MainActivityV2;
import edu.evbetra.main.model.ParentsLoginResponse;
import edu.evbetra.parents.activity.CouponActivity;
import edu.evbetra.parents.activity.ParentChildActivity;
import edu.evbetra.parents.activity.ParentUserCenterActivity;
import edu.evbetra.parents.view.dialog.CheckInDialog;
import edu.evbetra.stubserver.Model;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "me" tab: the parent and the current child, its links, and the daily check-in. */
public class UserCenterTest extends AppTestBase {

    /** Logs in and opens the shell's "me" tab as its own screen, keeping its controller. */
    private static ActivityController<ParentUserCenterActivity> openMeTab() {
        MainActivityV2 shell = (MainActivityV2) Screens.start(logIn());
        // The TabHost spec tagged "3" holds its content as an intent; asserting its class before
        // building makes sure the tag still points at this screen.
        Intent tab = shadowOf(shadowOf(shell.getTabHost()).getSpecByTag("3")).getContentAsIntent();
        assertEquals(ParentUserCenterActivity.class.getName(), tab.getComponent().getClassName());
        return Robolectric.buildActivity(ParentUserCenterActivity.class, tab).setup();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Model.Parent parent() {
        // Takes the first parent record in the server state; the tests read and change it while
        // holding the state lock.
        return server.state().parents.get(0);
    }

    @Test
    public void showsParentAndFollowsTheCurrentChild() {
        synchronized (server.state()) {
            // Adds a membership for child 20002 whose start and end span all the dates the server
            // clock can give.
            Model.Membership m = new Model.Membership();
            m.cuid = 20002;
            m.subject_id = 1;
            m.start = "2000-01-01";
            m.end = "2999-12-31";
            server.state().memberships.add(m);
        }
        ActivityController<ParentUserCenterActivity> controller = openMeTab();
        ParentUserCenterActivity me = controller.get();
        // The message count view becomes visible only after its data arrives, so the text checks
        // wait for it.
        Screens.waitUntil(() -> me.findViewById(R.id.message_tv).getVisibility() == View.VISIBLE);

        assertEquals("李小雨的家长", text(me, R.id.parent_name));
        assertEquals("阳光实验小学三年级(2)班", text(me, R.id.tv_class));
        assertEquals("138****0001", text(me, R.id.tv_phone));
        assertEquals("积分：" + parent().integral, text(me, R.id.parent_integral));
        assertEquals(View.VISIBLE, me.findViewById(R.id.vip_flag).getVisibility());
        // The count shown must parse as a number above zero.
        assertTrue(Integer.parseInt(text(me, R.id.message_tv)) > 0);
        // the first child became the current child
        assertEquals(201, new Gson().fromJson(PreferencesUtils.getString(me, PreferencesUtils.CURRENT_CHILD),
                ParentsLoginResponse.Children.class).getCid());

        // the home tab's child switcher stores another child; back on the "me" tab it shows that one
        PreferencesUtils.putString(me, PreferencesUtils.CURRENT_CHILD,
                new Gson().toJson(MainConstants.getParentInfo().getChildren().get(1)));
        // Pausing and resuming makes the screen read CURRENT_CHILD again, so name and class switch
        // to the second child stored above.
        controller.pause().resume();
        Screens.idle();
        assertEquals("李小航的家长", text(me, R.id.parent_name));
        assertEquals("阳光实验小学五年级(1)班", text(me, R.id.tv_class));

        click(me, R.id.view_coupon);
        Intent coupons = shadowOf(me).getNextStartedActivity();
        assertEquals(CouponActivity.class.getName(), coupons.getComponent().getClassName());
        // The coupon screen's intent carries the current child, here cid 202, as the serializable
        // extra "child".
        assertEquals(202, ((ParentsLoginResponse.Children) coupons.getSerializableExtra("child")).getCid());
        click(me, R.id.view_child);
        assertEquals(ParentChildActivity.class.getName(),
                shadowOf(me).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void checkInAddsCoinsOnceADay() {
        long coinsBefore;
        synchronized (server.state()) {
            // A last check-in of yesterday with a streak of 2: checking in today continues the
            // streak to 3 and adds 3 coins, as the asserts after the click expect.
            parent().last_checkin = server.state().today().minusDays(1).toString();
            parent().keepdays = 2;
            coinsBefore = parent().integral;
        }
        ParentUserCenterActivity me = openMeTab().get();
        assertEquals("签到", text(me, R.id.sign));

        click(me, R.id.sign);
        // The button text changes only after the server replies; the dialog is then found by its
        // fragment tag.
        Screens.waitUntil(() -> "已签到".equals(text(me, R.id.sign)));
        CheckInDialog dialog = (CheckInDialog) me.getSupportFragmentManager().findFragmentByTag("CheckInDialog");
        assertNotNull(dialog);
        assertEquals("已连续签到3天", ((TextView) dialog.getDialog().findViewById(R.id.tv_msg2)).getText().toString());
        synchronized (server.state()) {
            assertEquals(3, parent().keepdays);
            assertEquals(coinsBefore + 3, parent().integral);
        }
        // once checked in, the button sends nothing more
        dialog.dismiss();
        // After dismissing, a second tap must show no new dialog, because once checked in the
        // button sends nothing.
        click(me, R.id.sign);
        Screens.idle();
        assertNull(me.getSupportFragmentManager().findFragmentByTag("CheckInDialog"));
    }

    @Test
    public void checkInAlreadyMadeElsewhereTodayShowsTheStreak() {
        long coinsBefore;
        synchronized (server.state()) {
            // An empty last check-in makes the screen open in its not-checked-in state, with the
            // button still active.
            parent().last_checkin = "";
            coinsBefore = parent().integral;
        }
        ParentUserCenterActivity me = openMeTab().get();
        // the parent checks in on another phone while this screen is open
        synchronized (server.state()) {
            parent().last_checkin = server.state().today().toString();
            parent().keepdays = 5;
        }
        click(me, R.id.sign);
        Screens.waitUntil(() -> "已签到".equals(text(me, R.id.sign)));
        CheckInDialog dialog = (CheckInDialog) me.getSupportFragmentManager().findFragmentByTag("CheckInDialog");
        // The server already holds today's check-in with a streak of 5, so the tap shows that
        // streak and adds no coins.
        assertEquals("已连续签到5天", ((TextView) dialog.getDialog().findViewById(R.id.tv_msg2)).getText().toString());
        synchronized (server.state()) {
            assertEquals(coinsBefore, parent().integral);
        }
    }
}
