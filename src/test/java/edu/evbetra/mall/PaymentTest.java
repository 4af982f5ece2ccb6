/*
 * Robolectric tests of order confirmation and payment, reading the orders the stub server records.
 * The first test pays by the WeChat icon and follows the prompts for a missing child and address,
 * then checks every field the order carries and that nothing is paid. The second checks out a
 * course from the cart by the Alipay icon, first failing and then, with the SDK's static result
 * code changed, succeeding. After the success it checks the purchase screen and the emptied cart
 * badge.
 */
package edu.evbetra.mall;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alipay.sdk.app.PayTask;

import edu.evbetra.R;
import edu.evbetra.host.Screens;
import edu.evbetra.mall.ui.AddressActivity;
import edu.evbetra.mall.ui.CartActivity;
import edu.evbetra.mall.ui.ChoosePayMethodDialogFragment;
import edu.evbetra.mall.ui.CourseSuccessActivity;
import edu.evbetra.mall.ui.MallHomeActivity;
import edu.evbetra.mall.ui.OrderConfirmActivity;
import edu.evbetra.mall.ui.ProductDetailActivity;
import edu.evbetra.mall.ui.TargetChooseDialogFragment;
import edu.evbetra.stubserver.ShopModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Order confirmation and payment: the order goes to the stand-in, the payment answers unpaid. */
public class PaymentTest extends MallScreens {

    /** Taps submit, picks the pay method (Alipay or WeChat icon) and confirms it; the sum the sheet showed. */
    private static String pay(OrderConfirmActivity confirm, int methodId) {
        // The sheet's sum is returned so that callers can compare it with the confirmation's own
        // total.
        click(confirm, R.id.tv_submit);
        View sheet = fragment(confirm, ChoosePayMethodDialogFragment.class).getView();
        String shown = text(sheet, R.id.tv_money);
        sheet.findViewById(methodId).performClick();
        sheet.findViewById(R.id.tv_submit).performClick();
        Screens.idle();
        return shown;
    }

    private static List<ShopModel.Order> orders() {
        synchronized (server.state()) {
            // A copy is taken under the server state's lock, so callers can size and index it
            // while the server thread adds orders.
            return new java.util.ArrayList<>(server.state().orders);
        }
    }

    @Test
    public void orderIsSentWithTheChosenChildAndAddressAndPaymentAnswersUnpaid() {
        // The order count is taken first, so the new order is found at index before, whatever
        // earlier tests left.
        int before = orders().size();
        OrderConfirmActivity confirm = AddressTest.confirmGoods(openMall());
        pay(confirm, R.id.iv_select_weixin);
        // a parent first says which child the order is for
        assertEquals("请先选择孩子", ShadowToast.getTextOfLatestToast());
        TargetChooseDialogFragment children = fragment(confirm, TargetChooseDialogFragment.class);
        // Row 1 is the child whose id, 20002, the order later carries; in the other test, row 0
        // gives 20001.
        row(children.getDialog().findViewById(R.id.rv), 1).performClick();
        Screens.idle();
        // then gives the address, and the payment goes on from there
        assertEquals("请先填写收货地址", ShadowToast.getTextOfLatestToast());
        // The address screen is started for a result, so its intent is read from the
        // started-for-result queue and the screen is run by hand, then its result is returned to
        // the confirmation.
        AddressActivity address = (AddressActivity) Screens.start(shadowOf(confirm).peekNextStartedActivityForResult().intent);
        AddressTest.fillAddress(address);
        AddressTest.returnResult(confirm, address);
        Screens.waitUntil(() -> orders().size() == before + 1);

        ShopModel.Order order = orders().get(before);
        assertEquals(31, order.product_id);
        assertEquals(1, order.quantity);
        assertEquals("32.00", order.total_fee);
        assertEquals(20002, order.cuid);
        assertEquals("王芳", order.nickname);
        assertEquals("13912345678", order.phone);
        assertEquals("文三路100号", order.address);
        assertEquals("330000 330100 330105", order.province_code + " " + order.city_code + " " + order.district_code);
        // Pay type 2 follows from the WeChat icon chosen above; the Alipay icon gives 1 in the
        // other test.
        assertEquals(2, order.paytype);
        // WeChat is not on this device: the app says so, nothing is paid and the order stays open
        Screens.waitUntil(() -> "微信版本过低或未安装微信".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", orders().get(before).paiddatetime);
        assertFalse(confirm.isFinishing());
    }

    @Test
    public void cartCheckoutWithAlipayUnpaidThenPaidShowsTheBoughtCourse() {
        int before = orders().size();
        MallHomeActivity home = openMall();
        // Position 1 of the course grid is the course whose list price, 129.00, every later total
        // checks.
        ProductDetailActivity detail = openProduct(home, R.id.rv_course, 1);
        chooseQuantity(detail, R.id.tv_add_to_cart, 0);
        click(detail, R.id.rl_shopping_cart);
        CartActivity cart = Screens.startNext(detail);
        Screens.waitUntil(() -> count(cart.findViewById(R.id.rv_cart)) == 1);
        click(cart, R.id.tv_submit);
        OrderConfirmActivity confirm = Screens.startNext(cart);
        click(confirm, R.id.iv_edit_address);
        AddressActivity address = (AddressActivity) Screens.start(shadowOf(confirm).peekNextStartedActivityForResult().intent);
        AddressTest.fillAddress(address);
        AddressTest.returnResult(confirm, address);
        click(confirm, R.id.iv_select_target);
        row(fragment(confirm, TargetChooseDialogFragment.class).getDialog().findViewById(R.id.rv), 0).performClick();
        Screens.idle();

        // the confirmation, the pay sheet and the order all take the list price
        assertEquals("129.00", total(confirm));
        assertEquals("129.00", pay(confirm, R.id.iv_select_zhifubao));
        Screens.waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // The failed attempt still created the order, with pay type 1 and the child from row 0.
        assertEquals(1, orders().get(before).paytype);
        assertEquals(20001, orders().get(before).cuid);
        assertEquals("129.00", orders().get(before).total_fee);
        assertFalse(confirm.isFinishing());

        // were the payment to go through, the course leaves the cart and the purchase is shown
        PayTask.resultStatus = "9000";
        try {
            pay(confirm, R.id.iv_select_zhifubao);
            Screens.waitUntil(confirm::isFinishing);
        } finally {
            PayTask.resultStatus = "4000";
        }
        // On success the confirmation finishes and opens a screen listing the one course just
        // bought.
        CourseSuccessActivity success = Screens.startNext(confirm);
        RecyclerView courses = success.findViewById(R.id.rv_course);
        assertEquals(1, count(courses));
        assertEquals("五年级数学同步精讲（上）（一学期）", text(row(courses, 0), R.id.tv_name));
        MallHomeActivity again = reopenMall();
        // The badge returns to 0 on a fresh mall home, so the paid course has left the stored
        // cart.
        Screens.waitUntil(() -> "0".equals(text(again, R.id.tv_cart_amount)));
    }
}
