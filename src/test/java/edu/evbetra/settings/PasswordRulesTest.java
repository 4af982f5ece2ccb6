/*
 * Checks, in order, the toasts the password form shows for a short password, a mismatched
 * confirmation, an unchanged password and a wrong old password. The wrong old password is only
 * detected by the server, so that toast is awaited and the screen must stay open.
 */
package edu.evbetra.settings;

import edu.evbetra.R;
import edu.evbetra.host.Screens;
import edu.evbetra.parents.activity.ParentModifyPassWordActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** What the password screen refuses. */
public class PasswordRulesTest extends SettingsScreens {

    @Test
    public void wrongOldPasswordAndBadNewOnesAreRefused() {
        ParentModifyPassWordActivity screen = passwordScreen(openSettings(meTab()));
        // Three characters fail the length rule before the other checks run.
        fill(screen, "123456", "abc", "abc");
        assertEquals(screen.getString(R.string.password_length_error), ShadowToast.getTextOfLatestToast());
        fill(screen, "123456", "abc12345", "abc12346");
        assertEquals(screen.getString(R.string.password_not_consistent), ShadowToast.getTextOfLatestToast());
        fill(screen, "123456", "123456", "123456");
        assertEquals(screen.getString(R.string.newpsw_equals_oldpsw), ShadowToast.getTextOfLatestToast());
        // Passes every local rule, so the request goes out and the server rejects the old
        // password.
        fill(screen, "654321", "abc12345", "abc12345");
        Screens.waitUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!screen.isFinishing());
    }
}
