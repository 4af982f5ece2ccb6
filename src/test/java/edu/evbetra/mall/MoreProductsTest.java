package edu.evbetra.mall;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;

import edu.evbetra.R;
import edu.evbetra.host.Screens;
import edu.evbetra.library.view.recyclerview.IRecyclerView;
import edu.evbetra.library.view.recyclerview.LoadMoreFooterView;
import edu.evbetra.mall.ui.MallHomeActivity;
import edu.evbetra.mall.ui.MoreCourseActivity;
import edu.evbetra.mall.ui.MoreGoodsActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** "More" courses and goods: paged lists (five a page on the stand-in), read to the end. */
public class MoreProductsTest extends MallScreens {

    private static LoadMoreFooterView.Status footer(RecyclerView list) {
        return ((LoadMoreFooterView) ((IRecyclerView) list).getLoadMoreFooterView()).getStatus();
    }

    @Test
    public void moreGoodsAndCoursesArePagedToTheEnd() {
        MallHomeActivity home = openMall();
        click(home, R.id.tv_more_goods);
        MoreGoodsActivity goods = Screens.startNext(home);
        RecyclerView goodsList = goods.findViewById(R.id.rv_goods);
        Screens.waitUntil(() -> count(goodsList) == 5);
        scrollToEnd(goodsList);
        // the second page: three goods, of which the one taken off sale is not shown
        Screens.waitUntil(() -> count(goodsList) == 7);
        assertEquals("点读笔", text(row(goodsList, 6), R.id.tv_title));
        scrollToEnd(goodsList);
        Screens.waitUntil(() -> footer(goodsList) == LoadMoreFooterView.Status.THE_END);
        assertEquals(7, count(goodsList));

        click(home, R.id.tv_more_cource);
        MoreCourseActivity courses = Screens.startNext(home);
        RecyclerView courseList = courses.findViewById(R.id.rv_course);
        TabLayout courseTabs = courses.findViewById(R.id.tabs);
        // the type tabs come in a separate answer and reload the list when they arrive; a second
        // page asked for before that reload lands is mixed with it, so let it land first
        Screens.waitUntil(() -> courseTabs.getTabCount() == 5 && count(courseList) == 5);
        for (int i = 0; i < 25; i++) {
            Screens.idle();
        }
        scrollToEnd(courseList);
        Screens.waitUntil(() -> count(courseList) == 7);
        scrollToEnd(courseList);
        Screens.waitUntil(() -> footer(courseList) == LoadMoreFooterView.Status.THE_END);
        assertEquals("英语听说每日练（一学期）", text(row(courseList, 6), R.id.tv_title));
    }

    @Test
    public void courseTypeTabsFilterTheCourses() {
        MallHomeActivity home = openMall();
        click(home, R.id.tv_more_cource);
        MoreCourseActivity courses = Screens.startNext(home);
        TabLayout tabs = courses.findViewById(R.id.tabs);
        RecyclerView courseList = courses.findViewById(R.id.rv_course);
        // "all" and the four types of book courses (the live-class type is not one)
        Screens.waitUntil(() -> tabs.getTabCount() == 5 && count(courseList) == 5);
        assertEquals("全部", tabs.getTabAt(0).getText().toString());
        assertEquals("阅读写作", tabs.getTabAt(3).getText().toString());

        tabs.getTabAt(3).select();
        Screens.waitUntil(() -> count(courseList) == 2);
        assertEquals("阅读理解方法课（一学期）", text(row(courseList, 0), R.id.tv_title));
        assertEquals("作文从入门到精通（一学期）", text(row(courseList, 1), R.id.tv_title));
        tabs.getTabAt(0).select();
        Screens.waitUntil(() -> count(courseList) == 5);
    }
}
