/*
 * Draws a flat list of strings as a table, filling rows left to right with one cell per entry in
 * columnWeights, and each column's width is its share of the total weight. setContent turns every
 * string into a StaticLayout sized to its column, and onMeasure sums the tallest cell of each row
 * into the view height. onMeasure also pads the last row with empty cells, so onDraw always walks
 * a full grid when it paints cells, the title-row background, dividers and the optional border.
 * With no cells the view is 50dp plus padding tall and shows a centered empty message. A
 * touch-down records a point that the next draw matches to a cell and then clears.
 */
package make.more.r2d2.cellular_z.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import make.more.r2d2.cellular_z.util.ViewUtils;

/**
 * CSV转表格显示的控件
 */
@SuppressLint("DrawAllocation")
public class CsvFormView extends View {
    /**
     * Default six columns, total weight 19. Replacing this array changes the column count, and
     * setContent must run again for the cells to follow it.
     */
    private int[] columnWeights = new int[]{4, 3, 3, 3, 3, 3};
    private int columnSpacingDp = 6;
    /**
     * Sum of columnWeights, kept in step by setColumnWeights. It is the divisor for every column
     * position and width.
     */
    private int totalWeight;
    private boolean drawBorder = false;
    private boolean drawDivider = true;
    private boolean drawTitle = true;
    private String emptyMsg;
    /**
     * One layout per cell in row-major order: index = row * column count + column.
     */
    private List<StaticLayout> cellLayouts;
    /**
     * Set on touch-down and cleared by onDraw once a cell has matched it.
     */
    private PointF touchPoint;
    private Paint titleBgPaint;
    private Paint borderPaint;
    private TextPaint valuePaint;
    private TextPaint keyPaint;
    private StaticLayout touchedLayout;

    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;

    public CsvFormView(Context context) {
        super(context);
        initPaints();
    }

    public CsvFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public CsvFormView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Left edge of a column: the content width times the weights to its left, divided by the
     * total, plus left padding. Example: 380px content and default weights, column 2 → 380*7/19 =
     * 140, then add padding.
     */
    private int getColumnX(int position) {
        //所有单元格宽度（在画布内）
        int w = getWidth() - getPaddingLeft() - getPaddingRight();

        //单元格左侧单元格的重量
        int wTemp = 0;
        for (int i = 0; i < position; i++) {
            wTemp += columnWeights[i];
        }

        //当前单元格相对于左侧所有单元格的重量占比，重量转化为实际宽度
        w = w * wTemp / totalWeight;

        return w + getPaddingLeft();
    }

    /**
     * Text width for a cell in this column. Before layout the view width is 0, so the screen width
     * minus 12dp stands in. Example: 380px content, column 0 → 380*4/19 = 80, minus the spacing in
     * pixels. Multiplying before dividing keeps integer precision.
     */
    private int getColumnWidth(int position) {
        int w = getWidth();
        if (w <= 0) {
            w = (int) getResources().getDisplayMetrics().widthPixels - (int) ViewUtils.dpToPx(getContext(), 12);
        }
        w -= getPaddingLeft() + getPaddingRight();
        w *= columnWeights[position];
        w /= totalWeight;
        w -= (int) ViewUtils.dpToPx(getContext(), columnSpacingDp);
        return w;
    }

    private void initPaints() {
        // Recomputes totalWeight for the default array, because the field initializer does not.
        setColumnWeights(columnWeights);

        keyPaint = new TextPaint();
        keyPaint.setARGB(0xFF, 0xFF, 0xFF, 0xFF);
        keyPaint.setTextSize(ViewUtils.dpToPx(getContext(), 12));
        keyPaint.setAntiAlias(true);

        valuePaint = new TextPaint();
        valuePaint.setARGB(0xFF, 0xE8, 0xBF, 0x6A);
        valuePaint.setTextSize(ViewUtils.dpToPx(getContext(), 12));
        valuePaint.setAntiAlias(true);

        borderPaint = new Paint();
        borderPaint.setARGB(0x44, 0xFF, 0xFF, 0xFF);
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(ViewUtils.dpToPx(getContext(), 0.5f));

        titleBgPaint = new Paint();
        titleBgPaint.setARGB(0x33, 0x22, 0x22, 0x22);
        titleBgPaint.setAntiAlias(true);
    }

    public boolean isDrawBorder() {
        return drawBorder;
    }

    public boolean isDrawDivider() {
        return drawDivider;
    }

    public boolean isDrawTitle() {
        return drawTitle;
    }

