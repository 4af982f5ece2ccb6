/*
 * Runs the app's start paths from the splash screen: a first run leads through the guide to login
 * and marks the guide as seen, and a stored account makes the splash log in by itself and open the
 * home shell. Both read the guide's version flag from the "show_guide" preferences, so the order
 * of steps in the first test matters: the guide must be passed before the second splash is built.
 */
package edu.evbetra.main;

import android.content.Context;
import android.view.View;

import com.bigkoo.convenientbanner.ConvenientBanner;

import edu.evbetra.R;
import edu.evbetra.host.AppTestBase;
import edu.evbetra.host.Screens;
import edu.evbetra.library.AnswerLabels;
import edu.evbetra.library.utils.EncodeUtils;
import edu.evbetra.library.utils.PreferencesUtils;
import edu.evbetra.main.activity.GuideActivity;
import edu.evbetra.main.activity.LoginActivity;
import edu.evbetra.main.activity.MainActivityV2;
import edu.evbetra.main.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    @Test
    public void firstRunShowsGuideThenLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Screens.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        GuideActivity guide = Screens.startNext(splash);

        ConvenientBanner banner = guide.findViewById(R.id.convenientBanner);
        // Jumps straight to page index 2, the guide's last page, where the enter button is shown.
        banner.setcurrentitem(2);
        Screens.idle();
        clickVisibleGuideButton(guide);

        LoginActivity login = Screens.startNext(guide);
        assertNotNull(login.findViewById(R.id.submit));
        // the guide is not shown again for this version
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Screens.waitUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storedAccountLogsInByItself() {
        Context app = RuntimeEnvironment.getApplication();
        // Storing lastVersionCode as 1 makes the splash treat the guide as already seen, so it
        // goes on to the stored account instead of the guide.
        app.getSharedPreferences("show_guide", Context.MODE_PRIVATE).edit().putInt("lastVersionCode", 1).commit();
        PreferencesUtils.putString(app, AnswerLabels.UpdatePreferenceKeys.USERNAME, "13800000001");
        // The password is stored encoded, in the same form the app reads it back and decodes
        // before logging in.
        PreferencesUtils.putString(app, AnswerLabels.UpdatePreferenceKeys.PASSWORD, EncodeUtils.encode("123456"));

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Screens.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainActivityV2.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The splash finishes itself once it hands off, so back does not return to it.
        assertTrue(splash.isFinishing());
    }

    private static void clickVisibleGuideButton(GuideActivity guide) {
        java.util.ArrayList<View> buttons = new java.util.ArrayList<>();
        // Several views can carry the enter text, one per guide page, so only the one currently
        // shown is clicked.
        guide.getWindow().getDecorView().findViewsWithText(buttons, guide.getString(R.string.guide_enter),
                View.FIND_VIEWS_WITH_TEXT);
        for (View button : buttons) {
            if (button.isShown()) {
                button.performClick();
                Screens.idle();
                return;
            }
        }
        throw new AssertionError("no visible enter button on the guide's last page");
    }
}
