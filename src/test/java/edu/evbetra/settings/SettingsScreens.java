/*
 * Provides the path to the settings screen and small screen helpers shared by the settings tests.
 * meTab logs in and opens tab "3" of the main shell. openSettings and passwordScreen press a row
 * and return the activity that row started, and fill types the three password fields and confirms.
 * returnTo finishes a start-for-result round trip by hand, which Robolectric does not do on its
 * own. text and findFirst read views.
 */
package edu.evbetra.settings;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import edu.evbetra.R;
import edu.evbetra.host.AppTestBase;
import edu.evbetra.host.Screens;
import edu.evbetra.main.activity.MainActivityV2;
import edu.evbetra.parents.activity.ParentModifyPassWordActivity;
import edu.evbetra.parents.activity.ParentSettingActivity;
import edu.evbetra.parents.activity.ParentUserCenterActivity;

import static org.robolectric.Shadows.shadowOf;

/** The way to the settings screen (the "me" tab's settings row) and small screen helpers. */
abstract class SettingsScreens extends AppTestBase {

    static ParentUserCenterActivity meTab() {
        // logIn yields what Screens.start launches; the shell's tab "3" is the parent user center.
        MainActivityV2 shell = (MainActivityV2) Screens.start(logIn());
        return (ParentUserCenterActivity) Screens.startTab(shell, "3");
    }

    static ParentSettingActivity openSettings(ParentUserCenterActivity me) {
        // Needs the user center from meTab; the returned screen is whatever activity the settings
        // row starts next.
        click(me, R.id.setting);
        return Screens.startNext(me);
    }

    static ParentModifyPassWordActivity passwordScreen(ParentSettingActivity settings) {
        click(settings, R.id.setting_psw);
        return Screens.startNext(settings);
    }

    /**
     * Types the old, new and confirm passwords in that order, then presses the title confirm
     * button; the caller then checks the toast or result.
     */
    static void fill(ParentModifyPassWordActivity screen, String old, String fresh, String confirm) {
        type(screen, R.id.old_password_edittext, old);
        type(screen, R.id.new_password_edittext, fresh);
        type(screen, R.id.confirm_password, confirm);
        click(screen, R.id.parent_title_confirm);
    }

    /** Waits until the screen finishes, then hands its result to the screen that started it. */
    static void returnTo(Activity caller, Activity finished) {
        // The result code and result intent are only final once the finished screen has called
        // finish, so the wait comes before they are read.
        Screens.waitUntil(finished::isFinishing);
        // The caller may have started other activities for a result first; entries are taken in
        // order until one names the finished screen's class.
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        while (!finished.getClass().getName().equals(request.getComponent().getClassName())) {
            request = shadowOf(caller).getNextStartedActivityForResult().intent;
        }
        // Delivers the finished screen's own result code and intent to the caller, as the platform
        // would on return.
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        // Runs the work posted while the caller handled the result, so its views are updated
        // before the test reads them.
        Screens.idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Searches depth-first in child order, testing the root before its children, and returns the
     * first view of the type or null when the tree has none.
     */
    static <T extends View> T findFirst(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = findFirst(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
