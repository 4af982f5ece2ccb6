/*
 * Robolectric test that opens the mall home from the me tab and checks its two grids, its coin
 * count and its empty cart badge against the stub server's data.
 */
package edu.evbetra.mall;

import android.support.v7.widget.RecyclerView;

import edu.evbetra.R;
import edu.evbetra.host.Screens;
import edu.evbetra.mall.ui.MallHomeActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The mall's home, opened from the "me" tab. */
public class MallHomeTest extends MallScreens {

    @Test
    public void opensFromTheMeTabWithCoursesGoodsCartAndCoins() {
        MallHomeActivity home = openMall();
        RecyclerView courses = home.findViewById(R.id.rv_course);
        RecyclerView goods = home.findViewById(R.id.rv_goods);
        Screens.waitUntil(() -> count(courses) == 4 && count(goods) == 4 && !"0".equals(text(home, R.id.tv_my_socre)));

        assertEquals("三年级数学同步精讲（上）（一学期）", text(row(courses, 0), R.id.tv_title));
        assertEquals("99.00", text(row(courses, 0), R.id.tv_money));
        assertEquals("同步练习册（数学）", text(row(goods, 0), R.id.tv_title));
        // The server's state is read under its own lock, since the server thread writes it.
        synchronized (server.state()) {
            assertEquals(String.valueOf(server.state().parents.get(0).integral), text(home, R.id.tv_my_socre));
        }
        assertEquals("0", text(home, R.id.tv_cart_amount));
    }
}
