/*
 * Shows text as a grid of alternating key and value columns whose widths follow columnWeights.
 * setContent or setRowContent turn the strings into one StaticLayout per cell and store them row
 * by row in cellLayouts. onMeasure pads the last row with empty cells and adds up the tallest cell
 * of each row. onDraw walks the same rows to draw the cells, the dividers and an optional border.
 * Each cell's wrap width, paint and alignment are fixed when content is set. With no cells, the
 * view is 50 dp tall plus padding and shows a centred message. A touch-down is recorded and
 * matched to a cell during the next draw.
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
 * 多列数据显示
 */
@SuppressLint("DrawAllocation")
public class KeyValueFormView extends View {
    /**
     * 每一列的权重
     */
    private int[] columnWeights = new int[]{3, 1, 2, 1};
    /**
     * 从前到后排序的(一行中的)StaticLayout，每一列的高度按一行里面的最高的那个来定
     * 默认一共4列, 一行中依次为 key: value, key: value
     */
    private List<StaticLayout> cellLayouts;
    /**
     * 单元格之间的间隔dp值
     */
    private int columnSpacingDp = 6;
    /**
     * 文字格式化参数
     */
    private TextPaint keyPaint, valuePaint;
    /**
     * 边框样式
     */
    private Paint borderPaint;
    /**
     * Off by default; when on, onDraw outlines the padded content area.
     */
    private boolean drawBorder = false;
    /**
     * Draws a line under every row but the last, and a vertical line at each even column after the
     * first.
     */
    private boolean drawDivider = true;
    /**
     * key value对齐方式
     */
    private Layout.Alignment keyAlignment = Layout.Alignment.ALIGN_NORMAL, valueAlignment = Layout.Alignment.ALIGN_OPPOSITE;

    /**
     * 所有列weight的总和
     */
    private int totalWeight;

    /**
     * Last touch-down position, cleared in onDraw when it falls on a value cell.
     */
    private PointF touchPoint;

    /**
     * Cell matched to touchPoint during onDraw.
     */
    private StaticLayout touchedLayout;

    /**
     * Message shown when there are no cells; null shows "NO VALUE".
     */
    private String emptyMsg;


    public KeyValueFormView(Context context) {
        super(context);
        initPaints();
    }

