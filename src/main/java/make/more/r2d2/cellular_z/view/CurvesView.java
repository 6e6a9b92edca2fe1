/*
 * Draws one or more data series as straight, quadratic or cubic curves over a translucent grid,
 * with optional labels on the top, bottom and left and dashed vertical dividers, or a centred "NO
 * VALUE" message when there are no series. Each onDraw first computes the data bounds (getMaxY
 * also rebuilds leftLevels, the left label offsets), then sizes the margins from the labels, then
 * draws the labels, grid, each series path with its fill and title, the point markers and the
 * dividers. Drawing a marker stores a hit path and region on its PlotPoint. onTouchEvent later
 * tests those to highlight a point and notify OnPointClickedListener. Bound and label setters
 * store values that take effect on the next draw.
 */
package make.more.r2d2.cellular_z.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Region;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import make.more.r2d2.cellular_z.util.ViewUtils;

public class CurvesView extends View {

    /**
     * Called on ACTION_UP or ACTION_CANCEL when the touch lies inside a point's hit area;
     * seriesIndex is the position in lines and pointIndex the position within that series.
     */
    public interface OnPointClickedListener {
        void onClick(int seriesIndex, int pointIndex);
    }

    /**
     * Pixels added to the label text height for the top and bottom margins, and added twice to the
     * widest left label for the left margin.
     */
    private static final int DEFAULT_MARGIN_A = 8;
    /**
     * Top margin in pixels when no top labels are set.
     */
    private static final int DEFAULT_MARGIN_B = 10;
    // step multipliers / divisors used to grow the Y range scale
    private static final int[] STEP_MULTIPLIERS = {3, 4, 3, 4, 3, 4, 5};
    /**
     * Paired index by index with STEP_MULTIPLIERS: starting from 10, the integer results are 15,
     * 20, 30, 40, 60, 80, 100, then the cycle repeats at ten times the size, so the Y scale steps
     * through 1, 1.5, 2, 3, 4, 6, 8 and 10 times minRangeY.
     */
    private static final int[] STEP_DIVISORS = {2, 3, 2, 3, 2, 3, 4};
    /**
     * Colour of the grid and base lines; onDraw also sets its alpha to 120 before drawing them.
     */
    private static final int GRID_COLOR = 0x22FFFFFF;
    /**
     * Formats left label values with at most four decimals and no trailing zeros.
     */
    private static final DecimalFormat VALUE_FORMAT = new DecimalFormat("#.####");
    /**
     * Marks that no point is touched or no fill line is chosen.
     */
    private static final int UNSET = -1;
    /**
     * Base unit of the Y scale; getMaxY makes the drawn span a step multiple of this value and
     * never less than it.
     */
    private float minRangeY = 10;

    static {
        // DecimalFormat rounds half-even by default; HALF_UP makes a trailing 5 round away from
        // zero.
        VALUE_FORMAT.setRoundingMode(RoundingMode.HALF_UP);
    }

    /**
     * Series are drawn in list order; setLines replaces this field with the caller's own list.
     */
    private ArrayList<ChartSeries> lines = new ArrayList<ChartSeries>();
    Paint linePaint = new Paint();
    private int lineToFill = UNSET;
    /**
     * Index of the touched point counted across all series in order, set on ACTION_DOWN; onDraw
     * highlights the marker with the same running index.
     */
    private int touchedIndex = UNSET;
    private String[] topLabels;
    private String[] bottomLabels;
    /**
     * Keys are X data values; each label is centred on the screen X that its key maps to.
     */
    private SparseArray<String> bottomLabelArr;
    // vertical range of the chart, may differ from min/max of data points
    private Float fixedMinY, fixedMaxY;
    // horizontal range of the chart, may differ from min/max of data points
    private Float fixedMinX, fixedMaxX;
    /**
     * Offsets above the minimum Y in descending order; getMaxY rebuilds them on every draw unless
     * a fixed max Y is set.
     */
    private float[] leftLevels; // values displayed as labels on the left side
    /**
     * Pixel margins around the plot area; updateMargins recomputes the bottom, top and left
     * margins on each draw, while the right margin keeps its value.
     */
    int bottomMargin = 120, topMargin = 10, leftMargin = 120, rightMargin = 10; // chart margins
    Paint labelPaint = new Paint(), fillPaint = new Paint();
    /**
     * When true, each series path is also filled with its colour at alpha 16.
     */
    private boolean needFill = true;
    private int strokeWidth = 6;
    TextPaint noValuePaint = new TextPaint();
    /**
     * When false, no markers or hit areas are made, and touches are consumed without hit testing.
     */
    private boolean touchable = true;
    private OnPointClickedListener clickListener;
    /**
     * X data values at which dashed vertical lines are drawn; values of zero or less are skipped.
     */
    private long[] dividers;
    /**
     * Created on the first positive divider and reused in later draws.
     */
    DashPathEffect dashEffect;

