package edu.evbetra.library.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StyleRes;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 加载中对话框：居中显示一个帧动画，显示时开始播放，关闭时停止。
 */
public class LoadingDialog extends Dialog {

    private final ImageView loadingView;

    /**
     * @param theme        对话框样式，如 R.style.loadingdialogstyle
     * @param animDrawable 帧动画（animation-list），如 R.drawable.loading_dialjog_anim
     */
    public LoadingDialog(Context context, @StyleRes int theme, @DrawableRes int animDrawable) {
        super(context, theme);
        loadingView = new ImageView(context);
        loadingView.setBackgroundResource(animDrawable);
        setContentView(loadingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onStart() {
        super.onStart();
        Drawable background = loadingView.getBackground();
        if (background instanceof AnimationDrawable) {
            ((AnimationDrawable) background).start();
        }
    }

    @Override
    protected void onStop() {
        Drawable background = loadingView.getBackground();
        if (background instanceof AnimationDrawable) {
            ((AnimationDrawable) background).stop();
        }
        super.onStop();
    }
}