    //刷新重建高度
    public void refresh() {
        requestLayout();
        invalidate();
    }

    public Layout.Alignment getAlignment() {
        return alignment;
    }

    public Paint getBorderPaint() {
        return borderPaint;
    }

    public int getColumnSpacingDp() {
        return columnSpacingDp;
    }

    public int[] getColumnWeights() {
        return columnWeights;
    }

    public TextPaint getKeyPaint() {
        return keyPaint;
    }

    public Paint getTitleBgPaint() {
        return titleBgPaint;
    }

    public TextPaint getValuePaint() {
        return valuePaint;
    }

    /**
     * Rows stack from the top padding, and each row is as tall as its tallest cell. Each cell is
     * shifted right by half the spacing, which centres the gap that getColumnWidth subtracted.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int lintTop = getPaddingTop();
        float space = ViewUtils.dpToPx(getContext(), columnSpacingDp);
        if (cellLayouts != null && cellLayouts.size() > 0) {
            for (int line = 0; ; line++) {
                int rowMaxHeight = 0;
                for (int column = 0; column < columnWeights.length; column++) {
                    int layoutIndex = line * columnWeights.length + column;
                    if (layoutIndex >= cellLayouts.size()) {
                        break;
                    }
                    StaticLayout layout = cellLayouts.get(layoutIndex);
                    canvas.save();
                    canvas.translate(getColumnX(column) + space / 2, lintTop);
                    // Cells are visited in drawing order, so touchedLayout ends up as the last
                    // cell whose left edge and row top both lie before the touch point.
                    if (touchPoint != null && touchPoint.x > getColumnX(column) + space / 2 && touchPoint.y > lintTop) {
                        touchedLayout = layout;
                    }
                    layout.draw(canvas);
                    canvas.restore();
                    if (layout.getHeight() > rowMaxHeight) {
                        rowMaxHeight = layout.getHeight();
                    }
                }
                // The row height is only known after all its cells are drawn, so the title
                // background is painted afterwards across the full content width.
                if (line == 0 && drawTitle) {
                    canvas.drawRect(getPaddingLeft(), lintTop, getWidth() - getPaddingRight(), lintTop + rowMaxHeight, titleBgPaint);
                }
                lintTop += rowMaxHeight;

                // Stops after the row holding the last cell, so dividers fall only between rows.
                // Example: 18 cells in 6 columns → rows 0 to 2, and dividers below rows 0 and 1.
                if ((line + 1) * columnWeights.length >= cellLayouts.size()) {
                    break;
                } else if (drawDivider) {
                    canvas.drawLine(getPaddingLeft(), lintTop, getWidth() - getPaddingRight(), lintTop, borderPaint);
                }
            }
            if (touchedLayout != null) {
                touchPoint = null;
                touchedLayout = null;
            }
            // Vertical dividers sit at each column's left edge from column 1 onward and span the
            // full padded height, not just the drawn rows.
            if (drawDivider) {
                for (int i = 1; i < columnWeights.length; i++) {
                    float x = getColumnX(i);
                    canvas.drawLine(x, getPaddingTop(), x, getHeight() - getPaddingBottom(), borderPaint);
                }
            }
            if (drawBorder) {
                int bottom = (int) (getHeight() - getPaddingBottom());
                int right = (int) (getWidth() - getPaddingRight());
                canvas.drawLine(getPaddingLeft(), getPaddingTop(), getPaddingLeft(), bottom, borderPaint);
                canvas.drawLine(right, getPaddingTop(), right, bottom, borderPaint);
                canvas.drawLine(getPaddingLeft(), getPaddingTop(), right, getPaddingTop(), borderPaint);
                canvas.drawLine(getPaddingLeft(), bottom, right, bottom, borderPaint);
            }
        } else {
            // Example of the centring: height 200, top and bottom padding 10, message 40 tall →
            // shift of (200+10-10-40)/2 = 80.
            StaticLayout emptyMsgLayout = new StaticLayout(emptyMsg == null ? "NO VALUE" : emptyMsg, keyPaint, getWidth() - getPaddingLeft() - getPaddingRight(), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
            canvas.save();
            //将空信息居中显示
            canvas.translate(0, (getHeight() + getPaddingTop() - getPaddingBottom() - emptyMsgLayout.getHeight()) / 2);
            emptyMsgLayout.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is padding plus the tallest cell of each row, with the same row walk that
        // onDraw uses.
        int height = getPaddingTop() + getPaddingBottom();
        if (cellLayouts != null && cellLayouts.size() > 0) {
            for (int line = 0; ; line++) {
                int rowMaxHeight = 0;
                for (int column = 0; column < columnWeights.length; column++) {
                    StaticLayout layout;
                    int layoutIndex = line * columnWeights.length + column;
                    // Fills a short last row with empty cells in the value paint, so this mutates
                    // cellLayouts. Example: 13 cells in 6 columns → 5 empty layouts are added, for
                    // 18.
                    if (layoutIndex >= cellLayouts.size()) {
                        layout = new StaticLayout("", valuePaint, getColumnWidth(column), alignment, 1.0f, 0.0f, true);
                        cellLayouts.add(layout);
                    } else {
                        layout = cellLayouts.get(layoutIndex);
                    }
                    if (layout.getHeight() > rowMaxHeight) {
                        rowMaxHeight = layout.getHeight();
                    }
                }
                height += rowMaxHeight;
                if ((line + 1) * columnWeights.length >= cellLayouts.size()) {
                    break;
                }
            }
        } else {
            // Reserves room for the empty message.
            height += ViewUtils.dpToPx(getContext(), 50);
        }
        setMeasuredDimension(widthMeasureSpec, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 0 is MotionEvent.ACTION_DOWN. Only a press stores the point; the super call still
        // handles the event.
        if (event.getAction() == 0) {
            touchPoint = new PointF(event.getX(), event.getY());
            postInvalidate();
        }
        return super.onTouchEvent(event);
    }

    public void setAlignment(Layout.Alignment alignment) {
        this.alignment = alignment;
    }

    public void setBorderPaint(Paint borderPaint) {
        this.borderPaint = borderPaint;
        requestLayout();
        invalidate();
    }

    public void setColumnSpacingDp(int columnSpacingDp) {
        this.columnSpacingDp = columnSpacingDp;
    }

    /**
     * A null or empty array is ignored and the previous weights stay. The array is stored as
     * given, so later changes to it by the caller reach this view, but totalWeight is not
     * recomputed.
     */
    public void setColumnWeights(int[] columnWeights) {
        if (columnWeights != null && columnWeights.length >= 1) {
            this.columnWeights = columnWeights;
            totalWeight = 0;
            for (int columnWeight : columnWeights) {
                totalWeight += columnWeight;
            }
        }
    }

