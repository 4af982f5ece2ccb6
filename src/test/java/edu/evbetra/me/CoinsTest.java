/*
 * Checks the coin ledgers of parent and child, the diligence leaderboard and the child's coupon
 * list against the shared server state. The server clock is fixed once before any test in the
 * class, so today, "this month", "this year" and the times shown in the ledgers come out the same
 * on every run. The leaderboard is opened directly with the extras the home tab passes, list rows
 * are read by asking each adapter for a view per position, and a pull-to-refresh is simulated with
 * a stream of touch events. Server records are changed under the state lock before the screens ask
 * for them.
 */
package edu.evbetra.me;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import edu.evbetra.R;
import edu.evbetra.host.AppTestBase;
import edu.evbetra.host.Screens;
import edu.evbetra.main.MainConstants;
import edu.evbetra.main.activity.MainActivityV2;
import edu.evbetra.main.model.ParentsLoginResponse;
import edu.evbetra.parents.activity.CouponActivity;
import edu.evbetra.parents.activity.DiligentListActivity;
import edu.evbetra.parents.activity.IntegralDetailActivity;
import edu.evbetra.stubserver.HomeworkModel;
import edu.evbetra.stubserver.ShopModel;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneId;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Coins (the ledgers of parent and child, the diligence leaderboard) and the child's coupons. */
public class CoinsTest extends AppTestBase {

    @BeforeClass
    public static void fixTheDate() {
        synchronized (server.state()) {
            // The clock is set here and not restored in this class; the ledger times such as
            // "12月15日 08:00" come out in the Asia/Shanghai zone given to it.
            server.state().clock = Clock.fixed(Instant.parse("2026-12-17T02:00:00Z"), ZoneId.of("Asia/Shanghai"));
        }
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter return a view bound to its current data at that
        // position.
        return list.getAdapter().getView(position, null, list);
    }

    /** The leaderboard as the home tab opens it for the first child. */
    private static DiligentListActivity openLeaderboard() {
        logIn();
        // The first child's cuid, name and whole object are passed as the extras suId, name and
        // child.
        ParentsLoginResponse.Children child = MainConstants.getParentInfo().getChildren().get(0);
        return (DiligentListActivity) Screens.start(new Intent(RuntimeEnvironment.getApplication(), DiligentListActivity.class)
                .putExtra("suId", child.cuid).putExtra("name", child.getName()).putExtra("child", child));
    }

