/*
 * Custom view that draws one labelled horizontal bar for a rate given as a fraction. It shows a
 * grey track, a coloured fill proportional to the rate, the rounded percentage and a status word.
 * setRate picks the colour and label from the type and the status from the percentage, then asks
 * for a redraw. onSizeChanged sets the bar width to 90% of the view width, and onDraw lays out
 * everything in dp scaled by screen density. A rate of -1 means no value and is drawn as an empty
 * bar with "--".
 */
package edu.evbetra.statistics.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import edu.evbetra.statistics.R;
import edu.evbetra.statistics.util.StatisticsPrefs;

public class HorizontalHistogramView extends View {
    private Context context;

    private String status;
    private String label;

    private Paint fillPaint = new Paint();
    private Paint textPaint = new Paint();
    private Paint trackPaint = new Paint();

    private int barWidth;
    private int viewHeight;
    private double rate;

    public HorizontalHistogramView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        fillPaint.setARGB(255, 0x78, 0xb6, 0xff);
        textPaint.setARGB(255, 0x99, 0x99, 0x99);
        trackPaint.setARGB(255, 246, 246, 246);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        trackPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setAntiAlias(true);
        textPaint.setAntiAlias(true);
        trackPaint.setAntiAlias(true);
        this.context = context;
        label = this.context.getString(R.string.right_rate);
        status = this.context.getString(R.string.bad_statistic);
    }

    /**
     * Status tiers are tested from the top, so the first match wins. Rate 0.876 gives 87.6,
     * formatted as "87.6" and rounded to 88, which falls in the >= 85 tier. Rate -1 gives -100 and
     * an empty status.
     */
    public void setRate(int type, double rate) {
        this.rate = rate;
        long intRate = Math.round(Double.parseDouble(StatisticsPrefs.formatRate(this.rate * 100)));
        if (intRate >= 95) {
            status = this.context.getString(R.string.best_statistic);
        } else if (intRate >= 90) {
            status = this.context.getString(R.string.good_statistic);
        } else if (intRate >= 85) {
            status = this.context.getString(R.string.mid_statistic);
        } else if (intRate >= 80) {
            status = this.context.getString(R.string.mid_equal);
        } else if (intRate >= 60) {
            status = this.context.getString(R.string.mid_lose);
        } else if (intRate == -100) {
            status = "";
        } else {
            status = this.context.getString(R.string.bad_statistic);
        }

        // Unknown types fall back to the same colour and label as type 1.
        if (type == 1) {
            fillPaint.setColor(getResources().getColor(R.color.right_rate));
            label = this.context.getString(R.string.right_rate);
        } else if (type == 2) {
            fillPaint.setColor(getResources().getColor(R.color.submit_rate));
            label = this.context.getString(R.string.submit_rate);
        } else if (type == 3) {
            fillPaint.setColor(getResources().getColor(R.color.check_rate));
            label = this.context.getString(R.string.check_rate);
        } else if (type == 4) {
            fillPaint.setColor(getResources().getColor(R.color.correct_rate));
            label = this.context.getString(R.string.correct1_rate);
        } else {
            fillPaint.setColor(getResources().getColor(R.color.right_rate));
            label = this.context.getString(R.string.right_rate);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float zoom = context.getResources().getDisplayMetrics().density;

        // 柱形的长度
        float rectLength = (float) ((rate == -1 ? 0 : rate) * (barWidth - zoom * 50 - zoom * 60));
        canvas.drawRect(zoom * 60, zoom * 8, barWidth - zoom * 50, zoom * 22, trackPaint);
        canvas.drawRect(zoom * 60, zoom * 8, rectLength + zoom * 60, zoom * 22, fillPaint);

        textPaint.setTextSize(14 * zoom);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        // The colour is reset on each draw because the status text below switches the shared paint
        // to orange. Without this, the label would take the previous frame's status colour.
        textPaint.setARGB(255, 0x99, 0x99, 0x99);
        canvas.drawText(label, 48 * zoom, 20 * zoom, textPaint);

        textPaint.setTextSize(13 * zoom);
        textPaint.setTextAlign(Paint.Align.LEFT);
        if (rate == -1){
            canvas.drawText("--", barWidth - 40 * zoom, 20 * zoom, textPaint);
        }else {
            canvas.drawText(String.valueOf(Math.round(Double.parseDouble(StatisticsPrefs.formatRate(rate * 100)))) + "%", barWidth - 40 * zoom, 20 * zoom, textPaint);
        }
        textPaint.setARGB(255, 0xee, 0xa9, 0x37);
        canvas.drawText(status, barWidth, 20 * zoom, textPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        barWidth = (int) (w * 0.9);
        viewHeight = h;
        postInvalidate();

        super.onSizeChanged(w, h, oldw, oldh);
    }
}
