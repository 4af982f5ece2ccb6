package edu.evbetra.mall;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import edu.evbetra.R;
import edu.evbetra.host.AppTestBase;
import edu.evbetra.host.Screens;
import edu.evbetra.library.view.recyclerview.IRecyclerView;
import edu.evbetra.main.activity.MainActivityV2;
import edu.evbetra.mall.context.MallContext;
import edu.evbetra.mall.ui.AddProductDialogFragment;
import edu.evbetra.mall.ui.CartActivity;
import edu.evbetra.mall.ui.MallHomeActivity;
import edu.evbetra.mall.ui.ProductDetailActivity;
import edu.evbetra.parents.activity.ParentUserCenterActivity;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The way into the mall (the "me" tab's mall row) and small screen helpers. */
abstract class MallScreens extends AppTestBase {

    /**
     * Each test is a fresh start of the app; the mall module, which lives as long as the process,
     * is shut down after each (this JVM runs the tests one after another in one process).
     */
    @After
    public void shutDownMall() {
        if (MallContext.isItialized()) {
            MallContext.get().destory();
        }
    }

    /** Logs in, opens the "me" tab and taps its mall row; returns the mall home once its lists show. */
    static MallHomeActivity openMall() {
        ParentUserCenterActivity me = (ParentUserCenterActivity) Screens.startTab((MainActivityV2) Screens.start(logIn()), "3");
        click(me, R.id.view_mall);
        Intent next = shadowOf(me).getNextStartedActivity();
        assertEquals(MallHomeActivity.class.getName(), next.getComponent().getClassName());
        return waitForHome((MallHomeActivity) Screens.start(next));
    }

    /** The mall home opened again later (as the "me" tab's row opens it), once its lists show. */
    static MallHomeActivity reopenMall() {
        return waitForHome((MallHomeActivity) Screens.start(new Intent(RuntimeEnvironment.getApplication(), MallHomeActivity.class)));
    }

    private static MallHomeActivity waitForHome(MallHomeActivity home) {
        Screens.waitUntil(() -> count(home.findViewById(R.id.rv_course)) > 0 && count(home.findViewById(R.id.rv_goods)) > 0);
        return home;
    }

    /** Taps the product at position of the home's course or goods grid and opens its detail. */
    static ProductDetailActivity openProduct(MallHomeActivity home, int listId, int position) {
        row(home.findViewById(listId), position).performClick();
        return Screens.startNext(home);
    }

    /** Taps "add to cart" (or "buy now"), steps the quantity sheet up by plus, and confirms. */
    static void chooseQuantity(ProductDetailActivity detail, int buttonId, int plus) {
        click(detail, buttonId);
        AddProductDialogFragment sheet = fragment(detail, AddProductDialogFragment.class);
        for (int i = 0; i < plus; i++) {
            plus(sheet.getView().findViewById(R.id.stepper));
        }
        sheet.getView().findViewById(R.id.tv_confirm).performClick();
        Screens.idle();
    }

    static void plus(View stepper) {
        ((ViewGroup) stepper).getChildAt(2).performClick();
        Screens.idle();
    }

    /** The total in a screen's bottom bar (the rows above it show their own prices under the same id). */
    static String total(Activity activity) {
        return barText(activity, R.id.tv_money);
    }

    /** A text of the bottom bar of the cart or the order confirmation. */
    static String barText(Activity activity, int id) {
        View bar = (View) activity.findViewById(activity instanceof CartActivity ? R.id.iv_select_all : R.id.tv_label_money).getParent();
        return text(bar, id);
    }

    static String stepperValue(View stepper) {
        return ((TextView) ((ViewGroup) stepper).getChildAt(1)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        Screens.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(type.getSimpleName()) != null);
        return (T) activity.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The items a list shows (a pull-to-refresh list's header and footer left out). */
    static int count(RecyclerView list) {
        return list.getAdapter().getItemCount() - (list instanceof IRecyclerView ? 2 : 0);
    }

    /** The row of the item at position, laid out so that its views can be read and tapped. */
    static View row(RecyclerView list, int position) {
        int at = position + (list instanceof IRecyclerView ? 1 : 0);
        list.scrollToPosition(at);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(at).itemView;
    }

    /**
     * Drags the list up as a finger would until its last row shows, and once more there: the end of
     * a drag at the last row asks a paged list for its next page.
     */
    static void scrollToEnd(RecyclerView list) {
        for (int n = 0; n < 30; n++) {
            boolean atEnd = !list.canScrollVertically(1);
            drag(list, atEnd ? 60 : list.getHeight() / 2);
            if (atEnd) {
                return;
            }
        }
    }

    /** Moves a finger up by dy pixels over the list, holds it still, and lifts it (no fling). */
    static void drag(RecyclerView list, int dy) {
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float y = list.getHeight() * 3 / 4f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y - i * dy / 10f, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, x, y - dy, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 610, MotionEvent.ACTION_UP, x, y - dy, 0));
        Screens.idle();
    }

    /** Drags the row from its right edge to the left, past half its width, as a finger would. */
    static void swipeLeft(RecyclerView list, View row) {
        long t = SystemClock.uptimeMillis();
        float y = (row.getTop() + row.getBottom()) / 2f;
        float x = row.getRight() - 5;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x - i * row.getWidth() / 10f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, x - row.getWidth(), y, 0));
        for (int i = 0; i < 10; i++) {
            Screens.idle();
        }
    }
}