    public KeyValueFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public KeyValueFormView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Left edge of a column: padding plus the content width scaled by the weights of the columns
     * before it, using integer division. Example: width 700, no padding, weights 3,1,2,1 give 0,
     * 300, 400 and 600.
     */
    private int getColumnX(int columnIndex) {
        int targetWeight = 0;
        for (int i = 0; i < columnIndex; i++) {
            targetWeight += columnWeights[i];
        }
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) * targetWeight / totalWeight;
    }

    private int getColumnWidth(int columnIndex) {
        // Before the view has a width, the screen width less 12 dp is used instead.
        int viewWidth = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels - (int) ViewUtils.dpToPx(getContext(), 12);
        // The column's weighted share minus the full spacing, which onDraw splits half on each
        // side. Example: a 300 px share with 6 dp at density 2 gives 288 px.
        return (viewWidth - getPaddingLeft() - getPaddingRight()) * columnWeights[columnIndex] / totalWeight - (int) ViewUtils.dpToPx(getContext(), columnSpacingDp);
    }

    /**
     * Also sets totalWeight from the default weights, which getColumnX and getColumnWidth divide
     * by.
     */
    private void initPaints() {
        //initTextPaints
        setColumnWeights(columnWeights);
        keyPaint = new TextPaint();
        keyPaint.setARGB(0xFF, 0xFF, 0xFF, 0xFF);
        keyPaint.setTextSize(ViewUtils.dpToPx(getContext(), 12));
        keyPaint.setAntiAlias(true);

        valuePaint = new TextPaint();
        valuePaint.setARGB(0xFF, 0xe8, 0xbf, 0x6a);
        valuePaint.setTextSize(ViewUtils.dpToPx(getContext(), 12));
        valuePaint.setAntiAlias(true);

        //initBorder
        borderPaint = new Paint();
        borderPaint.setARGB(0x44, 0xFF, 0xFF, 0xFF);
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(ViewUtils.dpToPx(getContext(), 0.5f));
    }

    public boolean isDrawBorder() {
        return drawBorder;
    }

    public boolean isDrawDivider() {
        return drawDivider;
    }

    /**
     * requestLayout lets the height follow new content, and invalidate redraws it.
     */
    public void refresh() {
        requestLayout();
        invalidate();
    }

    /**
     * 一次性全设置，分行，列单元格，总行数，根据数据位置对应
     */
    public void setRowContent(List<String> contents, int[] columnRowCounts, int maxRowCount) {
        // Null or empty content clears the grid so that the empty message is drawn.
        if (contents == null || contents.size() == 0) {
            this.cellLayouts = new ArrayList<>();
            refresh();
            return;
        }
        List<StaticLayout> cells = new ArrayList<>();

        //测量每一个文本
        for (int i = 0; i < maxRowCount; i++) {

            // Only even entries of columnRowCounts are read, each one the row count of a key/value
            // column pair; column j + 1 holds the value and must exist in columnWeights.
            for (int j = 0; j < columnRowCounts.length; j += 2) {

                //i表示行，j表示key所在的列
                //k为该列的数据行数
                int k = columnRowCounts[j];

                String key, value;
                // Rows past this pair's count get empty cells, so every row keeps the same number
                // of cells.
                if (i < k) {
                    int index = 0;
                    for (int p = 0; p < j; p += 2) {
                        index += columnRowCounts[p] * 2;
                    }
                    // contents holds each pair's rows together, key then value, one pair after
                    // another, so the offset skips two strings per row of the earlier pairs.
                    // Example: with counts 3 and 2, row 1 of the second pair reads contents[8] and
                    // [9].
                    index = index + (i * 2);
                    // contents must hold at least twice the sum of the counts, or get throws.
                    key = contents.get(index);
                    value = contents.get(index + 1);
                } else {
                    key = "";
                    value = "";
                }
                key = key == null ? "" : key;
                value = value == null ? "" : value;
                StaticLayout keyLayout = new StaticLayout(key, keyPaint, getColumnWidth(j), keyAlignment, 1.0f, 0.0f, true);
                StaticLayout valueLayout = new StaticLayout(value, valuePaint, getColumnWidth(j + 1), valueAlignment, 1.0f, 0.0f, true);
                cells.add(keyLayout);
                cells.add(valueLayout);

            }

        }
        // requestLayout makes onMeasure pad the rows and resize the view before onDraw reads them.
        this.cellLayouts = cells;
        requestLayout();
        postInvalidate();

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

    public Layout.Alignment getKeyAlignment() {
        return keyAlignment;
    }

    public TextPaint getKeyPaint() {
        return keyPaint;
    }

    public Layout.Alignment getValueAlignment() {
        return valueAlignment;
    }

    public TextPaint getValuePaint() {
        return valuePaint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int itemTop = getPaddingTop();
        //列间距
        float columnSpacingPx = ViewUtils.dpToPx(getContext(), columnSpacingDp);

        if (cellLayouts != null && cellLayouts.size() > 0) {

            int rowHeight = 0;
            // Ends only through the return below, after the row that holds the last cell.
            for (int i = 0; ; i++) {
                for (int j = 0; j < columnWeights.length; j++) {
                    // Cells are stored row after row, columnWeights.length per row; get has no
                    // bounds check and relies on onMeasure having filled the last row.
                    int index = i * columnWeights.length + j;
                    StaticLayout layout = cellLayouts.get(index);
                    canvas.save();
                    //列间距是向两侧均摊的，所以加一半间距
                    canvas.translate(getColumnX(j) + columnSpacingPx / 2, itemTop);
                    // Each cell whose column start (past half the spacing) and row top lie before
                    // the touch replaces the previous match, so the last match in row order is the
                    // cell that contains the point.
                    if (touchPoint != null && touchPoint.x > getColumnX(j) + columnSpacingPx / 2 && touchPoint.y > itemTop) {
                        touchedLayout = layout;
                    }
                    layout.draw(canvas);
                    canvas.restore();
                    if (layout.getHeight() > rowHeight) {
                        rowHeight = layout.getHeight();
                    }
                }

                // The row is as tall as its tallest cell, so shorter cells leave empty space below
                // them.
                itemTop += rowHeight;

                // True once this row reaches the last stored cell.
                if ((i) * columnWeights.length + columnWeights.length >= cellLayouts.size()) {
                    //找出触摸序号
                    if (touchedLayout != null) {
                        int clickedIndex = cellLayouts.indexOf(touchedLayout);
                        // Odd indexes are value cells; a touch on one is cleared, while a touch on
                        // a key cell stays stored.
                        if (clickedIndex % 2 == 1) {
                            touchPoint = null;
                            touchedLayout = null;
                        }

                    }
                    //纵向
                    if (drawDivider) {
                        for (int m = 1; m < columnWeights.length; m++) {
                            // Even columns from 2 on begin a new pair, so the lines separate
                            // pairs; with four columns only column 2 gets one.
                            if (m % 2 == 0) {
                                int x = getColumnX(m);
                                canvas.drawLine(x, getPaddingTop(), x, getHeight() - getPaddingBottom(), borderPaint);
                            }
                        }
                    }
                    //外边框
                    if (drawBorder) {
                        int bottom = getHeight() - getPaddingBottom();
                        int right = getWidth() - getPaddingRight();
                        //左向
                        canvas.drawLine(getPaddingLeft(), getPaddingTop(), getPaddingLeft(), bottom, borderPaint);
                        //右向
                        canvas.drawLine(right, getPaddingTop(), right, bottom, borderPaint);
                        //上向
                        canvas.drawLine(getPaddingLeft(), getPaddingTop(), right, getPaddingTop(), borderPaint);
                        //下向
                        canvas.drawLine(getPaddingLeft(), bottom, right, bottom, borderPaint);
                    }
                    return;
                }

                //横向行间分割线
                if (drawDivider) {
                    canvas.drawLine(getPaddingLeft(), itemTop, getWidth() - getPaddingRight(), itemTop, borderPaint);
                }
                // Reset for the next row; the last row returns before reaching this.
                rowHeight = 0;
            }
        }

        //无数据时居中显示提示
        StaticLayout emptyLayout = new StaticLayout(emptyMsg==null?"NO VALUE":emptyMsg, keyPaint, getWidth() - getPaddingLeft() - getPaddingRight(), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
        canvas.save();
        // Top offset that centres the message in the content area. Example: height 120, padding 10
        // on each side and text 20 high give 50, so the text spans 50..70 within 10..110.
        canvas.translate(getPaddingLeft(),(getHeight()+getPaddingTop()-getPaddingBottom()-emptyLayout.getHeight())/2);
        emptyLayout.draw(canvas);
        canvas.restore();

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        /*
         * 高度为每行文字最高高度的累加
         */
        //纵向累加高度
        int sumHeight = getPaddingTop() + getPaddingBottom();
        // Without cells, the view reserves 50 dp plus padding for the empty message.
        if (cellLayouts == null || cellLayouts.size() <= 0) {
            sumHeight += ViewUtils.dpToPx(getContext(), 50);
            setMeasuredDimension(widthMeasureSpec, sumHeight);
            return;
        }

        for (int i = 0; ; i++) {
            int rowHeight = 0;
            for (int j = 0; j < columnWeights.length; j++) {
                int index = i * columnWeights.length + j;
                StaticLayout layout;
                // Missing cells of the last row are created empty and appended to cellLayouts,
                // which onDraw needs. Example: 4 columns and 6 cells get two more, making 8, and
                // the loop stops after row 1.
                if (index >= cellLayouts.size()) {
                    if (j % 2 == 0) {
                        layout = new StaticLayout("", keyPaint, getColumnWidth(j), keyAlignment, 1.0f, 0.0f, true);
                    } else {
                        layout = new StaticLayout("", valuePaint, getColumnWidth(j), valueAlignment, 1.0f, 0.0f, true);
                    }
                    cellLayouts.add(layout);
                } else {
                    layout = cellLayouts.get(index);
                }
                if (layout.getHeight() > rowHeight) {
                    rowHeight = layout.getHeight();
                }
            }

            sumHeight += rowHeight;

            // Checked after padding, so the loop ends on the row that now holds the last cell.
            if ((i) * columnWeights.length + columnWeights.length >= cellLayouts.size()) {
                break;
            }

        }

        setMeasuredDimension(widthMeasureSpec, sumHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Only ACTION_DOWN is recorded; the cell is found during the redraw that follows.
            touchPoint = new PointF(event.getX(), event.getY());
            postInvalidate();
        }
        // The value returned by super decides whether the rest of the gesture reaches this view.
        return super.onTouchEvent(event);
    }

    /**
     * Used for dividers and the border from the next draw on.
     */
    public void setBorderPaint(Paint borderPaint) {
        this.borderPaint = borderPaint;
        requestLayout();
        invalidate();
    }

    /**
     * No redraw is requested; existing cells keep widths built with the old spacing, while the
     * next draw offsets them by the new one.
     */
    public void setColumnSpacingDp(int columnSpacingDp) {
        this.columnSpacingDp = columnSpacingDp;
    }

    /**
     * Null or empty arrays are ignored. The array is kept as given, and its sum becomes
     * totalWeight, which must be positive because column positions and widths divide by it.
     */
    public void setColumnWeights(int[] columnWeights) {
        if (columnWeights == null || columnWeights.length < 1) {
            return;
        }
        this.columnWeights = columnWeights;
        int tempTotal = 0;
        for (int columnWeight : columnWeights) {
            tempTotal += columnWeight;
        }
        this.totalWeight = tempTotal;
    }

    public void setContent(List<String> contents) {
        if (contents == null || contents.size() == 0) {
            this.cellLayouts = new ArrayList<>();
            refresh();
            return;
        }
        List<StaticLayout> cells = new ArrayList<>();
        // i is the column of the next cell and returns to 0 after the last column, so even columns
        // use keyPaint and odd ones valuePaint. Example: with 4 columns, the fifth string starts
        // row 1 as a key.
        int i = 0;
        for (String text : contents) {
            text = text == null ? "" : text;
            if (i % 2 == 0) {
                StaticLayout keyLayout = new StaticLayout(text, keyPaint, getColumnWidth(i), keyAlignment, 1.0f, 0.0f, true);
                cells.add(keyLayout);
            } else {
                StaticLayout valueLayout = new StaticLayout(text, valuePaint, getColumnWidth(i), valueAlignment, 1.0f, 0.0f, true);
                cells.add(valueLayout);
            }

            i++;
            if (i >= columnWeights.length) {
                i = 0;
            }
        }
        this.cellLayouts = cells;
        requestLayout();
        postInvalidate();
    }

    /**
     * No redraw is requested here; the change shows on the next draw.
     */
    public void setDrawBorder(boolean drawBorder) {
        this.drawBorder = drawBorder;
    }

    public void setDrawDivider(boolean drawDivider) {
        this.drawDivider = drawDivider;
    }

    public void setEmptyMsg(String emptyMsg) {
        this.emptyMsg = emptyMsg;
    }

    public void setKeyAlignment(Layout.Alignment keyAlignment) {
        this.keyAlignment = keyAlignment;
    }

    /**
     * Only cells built after this call use the new paint, but the empty message reads keyPaint on
     * every draw.
     */
    public void setKeyPaint(TextPaint keyPaint) {
        this.keyPaint = keyPaint;
        requestLayout();
        invalidate();
    }

    /**
     * Applies only to value cells built after this call.
     */
    public void setValueAlignment(Layout.Alignment valueAlignment) {
        this.valueAlignment = valueAlignment;
    }

    public void setValuePaint(TextPaint valuePaint) {
        this.valuePaint = valuePaint;
        requestLayout();
        invalidate();
    }
}
