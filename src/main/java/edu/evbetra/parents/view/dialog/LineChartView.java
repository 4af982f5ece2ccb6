/*
 * Draws a two-series line chart of percentage rates, one per assignment and one average, on a
 * fixed 20%–100% y scale with arrowed axes, x ticks and labels, per-point dots with value text,
 * and a two-entry legend. setData rounds both rate lists into integer lists, keeps the caller's
 * lists for the value text, and requests a redraw. onDraw re-derives every stroke width and text
 * size from screen density and the current view size, then draws the axes, the two smooth cubic
 * paths, the dots and the legend. The paths and dots appear only when xLabels is non-empty and
 * both rate lists hold data.
 */
package edu.evbetra.parents.view.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import edu.evbetra.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 标题:个人中心--作业报告--折线图
 * 模块:家长端--我的孩子-->班级端-->个人中心--作业报告--折线图
 */
public class LineChartView extends View {
    /**
     * Y轴的刻度
     */
    private String[] yLabels = {"20%", "40%", "60%", "80%", "100%"};
    /**
     * 路径
     */
    private Path path = new Path();
    /**
     * 坐标、坐标值画笔设置
     */
    private Paint labelPaint = new Paint();
    /**
     * 平均值线画笔
     */
    private Paint averageLinePaint = new Paint();
    /**
     * 作业值线画笔
     */
    private Paint homeworkLinePaint = new Paint();
    /**
     * 具体数值Value值画笔
     */
    private Paint valuePaint = new Paint();
    /**
     * 坐标轴画笔
     */
    private Paint axisPaint = new Paint();
    /**
     * 作业值标点画笔
     */
    private Paint homeworkDotPaint = new Paint();
    /**
     * 平均值标点画笔
     */
    private Paint averageDotPaint = new Paint();

    /**
     * Kept only to read the display density in onDraw.
     */
    private Context context;
    /**
     * 控件的宽
     */
    private int viewWidth;
    /**
     * 控件的高
     */
    private int viewHeight;
    private List<String> xLabels;
    private List<Double> homeworkRates;
    private List<Double> averageRates;
    /**
     * Rates rounded to whole percents in setData; onDraw divides these by 10, so plotted points
     * snap to 10-point steps.
     */
    private List<Integer> averageYs;
    private List<Integer> homeworkYs;

    /**
     * Only colors are set here; stroke widths and text sizes depend on density and are assigned on
     * every onDraw.
     */
    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        homeworkDotPaint.setARGB(255, 0xe9, 0x4c, 0x1d);
        averageDotPaint.setARGB(255, 0x23, 0x8b, 0x3a);
        labelPaint.setARGB(255, 0x2b, 0x56, 0x4a);
        averageLinePaint.setARGB(255, 0x23, 0x8b, 0x3a);
        homeworkLinePaint.setARGB(255, 0xe9, 0x4c, 0x1d);
        valuePaint.setColor(getResources().getColor(R.color.yjyx_black));
        axisPaint.setARGB(255, 0x2b, 0x56, 0x4a);

