// Stand-in for handmark PullToRefresh's PullToRefreshBase (library not served): a vertical pull view around one
// scrollable view. Pulling down at its top or up at its end (as the Mode allows) past a threshold calls the
// OnRefreshListener2 the screen set and shows a loading row until the screen calls onRefreshComplete().
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which pulls the user may make. */
    public enum Mode {
        /** No pulls. */
        DISABLED,
        /** Pull down at the top: onPullDownToRefresh. */
        PULL_FROM_START,
        /** Pull up at the end: onPullUpToRefresh. */
        PULL_FROM_END,
        /** Both pulls. */
        BOTH,
        /** No pulls by the user. */
        MANUAL_REFRESH_ONLY;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /** Look of the loading rows; there is one here. */
    public enum AnimationStyle {
        ROTATE
    }

    /** Direction the refreshable view scrolls in. */
    public enum Orientation {
        VERTICAL
    }

    /** Told of a finished pull: down at the top, or up at the end. */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final float FRICTION = 2.0f;

    private final T refreshableView;
    private final FrameLayout refreshableViewWrapper;
    private final LoadingRow headerRow;
    private final LoadingRow footerRow;
    private final int touchSlop;
    private final int rowHeight;

    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> onRefreshListener;
    private boolean refreshing;
    private boolean beingDragged;
    private boolean pullingFromStart;
    private float initialY;

    public PullToRefreshBase(Context context) {
        this(context, (AttributeSet) null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        rowHeight = (int) (56 * getResources().getDisplayMetrics().density + 0.5f);

        refreshableView = createRefreshableView(context, attrs);
        refreshableViewWrapper = new FrameLayout(context);
        refreshableViewWrapper.addView(refreshableView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        headerRow = new LoadingRow(context, "下拉刷新", "松开刷新");
        refreshableViewWrapper.addView(headerRow, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, rowHeight, Gravity.TOP));
        footerRow = new LoadingRow(context, "上拉加载更多", "松开加载更多");
        refreshableViewWrapper.addView(footerRow, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, rowHeight, Gravity.BOTTOM));
        super.addView(refreshableViewWrapper, -1, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public PullToRefreshBase(Context context, Mode mode) {
        this(context);
        this.mode = mode;
    }

    public PullToRefreshBase(Context context, Mode mode, AnimationStyle animStyle) {
        this(context, mode);
    }

    /** Makes the view that scrolls inside this pull view, e.g. a ListView. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public abstract Orientation getPullToRefreshScrollDirection();

    public final T getRefreshableView() {
        return refreshableView;
    }

    /** The frame (a child of this LinearLayout, with LinearLayout.LayoutParams) holding the refreshable view. */
    public FrameLayout getRefreshableViewWrapper() {
        return refreshableViewWrapper;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener = listener;
    }

    /** Ends the loading row of a pull; harmless when no pull is loading. */
    public final void onRefreshComplete() {
        refreshing = false;
        headerRow.setVisibility(GONE);
        footerRow.setVisibility(GONE);
        refreshableView.animate().translationY(0).setDuration(200).start();
    }

    /** Top of the refreshable view is showing, so a pull down may start. */
    protected boolean isReadyForPullStart() {
        return !refreshableView.canScrollVertically(-1);
    }

    /** End of the refreshable view is showing, so a pull up may start. */
    protected boolean isReadyForPullEnd() {
        return !refreshableView.canScrollVertically(1);
    }

    /** Called through {@link OverscrollHelper} when the inner view runs into an end on a fling: a short bounce. */
    void onInnerOverScroll(int deltaY) {
        boolean atStart = deltaY < 0;
        if (refreshing || beingDragged || !(atStart ? mode.permitsPullFromStart() : mode.permitsPullFromEnd())) {
            return;
        }
        float bounce = Math.max(-rowHeight / 2f, Math.min(rowHeight / 2f, -deltaY));
        refreshableView.animate().cancel();
        refreshableView.setTranslationY(bounce);
        refreshableView.animate().translationY(0).setDuration(250).start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing || !(mode.permitsPullFromStart() || mode.permitsPullFromEnd())) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = ev.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfPulling(ev.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                break;
            default:
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing || !(mode.permitsPullFromStart() || mode.permitsPullFromEnd())) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = ev.getY();
                beingDragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!beingDragged) {
                    startDragIfPulling(ev.getY());
                }
                if (beingDragged) {
                    float offset = (ev.getY() - initialY) / FRICTION;
                    offset = pullingFromStart ? Math.max(0, offset) : Math.min(0, offset);
                    refreshableView.setTranslationY(offset);
                    LoadingRow row = pullingFromStart ? headerRow : footerRow;
                    row.setVisibility(VISIBLE);
                    row.showPull(Math.abs(offset) >= rowHeight);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    if (Math.abs(refreshableView.getTranslationY()) >= rowHeight
                            && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        startRefresh(pullingFromStart);
                    } else {
                        onRefreshComplete();
                    }
                    return true;
                }
                return false;
            default:
                return beingDragged;
        }
    }

    private void startDragIfPulling(float y) {
        float dy = y - initialY;
        if (Math.abs(dy) <= touchSlop) {
            return;
        }
        if (dy > 0 && mode.permitsPullFromStart() && isReadyForPullStart()) {
            beingDragged = true;
            pullingFromStart = true;
        } else if (dy < 0 && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
            beingDragged = true;
            pullingFromStart = false;
        }
    }

    private void startRefresh(boolean fromStart) {
        refreshing = true;
        LoadingRow row = fromStart ? headerRow : footerRow;
        row.setVisibility(VISIBLE);
        row.showLoading();
        refreshableView.animate().translationY(fromStart ? rowHeight : -rowHeight).setDuration(150).start();
        if (onRefreshListener != null) {
            if (fromStart) {
                onRefreshListener.onPullDownToRefresh(this);
            } else {
                onRefreshListener.onPullUpToRefresh(this);
            }
        }
    }

    /** The row shown above (pull down) or below (pull up) the refreshable view. */
    private static final class LoadingRow extends LinearLayout {
        private final ProgressBar progress;
        private final TextView label;
        private final String pullText;
        private final String releaseText;

        LoadingRow(Context context, String pullText, String releaseText) {
            super(context);
            this.pullText = pullText;
            this.releaseText = releaseText;
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER);
            progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            addView(progress);
            label = new TextView(context);
            label.setPadding((int) (8 * getResources().getDisplayMetrics().density), 0, 0, 0);
            addView(label);
            setVisibility(GONE);
        }

        void showPull(boolean farEnough) {
            progress.setVisibility(GONE);
            label.setText(farEnough ? releaseText : pullText);
        }

        void showLoading() {
            progress.setVisibility(VISIBLE);
            label.setText("正在加载…");
        }
    }
}
