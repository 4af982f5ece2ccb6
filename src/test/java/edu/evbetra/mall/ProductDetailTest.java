/*
 * Robolectric tests of the product page. The first reads a course's fields and adds it to the
 * cart, then buys it now for a chosen child and checks that the cart is unchanged. The second
 * saves the page's state, destroys it and builds a new one from the bundle, then checks which
 * picture the first image page requests. The third reaches a product by id through the mall's
 * locked-content handler, checks its list price and confirms that buying closes the page.
 */
package edu.evbetra.mall;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import edu.evbetra.R;
import edu.evbetra.auth.internal.DefaultRealm;
import edu.evbetra.host.Screens;
import edu.evbetra.mall.auth.handlers.MallHandler;
import edu.evbetra.mall.ui.MallHomeActivity;
import edu.evbetra.mall.ui.OrderConfirmActivity;
import edu.evbetra.mall.ui.ProductDetailActivity;
import edu.evbetra.mall.ui.TargetChooseDialogFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A product's page: pictures, description and price; add to cart, buy now, the child a course is for. */
public class ProductDetailTest extends MallScreens {

    @Test
    public void courseDetailAddsToCartAndIsBoughtForAChosenChild() {
        MallHomeActivity home = openMall();
        ProductDetailActivity detail = openProduct(home, R.id.rv_course, 0);
        assertEquals("三年级数学同步精讲（上）（一学期）", text(detail, R.id.tv_title));
        assertEquals("99.00", text(detail, R.id.tv_money));
        // Score 100 per unit is what the confirmation later doubles to 200.
        assertEquals("100", text(detail, R.id.tv_score));
        assertEquals("236人已购买", text(detail, R.id.tv_count));
        assertEquals(2, ((ViewPager) detail.findViewById(R.id.vp_image)).getAdapter().getCount());
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.wv_detail)).getLastLoadDataWithBaseURL().data
                .contains("名师录制，随时回看"));

        // Zero plus steps add one unit, so the badge shows 1.
        chooseQuantity(detail, R.id.tv_add_to_cart, 0);
        Screens.waitUntil(() -> "1".equals(text(detail, R.id.tv_cart_amount)));

        // One plus step buys 2 units: 2 x 99 = 198, and the score shown goes down by 2 x 100.
        chooseQuantity(detail, R.id.tv_buy_now, 1);
        OrderConfirmActivity confirm = Screens.startNext(detail);
        assertEquals(1, count(confirm.findViewById(R.id.rv_cart)));
        assertEquals("198.00", total(confirm));
        assertEquals("- 200", barText(confirm, R.id.tv_score));
        // the parent has two children: the course is for the one chosen
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.fl_select_target).getVisibility());
        click(confirm, R.id.iv_select_target);
        TargetChooseDialogFragment children = fragment(confirm, TargetChooseDialogFragment.class);
        RecyclerView names = children.getDialog().findViewById(R.id.rv);
        // Two children are listed; row 1 is chosen, and its name then shows on the confirmation.
        assertEquals(2, count(names));
        assertEquals("李小航", text(row(names, 1), R.id.tv_target_name));
        row(names, 1).performClick();
        Screens.idle();
        assertEquals("李小航", text(confirm, R.id.tv_target_name));
        // buying now leaves the cart as it was
        assertEquals("1", text(detail, R.id.tv_cart_amount));
    }

    @Test
    public void productPictureStillShowsWhenTheScreenIsRestored() {
        MallHomeActivity home = openMall();
        row(home.findViewById(R.id.rv_course), 0).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // A controller is needed to drive pause, stop, saveInstanceState and destroy by hand.
        ActivityController<ProductDetailActivity> controller = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup();
        Screens.idle();

        // e.g. the app is put away, its process ends, and the parent comes back to the product
        Bundle saved = new Bundle();
        controller.pause().stop().saveInstanceState(saved).destroy();
        // A new activity built from the same intent and the saved bundle mimics a restore after
        // the process ended, rather than a plain recreate.
        ProductDetailActivity restored = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup(saved).get();
        Screens.idle();
        // The picture's id comes from the mall module's own R class.
        SimpleDraweeView picture = restored.findViewById(edu.evbetra.mall.R.id.sdv_picture);
        // Comparing with a freshly built controller for the expected URI checks which image is
        // requested, not whether it has loaded.
        assertTrue("the first page shows " + picture.getController(),
                ((PipelineDraweeController) picture.getController()).isSameImageRequest(Fresco.newDraweeControllerBuilder()
                        .setUri("http://cdn-web-img.edu-platform.example/mall/11.jpg").build()));
    }

    @Test
    public void productOpenedByIdForLockedContentShowsItsListPrice() {
        MallHomeActivity home = openMall();
        // locked course content (realm: product type 4, product 12) sends the parent to buy it first
        assertTrue(new MallHandler().canHandle(new DefaultRealm(4, 12)));
        // Handling the realm shows the toast and starts the product page for that id from the
        // given activity.
        new MallHandler().handle(new DefaultRealm(4, 12), home);
        assertEquals("请先购买后再使用", ShadowToast.getTextOfLatestToast());
        ProductDetailActivity detail = Screens.startNext(home);
        // The page loads the product by id asynchronously, so the wait is for the price text to be
        // filled in.
        Screens.waitUntil(() -> !text(detail, R.id.tv_money).isEmpty());
        assertEquals("129.00", text(detail, R.id.tv_money));
        assertEquals("五年级数学同步精讲（上）（一学期）", text(detail, R.id.tv_title));

        // buying it from here hands over to the order and closes the product page
        chooseQuantity(detail, R.id.tv_buy_now, 0);
        assertEquals(OrderConfirmActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertTrue(detail.isFinishing());
    }
}
