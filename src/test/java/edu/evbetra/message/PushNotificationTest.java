/*
 * Simulates a tapped push message by handing a built message straight to the push agent's
 * notification click handler, then follows the activity starts that result. Several starts may be
 * queued on the application, so nextStarted drains that queue until it finds the wanted class and
 * discards any other intents it passes. One test taps while logged in and expects the notification
 * dialog at once. The other clears the login flag and stores credentials first, so the sequence
 * runs splash screen, main screen, then dialog.
 */
package edu.evbetra.message;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import edu.evbetra.R;
import edu.evbetra.host.AppTestBase;
import edu.evbetra.host.Screens;
import edu.evbetra.library.AnswerLabels;
import edu.evbetra.library.utils.EncodeUtils;
import edu.evbetra.library.utils.PreferencesUtils;
import edu.evbetra.main.MainConstants;
import edu.evbetra.main.activity.MainActivityV2;
import edu.evbetra.main.activity.SplashActivity;
import edu.evbetra.main.model.ParentsLoginResponse;
import edu.evbetra.parents.activity.NotificationDialogActivity;
import edu.evbetra.parents.activity.OneTaskCollectionActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A push notification tapped: the app's click handler opens the notification dialog, and it the task. */
public class PushNotificationTest extends AppTestBase {

    /**
     * Used as both the ticker and the text of the message, and the dialog must show it unchanged.
     */
    private static final String TICKER = "李小雨的《Module 2 名词复数》已批改，请查看";

    /** Hands the push agent's click handler a tapped message as the push service would. */
    private static void tapPush() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The custom payload travels as a JSON string inside the body. Its task id 8012 must reach
        // the task screen as a long extra.
        JSONObject custom = new JSONObject().put("type", "hastentask").put("finished", 1).put("result_from", "app")
                .put("studentuid", 20001).put("taskid", 8012).put("subjectid", 3).put("tasktrackid", 70034);
        JSONObject body = new JSONObject().put("ticker", TICKER).put("title", "作业通知").put("text", TICKER)
                .put("after_open", "go_custom").put("custom", custom.toString());
        UMessage message = new UMessage(new JSONObject().put("msg_id", "m1").put("display_type", "notification")
                .put("body", body));
        message.clickOrDismiss = true;
        // Calls the handler directly with the application as the context, just as the push service
        // would after a tap.
        PushAgent.getInstance(app).getNotificationClickHandler().handleMessage(app, message);
    }

    private static Intent nextStarted(Class<?> type) {
        // Pops started intents one at a time. Intents for other classes are dropped, so a later
        // call only sees starts queued after the match.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (type.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        // Reached when the queue runs empty without any start of the wanted class.
        throw new AssertionError("nothing started " + type.getSimpleName());
    }

    @Test
    public void tappedPushOpensDialogAndThenItsTask() throws Exception {
        Screens.start(logIn());
        tapPush();
        NotificationDialogActivity dialog = (NotificationDialogActivity) Screens.start(nextStarted(NotificationDialogActivity.class));
        assertEquals(TICKER, ((TextView) dialog.findViewById(R.id.parent_notification_content)).getText().toString());

        // Confirming the dialog queues the task screen. That intent carries the task id from the
        // payload and the matching child of the logged-in account.
        click(dialog, R.id.parent_notification_confirm);
        Intent task = nextStarted(OneTaskCollectionActivity.class);
        assertEquals(8012L, task.getLongExtra("taskId", 0));
        // The child extra is a serialized child record, and its name must match the child named in
        // the ticker.
        assertEquals("李小雨", ((ParentsLoginResponse.Children) task.getSerializableExtra("child")).getName());
        Screens.start(task);
    }

    @Test
    public void pushTappedWhileLoggedOutOpensDialogAfterLogin() throws Exception {
        MainConstants.setLogin(false); // the app process starts anew (earlier tests logged in)
        Context app = RuntimeEnvironment.getApplication();
        // Stores the guide's last version code and saved credentials before the tap. With these
        // the splash screen can continue to the main screen by logging in without input.
        app.getSharedPreferences("show_guide", Context.MODE_PRIVATE).edit().putInt("lastVersionCode", 1).commit();
        PreferencesUtils.putString(app, AnswerLabels.UpdatePreferenceKeys.USERNAME, "13800000001");
        // The password is stored in its encoded form, as produced by EncodeUtils.
        PreferencesUtils.putString(app, AnswerLabels.UpdatePreferenceKeys.PASSWORD, EncodeUtils.encode("123456"));
        tapPush();
        SplashActivity splash = (SplashActivity) Screens.start(nextStarted(SplashActivity.class));
        // The splash screen queues its next screen only after its own work completes, so the test
        // polls for a queued start.
        Screens.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Screens.start(nextStarted(MainActivityV2.class));
        // The dialog follows the main screen, showing the push that was tapped while logged out.
        NotificationDialogActivity dialog = (NotificationDialogActivity) Screens.start(nextStarted(NotificationDialogActivity.class));
        assertEquals(TICKER, ((TextView) dialog.findViewById(R.id.parent_notification_content)).getText().toString());
    }
}