    /**
     * converts original point coordinates into screen coordinates
     */
    private PlotPoint toScreen(float canvasWidth, float canvasHeight, float startX, float endX, float startY, float endY, PlotPoint point) {
        // Linear map from data to pixels: kX and kY are the point's fraction of each range. Y is
        // flipped because screen Y grows downward. For example, with startY 0, endY 100, y 25,
        // canvasHeight 400, height 530 and bottomMargin 120, kY is 0.25 and the screen y is
        // 530-120-100 = 310. A zero range makes the float division give NaN or infinity instead of
        // throwing.
        PlotPoint p = new PlotPoint();
        float kY = (point.y - startY) / (endY - startY);
        float kX = (point.x - startX) / (endX - startX);
        p.x = leftMargin + kX * canvasWidth;
        p.y = getHeight() - bottomMargin - kY * canvasHeight;
        return p;
    }

    /**
     * converts original points coordinates into screen coordinates
     */
    private PlotPoint[] toScreenPoints(float canvasWidth, float canvasHeight, float startX, float endX, float startY, float endY, List<PlotPoint> points) {
        // One new screen point per data point, in the same order; the data points themselves are
        // not changed.
        PlotPoint[] pointsToReturn = new PlotPoint[points.size()];
        for (int i = 0; i < points.size(); i++) {
            pointsToReturn[i] = toScreen(canvasWidth, canvasHeight, startX, endX, startY, endY, points.get(i));
        }
        return pointsToReturn;
    }

    /**
     * makes path from screen points quadratic
     */
    private void quadPath(Path path, PlotPoint[] points) {
        // Reset so that the same Path object can be rebuilt; the array must hold at least one
        // point.
        path.reset();
        path.moveTo(points[0].x, points[0].y);
        for (int i = 0; i < points.length - 1; i++) {
            // midpoint between neighbouring points
            float x4 = (points[i].x + points[i + 1].x) / 2;
            float y4 = (points[i].y + points[i + 1].y) / 2;
            // Each data point serves as the control of a quadratic segment ending at the midpoint
            // to the next point, so the curve is smoothed and passes through the midpoints, not
            // the interior points. For (0,0),(10,10),(20,0) the segments end at (5,5), then
            // (15,5).
            path.quadTo(points[i].x, points[i].y, x4, y4);
        }
        // Control and end both at the last point, so the curve ends with a straight run from the
        // last midpoint onto the last point.
        path.quadTo(points[points.length - 1].x, points[points.length - 1].y, points[points.length - 1].x,
                points[points.length - 1].y);
    }

