// Stand-in for MPAndroidChart's LineChart (library not served): a View drawing the LineData it is given on its
// Canvas: grid, x labels on top, y labels inside the chart, each data set's (optionally smooth and dashed) line with
// its filled area, point circles and value labels, an optional legend, and the no-data text when it has no data.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineChart extends View {
    private static final int Y_LABEL_COUNT = 6;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private Description description;
    private LineData data;
    private String noDataText = "No chart data available.";
    private boolean drawBorders;
    private float borderWidth = 1f;
    private boolean touchEnabled = true;
    private float phaseX = 1f;
    private float phaseY = 1f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = getResources().getDisplayMetrics().density;
        textPaint.setTextSize(10 * density);
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    /** The description drawn in a corner; null for none. */
    public void setDescription(Description description) {
        // Only stored: onDraw never draws it, whereas MPAndroidChart draws the description text in
        // the chart's lower right corner.
        this.description = description;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    /** Border width in dp. */
    public void setBorderWidth(float width) {
        borderWidth = width;
    }

    /** This chart answers no gesture; the flag is kept for the caller's sake. */
    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setHardwareAccelerationEnabled(boolean enabled) {
        setLayerType(enabled ? LAYER_TYPE_HARDWARE : LAYER_TYPE_SOFTWARE, null);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    /**
     * The right axis is kept but onDraw never reads it, whereas MPAndroidChart draws a right y
     * axis with its own labels and grid by default.
     */
    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setData(LineData data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public LineData getData() {
        return data;
    }

    /** Takes in changed points of the data (ranges are worked out again) and draws again. */
    public void notifyDataSetChanged() {
        if (data != null) {
            data.notifyDataChanged();
        }
        invalidate();
    }

    /** Removes the data: the no-data text shows. */
    public void clear() {
        data = null;
        invalidate();
    }

    /** Draws the lines in from left to right and from the bottom up, over the given times in ms. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        animatePhase(durationMillisX, true);
        animatePhase(durationMillisY, false);
    }

    private void animatePhase(int duration, final boolean x) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (x) {
                    phaseX = (Float) animation.getAnimatedValue();
                } else {
                    phaseY = (Float) animation.getAnimatedValue();
                }
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getEntryCount() == 0) {
            textPaint.setColor(Color.rgb(247, 189, 51));
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText == null ? "" : noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }

        float textHeight = textPaint.getFontSpacing();
        float pad = 8 * density;
        RectF content = new RectF(getPaddingLeft() + pad, getPaddingTop() + pad, getWidth() - getPaddingRight() - pad,
                getHeight() - getPaddingBottom() - pad);
        if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
            content.top += textHeight + 4 * density;
        }
        if (legend.isEnabled()) {
            content.bottom -= textHeight + 4 * density;
        }

        float xMin = data.getXMin();
        float xMax = data.getXMax();
        if (xMax == xMin) {
            xMin -= 0.5f;
            xMax += 0.5f;
        } else {
            // half a step of room on both sides, so the first and last labels are not cut
            float margin = (xMax - xMin) * 0.05f;
            xMin -= margin;
            xMax += margin;
        }
        // The data minimum and maximum are used as they are, whereas MPAndroidChart's y axis by
        // default adds 10% of the range above and below the data.
        float yMin = axisLeft.getAxisMinimum(data.getYMin());
        float yMax = axisLeft.getAxisMaximum(data.getYMax());
        if (yMax == yMin) {
            yMax = yMin + 1;
        }

        drawXAxis(canvas, content, xMin, xMax);
        drawYAxis(canvas, content, yMin, yMax);
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setPathEffect(null);
            paint.setStrokeWidth(borderWidth * density);
            paint.setColor(Color.BLACK);
            canvas.drawRect(content, paint);
        }

        for (ILineDataSet set : data.getDataSets()) {
            if (set instanceof LineDataSet) {
                drawDataSet(canvas, (LineDataSet) set, content, xMin, xMax, yMin, yMax);
            }
        }
        if (legend.isEnabled()) {
            drawLegend(canvas, content);
        }
    }

    private float toX(float x, RectF content, float xMin, float xMax) {
        return content.left + (x - xMin) / (xMax - xMin) * content.width();
    }

    private float toY(float y, RectF content, float yMin, float yMax) {
        return content.bottom - (y * phaseY - yMin) / (yMax - yMin) * content.height();
    }

    private void drawXAxis(Canvas canvas, RectF content, float xMin, float xMax) {
        if (!xAxis.isEnabled()) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        // Light grey here, whereas MPAndroidChart draws grid lines in grey by default.
        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(density);
        float first = data.getXMin();
        float last = data.getXMax();
        float step = xAxis.isGranularityEnabled() ? Math.max(1f, (float) Math.ceil((last - first) / 6f))
                : Math.max((last - first) / 6f, 1e-3f);
        textPaint.setColor(xAxis.getTextColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (float x = first; x <= last + step / 1000f; x += step) {
            float px = toX(x, content, xMin, xMax);
            paint.setPathEffect(dash(xAxis.getGridDashedLine()));
            canvas.drawLine(px, content.top, px, content.bottom, paint);
            if (xAxis.isDrawLabelsEnabled()) {
                canvas.drawText(xAxis.getFormattedLabel(x), px, content.top - 4 * density, textPaint);
            }
        }
        if (xAxis.isDrawAxisLineEnabled()) {
            paint.setPathEffect(null);
            paint.setColor(Color.GRAY);
            canvas.drawLine(content.left, content.top, content.right, content.top, paint);
        }
    }

    private void drawYAxis(Canvas canvas, RectF content, float yMin, float yMax) {
        if (!axisLeft.isEnabled()) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        textPaint.setColor(axisLeft.getTextColor());
        textPaint.setTextAlign(Paint.Align.LEFT);
        // Labels sit at six even steps of the exact range, whereas MPAndroidChart rounds its label
        // interval to a readable number.
        float step = (yMax - yMin) / (Y_LABEL_COUNT - 1);
        for (int i = 0; i < Y_LABEL_COUNT; i++) {
            float y = yMin + i * step;
            float py = content.bottom - (y - yMin) / (yMax - yMin) * content.height();
            paint.setColor(Color.LTGRAY);
            paint.setPathEffect(dash(axisLeft.getGridDashedLine()));
            canvas.drawLine(content.left, py, content.right, py, paint);
            if (axisLeft.isDrawLabelsEnabled()) {
                // labels inside the chart, just above their grid line
                canvas.drawText(axisLeft.getFormattedLabel(y), content.left + 2 * density, py - 2 * density, textPaint);
            }
        }
        if (axisLeft.isDrawZeroLineEnabled() && yMin < 0 && yMax > 0) {
            float py = content.bottom - (0 - yMin) / (yMax - yMin) * content.height();
            paint.setPathEffect(null);
            paint.setColor(Color.GRAY);
            canvas.drawLine(content.left, py, content.right, py, paint);
        }
        if (axisLeft.isDrawAxisLineEnabled()) {
            paint.setPathEffect(null);
            paint.setColor(Color.GRAY);
            canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
        }
    }

    private void drawDataSet(Canvas canvas, LineDataSet set, RectF content, float xMin, float xMax, float yMin,
                             float yMax) {
        List<Entry> entries = set.getValues();
        if (entries == null || entries.isEmpty()) {
            return;
        }
        int shown = Math.max(1, (int) Math.ceil(entries.size() * phaseX));
        float[] xs = new float[shown];
        float[] ys = new float[shown];
        for (int i = 0; i < shown; i++) {
            xs[i] = toX(entries.get(i).getX(), content, xMin, xMax);
            ys[i] = toY(entries.get(i).getY(), content, yMin, yMax);
        }

        Path line = new Path();
        line.moveTo(xs[0], ys[0]);
        for (int i = 1; i < shown; i++) {
            if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                // control points a third of the way along, each keeping the slope of its neighbours
                float prevDx = (xs[i] - xs[Math.max(i - 2, 0)]) * 0.2f;
                float prevDy = (ys[i] - ys[Math.max(i - 2, 0)]) * 0.2f;
                float curDx = (xs[Math.min(i + 1, shown - 1)] - xs[i - 1]) * 0.2f;
                float curDy = (ys[Math.min(i + 1, shown - 1)] - ys[i - 1]) * 0.2f;
                line.cubicTo(xs[i - 1] + prevDx, ys[i - 1] + prevDy, xs[i] - curDx, ys[i] - curDy, xs[i], ys[i]);
            } else {
                line.lineTo(xs[i], ys[i]);
            }
        }

        if (set.isDrawFilledEnabled() && shown > 1) {
            Path fill = new Path(line);
            fill.lineTo(xs[shown - 1], content.bottom);
            fill.lineTo(xs[0], content.bottom);
            fill.close();
            Drawable drawable = set.getFillDrawable();
            if (drawable != null) {
                int save = canvas.save();
                canvas.clipPath(fill);
                drawable.setBounds((int) content.left, (int) content.top, (int) content.right, (int) content.bottom);
                drawable.draw(canvas);
                canvas.restoreToCount(save);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setPathEffect(null);
                // Filled with the line colour, whereas MPAndroidChart fills with the data set's
                // own fill colour, which is light blue unless set.
                paint.setColor(set.getColor());
                paint.setAlpha(85);
                canvas.drawPath(fill, paint);
                paint.setAlpha(255);
            }
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(set.getLineWidth() * density);
        paint.setColor(set.getColor());
        paint.setPathEffect(dash(set.getDashedLine()));
        canvas.drawPath(line, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setPathEffect(null);
        paint.setColor(set.getCircleColor());
        // Solid dots here, whereas MPAndroidChart by default draws a hole of the hole colour
        // inside each circle.
        for (int i = 0; i < shown; i++) {
            canvas.drawCircle(xs[i], ys[i], set.getCircleRadius() * density, paint);
        }

        if (set.isDrawValuesEnabled()) {
            Paint valuePaint = new Paint(textPaint);
            valuePaint.setTextSize(set.getValueTextSize() * density);
            valuePaint.setColor(set.getValueTextColor());
            valuePaint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < shown; i++) {
                float v = entries.get(i).getY();
                String text = v == Math.round(v) ? String.valueOf(Math.round(v)) : String.format("%.1f", v);
                canvas.drawText(text, xs[i], ys[i] - set.getCircleRadius() * density - 4 * density, valuePaint);
            }
        }
    }

    private void drawLegend(Canvas canvas, RectF content) {
        float x = content.left;
        float y = content.bottom + textPaint.getFontSpacing() + 2 * density;
        textPaint.setColor(legend.getTextColor());
        textPaint.setTextAlign(Paint.Align.LEFT);
        for (ILineDataSet s : data.getDataSets()) {
            if (!(s instanceof LineDataSet) || ((LineDataSet) s).getLabel() == null) {
                continue;
            }
            LineDataSet set = (LineDataSet) s;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2 * density);
            paint.setColor(set.getColor());
            paint.setPathEffect(set.getFormLineDashEffect());
            float mid = y - textPaint.getTextSize() / 3;
            // A short line marks each set, whereas MPAndroidChart's legend draws a square by
            // default.
            canvas.drawLine(x, mid, x + 12 * density, mid, paint);
            x += 16 * density;
            canvas.drawText(set.getLabel(), x, y, textPaint);
            x += textPaint.measureText(set.getLabel()) + 12 * density;
        }
        paint.setPathEffect(null);
    }

    private DashPathEffect dash(float[] dashed) {
        if (dashed == null) {
            return null;
        }
        return new DashPathEffect(new float[]{dashed[0] * density, dashed[1] * density}, dashed[2] * density);
    }
}
