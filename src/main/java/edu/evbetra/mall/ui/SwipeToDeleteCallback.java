/*
 * Draws a red delete strip behind a RecyclerView row while the row is swiped left. It is meant for
 * use with ItemTouchHelper. The constructor allows no drag directions and only the left swipe, and
 * sets up a clearing paint and a white text paint. On each frame, onChildDraw first lets the base
 * class place the row. It then either wipes the strip once the swipe has come to rest, or fills
 * the uncovered area from the row's right edge back by dX and centers the localized delete label
 * in it through drawText.
 */
package edu.evbetra.mall.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import edu.evbetra.mall.R;

/**
 * 侧滑删除动画
 */

public class SwipeToDeleteCallback extends ItemTouchHelper.SimpleCallback {

    /**
     * Reused on every frame; onChildDraw resets its color and bounds before each draw.
     */
    private ColorDrawable background = new ColorDrawable();
    private int backgroundColor = Color.parseColor("#f44336");
    private Paint clearPaint = new Paint();
    private Paint textPaint;

    public SwipeToDeleteCallback() {
        super(0, ItemTouchHelper.LEFT);
        // CLEAR mode makes drawRect erase pixels to transparent instead of painting them, which is
        // how clearCanvas removes the strip.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        textPaint = new Paint();
        textPaint.setColor(Color.parseColor("#ffffff"));
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextSize(40f);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setAntiAlias(true);
    }

    private void clearCanvas(Canvas c, Float left, Float top, Float right, Float bottom) {
        if (c != null) {
            c.drawRect(left, top, right, bottom, clearPaint);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning false rejects any move; since the constructor sets no drag directions, none is
        // started anyway.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }


    private void drawText(Canvas c, Rect rect, String text, Paint paint) {

        // Translating lets the centering math below use coordinates relative to the rect; restore
        // undoes the shift so later drawing on the shared canvas is not moved.
        c.save();
        c.translate(rect.left, rect.top);

        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        // Centers the glyph box vertically: the box is bottom minus top tall, and the baseline
        // sits -top below its upper edge. With height 100, top -40 and bottom 10: (100 - 10 - 40)
        // / 2 + 40 = 65.
        int baseline = (rect.height() - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;

        // Horizontal centering uses integer division: a 200-wide rect and 80-wide text start at x
        // 60, relative to the translated origin.
        c.drawText(text, rect.width() / 2 - bounds.width() / 2, baseline, paint);

        c.restore();
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // The base call positions the swiped row by dX; the strip is then drawn in the space it
        // uncovers.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

        View itemView = viewHolder.itemView;
        int itemHeight = itemView.getBottom() - itemView.getTop();
        // A swipe counts as canceled only when the row is back at dX 0 and no finger is down.
        boolean isCanceled = dX == 0F && !isCurrentlyActive;

        if (isCanceled) {
            // Erases the strip area and redraws the row, so no red remains after the row springs
            // back.
            clearCanvas(c, itemView.getRight() + dX, itemView.getTop() + 0f, itemView.getRight() + 0f, itemView.getBottom() + 0f);
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            return;
        }
        background.setColor(backgroundColor);
        // For a left swipe dX is negative, so the strip runs from right + dX to right. At dX -150
        // on a row ending at 1080, it spans 930 to 1080.
        int leftBound = itemView.getRight() + (int) dX;
        int topBound = itemView.getTop();
        int rightBound = itemView.getRight();
        int bottomBound = itemView.getBottom();
        background.setBounds(leftBound, topBound, rightBound, bottomBound);
        background.draw(c);

        String deleteText = itemView.getContext().getString(R.string.mall_left_delete);
        Rect textRect = new Rect(leftBound, topBound, rightBound, bottomBound);
        drawText(c, textRect, deleteText, textPaint);
    }
}
