/*
 * Robolectric tests of the order list, with its course tab and goods tab, against the stub server.
 * They also cover the tracking dialog each shipped goods row opens, and its survival across
 * activity recreation. Paging tests add paid orders to the server first and remove them in
 * finally. The last test stops and restarts the server on the same port to make one load-more
 * fail.
 */
package edu.evbetra.mall;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import edu.evbetra.R;
import edu.evbetra.host.Screens;
import edu.evbetra.mall.ui.ExpressDialogFragment;
import edu.evbetra.mall.ui.MallHomeActivity;
import edu.evbetra.mall.ui.OrderListActivity;
import edu.evbetra.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My orders, a tab for courses and one for goods, and the parcel tracking of an order. */
public class OrderListTest extends MallScreens {

    /**
     * Opens the row's tracking dialog, reads the URL its WebView last loaded through the
     * Robolectric shadow, then dismisses it. The idle after the dismiss lets the dialog actually
     * go, so the next call's lookup by tag cannot find this dialog instead of the new one.
     */
    private static String trackingUrl(OrderListActivity orders, View row) {
        row.findViewById(R.id.tv_express).performClick();
        Screens.idle();
        ExpressDialogFragment tracking = fragment(orders, ExpressDialogFragment.class);
        String url = shadowOf((WebView) tracking.getDialog().findViewById(R.id.webview)).getLastLoadedUrl();
        tracking.dismiss();
        Screens.idle();
        return url;
    }

    /** Waits for the course tab's two orders, selects the goods tab and waits for its rows. */
    private static RecyclerView goodsTab(OrderListActivity orders, int rows) {
        RecyclerView list = orders.findViewById(R.id.rv_orders);
        // Assumes the course tab opens first with exactly two orders and lets them land before
        // switching, so the goods count is waited for on a settled list.
        Screens.waitUntil(() -> count(list) == 2);
        ((TabLayout) orders.findViewById(R.id.tabs)).getTabAt(1).select();
        Screens.waitUntil(() -> count(list) == rows);
        return list;
    }

    @Test
    public void ordersByTabWithParcelTracking() {
        MallHomeActivity home = openMall();
        click(home, R.id.tv_my_order);
        OrderListActivity orders = Screens.startNext(home);
        RecyclerView list = orders.findViewById(R.id.rv_orders);
        Screens.waitUntil(() -> count(list) == 2);
        assertEquals("三年级数学同步精讲（上）", text(row(list, 0), R.id.tv_title));
        assertEquals("2026-10-08 20:00", text(row(list, 0), R.id.tv_time));
        // Course orders have no parcel, so their tracking button is hidden while still keeping its
        // space in the row.
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.tv_express).getVisibility());

        ((TabLayout) orders.findViewById(R.id.tabs)).getTabAt(1).select();
        Screens.waitUntil(() -> count(list) == 3);
        assertEquals("小学生必背古诗词", text(row(list, 0), R.id.tv_title));
        assertEquals("待发货", text(row(list, 0), R.id.tv_status));
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.tv_express).getVisibility());
        assertEquals("x2", text(row(list, 1), R.id.tv_count));
        assertEquals("已发货", text(row(list, 1), R.id.tv_status));
        // each row's tracking button shows its own parcel
        assertEquals("https://m.kuaidi100.com/index_all.html?type=shunfeng&postid=SF1402267581630",
                trackingUrl(orders, row(list, 1)));
        // The third goods row keeps its tracking button even though its status differs from the
        // second row's.
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.tv_express).getVisibility());
        assertEquals("拒绝发货", text(row(list, 2), R.id.tv_status));
        assertEquals("https://m.kuaidi100.com/index_all.html?type=yuantong&postid=YT8890123456781",
                trackingUrl(orders, row(list, 2)));
    }

    @Test
    public void parcelTrackingStaysOpenWhenTheScreenIsRecreated() {
        MallHomeActivity home = openMall();
        click(home, R.id.tv_my_order);
        // The activity is built through a controller, not Screens.startNext, so that the test can
        // recreate it later.
        ActivityController<OrderListActivity> controller =
                Robolectric.buildActivity(OrderListActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        RecyclerView list = goodsTab(controller.get(), 3);
        row(list, 1).findViewById(R.id.tv_express).performClick();
        Screens.idle();

        // e.g. the phone is turned while the tracking page shows
        controller.recreate();
        Screens.idle();
        // The dialog fragment is found again by tag after recreation, so the fragment manager
        // restored it, and it still shows the same URL.
        ExpressDialogFragment tracking = fragment(controller.get(), ExpressDialogFragment.class);
        assertTrue(tracking.getDialog().isShowing());
        assertEquals("https://m.kuaidi100.com/index_all.html?type=shunfeng&postid=SF1402267581630",
                shadowOf((WebView) tracking.getDialog().findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void goodsOrdersLoadTheirSecondPageAtTheEnd() {
        // Thirteen added orders plus the three goods orders the first test sees make 16: a first
        // page of 10 and a second of 6.
        addPaidOrders(13, 32, "12.00", java.time.LocalDate.of(2026, 1, 1));
        try {
            MallHomeActivity home = openMall();
            click(home, R.id.tv_my_order);
            RecyclerView list = goodsTab(Screens.startNext(home), 10);
            assertEquals("口算天天练", text(row(list, 9), R.id.tv_title));
            scrollToEnd(list);
            Screens.waitUntil(() -> count(list) == 16);
            assertEquals("口算天天练", text(row(list, 15), R.id.tv_title));
        } finally {
            // Removed in finally so that the added orders do not carry over into later tests, even
            // when an assertion fails.
            removeAddedOrders();
        }
    }

    @Test
    public void aFailedLoadMoreDoesNotFreezeTheList() {
        // 26 goods orders: a third page too, as the page that failed is not asked for again
        addPaidOrders(23, 32, "12.00", java.time.LocalDate.of(2026, 1, 1));
        try {
            MallHomeActivity home = openMall();
            click(home, R.id.tv_my_order);
            RecyclerView list = goodsTab(Screens.startNext(home), 10);
            // The list jumps to its last row first, so a single drag counts as a drag at the end.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            Screens.idle();

            // one drag at the end while the network is down
            int port = server.port();
            server.stop();
            try {
                drag(list, 60);
            } finally {
                // The server is restarted in finally even if the drag throws, so the rest of this
                // test and later tests still have one.
                server = StubServer.start(port);
            }
            // back online; the restarted stand-in knows no session and no added orders
            logIn();
            addPaidOrders(23, 32, "12.00", java.time.LocalDate.of(2026, 1, 1));
            // A second drag at the end asks for a page again. More than 10 rows shows the list
            // still loads after the failed attempt, here the third page of 10, 10 and 6.
            drag(list, 60);
            Screens.waitUntil(() -> count(list) > 10);
        } finally {
            removeAddedOrders();
        }
    }
}