    /**
     * Builds a curve through every point; tetta scales how far the control points reach toward the
     * neighbours (onDraw passes 0.3).
     */
    private void cubicPath(Path path, PlotPoint[] points, float tetta) {
        path.reset();
        path.moveTo(points[0].x, points[0].y);
        // Outgoing control of the previous point, used as the first control of the next segment.
        PlotPoint prevControl = null;
        for (int i = 1; i < points.length; i++) {
            PlotPoint control, nextControl;
            if (i < points.length - 1) {
                PlotPoint prev = points[i - 1];
                PlotPoint cur = points[i];
                PlotPoint next = points[i + 1];
                // if it's extremum
                if ((cur.y - prev.y) * (next.y - cur.y) < 0) {
                    control = new PlotPoint(cur.x + (prev.x - cur.x) * tetta, cur.y);
                    nextControl = new PlotPoint(cur.x + (next.x - cur.x) * tetta, cur.y);
                } else {
                    PlotPoint c = new PlotPoint();
                    // ratio of distances to the previous and the next point
                    float h = (float) Math.sqrt((Math.pow(cur.x - prev.x, 2) + Math.pow(cur.y - prev.y, 2)) /
                            (Math.pow(cur.x - next.x, 2) + Math.pow(cur.y - next.y, 2)));
                    // The incoming and outgoing controls lie on opposite sides of cur along the
                    // same tangent, so adjacent segments join without a corner.
                    c.x = (prev.x - cur.x) * h + cur.x;
                    c.y = (prev.y - cur.y) * h + cur.y;
                    // The handle toward the nearer neighbour is shortened. With h = 2 and tetta
                    // 0.3, the incoming handle uses a factor of 0.15 of (c-next) and the outgoing
                    // one 0.075 of (next-c).
                    if (h > 1) {
                        control = new PlotPoint(cur.x + (c.x - next.x) * tetta / 2, cur.y + (c.y - next.y) * tetta / 2);
                        nextControl = new PlotPoint(cur.x + (next.x - c.x) * tetta / h / 2, cur.y + (next.y - c.y) * tetta / h / 2);
                    } else {
                        control = new PlotPoint(cur.x + (c.x - next.x) * tetta * h * h / 2, cur.y + (c.y - next.y) * tetta * h * h / 2);
                        nextControl = new PlotPoint(cur.x + (next.x - c.x) * tetta * h / 2, cur.y + (next.y - c.y) * tetta * h / 2);
                    }
                }
            } else {
                // The last point has no neighbour after it, so it gets no controls.
                control = nextControl = null;
            }
            // The segment type depends on which controls exist: a straight line between the two
            // points of a two-point series, quadratic on the first and last segments, and cubic in
            // between.
            if (prevControl == null && control == null) {
                path.lineTo(points[i].x, points[i].y);
            } else if (prevControl == null) {
                path.quadTo(control.x, control.y, points[i].x,
                        points[i].y);
            } else if (control == null) {
                path.quadTo(prevControl.x, prevControl.y, points[i].x,
                        points[i].y);
            } else {
                path.cubicTo(prevControl.x, prevControl.y, control.x, control.y,
                        points[i].x, points[i].y);
            }
            // Hands this point's outgoing control to the next segment.
            prevControl = nextControl;
        }
    }

    private void linePath(Path path, PlotPoint[] points) {
        path.reset();
        path.moveTo(points[0].x, points[0].y);
        for (int i = 0; i < points.length; i++) {
            path.lineTo(points[i].x, points[i].y);
        }
    }

    /**
     * @param dp  dp to convert
     *
     * @return value in Pixels corresponding to dimension value specified in DP
     */
    private float dpToPx(int dp) {
        // Converts using the display density; for example, 10dp at density 2 gives 20px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    private void drawXLabels(Canvas canvas, float canvasWidth, float startX, float endX) {
        if (bottomLabelArr != null)
            for (int i = 0; i < bottomLabelArr.size(); i++) {
                // Same X mapping as toScreen, so each label lines up with the data X of its key.
                float kX = (bottomLabelArr.keyAt(i) - startX) / (endX - startX);
                float x = leftMargin + kX * canvasWidth;
                labelPaint.setColor(Color.WHITE);
                labelPaint.setTextSize(dpToPx(10));
                labelPaint.setAntiAlias(true);
                String levelText = bottomLabelArr.get(bottomLabelArr.keyAt(i));
                float labelWidth = labelPaint.measureText(levelText);
                // Centred on x; the baseline sits bottomMargin/6 plus five sixths of the bottom
                // padding above the view bottom.
                canvas.drawText(levelText, x - (labelWidth / 2), getHeight()
                        - (bottomMargin / 6.0F) - ((getPaddingBottom() * 5) / 6.0F), labelPaint);
            }
    }

