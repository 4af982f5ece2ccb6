package edu.evbetra.study;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import edu.evbetra.R;
import edu.evbetra.host.Screens;
import edu.evbetra.main.activity.MainActivityV2;
import edu.evbetra.parents.activity.ParentConfirmAllTaskActivity;
import edu.evbetra.parents.activity.ParentsHomeActivityV2;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/** Taps and reads shared by the study tests (wrong questions, weak points, reports, lessons, topics). */
final class Study {

    private Study() {
    }

    /**
     * The home tab of the logged-in parent, once its subject title has loaded. The seeded children
     * have finished tasks the parent has not confirmed, so the home tab also opens the forced
     * "confirm all tasks" screen (another job's); that start is set aside here.
     */
    static ParentsHomeActivityV2 home(android.content.Intent shell) {
        ParentsHomeActivityV2 home = (ParentsHomeActivityV2) Screens.startTab((MainActivityV2) Screens.start(shell), "0");
        TextView title = home.findViewById(R.id.parent_title_content);
        Screens.waitUntil(() -> title.getText().length() > 0 && shadowOf(home).peekNextStartedActivity() != null);
        android.content.Intent confirm = shadowOf(home).getNextStartedActivity();
        if (!ParentConfirmAllTaskActivity.class.getName().equals(confirm.getComponent().getClassName())) {
            throw new AssertionError("home tab started " + confirm);
        }
        return home;
    }

    /** The view under root showing exactly this text and drawn on screen, or null. */
    static View findText(View root, String text) {
        if (root.getWidth() == 0 || root.isLayoutRequested()) {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
        }
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
                return v;
            }
        }
        return null;
    }

    /** Whether a (list row) view holds a TextView with exactly this text. */
    static boolean hasText(View row, String text) {
        ArrayList<View> found = new ArrayList<>();
        row.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                return true;
            }
        }
        return false;
    }

    /** Taps the text as a user would: the nearest clickable view holding it. */
    static void clickText(View root, String text) {
        try {
            Screens.waitUntil(() -> findText(root, text) != null);
        } catch (AssertionError e) {
            throw new AssertionError("no \"" + text + "\" on screen");
        }
        View v = findText(root, text);
        while (!v.isClickable() && v.getParent() instanceof View) {
            ViewParent parent = v.getParent();
            v = (View) parent;
        }
        v.performClick();
        Screens.idle();
    }

    static void clickText(Activity activity, String text) {
        clickText(activity.getWindow().getDecorView(), text);
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Taps a row of a list or grid as a user would. */
    static void clickRow(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Screens.idle();
    }

    /** Taps a row of a RecyclerView: the row is laid out, then its view is clicked. */
    static void clickItem(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Screens.idle();
    }

    /** Drags a pull-to-refresh view down from its top (up = false) or up from its end (up = true), and lets go. */
    static void pull(PullToRefreshBase<?> view, boolean up) {
        long t = SystemClock.uptimeMillis();
        float y = 1000f, step = up ? -1 : 1;
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, y + step * 40, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 10, y + step * 900, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10, y + step * 900, 0));
        Screens.idle();
    }

    /** Presses a view at x (a tap that stays down long enough to show the press). */
    static void press(View view, float x) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, view.getHeight() / 2f, 0));
        Screens.idle();
        Screens.idle();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, view.getHeight() / 2f, 0));
        Screens.idle();
    }
}
