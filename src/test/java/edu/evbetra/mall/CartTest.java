/*
 * Robolectric tests that drive the mall's cart through its screens, using the MallScreens helpers
 * to open the home and products and to step quantities. The first test fills the cart and starts
 * the mall again to check that the cart is read back from the device. It then changes a quantity,
 * swipes a row away and reopens the mall once more. The second test checks that only rows marked
 * as selected add to the total and can be submitted. Each total is read from the bottom bar, and
 * each wait polls until asynchronous loads land.
 */
package edu.evbetra.mall;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import edu.evbetra.R;
import edu.evbetra.host.Screens;
import edu.evbetra.mall.ui.CartActivity;
import edu.evbetra.mall.ui.MallHomeActivity;
import edu.evbetra.mall.ui.OrderConfirmActivity;
import edu.evbetra.mall.ui.ProductDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cart: kept on the device, quantities changed, a row swiped away, the total of what is selected. */
public class CartTest extends MallScreens {

    @Test
    public void cartIsKeptAcrossVisitsWithQuantitiesSwipeDeleteAndTotals() {
        MallHomeActivity home = openMall();
        ProductDetailActivity course = openProduct(home, R.id.rv_course, 0);
        // One plus step from the sheet's starting quantity gives 2 of this course. The badge shows
        // 1 because it counts cart rows, not units, as the 2 after the next product also shows.
        chooseQuantity(course, R.id.tv_add_to_cart, 1);
        Screens.waitUntil(() -> "1".equals(text(course, R.id.tv_cart_amount)));
        course.finish();
        ProductDetailActivity goods = openProduct(home, R.id.rv_goods, 0);
        chooseQuantity(goods, R.id.tv_add_to_cart, 0);
        Screens.waitUntil(() -> "2".equals(text(goods, R.id.tv_cart_amount)));

        // the mall entered again reads the cart back from the device: its badge counts the saved
        // cart from the start, never an empty one in the meantime
        MallHomeActivity again = (MallHomeActivity) Screens.start(new Intent(RuntimeEnvironment.getApplication(), MallHomeActivity.class));
        assertEquals("2", text(again, R.id.tv_cart_amount));
        click(again, R.id.fl_cart);
        CartActivity cart = Screens.startNext(again);
        RecyclerView rows = cart.findViewById(R.id.rv_cart);
        Screens.waitUntil(() -> count(rows) == 2);
        assertEquals("2", stepperValue(row(rows, 0).findViewById(R.id.stepper)));
        assertEquals("230.00", total(cart)); // 2 x 99 + 32

        // Row 1 is the goods item; stepping it from 1 to 2 adds 32, so 230 becomes 262.
        plus(row(rows, 1).findViewById(R.id.stepper));
        assertEquals("262.00", total(cart));
        // Swiping row 0 removes the course (2 x 99 = 198), leaving 2 x 32 = 64. The wait covers
        // the row leaving the list after the gesture.
        swipeLeft(rows, row(rows, 0));
        Screens.waitUntil(() -> count(rows) == 1 && "64.00".equals(total(cart)));

        // what is left, with its new quantity, is what the mall finds next time
        MallHomeActivity later = reopenMall();
        Screens.waitUntil(() -> "1".equals(text(later, R.id.tv_cart_amount)));
        click(later, R.id.fl_cart);
        CartActivity cartLater = Screens.startNext(later);
        RecyclerView rowsLater = cartLater.findViewById(R.id.rv_cart);
        Screens.waitUntil(() -> count(rowsLater) == 1);
        assertEquals("同步练习册（数学）", text(row(rowsLater, 0), R.id.tv_title));
        assertEquals("64.00", total(cartLater));
    }

    @Test
    public void onlySelectedItemsCountAndGoToTheOrder() {
        MallHomeActivity home = openMall();
        ProductDetailActivity goods = openProduct(home, R.id.rv_goods, 1);
        // Two plus steps give 3 of the second goods item, which the total shows as 3 x 18.
        chooseQuantity(goods, R.id.tv_add_to_cart, 2);
        click(goods, R.id.rl_shopping_cart);
        CartActivity cart = Screens.startNext(goods);
        Screens.waitUntil(() -> count(cart.findViewById(R.id.rv_cart)) == 1);
        assertEquals("54.00", total(cart)); // 3 x 18
        assertTrue(cart.findViewById(R.id.iv_select_all).isActivated());

        // Select-all is on once the row loads, so tapping it deselects every row and the total
        // drops to 0.00.
        click(cart, R.id.iv_select_all);
        assertEquals("0.00", total(cart));
        click(cart, R.id.tv_submit);
        assertEquals("请先选择商品", ShadowToast.getTextOfLatestToast());
        // With nothing selected, submit only shows the toast and starts no screen.
        assertNull(shadowOf(cart).getNextStartedActivity());

        row(cart.findViewById(R.id.rv_cart), 0).findViewById(R.id.iv_select).performClick();
        // Idling lets the row's click update the bar before its total is read.
        Screens.idle();
        assertEquals("54.00", total(cart));
        click(cart, R.id.tv_submit);
        assertEquals(OrderConfirmActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
    }
}
