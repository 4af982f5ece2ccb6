/*
 * Draws a donut chart from parallel lists of titles and counts, fitted to the padded view, and
 * maps touches back to segments. setData and setSelect store state and invalidate. onDraw and
 * segmentAt both walk counts in order, adding up sweep angles against total, so drawing and
 * hit-testing use the same layout. When total is 0 or less, a single background ring is drawn and
 * touches select nothing. Taps are handled only after setOnClickListener has supplied a listener.
 */
package edu.evbetra.library.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import edu.evbetra.library.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 圆环分布图：每一段的弧长与其数量占总数的比例相同，从顶部顺时针排列；选中的一段画得更粗，
 * 其标题和数量显示在圆环中间。点中某一段时选中它并通知 OnSegmentClickListener。
 */
public class AnnulusView extends View {

    /**
     * Colors are picked by index modulo 4, so segment 4 reuses the first color.
     */
    private static final int[] SEGMENT_COLORS = {
            R.color.library_annulus_1, R.color.library_annulus_2,
            R.color.library_annulus_3, R.color.library_annulus_4
    };

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private List<String> titles = new ArrayList<>();
    private List<Integer> counts = new ArrayList<>();
    /**
     * Used as given as the divisor for every sweep; it is not recomputed from counts.
     */
    private int total;
    /**
     * -1 means no segment is highlighted and no centre text is drawn.
     */
    private int selected = -1;
    private OnSegmentClickListener segmentClickListener;

    public AnnulusView(Context context) {
        this(context, null);
    }

    public AnnulusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnnulusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ringPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(getResources().getColor(R.color.library_chart_text));
    }

    /**
     * @param titles 每一段的标题
     * @param counts 每一段的数量，与 titles 一一对应
     * @param total  数量之和
     */
    public void setData(List<String> titles, List<Integer> counts, int total) {
        // Null lists become empty lists, so drawing and hit-testing can iterate without null
        // checks.
        this.titles = titles == null ? new ArrayList<String>() : titles;
        this.counts = counts == null ? new ArrayList<Integer>() : counts;
        this.total = total;
        invalidate();
    }

    /**
     * No range check: an index outside the lists draws no thick segment and no centre text.
     */
    public void setSelect(int index) {
        selected = index;
        invalidate();
    }

    /**
     * Overloads View.setOnClickListener with a segment listener. Making the view clickable lets
     * super.onTouchEvent consume ACTION_DOWN, so the later ACTION_UP is delivered.
     */
    public void setOnClickListener(OnSegmentClickListener listener) {
        segmentClickListener = listener;
        setClickable(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float stroke = 16 * density;
        float selectedStroke = 24 * density;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius leaves half the selected stroke inside the padded square, so the thicker arc
        // is not clipped. Example: a 200 x 200 px view with no padding at density 2 gives 100 - 24
        // = 76 px.
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f - selectedStroke / 2;
        // A view that is too small draws nothing, and oval keeps its previous bounds, which are
        // empty before the first successful draw.
        if (radius <= 0) {
            return;
        }
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        if (total <= 0) {
            ringPaint.setStrokeWidth(stroke);
            ringPaint.setColor(getResources().getColor(R.color.library_ring_background));
            canvas.drawArc(oval, 0, 360, false, ringPaint);
        } else {
            // -90 degrees is 12 o'clock in Canvas angles, which increase clockwise.
            float start = -90;
            for (int i = 0; i < counts.size(); i++) {
                // Zero-count segments are not drawn and advance start by 0. Example: counts 1 and
                // 3 with total 4 give sweeps of 90 and 270 degrees.
                float sweep = 360f * counts.get(i) / total;
                if (sweep > 0) {
                    ringPaint.setStrokeWidth(i == selected ? selectedStroke : stroke);
                    ringPaint.setColor(getResources().getColor(SEGMENT_COLORS[i % SEGMENT_COLORS.length]));
                    canvas.drawArc(oval, start, sweep, false, ringPaint);
                }
                start += sweep;
            }
        }
        // The title needs the selected index to be within titles. The count line also needs it to
        // be within counts.
        if (selected >= 0 && selected < titles.size()) {
            textPaint.setTextSize(14 * density);
            canvas.drawText(titles.get(selected), cx, cy - 2 * density, textPaint);
            if (selected < counts.size()) {
                textPaint.setTextSize(12 * density);
                canvas.drawText(String.valueOf(counts.get(selected)), cx, cy + 14 * density, textPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the release point is tested; where the press started is not compared.
        // super.onTouchEvent still runs, so normal click handling continues.
        if (segmentClickListener != null && event.getAction() == MotionEvent.ACTION_UP) {
            int index = segmentAt(event.getX(), event.getY());
            if (index >= 0) {
                setSelect(index);
                segmentClickListener.onSegmentClick(index);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 触点所在的段，不在圆环上时为 -1。
     */
    private int segmentAt(float x, float y) {
        // oval is set only in onDraw, so every touch misses before the first draw.
        if (total <= 0 || oval.isEmpty()) {
            return -1;
        }
        float dx = x - oval.centerX();
        float dy = y - oval.centerY();
        double distance = Math.sqrt(dx * dx + dy * dy);
        float halfWidth = 16 * getResources().getDisplayMetrics().density;
        float radius = oval.width() / 2;
        // Accepts touches within 16 dp on either side of the ring's centre line.
        if (distance < radius - halfWidth || distance > radius + halfWidth) {
            return -1;
        }
        // atan2 gives -180 to 180 degrees with 0 at 3 o'clock. Adding 90 and wrapping moves 0 to
        // 12 o'clock, matching onDraw's -90 start. Example: a touch straight below the centre, dx
        // 0 and dy 10, gives 90 + 90 = 180 degrees.
        double angle = (Math.toDegrees(Math.atan2(dy, dx)) + 90 + 360) % 360;
        // Starts at 0 because the touch angle has already been rotated by 90 degrees.
        float start = 0;
        for (int i = 0; i < counts.size(); i++) {
            float sweep = 360f * counts.get(i) / total;
            if (sweep > 0 && angle >= start && angle < start + sweep) {
                return i;
            }
            start += sweep;
        }
        return -1;
    }

    public interface OnSegmentClickListener {
        void onSegmentClick(int index);
    }
}