        this.context = context;
        // 平均正确率列表
        averageYs = new ArrayList<Integer>();
        // 作业正确率列表
        homeworkYs = new ArrayList<Integer>();
    }

    /**
     * 获取作业平均正确率和作业正确率的正确率
     *
     * @param homeworkRates 作业正确率列表
     * @param averageRates  所有作业平均正确率列表
     */
    public void setData(List<String> xLabels, List<Double> homeworkRates, List<Double> averageRates) {
        // Clearing first stops repeated calls from appending to old data. All three lists must be
        // non-null. The rate lists are kept by reference, so the value text reads their contents
        // at draw time, while the y lists are fixed here, e.g. 87.6 becomes 88.
        averageYs.clear();
        homeworkYs.clear();
        this.homeworkRates = homeworkRates;
        this.averageRates = averageRates;
        this.xLabels = xLabels;
        for (int i = 0; i < this.homeworkRates.size(); i++) {
            homeworkYs.add((int) Math.round(this.homeworkRates.get(i)));
        }
        for (int i = 0; i < this.averageRates.size(); i++) {
            averageYs.add((int) Math.round(this.averageRates.get(i)));
        }
        // Schedules onDraw so the new data is drawn.
        invalidate();
    }

    /**
     * onDraw绘容器内容
     *
     * @param canvas 画布
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Density turns the dp constants used below (10, 30, 40, 90, 100…) into pixels.
        float scale = context.getResources().getDisplayMetrics().density;

        viewWidth = getWidth();
        viewHeight = getHeight();

        // Ten dp rounded to whole pixels, e.g. 20 px at density 2.
        int textSize = (int) (scale * 10 + 0.5f);
        labelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        labelPaint.setStrokeWidth(scale * 0.5f + 0.5f);
        labelPaint.setTextSize(textSize);
        // Right alignment makes each y label end at 30dp, left of the axis at 40dp, and each x
        // label end 10dp right of its tick.
        labelPaint.setTextAlign(Paint.Align.RIGHT);
        averageLinePaint.setStrokeWidth(scale * 2 + 0.5f);
        homeworkLinePaint.setStrokeWidth(scale * 2 + 0.5f);

        valuePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        valuePaint.setStrokeWidth(scale * 0.5f);
        valuePaint.setTextSize(textSize);
        valuePaint.setTextAlign(Paint.Align.LEFT);

        axisPaint.setStrokeWidth(scale * 1 + 0.5f);

        homeworkDotPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        averageDotPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        homeworkDotPaint.setStrokeWidth(scale * 5 + 0.5f);
        averageDotPaint.setStrokeWidth(scale * 5 + 0.5f);

        homeworkDotPaint.setAntiAlias(true);
        averageDotPaint.setAntiAlias(true);

        // 显示正确率折线
        averageLinePaint.setStrokeJoin(Paint.Join.ROUND);
        homeworkLinePaint.setStrokeJoin(Paint.Join.ROUND);
        homeworkLinePaint.setStrokeCap(Paint.Cap.ROUND);
        homeworkLinePaint.setAntiAlias(true);
        homeworkLinePaint.setDither(true);
        // The 10 px corner rounding applies to the homework line only.
        homeworkLinePaint.setPathEffect(new CornerPathEffect(10));

        homeworkLinePaint.setStyle(Paint.Style.STROKE);
        averageLinePaint.setStyle(Paint.Style.STROKE);

        // Height of one y band: view height minus 90dp, split into one band per y label. At height
        // 490 and density 1 this is (490 - 90) / 5 = 80. The int cast covers the subtraction
        // before the integer division.
        int srcHeight = (int) (viewHeight - 90 * scale) / (yLabels.length);

        Log.i("TAG====", "srcHeight" + srcHeight);
        Log.i("TAG====", "heightTotl" + viewHeight);
        Log.i("TAG====", "scale" + scale);
        // 画Y轴坐标尖头
        canvas.drawLine(40 * scale, 30 * scale, 40 * scale, viewHeight - 30 * scale, axisPaint);
        // These two short strokes from the axis top at 30dp form the arrowhead.
        canvas.drawLine(40 * scale, 30 * scale, 30 * scale, 40 * scale, axisPaint);
        canvas.drawLine(40 * scale, 30 * scale, 50 * scale, 40 * scale, axisPaint);
        // 画Y轴坐标值
        for (int i = yLabels.length - 1; i >= 0; i--) {
            // Label i sits at viewHeight - (i + 2) * srcHeight, shifted 10dp down. With height 490
            // and band 80, "20%" lands at 340 and "100%" at 20.
            canvas.drawText(yLabels[i], (30) * scale, viewHeight - (i + 2) * srcHeight + (10) * scale, labelPaint);
        }

        // 画X轴坐标
        canvas.drawLine(40 * scale, viewHeight - 30 * scale, viewWidth - 30 * scale, viewHeight - 30 * scale, axisPaint);
        // 画X轴坐标尖头
        canvas.drawLine(viewWidth - 30 * scale, viewHeight - 30 * scale, viewWidth - 40 * scale, viewHeight - 40 * scale, axisPaint);
        // Second stroke of the x arrowhead at the right end of the axis.
        canvas.drawLine(viewWidth - 30 * scale, viewHeight - 30 * scale, viewWidth - 40 * scale, viewHeight - 20 * scale, axisPaint);

        // 判断是否有数据
        if (xLabels != null && xLabels.size() != 0) {
            // 均分所有X轴单元宽度
            int xWidth = (int) (viewWidth - 100 * scale) / (xLabels.size());

            // Ticks use the same x as the data points, 30dp + (i + 1) * xWidth, where xWidth is
            // (width - 100dp) / label count; at 400 px, density 1 and 3 labels the ticks fall at
            // 130, 230 and 330.
            for (int i = xLabels.size() - 1; i >= 0; i--) {
                // 画X轴上面的分割线
                canvas.drawLine((i + 1) * xWidth + 30 * scale, viewHeight - 30 * scale, (i + 1) * xWidth + 30 * scale, viewHeight - 40 * scale, axisPaint);
            }
            // 画X轴坐标值
            for (int i = 0; i < xLabels.size(); i++) {
                // The label anchor is 10dp right of its tick, and right alignment ends the text
                // there.
                canvas.drawText(xLabels.get(i), 40 * scale + (i + 1) * xWidth, viewHeight - 20 * scale, labelPaint);
            }

            // These points are reused across loop iterations; only their fields change.
            Point homeStart = new Point();
            Point homeEnd = new Point();
            Point homeControl1 = new Point();
            Point homeControl2 = new Point();

            Point averageStart = new Point();
            Point averageEnd = new Point();
            Point averageControl1 = new Point();
            Point averageControl2 = new Point();

            // 作业正确率曲线路径
            Path homeworkPath = new Path();
            // 作业平均正确率路径
            Path averagePath = new Path();
            // If either rounded list is empty, onDraw returns here, so the curves, dots and the
            // legend below are not drawn.
            if (averageYs == null || averageYs.size() == 0) {
                return;
            }
            if (homeworkYs == null || homeworkYs.size() == 0) {
                return;
            }
            // 作业正确率初始点x坐标
            homeStart.x = (int) (30 * scale + xWidth);
            // 作业正确率起点y坐标
            homeStart.y = viewHeight - (srcHeight / 2 * (homeworkYs.get(0) / 10 + 2));
            // 移动到起点
            homeworkPath.moveTo(homeStart.x, homeStart.y);

            // 作业平均正确率初始点x坐标
            averageStart.x = (int) (30 * scale + xWidth);
            // 作业平均正确率起点y坐标
            averageStart.y = viewHeight - (srcHeight / 2 * (averageYs.get(0) / 10 + 2));
            // 移动到起点
            averagePath.moveTo(averageStart.x, averageStart.y);

            // 将折线点添加到path当中
            for (int i = 0; i < xLabels.size() - 1; i++) {

                // Reading index i + 1 up to xLabels.size() - 1 requires both rate lists to hold at
                // least as many entries as xLabels.
                if (homeworkYs.size() == 0)
                    break;
                // 作业正确率X坐标
                homeStart.x = (int) (30 * scale + (i + 1) * xWidth);
                // 作业正确率开始点的Y的位置
                int homeStartY = homeworkYs.get(i) / 10;
                // 作业正确率结束点的Y的位置
                int homeEndY = homeworkYs.get(i + 1) / 10;
                // y = viewHeight - srcHeight / 2 * (tens + 2), so each 10 points lifts a point
                // half a band. With height 490 and band 80, a rate of 88 gives 8 and 490 - 40 * 10
                // = 90, and a rate of 0 gives 410.
                homeStart.y = viewHeight - srcHeight / 2 * (homeStartY + 2);
                // 作业正确率结束点X坐标
                homeEnd.x = (int) (30 * scale + (i + 2) * xWidth);
                // 作业正确率结束点Y坐标
                homeEnd.y = viewHeight - srcHeight / 2 * (homeEndY + 2);

                // 中点X坐标
                int midX = (homeStart.x + homeEnd.x) / 2;
                // 中点Y的坐标
                int midY = (homeStart.y + homeEnd.y) / 2;

                // 赋值贝塞尔曲线的控制点1
                homeControl1.y = homeStart.y;
                // Both control points share the segment's middle x and keep the start and end y.
                // Each segment therefore leaves and enters its points horizontally, giving an
                // S-shaped step between levels.
                homeControl1.x = midX;
                // 赋值贝塞尔曲线的控制点2
                homeControl2.y = homeEnd.y;
                homeControl2.x = midX;
                // 贝塞尔曲线
                homeworkPath.cubicTo(homeControl1.x, homeControl1.y, homeControl2.x, homeControl2.y, homeEnd.x, homeEnd.y);

                // The average series uses the same x positions and y mapping as the homework
                // series.
                if (averageYs.size() == 0)
                    break;
                // 作业平均正确率X坐标
                averageStart.x = (int) (30 * scale + (i + 1) * xWidth);
                // 作业平均正确率开始点的Y的位置
                int averageStartY = averageYs.get(i) / 10;
                // 作业平均正确率结束点的Y的位置
                int averageEndY = averageYs.get(i + 1) / 10;
                averageStart.y = viewHeight - srcHeight / 2 * (averageStartY + 2);
                // 作业平均正确率结束点X坐标
                averageEnd.x = (int) (30 * scale + (i + 2) * xWidth);
                // 作业平均正确率结束点Y坐标
                averageEnd.y = viewHeight - srcHeight / 2 * (averageEndY + 2);

                // 中点X坐标
                midX = (averageStart.x + averageEnd.x) / 2;
                // 中点Y的坐标
                midY = (averageStart.y + averageEnd.y) / 2;

                // 赋值贝塞尔曲线的控制点1
                averageControl1.y = averageStart.y;
                averageControl1.x = midX;
                // 赋值贝塞尔曲线的控制点2
                averageControl2.y = averageEnd.y;
                averageControl2.x = midX;
                // 贝塞尔曲线
                averagePath.cubicTo(averageControl1.x, averageControl1.y, averageControl2.x, averageControl2.y, averageEnd.x, averageEnd.y);
            }

            // 绘制作业正确率曲线
            canvas.drawPath(homeworkPath, homeworkLinePaint);
            // 绘制作业平均正确率曲线
            canvas.drawPath(averagePath, averageLinePaint);
            // 标点
            for (int i = 0; i < xLabels.size(); i++) {
                // Runs once per label, so both rate lists also need an entry for every label here.
                if (homeworkYs.size() == 0)
                    continue;

                // 作业正确率每个点的Y坐标位置
                int homeY = homeworkYs.get(i) / 10;
                // The radius is 1dp, but the 5dp FILL_AND_STROKE stroke makes the visible dot
                // noticeably larger.
                canvas.drawCircle((30) * scale + (i + 1) * xWidth, viewHeight - srcHeight / 2 * (homeY + 2), 1 * scale, homeworkDotPaint);
                // The text shows the unrounded rate, e.g. 87.6 gives "87.6%", placed 10dp left of
                // and 10dp above the dot.
                canvas.drawText(homeworkRates.get(i) + "%", 30 * scale + (i + 1) * xWidth - 10 * scale, viewHeight - srcHeight / 2 * (homeY + 2) - 10 * scale, valuePaint);

                if (averageYs.size() == 0)
                    continue;
                // 作业平均正确率每个点的Y坐标位置
                int averageY = averageYs.get(i) / 10;
                canvas.drawCircle((30) * scale + (i + 1) * xWidth, viewHeight - srcHeight / 2 * (averageY + 2), 1 * scale, averageDotPaint);
                canvas.drawText(averageRates.get(i) + "%", 30 * scale + (i + 1) * xWidth - 10 * scale, viewHeight - srcHeight / 2 * (averageY + 2) - 10 * scale, valuePaint);
            }
        }

        // The legend swatches are 6dp wide and 7dp tall, 112–118dp from the right edge, at 11dp
        // and 31dp from the top.
        int left1 = (int) (viewWidth - 118 * scale);
        int right1 = (int) (viewWidth - 112 * scale);
        int top1 = (int) (11 * scale);
        int bottom1 = (int) (18 * scale);
        int left2 = (int) (viewWidth - 118 * scale);
        int right2 = (int) (viewWidth - 112 * scale);
        int top2 = (int) (31 * scale);
        int bottom2 = (int) (38 * scale);

        Rect valueRect1 = new Rect(left1, top1, right1, bottom1);
        Rect valueRect2 = new Rect(left2, top2, right2, bottom2);
        canvas.drawRect(valueRect1, homeworkDotPaint);
        canvas.drawRect(valueRect2, averageDotPaint);

        // The 20 offset is in raw pixels, not density-scaled; the text baseline lines up with the
        // swatch bottom.
        canvas.drawText("每次作业正确率", valueRect1.right + 20, bottom1, valuePaint);
        canvas.drawText("本次作业平均正确率", valueRect2.right + 20, bottom2, valuePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        getWidth();
        getHeight();
    }
}
