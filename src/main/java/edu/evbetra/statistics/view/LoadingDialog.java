/*
 * Loading dialog with two modes chosen by the constructor. With image resource 0 it shows a text
 * layout and behaves like a plain dialog; otherwise it shows a frame animation that is centred
 * over an anchor view and stays up for a minimum time. In animated mode, show goes through showAt,
 * which records the start time, and onWindowFocusChanged then places the window and starts the
 * animation. dismiss waits until the window is attached, which the attach and detach callbacks
 * track, then delays the real dismiss until the minimum time has passed.
 */
package edu.evbetra.statistics.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import edu.evbetra.statistics.R;

/**
 * 加载动画弹出框
 */
public class LoadingDialog extends Dialog {
    private AnimationDrawable frameAnimation;
    private View anchorView;
    private boolean attached;
    private Context context;
    private boolean useOldLayout;
    private long showStartTime;
    private long minDuration;
    TextView loadingText;

    public LoadingDialog(Context ctx, int theme, @DrawableRes int imageRes) {
        super(ctx, theme);

        if (imageRes == 0) {
            useOldLayout = true;
            View layout = LayoutInflater.from(ctx.getApplicationContext()).inflate(R.layout.loading_dialog_old, null);
            this.setContentView(layout);
            loadingText = (TextView) layout.findViewById(R.id.tv_loading);
        } else {
            context = ctx;
            View layout = LayoutInflater.from(ctx.getApplicationContext()).inflate(R.layout.loading_dialog, null);
            this.setContentView(layout);

            ImageView loadingIV = (ImageView) layout.findViewById(R.id.iv_loading);
            loadingIV.setBackgroundResource(imageRes);
            // The drawable must be an AnimationDrawable or this cast throws. minDuration is in
            // milliseconds, since it is compared with System.currentTimeMillis.
            frameAnimation = (AnimationDrawable) loadingIV.getBackground();
            minDuration = ctx.getResources().getInteger(R.integer.default_dialog_live_time_span);
        }
    }

    public void setLoadingText(@StringRes int res) {
        if (useOldLayout) {
            loadingText.setText(res);
        }
    }

    // show the loading animation anchor at view
    public void showAt(View anchor) {
        // Does nothing in text mode, where frameAnimation is null; show must be used there
        // instead.
        if (frameAnimation != null) {
            anchorView = anchor;
            showStartTime = System.currentTimeMillis();
            super.show();
        }
    }

    @Override
    public void dismiss() {
        if (attached) {
            if (useOldLayout) {
                super.dismiss();
            } else {
                // Example: with minDuration 500, a show at time 1000 dismissed at 1200 gives 300,
                // so the dialog closes at about 1500. Past 1500 the gap is zero or less and it
                // closes at once. The delayed call uses LoadingDialog.super so it skips this
                // override's checks.
                long gapTime = minDuration + showStartTime - System.currentTimeMillis();
                if (gapTime > 0) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.super.dismiss();
                        }
                    }, gapTime);
                } else {
                    super.dismiss();
                }
            }
        } else if (isShowing()) {
            // Shown but not attached yet, which happens on the next frame: the decor view runs
            // the dismiss once it attaches.
            getWindow().getDecorView().post(this::dismiss);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (!useOldLayout) {
            if (anchorView != null && frameAnimation != null) {
                int[] location = new int[2];
                anchorView.getLocationInWindow(location);
                Window win = getWindow();
                win.setGravity(Gravity.LEFT | Gravity.TOP);

                View winView = win.getDecorView();
                Rect frame = new Rect();
                winView.getWindowVisibleDisplayFrame(frame);

                WindowManager.LayoutParams winParams = win.getAttributes();
                // Centres the dialog on the anchor; with LEFT|TOP gravity, x and y are offsets
                // from the top left. Example: an anchor at (100, 400) sized 200x100, a dialog of
                // 80x80 and frame.top 50 give x 160 and y 360.
                winParams.x = location[0] + anchorView.getWidth() / 2 - winView.getWidth() / 2;
                winParams.y = location[1] + anchorView.getHeight() / 2 - winView.getHeight() / 2 - frame.top;
                win.setAttributes(winParams);
            }
            if (frameAnimation != null) {
                frameAnimation.start();
            }
        }
    }

    @Override
    public void show() {
        if (useOldLayout) {
            super.show();
        } else {
            showAt(null);
        }
    }

}
