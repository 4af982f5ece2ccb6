/*
 * Draws one question's row: a right-aligned label, a grey track with a coloured fill scaled by the
 * ratio, and a percentage after the bar. setData builds the label from a string resource, stores
 * the ratio and invalidates. onSizeChanged sets the bar's right edge at 85% of the width, and
 * onDraw lays everything out in density-scaled units around that edge.
 */
package edu.evbetra.parents.view.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import edu.evbetra.R;
import edu.evbetra.parents.utils.ParentsUtils;

/**
 * 一道题的横向柱条："第n题"、按比例（0~1）画出的柱条和百分比。
 */
public class HorizontalHistogramView extends View {
    private Context context;

    private String label = "";
    private double ratio;

    private Paint fillPaint = new Paint();
    private Paint textPaint = new Paint();
    private Paint trackPaint = new Paint();

    private int barWidth;

    public HorizontalHistogramView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        fillPaint.setColor(getResources().getColor(R.color.right_rate));
        textPaint.setARGB(255, 0x99, 0x99, 0x99);
        trackPaint.setARGB(255, 246, 246, 246);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        trackPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setAntiAlias(true);
        textPaint.setAntiAlias(true);
        trackPaint.setAntiAlias(true);
    }

    /**
     * @param index 题号，从 1 开始
     * @param ratio 正确率，0~1
     */
    public void setData(int index, double ratio) {
        this.label = context.getString(R.string.question_position, index);
        this.ratio = ratio;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Density turns the dp-style constants below into pixels; for example, 60 at density 3 is
        // 180 px.
        float zoom = context.getResources().getDisplayMetrics().density;

        // 柱形的长度
        float rectLength = (float) (Math.max(0, Math.min(1, ratio)) * (barWidth - zoom * 60));
        canvas.drawRect(zoom * 60, zoom * 8, barWidth, zoom * 22, trackPaint);
        canvas.drawRect(zoom * 60, zoom * 8, rectLength + zoom * 60, zoom * 22, fillPaint);

        textPaint.setTextSize(14 * zoom);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(label, 52 * zoom, 20 * zoom, textPaint);

        textPaint.setTextSize(13 * zoom);
        textPaint.setTextAlign(Paint.Align.LEFT);
        // The text uses the unclamped ratio times 100 as a string; for example, 0.5 passes "50.0"
        // to the formatter.
        canvas.drawText(ParentsUtils.formatRoundedPercent("" + ratio * 100), barWidth + 6 * zoom, 20 * zoom, textPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Ending the bar at 85% of the width leaves room for the percentage text after it.
        barWidth = (int) (w * 0.85);
        postInvalidate();

        super.onSizeChanged(w, h, oldw, oldh);
    }
}