    private static void pullDown(View view) {
        // Every event shares the down time t, and event times grow with y, so the gesture reads as
        // one continuous drag.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // Moves the finger from y 100 down to 700 in 50 px steps, then lifts at 700; the closing
        // idle lets the refresh request go out.
        for (int y = 150; y <= 700; y += 50) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 100, 700, 0));
        Screens.idle();
    }

    @Test
    public void leaderboardByClassOrSchoolWithTheChildsPlace() {
        DiligentListActivity board = openLeaderboard();
        PullToRefreshListView pull = board.findViewById(R.id.pl_diligent);
        ListView list = pull.getRefreshableView();
        // the header row holds the child's own place, the rows the class this month
        Screens.waitUntil(() -> list.getAdapter().getCount() == 1 + 3);
        // Position 0 is the header; the assertions made after the scope switch and the pull read
        // this same view and see its new values, so it updates in place.
        View head = row(list, 0);
        assertEquals("李小雨", text(head, R.id.tv_name));
        assertEquals("1", text(head, R.id.tv_position));
        assertEquals("195", text(head, R.id.tv_total));
        // The collection line splits the total: 75 from the student plus 120 from the parent gives
        // the 195 above.
        assertEquals("学生75分 家长120分", text(head, R.id.tv_collection));
        assertEquals("班级排名", text(board.getWindow().getDecorView(), R.id.tv_ranking));

        click(board, R.id.view_ranking);
        // Opens the ranking scope popup and picks the school; the list grows to the header plus
        // six rows.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_school).performClick();
        Screens.waitUntil(() -> list.getAdapter().getCount() == 1 + 6);
        assertEquals("全校排名", text(board.getWindow().getDecorView(), R.id.tv_ranking));
        View first = row(list, 1);
        assertEquals("李小航", text(first, R.id.tv_name));
        assertEquals("270", text(first, R.id.tv_total));
        // 150 student coins plus 120 parent coins gives this child's total of 270, which puts the
        // current child second.
        assertEquals("学生150分 家长120分", text(first, R.id.tv_collection));
        assertEquals("2", text(head, R.id.tv_position));

        // a pull reloads it: coins a classmate earned meanwhile show up
        synchronized (server.state()) {
            // A record of 300 coins for child 20003, stamped with the server's fixed now, so it
            // counts in the current period; after the pull that child leads and the current child
            // drops to third.
            HomeworkModel.IntegralRecord x = new HomeworkModel.IntegralRecord();
            x.id = server.state().newId();
            x.uid = 20003;
            x.role = "child";
            x.type = 201;
            x.num = 300;
            x.create_time = server.state().now();
            server.state().integral_records.add(x);
        }
        pullDown(pull);
        Screens.waitUntil(() -> "王子涵".equals(text(row(list, 1), R.id.tv_name)));
        assertEquals("3", text(head, R.id.tv_position));

        click(board, R.id.view_year);
        // Switching to the yearly view changes the header total to 200.
        Screens.waitUntil(() -> "200".equals(text(head, R.id.tv_total)));
    }

    @Test
    public void ledgersOfParentAndChildren() {
        DiligentListActivity board = openLeaderboard();
        // The detail screen opens on the parent's ledger: ten rows, newest first.
        click(board, R.id.view_checkDetail);
        IntegralDetailActivity detail = Screens.startNext(board);
        ListView parentList = ((PullToRefreshListView) detail.findViewById(R.id.stu_integral_detail)).getRefreshableView();
        Screens.waitUntil(() -> parentList.getAdapter().getCount() == 10);
        View newest = row(parentList, 0);
        assertEquals("完善个人信息", text(newest, R.id.tv_title));
        assertEquals("12月15日 08:00", text(newest, R.id.tv_time));
        assertEquals("+73", text(newest, R.id.tv_score));

        // tv_right switches to the child's ledger; the screen puts a new list view in place, so it
        // is looked up again and the wait requires it to be a different object from the parent's
        // list.
        click(detail, R.id.tv_right);
        Screens.idle();
        ListView childList = ((PullToRefreshListView) detail.findViewById(R.id.stu_integral_detail)).getRefreshableView();
        Screens.waitUntil(() -> childList != parentList && childList.getAdapter().getCount() == 7);
        // newest first by date
        assertEquals("12月14日 18:30", text(row(childList, 0), R.id.tv_time));
        assertEquals("+10", text(row(childList, 0), R.id.tv_score));
        assertEquals("12月11日 19:35", text(row(childList, 1), R.id.tv_time));
        assertEquals("11月30日 18:52", text(row(childList, 6), R.id.tv_time));
    }

    @Test
    public void couponsOfTheCurrentChildUsableFirst() {
        synchronized (server.state()) {
            // the used coupon first in the server's list
            ShopModel.Coupon used = server.state().coupons.stream().filter(c -> c.id == 9503).findFirst().get();
            server.state().coupons.remove(used);
            // Moving coupon 9503 to the front of the server's list means the check below that it
            // is shown last tests the app's ordering, not the server's.
            server.state().coupons.add(0, used);
        }
        Activity me = Screens.startTab((MainActivityV2) Screens.start(logIn()), "3");
        click(me, R.id.view_coupon);
        CouponActivity coupons = Screens.startNext(me);
        ListView list = ((PullToRefreshListView) coupons.findViewById(R.id.coupon_list_view)).getRefreshableView();
        // Three coupons are listed; rows 0 and 1 are usable, and row 2, the moved one, carries the
        // used suffix in its name.
        Screens.waitUntil(() -> list.getAdapter().getCount() == 3);

        assertEquals("优惠券", text(row(list, 0), R.id.name));
        assertEquals("10", text(row(list, 0), R.id.value));
        assertEquals("满50元可用", text(row(list, 0), R.id.description));
        assertEquals("有效期至2027-06-30", text(row(list, 0), R.id.expired_time));
        assertEquals("8.5", text(row(list, 1), R.id.value));
        assertEquals("优惠券（已使用）", text(row(list, 2), R.id.name));
    }
}
