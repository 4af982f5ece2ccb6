/*
 * Makes list rows reveal side menus on a sideways swipe. setAdapter wraps the caller's adapter in
 * MenuAdapter, which forwards counts, types, ids, binding and change notices, and swaps each new
 * holder's row view for a SwipeMenuLayout holding the original view. At every bind the creator
 * fills two fresh menus, which the layout places off-screen left and right of the content and
 * scrolls into view as the finger moves. The shared openLayout field lets a touch on another row,
 * or a drag of the list, close the row left open.
 */
package edu.evbetra.parents.swipe;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.OverScroller;
import android.widget.TextView;

import java.lang.reflect.Field;

/**
 * A RecyclerView whose rows reveal menus when swiped sideways. The adapter set on it is wrapped:
 * each row's view is put in a layout that holds the menus the {@link SwipeMenuCreator} builds
 * beside it and scrolls them into view as the finger moves; a click on a menu item goes to the
 * {@link SwipeMenuItemClickListener}. One row's menu is open at a time.
 */
public class SwipeMenuRecyclerView extends RecyclerView {

    private SwipeMenuCreator swipeMenuCreator;
    private SwipeMenuItemClickListener swipeMenuItemClickListener;
    /**
     * The row whose menu is open or opening: smoothScrollTo sets it for a nonzero target and
     * clears it when that row closes, and setMenus clears it when that row is rebound.
     */
    private SwipeMenuLayout openLayout;

    public SwipeMenuRecyclerView(Context context) {
        super(context);
    }

