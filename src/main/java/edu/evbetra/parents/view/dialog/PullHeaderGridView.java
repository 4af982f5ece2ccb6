/*
 * Wraps a HeaderGridView in the PullToRefresh library's adapter-view base so the grid gets
 * vertical pull-to-refresh. The base asks createRefreshableView for the inner grid. On API 9 and
 * above it gets OverScrollGridView, which also reports overscroll to the library; on older
 * versions it gets the plain CompatHeaderGridView. Empty-view calls on the inner grid are routed
 * out to the wrapper, which reaches the grid's own implementation through setEmptyViewInternal.
 */
package edu.evbetra.parents.view.dialog;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.OverscrollHelper;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.internal.EmptyViewMethodAccessor;

import edu.evbetra.R;

public class PullHeaderGridView extends PullToRefreshAdapterViewBase<HeaderGridView> {

	public PullHeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullHeaderGridView(Context context, PullToRefreshBase.Mode mode) {
		super(context, mode);
	}

	public PullHeaderGridView(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.AnimationStyle style) {
		super(context, mode, style);
	}

	public PullHeaderGridView(Context context) {
		super(context);
	}

	@Override
	protected HeaderGridView createRefreshableView(Context context, AttributeSet attrs) {
		return this.createHeaderGridView(context, attrs);
	}

	/**
	 * Final, so subclasses cannot swap the version-based choice of grid class.
	 */
	protected final HeaderGridView createHeaderGridView(Context context, AttributeSet attrs) {
		HeaderGridView gv;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			gv = new OverScrollGridView(context, attrs);
		} else {
			gv = new CompatHeaderGridView(context, attrs);
		}

		// A fixed resource id lets the inner grid be looked up with findViewById.
		gv.setId(R.id.gridview);
		return gv;
	}

	@Override
	public final PullToRefreshBase.Orientation getPullToRefreshScrollDirection() {
		return PullToRefreshBase.Orientation.VERTICAL;
	}

	/**
	 * overScrollBy is available from API 9, which explains both this annotation and the version
	 * check in createHeaderGridView.
	 */
	@TargetApi(9)
	final class OverScrollGridView extends CompatHeaderGridView {

		public OverScrollGridView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
			// super runs first and its result is returned unchanged. OverscrollHelper is only given the same
			// deltas, scroll positions and touch flag.
			final boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
			OverscrollHelper.overScrollBy(PullHeaderGridView.this, deltaX, scrollX, deltaY, scrollY, isTouchEvent);
			return returnValue;
		}
	}

	/**
	 * setEmptyView is redirected to the wrapper, so setEmptyViewInternal is the only route to
	 * GridView's own setEmptyView.
	 */
	class CompatHeaderGridView extends HeaderGridView implements EmptyViewMethodAccessor {

		public CompatHeaderGridView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyView(View emptyView) {
			PullHeaderGridView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}

	}

}
