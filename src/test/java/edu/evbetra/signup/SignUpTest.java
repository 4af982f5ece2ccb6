/*
 * Drives parent sign-up against the stub server. The full path runs from the register form,
 * through the SMS code, finding a child by phone and picking a relation, to the splash screen,
 * which opens the main shell with the new parent's info loaded. The other tests check refusals: a
 * registered phone gets no code, a wrong code and a mismatched confirm password keep the user on
 * the form, and an unknown child phone shows a prompt. fillForm types the shared fields and asks
 * for the code, so each test polls the server for that code before typing it.
 */
package edu.evbetra.signup;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import edu.evbetra.R;
import edu.evbetra.host.AppTestBase;
import edu.evbetra.host.Screens;
import edu.evbetra.main.MainConstants;
import edu.evbetra.main.activity.LoginActivity;
import edu.evbetra.main.activity.MainActivityV2;
import edu.evbetra.main.activity.SplashActivity;
import edu.evbetra.main.model.ParentsLoginResponse;
import edu.evbetra.parents.activity.BindChildActivity;
import edu.evbetra.parents.activity.FindChildActivity;
import edu.evbetra.parents.activity.ParentRegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignUpTest extends AppTestBase {

    @Test
    public void newParentSignsUpBindsChildAndIsLoggedIn() {
        // Stores Integer.MAX_VALUE as lastVersionCode in the show_guide preferences before the
        // flow reaches the splash screen, which the test then expects to start MainActivityV2.
        RuntimeEnvironment.getApplication().getSharedPreferences("show_guide", Context.MODE_PRIVATE)
                .edit().putInt("lastVersionCode", Integer.MAX_VALUE).commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.register_new);
        ParentRegisterActivity register = Screens.startNext(login);
        // Checks the title, which shows that the register screen opened.
        assertEquals("注册家长账号", ((TextView) register.findViewById(R.id.parent_title_content)).getText().toString());
        fillForm(register, "13700000021");
        // The code exists only after the server handles the request started by fillForm.
        Screens.waitUntil(() -> server.lastSmsCode("13700000021") != null);
        type(register, R.id.et_code, server.lastSmsCode("13700000021"));
        click(register, R.id.tv_confirm);
        Screens.waitUntil(() -> shadowOf(register).peekNextStartedActivity() != null);

        FindChildActivity find = Screens.startNext(register);
        // 13900000013 is a child phone the stub server knows, so a bind screen starts showing that
        // child's name.
        type(find, R.id.et_phone, "13900000013");
        click(find, R.id.tv_findChild);
        Screens.waitUntil(() -> shadowOf(find).peekNextStartedActivity() != null);

        BindChildActivity bind = Screens.startNext(find);
        assertEquals("王子涵", ((TextView) bind.findViewById(R.id.tv_name)).getText().toString());
        RecyclerView relations = bind.findViewById(R.id.rl_relation);
        // The relation choices load asynchronously; the test waits for all six rows before picking
        // row 1, the one showing 妈妈.
        Screens.waitUntil(() -> relations.getChildCount() == 6);
        TextView mother = relations.getChildAt(1).findViewById(R.id.tv_relation);
        assertEquals("妈妈", mother.getText().toString());
        mother.performClick();
        click(bind, R.id.tv_bind);
        Screens.waitUntil(() -> shadowOf(bind).peekNextStartedActivity() != null);

        // Binding starts the splash screen, which in turn starts the main shell.
        SplashActivity splash = Screens.startNext(bind);
        Screens.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainActivityV2.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The parent info kept in MainConstants must hold the new parent, with exactly one child
        // and the relation that was picked.
        ParentsLoginResponse parent = MainConstants.getParentInfo();
        assertEquals("周梅", parent.getName());
        assertEquals(1, parent.getChildren().size());
        assertEquals("王子涵", parent.getChildren().get(0).getName());
        assertEquals("妈妈", parent.getChildren().get(0).getRelation());
    }

    @Test
    public void takenPhoneWrongCodeAndDifferentPasswordsAreRefused() {
        ParentRegisterActivity register = Robolectric.buildActivity(ParentRegisterActivity.class).setup().get();
        type(register, R.id.et_phone, "13800000001");
        // 13800000001 is already registered: the request is refused with a toast and the server
        // records no code for it.
        click(register, R.id.tv_fetch_code);
        Screens.waitUntil(() -> register.getString(R.string.phone_has_been_register)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertNull(server.lastSmsCode("13800000001"));

        fillForm(register, "13700000022");
        Screens.waitUntil(() -> server.lastSmsCode("13700000022") != null);
        // Types a code that always differs from the real one: 111111 if the server sent 000000,
        // otherwise 000000.
        type(register, R.id.et_code, "000000".equals(server.lastSmsCode("13700000022")) ? "111111" : "000000");
        click(register, R.id.tv_confirm);
        Screens.waitUntil(() -> register.getString(R.string.check_code_error)
                .equals(ShadowToast.getTextOfLatestToast()));

        type(register, R.id.et_code, server.lastSmsCode("13700000022"));
        // Right code, but the confirm password now differs from "abcdef".
        type(register, R.id.et_confirmPsw, "abcdefg");
        click(register, R.id.tv_confirm);
        // The mismatch toast is checked without waiting, so the check happens on the screen before
        // any request.
        assertEquals(register.getString(R.string.confirm_psw_not_same), ShadowToast.getTextOfLatestToast());
        // Runs pending work so that a late screen start would be seen by the null check below.
        Screens.idle();
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void unknownChildPhoneShowsThePrompt() {
        ParentRegisterActivity register = Robolectric.buildActivity(ParentRegisterActivity.class).setup().get();
        fillForm(register, "13700000023");
        Screens.waitUntil(() -> server.lastSmsCode("13700000023") != null);
        type(register, R.id.et_code, server.lastSmsCode("13700000023"));
        click(register, R.id.tv_confirm);
        Screens.waitUntil(() -> shadowOf(register).peekNextStartedActivity() != null);

        FindChildActivity find = Screens.startNext(register);
        // 13900000099 matches no child, so the prompt view shows instead of a bind screen
        // starting.
        type(find, R.id.et_phone, "13900000099");
        click(find, R.id.tv_findChild);
        Screens.waitUntil(() -> find.findViewById(R.id.tv_prompt).isShown());
        assertNull(shadowOf(find).getNextStartedActivity());
    }

    /** Name, phone and matching passwords typed, and the SMS code asked for. */
    private static void fillForm(ParentRegisterActivity register, String phone) {
        type(register, R.id.et_name, "周梅");
        type(register, R.id.et_phone, phone);
        type(register, R.id.et_psw, "abcdef");
        type(register, R.id.et_confirmPsw, "abcdef");
        click(register, R.id.tv_fetch_code);
    }
}
