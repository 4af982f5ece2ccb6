/*
 * Covers the forgotten-password path against the stub server: login screen, account screen, a
 * second account screen showing the masked phone, then the reset screen. The success test resets
 * the password to 654321, sees the old 123456 refused and the new one accepted. The failure test
 * sees an unknown account stop on the first screen, mismatched passwords caught on the reset
 * screen, and a wrong code shown as an error without moving on. openReset, shared by both tests,
 * leaves an SMS code recorded for 13800000001.
 */
package edu.evbetra.signup;

import android.widget.TextView;

import edu.evbetra.R;
import edu.evbetra.host.AppTestBase;
import edu.evbetra.host.Screens;
import edu.evbetra.main.activity.LoginActivity;
import edu.evbetra.main.activity.MainActivityV2;
import edu.evbetra.parents.activity.FindPasswordActivity;
import edu.evbetra.parents.activity.ResetPasswordActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PasswordRecoveryTest extends AppTestBase {

    @Test
    public void forgottenPasswordIsResetAndTheNewOneLogsIn() {
        ResetPasswordActivity reset = openReset();
        // The SMS code the server recorded for the account is typed into this field.
        type(reset, R.id.reset_password_user_name, server.lastSmsCode("13800000001"));
        type(reset, R.id.reset_password_new_password, "654321");
        type(reset, R.id.reset_password_new_password_confirm, "654321");
        click(reset, R.id.reset_password_confirm);
        // Success is seen as the reset screen starting the next activity; the success toast is
        // checked after that.
        Screens.waitUntil(() -> shadowOf(reset).peekNextStartedActivity() != null);
        assertEquals(reset.getString(R.string.reset_password_success), ShadowToast.getTextOfLatestToast());

        LoginActivity login = Screens.startNext(reset);
        type(login, R.id.userEdit, "13800000001");
        type(login, R.id.pwdEdit, "123456");
        click(login, R.id.submit);
        // The old password 123456 must now be refused with the pass_error toast.
        Screens.waitUntil(() -> login.getString(R.string.pass_error).equals(ShadowToast.getTextOfLatestToast()));
        type(login, R.id.pwdEdit, "654321");
        click(login, R.id.submit);
        Screens.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        // Only the new password 654321 reaches MainActivityV2.
        assertEquals(MainActivityV2.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unknownAccountWrongCodeAndDifferentPasswordsAreRefused() {
        FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
        // 13700000031 is not a known account, so the check fails with a toast and no next screen
        // starts.
        type(find, R.id.find_password_user_name, "13700000031");
        click(find, R.id.find_password_confirm);
        Screens.waitUntil(() -> find.getString(R.string.find_password_check_user_failed)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(find).getNextStartedActivity());

        ResetPasswordActivity reset = openReset();
        TextView error = reset.findViewById(R.id.reset_password_code_error);
        type(reset, R.id.reset_password_new_password, "abcdef");
        type(reset, R.id.reset_password_new_password_confirm, "abcdeg");
        type(reset, R.id.reset_password_user_name, server.lastSmsCode("13800000001"));
        click(reset, R.id.reset_password_confirm);
        // The mismatch is asserted without waiting, so it is found on the screen before any
        // request would be made.
        assertEquals(reset.getString(R.string.reset_password_notequal_label), error.getText().toString());

        type(reset, R.id.reset_password_new_password_confirm, "abcdef");
        // Passwords now match, and the code typed always differs from the real one: 111111 if the
        // server sent 000000, otherwise 000000.
        type(reset, R.id.reset_password_user_name, "000000".equals(server.lastSmsCode("13800000001")) ? "111111" : "000000");
        click(reset, R.id.reset_password_confirm);
        // The wrong code is reported in the error view rather than as a toast, and no next screen
        // starts.
        Screens.waitUntil(() -> "验证码错误".equals(error.getText().toString()));
        assertNull(shadowOf(reset).getNextStartedActivity());
    }

    /** From the login screen: account typed, masked phone shown, code asked for. */
    private static ResetPasswordActivity openReset() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.userEdit, "");
        click(login, R.id.forgetPsw_tv);
        FindPasswordActivity account = Screens.startNext(login);
        // 13800000001 is a registered account, so the check passes and a next screen starts.
        type(account, R.id.find_password_user_name, "13800000001");
        click(account, R.id.find_password_confirm);
        Screens.waitUntil(() -> shadowOf(account).peekNextStartedActivity() != null);

        // The account screen starts another FindPasswordActivity, which must show the phone masked
        // as 138****0001.
        FindPasswordActivity phone = Screens.startNext(account);
        assertEquals(phone.getString(R.string.find_password_phone_label, "138****0001"),
                ((TextView) phone.findViewById(R.id.find_password_user_name_label)).getText().toString());
        // Confirming here asks the server for the SMS code and then starts the reset screen.
        click(phone, R.id.find_password_confirm);
        Screens.waitUntil(() -> shadowOf(phone).peekNextStartedActivity() != null);
        return Screens.startNext(phone);
    }
}
