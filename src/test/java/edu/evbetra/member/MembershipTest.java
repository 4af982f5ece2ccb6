/*
 * Covers membership from the "me" tab: the member centre's products, the buy page's quotes,
 * picking coupons, claiming the free trial, paying with Alipay or WeChat, and the order list with
 * its paging. Each test opens the shell at most once through meTab and reads the price quote from
 * the buy page's pay bar. PayTask.resultStatus is a static the tests set before paying to choose
 * what the pay call answers, and the @After method puts it back for the next test. The coupon
 * picker's result is passed back to the buy page by hand with receiveResult.
 */
package edu.evbetra.member;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import edu.evbetra.R;
import edu.evbetra.host.AppTestBase;
import edu.evbetra.host.Screens;
import edu.evbetra.main.activity.MainActivityV2;
import edu.evbetra.parents.activity.CouponPickerActivity;
import edu.evbetra.parents.activity.OrderActivity;
import edu.evbetra.parents.activity.ParentMemberActivity;
import edu.evbetra.parents.activity.ParentMemberDetailActivity;
import edu.evbetra.parents.activity.PayResultActivity;
import edu.evbetra.parents.activity.QuestionResolveActivityV2;
import edu.evbetra.parents.view.dialog.FreeUseMemberDialog;
import edu.evbetra.parents.view.dialog.PayResultDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Membership from the "me" tab: products and quotes, coupons, the free trial, paying, orders. */
public class MembershipTest extends AppTestBase {

    /**
     * JUnit creates a fresh instance for each test, so this cached tab and its log-in belong to
     * one test only.
     */
    private Activity me;

    @After
    public void billingUnpaidAgain() {
        // The static keeps its value between tests, so it is set back to the status that
        // alipayAnswersUnpaidAndTheFailureShows relies on.
        PayTask.resultStatus = "4000";
    }

    private Activity meTab() {
        if (me == null) {
            me = Screens.startTab((MainActivityV2) Screens.start(logIn()), "3");
        }
        return me;
    }

    private ParentMemberDetailActivity openBuyPage() {
        click(meTab(), R.id.view_member_center);
        ParentMemberActivity centre = Screens.startNext(meTab());
        click(centre, R.id.action_renew);
        ParentMemberDetailActivity detail = Screens.startNext(centre);
        awaitFirstQuotes(detail);
        return detail;
    }

    /** Waits for the quotes the page asks for as it opens (products, then coupons), so none lands late. */
    private static void awaitFirstQuotes(ParentMemberDetailActivity detail) {
        TextView coupons = detail.findViewById(R.id.coupon_price);
        // The coupon count text, formatted with 1, arrives with the second request; the ten idle
        // passes then let any late callbacks run before the default ¥30.00 quote is read.
        Screens.waitUntil(() -> detail.getString(R.string.coupon_can_use, 1).equals(coupons.getText().toString()));
        for (int i = 0; i < 10; i++) {
            Screens.idle();
        }
        assertEquals("¥30.00", quote(detail).getText().toString());
    }

