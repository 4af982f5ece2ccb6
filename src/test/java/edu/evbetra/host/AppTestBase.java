package edu.evbetra.host;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import edu.evbetra.stubserver.ShopModel;
import edu.evbetra.stubserver.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

/**
 * Each test class gets a fresh stand-in server with the state of its seed file, always on the same
 * port (the app keeps API clients built at its first start); the app's server setting points at it
 * from the start (HostApplication).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTestBase {

    protected static StubServer server;
    private static int port;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(port);
        port = server.port();
        System.setProperty("stub.webserver", "localhost:" + port);
    }

    /** Logs the seeded parent in through the login screen and returns the screen it opens. */
    protected static android.content.Intent logIn() {
        edu.evbetra.main.activity.LoginActivity login =
                org.robolectric.Robolectric.buildActivity(edu.evbetra.main.activity.LoginActivity.class).setup().get();
        type(login, edu.evbetra.R.id.userEdit, "13800000001");
        type(login, edu.evbetra.R.id.pwdEdit, "123456");
        click(login, edu.evbetra.R.id.submit);
        Screens.waitUntil(() -> org.robolectric.Shadows.shadowOf(login).peekNextStartedActivity() != null);
        return org.robolectric.Shadows.shadowOf(login).getNextStartedActivity();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        Screens.idle();
    }

    /** Adds count paid orders of the seeded parent for the product (ids 9500 on), one a day from first. */
    protected static void addPaidOrders(int count, int productId, String fee, java.time.LocalDate first) {
        synchronized (server.state()) {
            for (int i = 0; i < count; i++) {
                ShopModel.Order o = new ShopModel.Order();
                o.id = 9500 + i;
                o.tradeno = "YJ" + first.plusDays(i).toString().replace("-", "") + o.id;
                o.pid = 1;
                o.product_id = productId;
                o.total_fee = fee;
                o.paiddatetime = first.plusDays(i) + "T10:00:00.000";
                server.state().orders.add(o);
            }
        }
    }

    protected static void removeAddedOrders() {
        synchronized (server.state()) {
            server.state().orders.removeIf(o -> o.id >= 9500 && o.id < 9600);
        }
    }
}
