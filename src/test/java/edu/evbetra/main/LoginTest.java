/*
 * Runs the login screen against the test server: the seeded account reaches the home shell with
 * its four tabs, while a wrong password, a stopped server and empty fields each end in a toast
 * with no screen started.
 */
package edu.evbetra.main;

import edu.evbetra.R;
import edu.evbetra.host.AppTestBase;
import edu.evbetra.host.Screens;
import edu.evbetra.main.activity.LoginActivity;
import edu.evbetra.main.activity.MainActivityV2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {

    @Test
    public void seededParentReachesHomeShell() {
        android.content.Intent next = logIn();
        assertEquals(MainActivityV2.class.getName(), next.getComponent().getClassName());
        MainActivityV2 shell = (MainActivityV2) Screens.start(next);
        String[] tabs = {"ParentsHomeActivityV2", "TaskHomePageActivity", "ParentLifeActivity", "ParentUserCenterActivity"};
        for (int i = 0; i < tabs.length; i++) {
            // Tab tags are "0" to "3" in the order of the tabs array, and each tab's intent names
            // its activity class.
            assertEquals("edu.evbetra.parents.activity." + tabs[i], shadowOf(shadowOf(shell.getTabHost())
                    .getSpecByTag(String.valueOf(i))).getContentAsIntent().getComponent().getClassName());
        }
    }

    @Test
    public void wrongPasswordIsRefused() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.userEdit, "13800000001");
        type(login, R.id.pwdEdit, "654321");
        click(login, R.id.submit);
        Screens.waitUntil(() -> login.getString(R.string.pass_error).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        // The login screen stays open so the parent can try again.
        assertFalse(login.isFinishing());
    }

    @Test
    public void unreachableServerIsReportedAsANetworkFailure() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.userEdit, "13800000001");
        type(login, R.id.pwdEdit, "123456");
        // The port is kept so the finally block restarts the server on the same port, because the
        // app keeps the API clients it built at first start.
        int port = server.port();
        server.stop();
        try {
            click(login, R.id.submit);
            Screens.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(login.getString(R.string.network_fail), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(login).getNextStartedActivity());
        } finally {
            // The static server field is replaced so stopServer after the class stops the
            // restarted server rather than the stopped one.
            server = edu.evbetra.stubserver.StubServer.start(port);
        }
    }

    @Test
    public void emptyFieldsAreRefused() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.userEdit, "");
        click(login, R.id.submit);
        // Only the phone field is empty here, so this shows the phone is checked before the
        // password.
        assertEquals(login.getString(R.string.phone_none), ShadowToast.getTextOfLatestToast());
        type(login, R.id.userEdit, "13800000001");
        type(login, R.id.pwdEdit, "");
        click(login, R.id.submit);
        assertEquals(login.getString(R.string.pass_none), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
