/*
 * Changes the password through settings and checks that the session ends both locally and on the
 * server. It then checks that only the new password logs in. loginWorks builds a fresh login
 * screen, submits the account with the given password, and waits for either a queued screen start
 * or the wrong-password toast.
 */
package edu.evbetra.settings;

import android.content.Context;

import edu.evbetra.R;
import edu.evbetra.host.Screens;
import edu.evbetra.library.AnswerLabels;
import edu.evbetra.library.utils.PreferencesUtils;
import edu.evbetra.main.activity.LoginActivity;
import edu.evbetra.main.activity.MainActivityV2;
import edu.evbetra.parents.activity.ParentModifyPassWordActivity;
import edu.evbetra.parents.activity.ParentSettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Changing the password from settings; the app then asks for a new login. */
public class PasswordTest extends SettingsScreens {

    private static boolean loginWorks(String password) {
        // Clears earlier toasts so a leftover wrong-password toast cannot end the wait early.
        ShadowToast.reset();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.userEdit, "13800000001");
        type(login, R.id.pwdEdit, password);
        click(login, R.id.submit);
        Screens.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null
                || login.getString(R.string.pass_error).equals(ShadowToast.getTextOfLatestToast()));
        // Success needs a queued start that targets the main screen. A start of any other screen,
        // or only the toast, returns false.
        return shadowOf(login).peekNextStartedActivity() != null
                && MainActivityV2.class.getName().equals(shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changedPasswordEndsTheSessionAndOnlyTheNewOneLogsIn() {
        Context app = RuntimeEnvironment.getApplication();
        ParentSettingActivity settings = openSettings(meTab());
        // Read before the change, since the change clears the stored session id and the old id is
        // needed for the server check.
        String session = PreferencesUtils.getString(app, AnswerLabels.UpdatePreferenceKeys.SESSION_ID);
        ParentModifyPassWordActivity screen = passwordScreen(settings);
        fill(screen, "123456", "abc12345", "abc12345");
        Screens.waitUntil(screen::isFinishing);
        // A successful change finishes the form, starts the login screen and leaves an empty
        // stored session id.
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", PreferencesUtils.getString(app, AnswerLabels.UpdatePreferenceKeys.SESSION_ID));
        synchronized (server.state()) {
            assertNull(server.state().parentBySession(session));
        }
        // Once control returns from the password screen, settings must be finishing as well.
        returnTo(settings, screen);
        assertTrue(settings.isFinishing());

        // The old password must now fail and the new one must succeed, both checked through fresh
        // login screens.
        assertTrue(!loginWorks("123456"));
        assertTrue(loginWorks("abc12345"));
    }
}