    /**
     * Null or empty content leaves an empty list, which makes onDraw show the empty message.
     */
    public void setContent(List<String> content) {
        if (content == null || content.size() == 0) {
            cellLayouts = new ArrayList<>();
            requestLayout();
            invalidate();
            return;
        }

        List<StaticLayout> layouts = new ArrayList<>();
        int line = 1;
        int column = 0;
        for (String singleCellContent : content) {
            StaticLayout layout;
            // The first full row uses keyPaint as titles when drawTitle is set; the rest use
            // valuePaint. The paint and column width are fixed into each layout here, so later
            // changes to paints, weights, spacing or drawTitle need another setContent.
            if (line == 1 && drawTitle) {
                layout = new StaticLayout(singleCellContent, keyPaint, getColumnWidth(column), alignment, 1.0f, 0.0f, true);
            } else {
                layout = new StaticLayout(singleCellContent, valuePaint, getColumnWidth(column), alignment, 1.0f, 0.0f, true);
            }
            layouts.add(layout);
            column++;
            if (column >= columnWeights.length) {
                line++;
                column = 0;
            }
        }
        cellLayouts = layouts;
        requestLayout();
        postInvalidate();
    }

    /**
     * This and the other plain setters below do not redraw; call refresh afterwards.
     */
    public void setDrawBorder(boolean drawBorder) {
        this.drawBorder = drawBorder;
    }

    public void setDrawDivider(boolean drawDivider) {
        this.drawDivider = drawDivider;
    }

    public void setDrawTitle(boolean drawTitle) {
        this.drawTitle = drawTitle;
    }

    public void setEmptyMsg(String emptyMsg) {
        this.emptyMsg = emptyMsg;
    }

    /**
     * Existing cell layouts keep the paint they were built with, so only the empty message and new
     * content use the new one.
     */
    public void setKeyPaint(TextPaint keyPaint) {
        this.keyPaint = keyPaint;
        requestLayout();
        invalidate();
    }

    public void setTitleBgPaint(Paint titleBgPaint) {
        this.titleBgPaint = titleBgPaint;
    }

    public void setValuePaint(TextPaint valuePaint) {
        this.valuePaint = valuePaint;
        requestLayout();
        invalidate();
    }
}