    private void drawBottomLabels(Canvas canvas) {
        if (bottomLabels != null) {
            labelPaint.setColor(Color.WHITE);
            labelPaint.setTextSize(dpToPx(10));
            labelPaint.setAntiAlias(true);
            String lastLabel = bottomLabels[bottomLabels.length - 1];
            float lastLabelWidth = labelPaint.measureText(lastLabel);
            // The axis is shortened by the last label's width so that the last label, drawn from
            // its left edge, ends at the right margin.
            int axisLength = getWidth() - leftMargin - rightMargin - (int) lastLabelWidth;
            float labelTextY = getHeight() - (bottomMargin / 6.0F)
                    - ((getPaddingBottom() * 5) / 6.0F);
            float kX;
            // Spreads n labels evenly over n-1 gaps, the first at leftMargin.
            kX = (float) axisLength / (bottomLabels.length - 1);
            for (int i = 0; i < bottomLabels.length; i++) {
                String label = bottomLabels[i];
                float x = leftMargin + (i * kX);
                float labelWidth = labelPaint.measureText(label);
                float labelTextX = 0;
                if (i == 0) {
                    labelTextX = x;
                } else if (i == bottomLabels.length - 1) {
                    labelTextX = getWidth();
                } else {
                    labelTextX = x;
                }
                // Text is drawn with its left edge at x.
                canvas.drawText(label, x, labelTextY, labelPaint);
            }
        }
    }

    private void drawLeftLabels(Canvas canvas) {
        if (leftLevels == null) {
            return;
        }
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextSize(dpToPx(10));
        labelPaint.setAntiAlias(true);
        int availableHeight = getHeight() - topMargin - bottomMargin;
        float x = leftMargin;
        float stepY;
        // One row per level from the top of the plot area; levels are in descending order, so the
        // largest offset is at the top.
        stepY = (float) availableHeight / leftLevels.length;
        Paint.FontMetrics metrics = labelPaint.getFontMetrics();
        float fontHeight = metrics.descent - metrics.ascent;
        for (int i = 0; i < leftLevels.length; i++) {
            // Adds the minimum Y so that the label shows the absolute value rather than the
            // offset.
            String levelText = VALUE_FORMAT.format(
                    leftLevels[i] + getMinY());
            float y = topMargin + (i * stepY);
            float labelWidth = labelPaint.measureText(levelText);
            float labelTextX = 0;
            if (i == 0) {
                labelTextX = x;
            } else if (i == leftLevels.length - 1) {
                labelTextX = x;
            } else {
                y = y;
            }
            // Together with subtracting the descent at drawing time, this centres the text
            // vertically on y.
            float labelY = y + (fontHeight / 2);
            // The top level is left unlabelled, and the others are right-aligned 10px left of the
            // plot. With four levels these fall at 1/4, 2/4 and 3/4 of the height, matching the
            // grid lines drawn in onDraw.
            if (i > 0)
                canvas.drawText(levelText, x - labelWidth - 10, labelY - metrics.descent, labelPaint);
        }
    }

    private void drawTopLabels(Canvas canvas) {
        if (topLabels != null) {
            labelPaint.setColor(Color.WHITE);
            labelPaint.setTextSize(dpToPx(10));
            labelPaint.setAntiAlias(true);
            String lastLabel = topLabels[topLabels.length - 1];
            float lastLabelWidth = labelPaint.measureText(lastLabel);
            int axisLength = getWidth() - leftMargin - rightMargin - (int) lastLabelWidth;
            Paint.FontMetrics metrics = labelPaint.getFontMetrics();
            // The baseline is one pixel more than the ascent, so the glyph tops sit just below the
            // top of the view.
            float labelTextY = -metrics.ascent + 1;
            float kX;
            kX = (float) axisLength / (topLabels.length - 1);
            for (int i = 0; i < topLabels.length; i++) {
                String label = topLabels[i];
                float x = leftMargin + (i * kX);
                float labelWidth = labelPaint.measureText(label);
                float labelTextX = 0;

                if (i == 0) {
                    labelTextX = x;
                } else if (i == topLabels.length - 1) {
                    labelTextX = getWidth();
                } else {
                    labelTextX = x;
                }

                canvas.drawText(label, x, labelTextY, labelPaint);
            }
        }
    }

