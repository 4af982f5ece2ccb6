/*
 * Drives phone rebinding from the "me" tab against the stub server. An already registered number
 * is refused with a toast and leaves the code button disabled. A free number enables the button, a
 * wrong SMS code is refused, and the real code saves the number. Logging in from a fresh login
 * screen with the new number then opens the main shell, so the number has become the login name.
 * Every step after a click waits on a toast or view state, because the app answers asynchronously.
 */
package edu.evbetra.settings;

import edu.evbetra.R;
import edu.evbetra.host.Screens;
import edu.evbetra.main.activity.LoginActivity;
import edu.evbetra.main.activity.MainActivityV2;
import edu.evbetra.parents.activity.ModifyActivity;
import edu.evbetra.parents.activity.ParentUserCenterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Changing the phone number, which is also the login name. */
public class PhoneChangeTest extends SettingsScreens {

    @Test
    public void phoneIsCheckedVerifiedByCodeAndBecomesTheLogin() {
        ParentUserCenterActivity me = meTab();
        click(me, R.id.bind_phone);
        ModifyActivity modify = Screens.startNext(me);
        // 13800000001 is already registered on the stub server, so the screen refuses it with a
        // toast.
        type(modify, R.id.setting_modify_edit, "13800000001");
        Screens.waitUntil(() -> modify.getString(R.string.phone_has_been_register).equals(ShadowToast.getTextOfLatestToast()));
        // The refusal must leave the code button disabled, so no SMS can be asked for a taken
        // number.
        assertFalse(modify.findViewById(R.id.phone_code_get).isEnabled());

        modify.findViewById(R.id.setting_modify_edit).requestFocus();
        type(modify, R.id.setting_modify_edit, "13911112222");
        Screens.waitUntil(() -> modify.findViewById(R.id.phone_code_get).isEnabled());
        click(modify, R.id.phone_code_get);
        // The code only exists once the server has handled the request, so the test polls for it
        // before reading it.
        Screens.waitUntil(() -> server.lastSmsCode("13911112222") != null);
        String code = server.lastSmsCode("13911112222");
        // Types a code that always differs from the real one: if the server sent 000000, 111111 is
        // typed, otherwise 000000.
        type(modify, R.id.phone_code_check_value, code.equals("000000") ? "111111" : "000000");
        click(modify, R.id.parent_title_confirm);
        Screens.waitUntil(() -> modify.getString(R.string.check_code_error).equals(ShadowToast.getTextOfLatestToast()));
        type(modify, R.id.phone_code_check_value, code);
        click(modify, R.id.parent_title_confirm);
        // The modify screen finishes on success, and returnTo delivers its result so the "me"
        // screen refreshes.
        returnTo(me, modify);
        // The middle four digits are masked: 13911112222 is shown as 139****2222.
        assertEquals("139****2222", text(me, R.id.tv_phone));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.userEdit, "13911112222");
        // The password did not change, so the old 123456 must now work with the new number as the
        // user name.
        type(login, R.id.pwdEdit, "123456");
        click(login, R.id.submit);
        Screens.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        // Login success is judged by the login screen starting MainActivityV2.
        assertEquals(MainActivityV2.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
