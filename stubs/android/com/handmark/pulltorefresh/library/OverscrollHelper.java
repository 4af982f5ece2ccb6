// Stand-in for handmark PullToRefresh's OverscrollHelper (library not served): lets a pull view answer its inner
// view's overscroll at an end with a short bounce (a fling; touch pulls are handled by the pull view itself).
package com.handmark.pulltorefresh.library;

public final class OverscrollHelper {
    private OverscrollHelper() {
    }

    /** Called from the inner view's overScrollBy with its deltas and scroll positions. */
    public static void overScrollBy(PullToRefreshBase<?> view, int deltaX, int scrollX, int deltaY, int scrollY,
                                    boolean isTouchEvent) {
        if (!isTouchEvent && deltaY != 0) {
            view.onInnerOverScroll(deltaY);
        }
    }
}