    private void updateMargins() {
        // The text size is set first because all margins derive from the 10dp label height.
        labelPaint.setTextSize(dpToPx(10));
        Paint.FontMetrics metrics = labelPaint.getFontMetrics();
        float bottomLabelHeight = metrics.descent - metrics.ascent;
        bottomLabelHeight = bottomLabelHeight + DEFAULT_MARGIN_A;
        if (bottomLabels == null && bottomLabelArr == null) {
            bottomMargin = DEFAULT_MARGIN_B;
        } else {
            bottomMargin = (int) bottomLabelHeight;
        }
        // The final bottom margin is the bottom padding plus the label height plus
        // DEFAULT_MARGIN_A, whatever branch ran above.
        bottomMargin = getPaddingBottom() + (int) bottomLabelHeight;
        if (topLabels == null) {
            topMargin = DEFAULT_MARGIN_B;
        } else {
            // With top labels, the top margin takes the same label height plus DEFAULT_MARGIN_A.
            topMargin = (int) bottomLabelHeight;
        }
        if (leftLevels != null) {
            // Starts from rightMargin, so the left margin is at least rightMargin + 16.
            float currentMaxLabelLength = rightMargin;
            float labelLength;
            for (int i = 0; i < leftLevels.length; i++) {
                String levelText = VALUE_FORMAT.format(
                        leftLevels[i] + getMinY());
                labelLength = labelPaint.measureText(levelText);
                if (currentMaxLabelLength < labelLength) {
                    currentMaxLabelLength = labelLength;
                }
            }
            leftMargin = (int) (currentMaxLabelLength + DEFAULT_MARGIN_A
                    + DEFAULT_MARGIN_A);
        } else {
            leftMargin = rightMargin;
        }
    }

    public CurvesView(Context context) {
        super(context);
    }

    public CurvesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addLine(ChartSeries line) {
        // postInvalidate schedules a redraw and can be called off the UI thread.
        lines.add(line);
        postInvalidate();
    }

    /**
     * @return index of the line to fill
     */
    public int getLineToFill() {
        return lineToFill;
    }

    public ArrayList<ChartSeries> getLines() {
        return lines;
    }

    public float getMaxX() {
        if (fixedMaxX != null) {
            return fixedMaxX;
        }
        // Seeds the scan with the first point of the first series and then checks every point.
        float max = lines.get(0).getPoint(0).x;
        for (ChartSeries chart : lines) {
            for (PlotPoint value : chart.getPoints()) {
                if (value.x > max) {
                    max = value.x;
                }
            }
        }
        return max;
    }

    public float getMaxY() {
        if (fixedMaxY != null) {
            return fixedMaxY;
        }
        // With no series, it clears the left levels and returns 1 as the top.
        if (lines == null || lines.size() == 0) {
            leftLevels = null;
            return 1;
        }
        float minX = getMinX();
        // Only points at or right of the minimum X can raise the top, so points before a fixed min
        // X are ignored.
        float max = lines.get(0).getPoint(0).y, min = getMinY();
        for (ChartSeries chart : lines) {
            for (PlotPoint value : chart.getPoints()) {
                if (value.x >= minX && value.y > max) {
                    max = value.y;
                }
            }
        }
        float range = max - min;
        int m = 0, j = 10;
        // Grows j until j * minRangeY / 10 covers 1.1 times the data span, which leaves 10%
        // headroom. For minRangeY 10 and range 25, 27.5 exceeds 10, 15 and 20, so j stops at 30
        // and the divider is 30.
        while ((11 * range) / minRangeY > j) {
            j = (j * STEP_MULTIPLIERS[m]) / STEP_DIVISORS[m];
            m++;
            if (m == STEP_MULTIPLIERS.length) {
                m = 0;
            }
        }
        float divider = (minRangeY * j) / 10;
        // j * 10000 is divisible by 3 only when j is, so spans that are multiples of 3 are split
        // into thirds (30 gives 30, 20, 10) and the others into quarters (20 gives 20, 15, 10, 5).
        int stepsCount = (int) (j * 10000.0F);
        if (stepsCount % 3 == 0) {
            leftLevels = new float[]{divider, 2 * divider / 3, divider
                    / 3,};
        } else {
            leftLevels = new float[]{divider, 3 * divider / 4,
                    divider / 2, divider / 4,};
        }
        // The top of the chart is the minimum Y plus the rounded span.
        return divider + getMinY();
    }