    /** The price quote in the pay bar (package rows carry a price of their own). */
    private static TextView quote(ParentMemberDetailActivity detail) {
        // The pay bar is action_pay's parent; looking up price only inside it avoids the package
        // rows' own views with the same id.
        return ((View) detail.findViewById(R.id.action_pay).getParent()).findViewById(R.id.price);
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Creates and binds a new holder for each call, so any position works without a layout
        // pass; clicks on its views run whatever listeners the bind attached.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    private static <T extends Dialog> T waitForDialog(Class<T> type) {
        // Searches every shown dialog, not only the latest, since another dialog may be shown
        // after the one wanted.
        Screens.waitUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(type::isInstance));
        return type.cast(ShadowDialog.getShownDialogs().stream().filter(type::isInstance).findFirst().get());
    }

    private static CouponPickerActivity openCoupons(ParentMemberDetailActivity detail) {
        click(detail, R.id.action_coupon);
        CouponPickerActivity picker = Screens.startNext(detail);
        ListView coupons = ((PullToRefreshListView) picker.findViewById(R.id.coupon_list_view)).getRefreshableView();
        // The picker lists two coupons, so the tests can pick either row.
        Screens.waitUntil(() -> coupons.getAdapter().getCount() == 2);
        return picker;
    }

    private static void clickCoupon(CouponPickerActivity picker, int position) {
        ListView coupons = ((PullToRefreshListView) picker.findViewById(R.id.coupon_list_view)).getRefreshableView();
        // The click goes to the coupon_item view inside the row, not to the list's item click.
        coupons.getAdapter().getView(position, null, coupons).findViewById(R.id.coupon_item).performClick();
    }

    @Test
    public void productsShowTheChildsStateAndTheQuoteOfAPackage() {
        click(meTab(), R.id.view_member_center);
        ParentMemberActivity centre = Screens.startNext(meTab());
        RecyclerView subjects = centre.findViewById(R.id.recycler_member_subject);
        Screens.waitUntil(() -> subjects.getAdapter().getItemCount() == 3);
        // Row 1 of the three subjects shows the maths membership as not yet opened for the child.
        assertEquals("数学会员（未开通）", ((TextView) row(subjects, 1).itemView.findViewById(R.id.text)).getText().toString());

        click(centre, R.id.action_renew);
        ParentMemberDetailActivity detail = Screens.startNext(centre);
        awaitFirstQuotes(detail);
        RecyclerView packages = detail.findViewById(R.id.recycler_product_package);
        assertEquals(3, packages.getAdapter().getItemCount());
        assertEquals(3, ((RecyclerView) detail.findViewById(R.id.recycler_product)).getAdapter().getItemCount());
        row(packages, 2).itemView.findViewById(R.id.item_product_package).performClick();
        // Package 2 quotes ¥198.00 in place of the default ¥30.00.
        Screens.waitUntil(() -> "¥198.00".equals(quote(detail).getText().toString()));
    }

    @Test
    public void aPickedCouponLowersTheQuote() {
        ParentMemberDetailActivity detail = openBuyPage();
        // Package 1 quotes ¥68.00; the coupon at row 0 takes ¥10 off, so the quote drops to 68 −
        // 10 = ¥58.00.
        row(detail.findViewById(R.id.recycler_product_package), 1).itemView.findViewById(R.id.item_product_package).performClick();
        Screens.waitUntil(() -> "¥68.00".equals(quote(detail).getText().toString()));
        CouponPickerActivity picker = openCoupons(detail);
        clickCoupon(picker, 0);
        // A usable pick makes the picker finish itself; its result code and intent are handed to
        // the buy page paired with the start-for-result intent the buy page queued.
        assertTrue(picker.isFinishing());
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent,
                shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Screens.waitUntil(() -> "¥58.00".equals(quote(detail).getText().toString()));
    }

    @Test
    public void aDisabledCouponCannotBeChosen() {
        ParentMemberDetailActivity detail = openBuyPage();
        CouponPickerActivity picker = openCoupons(detail);
        // at ¥30 the ¥10-off-¥50 coupon is listed after the usable ones, disabled
        clickCoupon(picker, 1);
        assertEquals(picker.getString(R.string.coupon_unuse_message), ShadowToast.getTextOfLatestToast());
        // The picker shows the unusable-coupon toast and stays open.
        assertFalse(picker.isFinishing());
    }

    /** Opens the child's subject statistics and taps its first weak point, which is member content. */
    private Activity tapMemberContent() {
        click(meTab(), R.id.view_subject);
        Activity statistics = Screens.startNext(meTab());
        ViewGroup weakPoints = statistics.findViewById(R.id.tl_weak);
        Screens.waitUntil(() -> weakPoints.getChildCount() > 0);
        // Tapping member content while the child has no membership shows the trial offer instead
        // of starting a screen.
        weakPoints.getChildAt(0).performClick();
        return statistics;
    }

    @Test
    public void theFreeTrialIsClaimedOnceAndOpensMemberContent() {
        Activity statistics = tapMemberContent();
        FreeUseMemberDialog offer = waitForDialog(FreeUseMemberDialog.class);
        assertNull(shadowOf(statistics).getNextStartedActivity());

        // tapped twice: the server grants the first claim and refuses the second
        offer.findViewById(R.id.left_btn).performClick();
        offer.findViewById(R.id.left_btn).performClick();
        // Waits for the offer to close and for the failure toast from the refused second claim;
        // the latest dialog then holds the granted trial's message.
        Screens.waitUntil(() -> !offer.isShowing()
                && statistics.getString(R.string.free_use_member_failed).equals(ShadowToast.getTextOfLatestToast()));
        String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
        // 7 days from today: the last day ends the message as yyyy-MM-dd
        assertTrue(message, message.contains("7天") && message.endsWith("有效期至" + server.state().today().plusDays(6)));

        ((ViewGroup) statistics.findViewById(R.id.tl_weak)).getChildAt(0).performClick();
        Screens.waitUntil(() -> shadowOf(statistics).peekNextStartedActivity() != null);
        assertEquals(QuestionResolveActivityV2.class.getName(),
                shadowOf(statistics).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void alipayAnswersUnpaidAndTheFailureShows() {
        ParentMemberDetailActivity detail = openBuyPage();
        // With the default status the result dialog shows the failure text, closes itself, and no
        // result screen is started.
        click(detail, R.id.action_pay);
        PayResultDialog result = waitForDialog(PayResultDialog.class);
        assertEquals(detail.getString(R.string.pay_failed), ((TextView) result.findViewById(R.id.message)).getText().toString());
        Screens.waitUntil(() -> !result.isShowing());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void weChatReportsNoWeChatApp() {
        ParentMemberDetailActivity detail = openBuyPage();
        // With WeChat chosen, paying ends with the toast read from wx_app_version_low.
        click(detail, R.id.action_weixin);
        click(detail, R.id.action_pay);
        Screens.waitUntil(() -> detail.getString(R.string.wx_app_version_low).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aPaidOrderReachesThePaidResultScreen() {
        // Set before the buy page opens so the pay call reports paid.
        PayTask.resultStatus = "9000";
        ParentMemberDetailActivity detail = openBuyPage();
        click(detail, R.id.action_pay);
        PayResultDialog result = waitForDialog(PayResultDialog.class);
        assertEquals(detail.getString(R.string.pay_success1), ((TextView) result.findViewById(R.id.message)).getText().toString());
        // The result screen starts after the success dialog, so the test waits for its intent
        // before launching it.
        Screens.waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        PayResultActivity paid = Screens.startNext(detail);
        // Stripping every non-digit from the member time text leaves the 30 days bought.
        assertEquals("30", ((TextView) paid.findViewById(R.id.member_time)).getText().toString().replaceAll("\\D", ""));
        assertTrue(((TextView) paid.findViewById(R.id.pay_result_order_number)).getText().toString().startsWith("YJ"));
    }

    @Test
    public void aPaidResultClosedByTheUserOpensNoResultScreen() {
        PayTask.resultStatus = "9000";
        ParentMemberDetailActivity detail = openBuyPage();
        click(detail, R.id.action_pay);
        PayResultDialog result = waitForDialog(PayResultDialog.class);
        result.onBackPressed(); // closed at once, before its 3 s are up
        // Advances the main looper by 3 seconds so any delayed start would have run; none must
        // have.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertFalse(result.isShowing());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void ordersAreListed() {
        click(meTab(), R.id.view_order);
        OrderActivity orders = Screens.startNext(meTab());
        ListView list = ((PullToRefreshListView) orders.findViewById(R.id.order_list_view)).getRefreshableView();
        Screens.waitUntil(() -> list.getAdapter().getCount() == 2);
        // Of the two orders listed, row 0 carries this order number.
        assertEquals("YJ202603019007", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.text_order_number)).getText().toString());
    }

    /** Shows the list's last row, then drags a finger up over the pull view, as at the end of a list. */
    private static void pullUpAtTheEnd(PullToRefreshListView pull) {
        ListView list = pull.getRefreshableView();
        for (int i = 0; i < 2; i++) {
            // Selects the last row, then measures and lays the list out at 480x400, so it can
            // report that its last row is shown; the pull view starts a pull-up only at the end of
            // the list.
            list.setSelection(list.getCount() - 1);
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 400);
        }
        long t = SystemClock.uptimeMillis();
        // Drags upward from y 700 to 100 in 50 px steps, with event times rising as the finger
        // moves, then lifts at 100.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 700, 0));
        for (int y = 650; y >= 100; y -= 50) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 700 - y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 100, 100, 0));
        Screens.idle();
    }

    @Test
    public void ordersLoadTheirSecondPageOnAPullUp() {
        // Adds twelve paid orders on top of the two already there: the first page shows 10, and
        // the pull-up loads the other 4, for 14 rows.
        addPaidOrders(12, 1, "30.00", java.time.LocalDate.of(2026, 4, 10));
        try {
            click(meTab(), R.id.view_order);
            OrderActivity orders = Screens.startNext(meTab());
            PullToRefreshListView pull = orders.findViewById(R.id.order_list_view);
            ListView list = pull.getRefreshableView();
            Screens.waitUntil(() -> list.getAdapter().getCount() == 10);
            pullUpAtTheEnd(pull);
            Screens.waitUntil(() -> list.getAdapter().getCount() == 14);
            // Row 13, the last of the 14, holds this order number.
            assertEquals("YJ202509019001", ((TextView) list.getAdapter().getView(13, null, list)
                    .findViewById(R.id.text_order_number)).getText().toString());
        } finally {
            // Runs even when an assertion fails, so the added orders never reach other tests.
            removeAddedOrders();
        }
    }
}
