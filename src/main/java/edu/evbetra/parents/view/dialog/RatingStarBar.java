/*
 * Shows a whole-number rating as a horizontal row of star ImageViews. The constructor reads
 * drawables, star size, gap, star count and initial rating from XML attributes. It then adds one
 * ImageView per star and shows the first rating stars as selected. Afterwards setStar clamps a new
 * value and repaints the existing stars.
 */
package edu.evbetra.parents.view.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import edu.evbetra.R;

/**
 * 标题:评星控件
 * 模块:家长端--家长督学--督学动态--弹出选择评论列表--评论
 */
public class RatingStarBar extends LinearLayout {
    private final int starCount;
    private int rating;

    private final float starWidth;
    private final float starHeight;
    private final float starPadding;
    private final Drawable unselectedDrawable;
    private final Drawable selectedDrawable;

    public RatingStarBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.HORIZONTAL);

        // Numeric indices follow the attribute order of the RatingStarBar styleable array; the
        // dimension defaults are raw pixels.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatingStarBar);
        unselectedDrawable = a.getDrawable(0);
        selectedDrawable = a.getDrawable(1);
        starWidth = a.getDimension(4, 60);
        starHeight = a.getDimension(2, 60);
        starPadding = a.getDimension(3, 15);
        starCount = a.getInteger(6, 5);
        rating = a.getInteger(5, 0);
        a.recycle();
        // Clamping must come before updateStarImages, which indexes children up to rating.
        clampRating();

        // The star count is fixed here; setStar never adds or removes children.
        for(int i = 0; i < starCount; i++) {
            addView(getStarImageView());
        }
        updateStarImages();
    }

    /**
     * 将rating限制在0~starCount之间
     */
    private void clampRating(){
        if (rating > starCount){
            rating = starCount;
        }
        if (rating < 0){
            rating = 0;
        }
    }

    /**
     * 更新星级
     */
    private void updateStarImages(){
        // With rating 3 of 5, children 0–2 get the selected drawable and children 3–4 the
        // unselected one.
        for(int i = 0; i < rating; i++) {
            ((ImageView) getChildAt(i)).setImageDrawable(selectedDrawable);
        }
        for(int i = rating; i < starCount; i++) {
            ((ImageView) getChildAt(i)).setImageDrawable(unselectedDrawable);
        }
    }

    /**
     * 获取星级图片
     * @return image imageView
     */
    private ImageView getStarImageView(){
        ImageView image = new ImageView(getContext());
        image.setLayoutParams(new ViewGroup.LayoutParams(Math.round(starWidth), Math.round(starHeight)));
        //左 上 右 下
        image.setPadding(0,0, Math.round(starPadding),0);
        return image;
    }

    /**
     * 設置星级
     * @param rating rating
     */
    public void setStar(int rating){
        // Out-of-range values are clamped, e.g. with 5 stars, 7 becomes 5 and -1 becomes 0.
        this.rating = rating;
        clampRating();
        updateStarImages();
    }
}
