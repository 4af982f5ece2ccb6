/*
 * Tests the settings actions that end a session or remove stored data. Logout is confirmed through
 * the latest dialog. The test then polls the server state until the old session id is unknown,
 * before checking the login start, the cleared local data and the closed screens. Cache clearing
 * is checked with a file the test puts in the cache directory itself.
 */
package edu.evbetra.settings;

import android.content.Context;

import edu.evbetra.R;
import edu.evbetra.host.Screens;
import edu.evbetra.library.AnswerLabels;
import edu.evbetra.library.utils.PreferencesUtils;
import edu.evbetra.main.MainConstants;
import edu.evbetra.main.activity.LoginActivity;
import edu.evbetra.parents.activity.ParentSettingActivity;
import edu.evbetra.parents.activity.ParentUserCenterActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging out and clearing the cache from settings. */
public class LogoutTest extends SettingsScreens {

    @Test
    public void logoutEndsTheSessionClearsItAndLeavesTheApp() {
        Context app = RuntimeEnvironment.getApplication();
        ParentUserCenterActivity me = meTab();
        ParentSettingActivity settings = openSettings(me);
        // Read before logging out, because the session id is needed afterwards to ask the server
        // whether it still exists.
        String session = PreferencesUtils.getString(app, AnswerLabels.UpdatePreferenceKeys.SESSION_ID);

        click(settings, R.id.setting_quite_bt);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        // Logout reaches the server asynchronously, so the test polls the shared state under its
        // lock until the session is gone.
        Screens.waitUntil(() -> {
            synchronized (server.state()) {
                return server.state().parentBySession(session) == null;
            }
        });
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertNull(MainConstants.getParentInfo());
        // Logging out must also clear the stored user name, which reads back as "".
        assertEquals("", PreferencesUtils.getString(app, AnswerLabels.UpdatePreferenceKeys.USERNAME));
        // every screen of the app closes (a tab's screen closes its tab host with it), so back
        // from the login screen leaves the app
        Screens.idle();
        assertTrue(settings.isFinishing());
        assertTrue(me.isFinishing());
    }

    @Test
    public void clearCacheEmptiesTheCacheDirectory() throws IOException {
        ParentSettingActivity settings = openSettings(meTab());
        // Placed in a subdirectory, so the clear must remove nested contents and not only
        // top-level files.
        File cached = new File(settings.getCacheDir(), "images/a.jpg");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        click(settings, R.id.view_clear);
        assertFalse(cached.exists());
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
    }
}