    public float getMinRangeY() {
        return minRangeY;
    }

    public float getMinX() {
        if (fixedMinX != null) {
            return fixedMinX;
        }
        float min = lines.get(0).getPoint(0).x;
        for (ChartSeries chart : lines) {
            for (PlotPoint value : chart.getPoints()) {
                if (value.x < min) {
                    min = value.x;
                }
            }
        }
        return min;
    }

    public float getMinY() {
        if (fixedMinY != null) {
            return fixedMinY;
        }

        // Scans all points, unlike getMaxY, which filters by X.
        float min = lines.get(0).getPoint(0).y;
        for (ChartSeries chart : lines) {
            for (PlotPoint value : chart.getPoints()) {
                if (value.y < min) {
                    min = value.y;
                }
            }
        }
        return min;
    }

    public int getSize() {
        return lines.size();
    }

    public ChartSeries getLine(int index) {
        return lines.get(index);
    }

    public void clearLines() {
        // Removes from the stored list itself, which after setLines is the caller's list.
        while (lines.size() > 0) {
            lines.remove(0);
        }
        postInvalidate();
    }

    public void setLines(ArrayList<ChartSeries> lines, long... dividers) {
        // Stores the given list, not a copy; with no dividers argument, dividers is an empty array
        // and no dashes are drawn.
        this.lines = lines;
        this.dividers = dividers;
        postInvalidate();
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        if (lines.size() < 1) {
            noValuePaint.setARGB(255, 255, 255, 255);
            noValuePaint.setTextSize(ViewUtils.dpToPx(getContext(), 12));
            noValuePaint.setAntiAlias(true);
            StaticLayout textLayout = new StaticLayout("NO VALUE", noValuePaint, getWidth() - getPaddingLeft() - getPaddingRight(), Layout.Alignment.ALIGN_CENTER, 1, 0, true);
            canvas.save();
            // Moves the layout so that its text is centred vertically within the padded area.
            canvas.translate(0, (getHeight() + getPaddingTop() - getPaddingBottom() - textLayout.getHeight()) / 2);
            textLayout.draw(canvas);
            canvas.restore();
            return;
        }
        float maxY = 0, maxX = 0, minX = 0, minY = 0;
        try {
            maxY = getMaxY();
            minY = getMinY();
            maxX = getMaxX();
            minX = getMinX();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Must run after getMaxY, because the left margin depends on the leftLevels that getMaxY
        // rebuilds.
        updateMargins();
        float canvasHeight = getHeight() - bottomMargin - topMargin;
        float canvasWidth = getWidth() - leftMargin - rightMargin;
        drawBottomLabels(canvas);
        drawXLabels(canvas, canvasWidth, minX, maxX);
        drawTopLabels(canvas);
        linePaint.reset();
        drawLeftLabels(canvas);
        linePaint.reset();
        linePaint.setColor(GRID_COLOR);
        linePaint.setAlpha(120);
        linePaint.setAntiAlias(true);

        // Draws the grid lines at thirds or quarters, matching the number of left levels; the
        // integer division truncates the spacing to whole pixels.
        if (leftLevels != null)
            if (leftLevels.length == 3) {
                float y = topMargin + (getHeight() - bottomMargin - topMargin) / 3;
                canvas.drawLine(leftMargin, y, getWidth() - rightMargin, y,
                        linePaint);
                y = topMargin + 2 * ((getHeight() - bottomMargin - topMargin) / 3);
                canvas.drawLine(leftMargin, y, getWidth() - rightMargin, y,
                        linePaint);
            } else {
                float y = topMargin + (getHeight() - bottomMargin - topMargin) / 4;
                canvas.drawLine(leftMargin, y, getWidth() - rightMargin, y,
                        linePaint);
                y = topMargin + 2 * ((getHeight() - bottomMargin - topMargin) / 4);
                canvas.drawLine(leftMargin, y, getWidth() - rightMargin, y,
                        linePaint);
                y = topMargin + 3 * ((getHeight() - bottomMargin - topMargin) / 4);
                canvas.drawLine(leftMargin, y, getWidth() - rightMargin, y,
                        linePaint);
            }
        // Base line along the bottom edge of the plot area.
        canvas.drawLine(leftMargin, getHeight() - bottomMargin, getWidth()
                - rightMargin, getHeight() - bottomMargin, linePaint);
        linePaint.setAlpha(255);
        linePaint.setTextSize(dpToPx(8));

        for (ChartSeries chart : lines) {
            linePaint.setColor(chart.getColor());
            linePaint.setStrokeWidth(strokeWidth);
            Path path = new Path();
            // 1 = straight, 2 = quadratic, 3 = cubic
            switch (chart.getLineType()) {
                case 1:
                    linePath(path, toScreenPoints(canvasWidth, canvasHeight, minX, maxX, minY, maxY, chart.getPoints()));
                    break;
                case 2:
                    quadPath(path, toScreenPoints(canvasWidth, canvasHeight, minX, maxX, minY, maxY, chart.getPoints()));
                    break;
                case 3:
                    cubicPath(path, toScreenPoints(canvasWidth, canvasHeight, minX, maxX, minY, maxY, chart.getPoints()), 0.3f);
                    break;
            }

            linePaint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, linePaint);
            if (needFill) {
                // The fill keeps the stroke colour at alpha 16; Android fills an open path as if
                // it were closed between its ends.
                int fillColor = Color.argb(16, Color.red(linePaint.getColor()),
                        Color.green(linePaint.getColor()), Color.blue(linePaint.getColor()));
                fillPaint.setStyle(Paint.Style.FILL);
                fillPaint.setColor(fillColor);
                canvas.drawPath(path, fillPaint);
            }
            if (chart.getTitle() != null && chart.getTitle().length() > 0 && chart.getPointCount() > 1) {
                // The title is anchored at the second point, centred and 3dp above it.
                PlotPoint p = toScreen(canvasWidth, canvasHeight, minX, maxX, minY, maxY, chart.getPoints().get(1));
                linePaint.setStyle(Paint.Style.FILL);
                float labelWidth = linePaint.measureText(chart.getTitle());
                canvas.drawText(chart.getTitle(), p.x - labelWidth / 2, p.y - dpToPx(3), linePaint);
            }
        }
        linePaint.setStyle(Paint.Style.FILL);
        if (touchable) {
            // Running index across all series; it must match the numbering in onTouchEvent, so
            // series without markers still advance it by their point count.
            int i = 0;
            for (ChartSeries chart : lines) {
                linePaint.setColor(chart.getColor());
                linePaint.setStrokeWidth(6);
                linePaint.setStrokeCap(Paint.Cap.ROUND);
                if (chart.isShowPoints()) {
                    for (PlotPoint value : chart.getPoints()) {
                        float kY = (value.y - minY) / (maxY - minY);
                        float kX = (value.x - minX) / (maxX - minX);
                        float x = leftMargin + kX * canvasWidth;
                        float y = getHeight() - bottomMargin - kY * canvasHeight;
                        linePaint.setColor(Color.GRAY);
                        canvas.drawCircle(x, y, 10, linePaint);
                        linePaint.setColor(Color.WHITE);
                        canvas.drawCircle(x, y, 5, linePaint);
                        Path touchPath = new Path();
                        touchPath.addCircle(x, y, 30, Path.Direction.CW);
                        value.setPath(touchPath);
                        // A 60px square region; onTouchEvent clips the 30px circle path to it to
                        // get a round hit area.
                        value.setRegion(new Region((int) (x - 30), (int) (y - 30), (int) (x + 30), (int) (y + 30)));
                        // The highlight shows only when a listener is set.
                        if (touchedIndex == i && clickListener != null) {
                            linePaint.setColor(Color.parseColor("#33B5E5"));
                            linePaint.setAlpha(100);
                            canvas.drawPath(value.getPath(), linePaint);
                            linePaint.setAlpha(255);
                        }
                        i++;
                    }
                } else {
                    i += chart.getPoints().size();
                }
            }
        }
        if (dividers != null) {
            int dashSize = (int) ViewUtils.dpToPx(getContext(), 3);
            for (long divider : dividers) {
                if (divider > 0) {
                    if (dashEffect == null) {
                        dashEffect = new DashPathEffect(new float[] { dashSize, dashSize }, 0);
                    }
                    linePaint.setPathEffect(dashEffect);
                    // Maps the divider's X value like a data point, then draws from dashSize down
                    // to the base line.
                    float kX = (divider - minX) / (maxX - minX);
                    float x = leftMargin + kX * canvasWidth;
                    canvas.drawLine(x, dashSize, x, getHeight() - bottomMargin, linePaint);
                }
            }
            linePaint.setPathEffect(null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events are consumed even when touch is disabled.
        if (!touchable) {
            return true;
        }
        Point point = new Point();
        point.x = (int) event.getX();
        point.y = (int) event.getY();
        Region r = new Region();
        // i: series index, j: point index in series, index: point index over all series
        int i = 0, j = 0, index = 0;
        for (ChartSeries chart : lines) {
            j = 0;
            for (PlotPoint value : chart.getPoints()) {
                if (value.getPath() != null && value.getRegion() != null) {
                    // Clipping the circle path to its square bounds yields a circular region to
                    // test against.
                    r.setPath(value.getPath(), value.getRegion());
                    if (r.contains(point.x, point.y) && event.getAction() == MotionEvent.ACTION_DOWN) {
                        touchedIndex = index;
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        if (r.contains(point.x, point.y) && clickListener != null) {
                            clickListener.onClick(i, j);
                        }
                        touchedIndex = UNSET;
                    }
                }
                j++;
                index++;
            }
            i++;
        }
        // Redraws only on down, up or cancel, to show or clear the highlight; moves do not redraw.
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
            postInvalidate();
        // Returning true keeps delivering the rest of the gesture after ACTION_DOWN.
        return true;
    }

    public void setBottomLabelArr(SparseArray<String> labelArr) {
        // No redraw is requested; the labels appear on the next draw.
        bottomLabelArr = labelArr;
    }

    /**
     * @param labels labels to display on the X axis
     */
    public void setBottomLablels(String[] labels) {
        // A null argument is ignored, so these labels cannot be cleared through this method.
        if (labels == null) {
            return;
        }
        bottomLabels = labels;
        postInvalidate();
    }

    /**
     * @param levels values to display as labels on the left side
     */
    public void setLeftLevels(float[] levels) {
        // getMaxY overwrites these levels on every draw unless a fixed max Y is set.
        leftLevels = levels;
    }

    /**
     * @param indexOfLine index of line you want to fill
     */
    public void setLineToFill(int indexOfLine) {
        lineToFill = indexOfLine;
        postInvalidate();
    }

    /**
     * @param maxX - max value on OX axis
     */
    public void setMaxX(float maxX) {
        // Once set, the bound overrides the computed one; no method here clears it back to null.
        fixedMaxX = maxX;
    }

    /**
     * @param maxY - max value on OY axis
     */
    public void setMaxY(float maxY) {
        // A fixed max Y also stops getMaxY from rebuilding leftLevels, which keeps the grid from
        // the last levels.
        fixedMaxY = maxY;
    }

    /**
     * @param minRange - minimum allowed interval for Y axis
     */
    public void setMinRangeY(float minRange) {
        minRangeY = minRange;
    }

    /**
     * @param minX - min value on OX axis
     */
    public void setMinX(float minX) {
        fixedMinX = minX;
    }

    /**
     * @param minY - min value on OY axis
     */
    public void setMinY(float minY) {
        fixedMinY = minY;
    }

    public void setNeedFill(boolean _needFill) {
        needFill = _needFill;
    }

    public void setOnPointClickedListener(OnPointClickedListener listener) {
        clickListener = listener;
    }

    /**
     * Applies to the series paths only; the markers use a fixed stroke of 6.
     */
    public void setStokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    /**
     * @param labels labels to display above the chart
     */
    public void setTopLablels(String[] labels) {
        if (labels == null) {
            return;
        }
        topLabels = labels;
        postInvalidate();
    }

    /**
     * Turning touch off hides the markers and stops hit testing.
     */
    public void setTouchAble(boolean touchAble) {
        touchable = touchAble;
    }

}