    public SwipeMenuRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSwipeMenuCreator(SwipeMenuCreator swipeMenuCreator) {
        // Menus are built only in onBindViewHolder, so a full refresh is needed for the rows on
        // screen to pick up the new creator.
        this.swipeMenuCreator = swipeMenuCreator;
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    public void setSwipeMenuItemClickListener(SwipeMenuItemClickListener swipeMenuItemClickListener) {
        this.swipeMenuItemClickListener = swipeMenuItemClickListener;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-registers the change observer after a detach; setRegistered ignores the call while
        // already registered, and otherwise also refreshes the list.
        if (getAdapter() instanceof MenuAdapter) {
            ((MenuAdapter) getAdapter()).setRegistered(true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (getAdapter() instanceof MenuAdapter) {
            ((MenuAdapter) getAdapter()).setRegistered(false);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_DRAGGING && openLayout != null) {
            openLayout.smoothClose();
        }
    }

    /**
     * Wraps the caller's adapter: its holders are created and bound by it, and their views put in
     * a {@link SwipeMenuLayout}, which becomes the holder's row view. The list keeps the caller's
     * own holders, so they report their positions. Changes it announces are passed on.
     */
    private class MenuAdapter extends Adapter<ViewHolder> {
        private final Adapter adapter;
        private final AdapterDataObserver observer;
        /**
         * Whether observer is on the wrapped adapter, so that the window and RecyclerView
         * callbacks, which may both fire, act only once.
         */
        private boolean registered;

        @SuppressWarnings("unchecked")
        MenuAdapter(Adapter adapter) {
            this.adapter = adapter;
            // RecyclerView refuses setHasStableIds once an adapter has observers, so this runs
            // before any can be registered.
            setHasStableIds(adapter.hasStableIds());
            observer = new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart, itemCount);
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    notifyItemRangeChanged(positionStart, itemCount, payload);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart, itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    // notifyItemMoved moves a single item while this callback carries itemCount
                    // items, so a move is passed on as a whole refresh.
                    notifyDataSetChanged();
                }
            };
            // Registered at once so changes made before the list is attached still reach the
            // wrapper; the flag then stops onAttachedToRecyclerView from registering twice.
            adapter.registerAdapterDataObserver(observer);
            registered = true;
        }

        @SuppressWarnings("unchecked")
        private void setRegistered(boolean register) {
            if (register && !registered) {
                adapter.registerAdapterDataObserver(observer);
                // Changes made while unregistered were not forwarded, so the whole list is
                // refreshed.
                notifyDataSetChanged();
            } else if (!register && registered) {
                adapter.unregisterAdapterDataObserver(observer);
            }
            registered = register;
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            setRegistered(true);
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            super.onDetachedFromRecyclerView(recyclerView);
            setRegistered(false);
        }

        @Override
        public int getItemCount() {
            return adapter.getItemCount();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The caller's adapter creates and later binds its own holder, which keeps its
            // references to views inside the original row.
            ViewHolder holder = adapter.onCreateViewHolder(parent, viewType);
            // Built from holder.itemView before that field is replaced, so the layout wraps the
            // caller's view and takes over its layout params.
            SwipeMenuLayout layout = new SwipeMenuLayout(parent.getContext(), holder.itemView);
            try {
                Field itemView = ViewHolder.class.getDeclaredField("itemView");
                itemView.setAccessible(true);
                // itemView is final, so it is overwritten by reflection; RecyclerView then adds
                // the layout as the row. A failure makes creation throw IllegalStateException.
                itemView.set(holder, layout);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            return holder;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Menus are rebuilt on every bind from two empty SwipeMenus; with no creator both stay
            // empty and startDrag never starts a swipe on a closed row.
            adapter.onBindViewHolder(holder, position);
            SwipeMenu leftMenu = new SwipeMenu();
            SwipeMenu rightMenu = new SwipeMenu();
            if (swipeMenuCreator != null) {
                swipeMenuCreator.onCreateMenu(leftMenu, rightMenu, position);
            }
            ((SwipeMenuLayout) holder.itemView).setMenus(holder, leftMenu, rightMenu);
        }
    }

    /**
     * A row: the caller's view at full width, the left menu laid out just before its left edge
     * and the right menu just after its right edge. Swiping scrolls the row so a menu comes into
     * view; on release it opens fully or closes, whichever is nearer.
     */
    class SwipeMenuLayout extends ViewGroup {
        private final View contentView;
        private final LinearLayout leftMenuView;
        private final LinearLayout rightMenuView;
        private final OverScroller scroller;
        private final int touchSlop;
        private ViewHolder holder;
        private float downX;
        private float downY;
        private int downScrollX;
        private boolean dragging;

        SwipeMenuLayout(Context context, View contentView) {
            super(context);
            this.contentView = contentView;
            this.scroller = new OverScroller(context);
            this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            ViewGroup.LayoutParams params = contentView.getLayoutParams();
            // Example: content inflated with MATCH_PARENT width and a 48dp height gives this
            // layout (MATCH_PARENT, WRAP_CONTENT) and the content (MATCH_PARENT, 48dp).
            int width = params == null ? LayoutParams.MATCH_PARENT : params.width;
            int height = params == null ? LayoutParams.WRAP_CONTENT : params.height;
            setLayoutParams(new RecyclerView.LayoutParams(width, LayoutParams.WRAP_CONTENT));
            addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, height));
            leftMenuView = new LinearLayout(context);
            rightMenuView = new LinearLayout(context);
            addView(leftMenuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            addView(rightMenuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }

        void setMenus(ViewHolder holder, SwipeMenu leftMenu, SwipeMenu rightMenu) {
            this.holder = holder;
            // A recycled row may be open or still animating, so it is stopped and snapped closed,
            // and no longer counts as the open row.
            scroller.abortAnimation();
            scrollTo(0, 0);
            if (openLayout == this) {
                openLayout = null;
            }
            fillMenu(leftMenuView, leftMenu, SwipeMenuBridge.LEFT_MENU);
            fillMenu(rightMenuView, rightMenu, SwipeMenuBridge.RIGHT_MENU);
        }

        private void fillMenu(LinearLayout menuView, SwipeMenu menu, final int side) {
            menuView.removeAllViews();
            Context context = getContext();
            for (SwipeMenuItem item : menu.getMenuItems()) {
                LinearLayout itemView = new LinearLayout(context);
                itemView.setOrientation(LinearLayout.VERTICAL);
                itemView.setGravity(Gravity.CENTER);
                itemView.setBackgroundColor(item.getBackground());
                itemView.setClickable(true);
                if (item.getIcon() != null) {
                    ImageView iconView = new ImageView(context);
                    iconView.setImageDrawable(item.getIcon());
                    itemView.addView(iconView);
                }
                if (item.getTitle() != null) {
                    TextView titleView = new TextView(context);
                    titleView.setText(item.getTitle());
                    titleView.setTextColor(item.getTitleColor());
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                    titleView.setGravity(Gravity.CENTER);
                    itemView.addView(titleView);
                }
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A click does not close the menu; the listener can do so through
                        // SwipeMenuBridge.closeMenu. getAdapterPosition gives
                        // RecyclerView.NO_POSITION for a row being removed.
                        if (swipeMenuItemClickListener != null && holder != null) {
                            swipeMenuItemClickListener.onItemClick(
                                    new SwipeMenuBridge(SwipeMenuLayout.this, side, holder.getAdapterPosition()));
                        }
                    }
                });
                int width = item.getWidth() > 0 ? item.getWidth() : LayoutParams.WRAP_CONTENT;
                menuView.addView(itemView, new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT));
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The content decides the row's size; the height it measures is used as-is for the
            // row, not checked against heightMeasureSpec.
            measureChild(contentView, widthMeasureSpec, heightMeasureSpec);
            int width = contentView.getMeasuredWidth();
            int height = contentView.getMeasuredHeight();
            int menuHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            // Menus get the content's exact height and an unbounded width, so each measures to the
            // sum of its buttons: two 200px buttons give a 400px menu.
            int menuWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            leftMenuView.measure(menuWidthSpec, menuHeightSpec);
            rightMenuView.measure(menuWidthSpec, menuHeightSpec);
            setMeasuredDimension(resolveSize(width, widthMeasureSpec), height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            int height = contentView.getMeasuredHeight();
            contentView.layout(0, 0, width, height);
            // Menus sit outside the row's bounds: with width 1080 and a 400px right menu, that
            // menu spans x 1080 to 1480 and scrollTo(400, 0) shows it fully; a negative scrollX
            // shows the left menu.
            leftMenuView.layout(-leftMenuView.getMeasuredWidth(), 0, 0, height);
            rightMenuView.layout(width, 0, width + rightMenuView.getMeasuredWidth(), height);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    onDown(ev);
                    // A tap on the row while its menu is open only closes the menu.
                    int x = (int) ev.getX() + getScrollX();
                    // x is in content coordinates: with scrollX 400 and width 1080, a touch at 600
                    // gives 1000 and is taken here, while one at 800 gives 1200, falls on the menu
                    // and reaches its button.
                    return getScrollX() != 0 && x >= 0 && x < getWidth();
                case MotionEvent.ACTION_MOVE:
                    return startDrag(ev);
                default:
                    return false;
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Reached when no child took the DOWN or after it was intercepted; returning
                    // true keeps the rest of the gesture coming here.
                    onDown(ev);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (dragging || startDrag(ev)) {
                        // Moving the finger left raises scrollX and shows the right menu. Example:
                        // downScrollX 0 and the finger 150px left gives 150; 500px left gives 500,
                        // clamped to a 400px right menu's width.
                        int scroll = downScrollX - (int) (ev.getX() - downX);
                        scrollTo(Math.max(-leftMenuView.getWidth(), Math.min(rightMenuView.getWidth(), scroll)), 0);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (dragging) {
                        settle();
                    } else if (getScrollX() != 0) {
                        smoothClose();
                    } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        // This layout is the holder's row view: a tap on a closed row is its click.
                        performClick();
                    }
                    dragging = false;
                    return true;
                default:
                    return true;
            }
        }

        private void onDown(MotionEvent ev) {
            downX = ev.getX();
            downY = ev.getY();
            scroller.abortAnimation();
            downScrollX = getScrollX();
            dragging = false;
            // A touch on any other row closes the one left open, keeping at most one open.
            if (openLayout != null && openLayout != this) {
                openLayout.smoothClose();
            }
        }

        /**
         * A sideways move past the touch slop, towards a menu there is or back from an open one,
         * makes the row follow the finger from here on.
         */
        private boolean startDrag(MotionEvent ev) {
            if (dragging) {
                return true;
            }
            float dx = ev.getX() - downX;
            float dy = ev.getY() - downY;
            // Needs more sideways travel than the slop and than the vertical travel: dx -30 with
            // dy 10 passes given a smaller slop, while dx -30 with dy 40 leaves the move to the
            // list.
            if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)) {
                return false;
            }
            // A left move (dx < 0) drags only if there is a right menu to show or an open left
            // menu to close, and a right move the mirror of that; a closed row with no menus never
            // drags.
            boolean towardsMenu = dx < 0 ? rightMenuView.getChildCount() > 0 || getScrollX() < 0
                    : leftMenuView.getChildCount() > 0 || getScrollX() > 0;
            if (!towardsMenu) {
                return false;
            }
            dragging = true;
            // Restarting from here keeps the row from jumping by the slop distance on the first
            // drag move.
            downX = ev.getX();
            downScrollX = getScrollX();
            if (getParent() != null) {
                // Keeps the RecyclerView from taking the rest of the gesture as a vertical scroll.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            return true;
        }

        private void settle() {
            int scroll = getScrollX();
            int target = 0;
            // Opens fully past half a menu's width, else closes: with a 400px right menu, scrollX
            // 250 settles at 400 and 150 at 0. Integer division rounds the half down.
            if (scroll > rightMenuView.getWidth() / 2) {
                target = rightMenuView.getWidth();
            } else if (scroll < -leftMenuView.getWidth() / 2) {
                target = -leftMenuView.getWidth();
            }
            smoothScrollTo(target);
        }

        void smoothClose() {
            smoothScrollTo(0);
        }

        private void smoothScrollTo(int target) {
            // Closing clears openLayout only if it points at this row, so another row's record is
            // left alone.
            openLayout = target == 0 ? (openLayout == this ? null : openLayout) : this;
            scroller.startScroll(getScrollX(), 0, target - getScrollX(), 0, 200);
            // computeScroll applies the scroll frame by frame over 200 ms, each frame asking for
            // the next until the scroller finishes.
            postInvalidateOnAnimation();
        }

        @Override
        public void computeScroll() {
            if (scroller.computeScrollOffset()) {
                scrollTo(scroller.getCurrX(), 0);
                postInvalidateOnAnimation();
            }
        }
    }
}
