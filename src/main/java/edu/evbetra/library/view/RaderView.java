package edu.evbetra.library.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import edu.evbetra.library.R;
import edu.evbetra.library.model.WeakItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 薄弱知识点雷达图：每个知识点一条轴，轴端写名称；各点到中心的距离与其出错次数占最大次数的比例相同。
 */
public class RaderView extends View {

    private static final int LEVELS = 4;

    private final Paint webPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint areaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private List<WeakItem> items = new ArrayList<>();

    public RaderView(Context context) {
        this(context, null);
    }

    public RaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        webPaint.setStyle(Paint.Style.STROKE);
        webPaint.setStrokeWidth(density);
        webPaint.setColor(getResources().getColor(R.color.library_ring_background));
        areaPaint.setStyle(Paint.Style.FILL);
        areaPaint.setColor(getResources().getColor(R.color.library_radar_area));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        linePaint.setColor(getResources().getColor(R.color.library_ring_progress));
        textPaint.setColor(getResources().getColor(R.color.library_chart_text));
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<WeakItem> items) {
        this.items = items == null ? new ArrayList<WeakItem>() : items;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = items.size();
        if (n < 3) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float textSize = textPaint.getTextSize();
        float radius = Math.min(getWidth(), getHeight()) / 2f - 2 * textSize - getPaddingTop();
        if (radius <= 0) {
            return;
        }
        double step = 2 * Math.PI / n;

        for (int level = 1; level <= LEVELS; level++) {
            float r = radius * level / LEVELS;
            path.reset();
            for (int i = 0; i < n; i++) {
                float x = (float) (cx + r * Math.sin(i * step));
                float y = (float) (cy - r * Math.cos(i * step));
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            path.close();
            canvas.drawPath(path, webPaint);
        }

        int max = 0;
        for (WeakItem item : items) {
            max = Math.max(max, item.count);
        }
        path.reset();
        for (int i = 0; i < n; i++) {
            double angle = i * step;
            canvas.drawLine(cx, cy, (float) (cx + radius * Math.sin(angle)), (float) (cy - radius * Math.cos(angle)), webPaint);
            float value = max > 0 ? (float) items.get(i).count / max : 0;
            float x = (float) (cx + radius * value * Math.sin(angle));
            float y = (float) (cy - radius * value * Math.cos(angle));
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
            String name = items.get(i).name == null ? "" : items.get(i).name;
            float labelRadius = radius + textSize;
            canvas.drawText(name, (float) (cx + labelRadius * Math.sin(angle)),
                    (float) (cy - labelRadius * Math.cos(angle)) + textSize / 3, textPaint);
        }
        path.close();
        canvas.drawPath(path, areaPaint);
        canvas.drawPath(path, linePaint);
    }
}
