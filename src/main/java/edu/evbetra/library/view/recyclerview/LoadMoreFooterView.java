package edu.evbetra.library.view.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import edu.evbetra.library.R;

/**
 * The load-more footer: shows its loading, error or "no more" child for the status set, and
 * nothing for GONE.
 */
public class LoadMoreFooterView extends FrameLayout {

    public enum Status {
        GONE, LOADING, ERROR, THE_END
    }

    private Status mStatus = Status.GONE;
    private View mLoadingView;
    private View mErrorView;
    private View mTheEndView;

    public LoadMoreFooterView(Context context) {
        this(context, null);
    }

    public LoadMoreFooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mLoadingView = findViewById(R.id.load_more_loading_view);
        mErrorView = findViewById(R.id.load_more_error_view);
        mTheEndView = findViewById(R.id.load_more_the_end_view);
        setStatus(mStatus);
    }

    public Status getStatus() {
        return mStatus;
    }

    public void setStatus(Status status) {
        mStatus = status;
        show(mLoadingView, status == Status.LOADING);
        show(mErrorView, status == Status.ERROR);
        show(mTheEndView, status == Status.THE_END);
    }

    private static void show(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? VISIBLE : View.GONE);
        }
    }
}
