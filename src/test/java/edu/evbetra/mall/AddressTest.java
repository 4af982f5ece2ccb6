package edu.evbetra.mall;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import edu.evbetra.R;
import edu.evbetra.host.Screens;
import edu.evbetra.mall.ui.AddressActivity;
import edu.evbetra.mall.ui.AddressChooseDialogFragment2;
import edu.evbetra.mall.ui.MallHomeActivity;
import edu.evbetra.mall.ui.OrderConfirmActivity;
import edu.evbetra.mall.ui.ProductDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shipping address: name, phone, region from the bundled region data, street; kept on the device. */
public class AddressTest extends MallScreens {

    /** Buys the first goods now and returns the order confirmation it opens. */
    static OrderConfirmActivity confirmGoods(MallHomeActivity home) {
        ProductDetailActivity detail = openProduct(home, R.id.rv_goods, 0);
        chooseQuantity(detail, R.id.tv_buy_now, 0);
        return Screens.startNext(detail);
    }

    /** Taps the region's entries in the region picker, one level after another. */
    static void chooseRegion(AddressActivity address, String... names) {
        AddressChooseDialogFragment2 picker = fragment(address, AddressChooseDialogFragment2.class);
        RecyclerView list = picker.getDialog().findViewById(R.id.rv);
        for (String name : names) {
            int position = 0;
            while (!name.equals(text(row(list, position), R.id.tv_name))) {
                position++;
            }
            row(list, position).performClick();
            Screens.idle();
        }
    }

    /** Fills the address form as the parent would and saves it. */
    static void fillAddress(AddressActivity address) {
        type(address, R.id.et_name, "王芳");
        type(address, R.id.et_phone_number, "13912345678");
        click(address, R.id.tv_save);
        assertEquals("请选择所在地区", ShadowToast.getTextOfLatestToast());
        chooseRegion(address, "浙江省", "杭州市", "拱墅区");
        assertEquals("浙江省 杭州市 拱墅区 ", text(address, R.id.et_address));
        type(address, R.id.et_detail_address, "文三路100号");
        click(address, R.id.tv_save);
    }

    /** Hands the address screen's result back to the screen that opened it. */
    static void returnResult(Activity opener, AddressActivity address) {
        assertTrue(address.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(address).getResultCode());
        shadowOf(opener).receiveResult(shadowOf(opener).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(address).getResultIntent());
        Screens.idle();
    }

    @Test
    public void addressIsChosenFromTheRegionDataAndKept() {
        MallHomeActivity home = openMall();
        OrderConfirmActivity confirm = confirmGoods(home);
        // until the parent gives an address, the order shows the parent's own name and phone
        assertEquals("13800000001", text(confirm, R.id.tv_ship_phone));
        assertEquals("", text(confirm, R.id.tv_ship_address));

        click(confirm, R.id.iv_edit_address);
        AddressActivity address = (AddressActivity) Screens.start(shadowOf(confirm).peekNextStartedActivityForResult().intent);
        fillAddress(address);
        returnResult(confirm, address);
        assertEquals("王芳", text(confirm, R.id.tv_ship_name));
        assertEquals("13912345678", text(confirm, R.id.tv_ship_phone));
        assertEquals("浙江省 杭州市 拱墅区 文三路100号", text(confirm, R.id.tv_ship_address));

        // the mall entered again finds the address on the device
        OrderConfirmActivity later = confirmGoods(reopenMall());
        assertEquals("王芳", text(later, R.id.tv_ship_name));
        assertEquals("13912345678", text(later, R.id.tv_ship_phone));
        assertEquals("浙江省 杭州市 拱墅区 文三路100号", text(later, R.id.tv_ship_address));
    }

    @Test
    public void addressFormAsksForEachMissingPart() {
        OrderConfirmActivity confirm = confirmGoods(openMall());
        click(confirm, R.id.iv_edit_address);
        AddressActivity address = (AddressActivity) Screens.start(shadowOf(confirm).peekNextStartedActivityForResult().intent);
        type(address, R.id.et_name, "");
        click(address, R.id.tv_save);
        assertEquals("请输入收货人姓名", ShadowToast.getTextOfLatestToast());
        type(address, R.id.et_name, "王芳");
        type(address, R.id.et_phone_number, "");
        click(address, R.id.tv_save);
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        type(address, R.id.et_phone_number, "13912345678");
        click(address, R.id.et_address);
        // a province alone is not a region: saving asks for the region again
        chooseRegion(address, "江苏省");
        fragment(address, AddressChooseDialogFragment2.class).dismiss();
        Screens.idle();
        assertEquals("江苏省 ", text(address, R.id.et_address));
        click(address, R.id.tv_save);
        assertEquals("请选择所在地区", ShadowToast.getTextOfLatestToast());
        chooseRegion(address, "苏州市", "姑苏区");
        click(address, R.id.tv_save);
        assertEquals("请输入详细地址", ShadowToast.getTextOfLatestToast());
        assertTrue(!address.isFinishing());
    }
}
