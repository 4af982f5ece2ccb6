/*
 * Draws a row of equal-width tabs, each with a tinted icon above a title, thin dividers between
 * tabs, a line along the bottom and a short bar under the selected tab. It also reports taps that
 * change the selection. The titles come from the view's styleable attributes and must match the
 * three fixed icons in number, or init throws IllegalArgumentException. Drawing and hit testing
 * both use the width and height cached by onSizeChanged and the selectedIndex field, which the tap
 * listener updates before posting a redraw.
 */
package edu.evbetra.parents.view.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import edu.evbetra.R;

/**
 * 一个标题和标签的提示栏
 *
 */
public class TopicIndicator extends View {


    @ColorInt
    private final int normalColor = Color.parseColor("#999999");
    @ColorInt
    private final int selectedColor = Color.parseColor("#5bc4ed");
    @ColorInt
    private final int baseIndex = 0;
    private final int stepCount = 1;
    private final int strokeWidth = 4;
    /**
     * Icons in tab order; its length of three fixes how many titles the XML must supply.
     */
    private int[] iconResIds=new int[]{R.drawable.topic_video,R.drawable.topic_knowledge,R.drawable.topic_question};
    private Paint linePaint;
    private Paint textPaint;
    private Paint indicatorPaint;
    private CharSequence[] titles;
    private GestureDetector gestureDetector;
    private int selectedIndex;
    public TopicIndicator(Context context) {
        this(context, null, 0);
    }

