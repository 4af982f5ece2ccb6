package edu.evbetra.parents.swipe;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * One button of a swipe menu: an icon over a title on a coloured background, of a given width
 * (in pixels) and the row's height.
 */
public class SwipeMenuItem {

    private final Context context;
    private Drawable icon;
    private String title;
    private int titleColor = Color.BLACK;
    private int titleSize = 14;
    private int width = 0;
    private int background = Color.TRANSPARENT;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public SwipeMenuItem setIcon(int resId) {
        this.icon = ContextCompat.getDrawable(context, resId);
        return this;
    }

    public SwipeMenuItem setTitle(String title) {
        this.title = title;
        return this;
    }

    public SwipeMenuItem setTitleColor(int color) {
        this.titleColor = color;
        return this;
    }

    /**
     * The title's size in sp.
     */
    public SwipeMenuItem setTitleSize(int size) {
        this.titleSize = size;
        return this;
    }

    public SwipeMenuItem setWidth(int width) {
        this.width = width;
        return this;
    }

    /**
     * The background colour (a colour value such as Color.WHITE, not a resource id).
     */
    public SwipeMenuItem setBackground(int color) {
        this.background = color;
        return this;
    }

    Drawable getIcon() {
        return icon;
    }

    String getTitle() {
        return title;
    }

    int getTitleColor() {
        return titleColor;
    }

    int getTitleSize() {
        return titleSize;
    }

    int getWidth() {
        return width;
    }

    int getBackground() {
        return background;
    }
}