    public TopicIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopicIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context,attrs,defStyleAttr);
    }
    /**
     * A fixed 40 pixels, not scaled by screen density.
     */
    private int textSize = 10 * 4;
    private int width;
    private int height;
    private OnIndexChangeListener listener;
    private int tabCount;

    /**
     * Maps a touch x to a tab. With width 300 and 3 tabs each tab is 100 wide, so x = 250 gives
     * tab 2. An x below 0 gives tab 0 and an x beyond the width gives the last tab, while Math.min
     * keeps x = 300 (300 / 100 = 3) at tab 2.
     */
    private int indexAt(float x){
        return x < 0
                ? 0
                : x > width
                ? tabCount -1
                : Math.min(tabCount - 1, (int) (x / (width / tabCount)));
    }
    @ColorInt
    private  int colorFor(int index){
        return index==selectedIndex?selectedColor :normalColor;
    }
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TopicIndicator);
        // Takes the titles from the first attribute of the styleable; a missing or empty array is
        // rejected just below.
        titles = array.getTextArray(0);

        if (titles == null || titles.length == 0) {
            throw new IllegalArgumentException("titles must be provides!");
        }
        tabCount=titles.length;
        if(iconResIds.length != tabCount){
            throw new IllegalArgumentException("titles.length!=icons.length");
        }
        array.recycle();
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(normalColor);
        linePaint.setStrokeWidth(1);
        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(normalColor);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setAntiAlias(true);
        indicatorPaint = new Paint();
        indicatorPaint.setStyle(Paint.Style.FILL);
        indicatorPaint.setColor(normalColor);
        indicatorPaint.setStrokeWidth(strokeWidth);
        selectedIndex = baseIndex;

        gestureDetector = new GestureDetector(new TapListener());
    }
    private void drawIndicator(Canvas canvas) {
        // width / tabCount is integer division done before the value becomes a float, so 301
        // pixels over 3 tabs gives tabs 100 wide.
        float tabWidth=width/tabCount;
        canvas.save();
        // Moves the origin 7 pixels above the bottom edge, so the 4-pixel-high bars (y from -2 to
        // 2) sit just above the baseline drawn at height - 1.
        canvas.translate(0,(float) (height - 1-6));

        for (int i=0;i<tabCount;i++ ) {
            indicatorPaint.setColor(fillColorFor(i));
            // Each bar spans the middle 80 percent of its tab. Unselected tabs get colour 0, which
            // is fully transparent, so only the selected bar shows.
            canvas.drawRoundRect(new RectF( tabWidth*.1f,-2,tabWidth*.9f,2),2,2,indicatorPaint);
            canvas.translate(tabWidth,0);
        }
        canvas.restore();
    }

    private void drawIcon(Canvas canvas,int index){
        Drawable drawable = getResources().getDrawable(iconResIds[index]);
        // The tint is applied before the drawable is rasterised, so the bitmap already has the
        // selected or normal colour.
        DrawableCompat.setTint(drawable,colorFor(index));

        Bitmap bitmap= toBitmap(drawable);
        float tabWidth=width/tabCount;
        canvas.save();
        int w=bitmap.getWidth();
        int h=bitmap.getHeight();
        // Moves to the tab centre at 30 percent of the height, then back by half the scaled size,
        // so the icon drawn at 0.75 scale is centred there; a 48-pixel icon is drawn 36 pixels
        // wide, starting 18 pixels left of the centre.
        canvas.translate((float) (tabWidth*(index+0.5)), (float) (height*0.3));
        canvas.translate(-w/2*0.75f, -h/2*0.75f);
        Matrix matrix = new Matrix();
        matrix.setScale(0.75f,0.75f);

        canvas.drawBitmap(bitmap, matrix, textPaint);

        // The bitmap is created afresh on every draw and freed right after it is drawn.
        bitmap.recycle();
        canvas.restore();
    }

    private void drawTitle(Canvas canvas, int index, String title, Paint paint) {
        float tabWidth = width / tabCount;
        Rect rect = new Rect();
        // The text box spans the whole tab horizontally and 60 to 90 percent of the height, below
        // the icon.
        rect.left = (int) (index * tabWidth);
        rect.right = (int) (tabWidth*(index+1));
        rect.top = (int) (height * 0.6);
        rect.bottom = (int) (height * 0.9);
        // The colour is set on textPaint, which is also the paint that drawTitles passes in.
        textPaint.setColor(colorFor(index));
        drawTextInRect(canvas, rect, title, paint);
    }

    private void drawTextInRect(Canvas canvas, Rect rect, String text, Paint paint) {
        canvas.save();
        canvas.translate(rect.left, rect.top);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        // Centres the font's top-to-bottom extent in the box: with a box height of 60, top -38 and
        // bottom 10, the baseline is (60 - 10 - 38) / 2 + 38 = 44.
        int baseline = (rect.height() - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
        // Horizontal centring uses the measured width of this particular text.
        canvas.drawText(text, rect.width() / 2 - bounds.width() / 2, baseline, paint);
        canvas.restore();
    }

    /**
     * fillColor
     */
    private int fillColorFor(int index) {
        // Unselected tabs return 0, a transparent colour, not normalColor.
        return index == selectedIndex ? selectedColor : 0;
    }

    /**
     * 绘制标题
     * @param canvas
     */
    private void drawTitles(Canvas canvas) {
        canvas.save();
        float tabWidth = width / tabCount;
        for (int i=0;i<tabCount;i++) {
            drawTitle(canvas, i, titles[i].toString(), textPaint);
            // Each icon is drawn after its title, both inside the same canvas save.
            drawIcon(canvas, i);
        }
        canvas.restore();
    }

    private void drawBaseline(Canvas canvas) {

        // The baseline is one pixel thick along the bottom row; the loop then draws tabCount - 1
        // dividers, each one tab width further right, from 20 to 80 percent of the height.
        canvas.drawLine(0, height - 1, width, height - 1, linePaint);
        canvas.save();
        for (int i = 1; i < tabCount; i++) {
            canvas.translate(width / tabCount, 0);
            canvas.drawLine(0, (float) (height * 0.2), 0, (float) (height * 0.8), linePaint);
        }
        canvas.restore();
    }

    public Bitmap toBitmap(Drawable drawable) {
        // Uses a bitmap format with alpha unless the drawable reports itself opaque; the bitmap
        // takes the drawable's intrinsic size.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // The indicator is drawn last, so it lies over the baseline and the titles.
        drawBaseline(canvas);
        drawTitles(canvas);
        drawIndicator(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Both drawing and indexAt read these cached sizes.
        width = w;
        height = h;

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public class TapListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Returns true only when the tab changes. The listener is called and a redraw is posted
         * only in that case, so pressing the selected tab does nothing.
         */
        private boolean handleTap(MotionEvent me) {
            int mIndex = indexAt(me.getX());
            boolean updated = mIndex != selectedIndex;
            if (updated) {
                selectedIndex = mIndex;
                if(listener!=null){
                    listener.onIndexChanged(selectedIndex);
                }
                postInvalidate();
            }
            return updated;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            // The selection follows GestureDetector's show-press callback for the pressed point.
            handleTap(e);
        }
    }
    /**
     * Only one listener is kept: a later call replaces it, and null turns notification off.
     */
    public void setCallback(OnIndexChangeListener tapListener){
        listener=tapListener;
    }
    public interface OnIndexChangeListener{
        void onIndexChanged(int index);
    }
}
