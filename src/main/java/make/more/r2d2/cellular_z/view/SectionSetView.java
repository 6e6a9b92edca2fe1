/*
 * Draws a legend strip of five colored bars, one per signal section, with six circles on the
 * boundaries that show the threshold values. Each bar can also show its share of samples as a
 * percentage. setSections stores the thresholds and clears the percentages. updatePercentages
 * recomputes each share from SignalColors counts. onDraw draws the bars and their labels first,
 * then the circles on top, so each circle overlaps the two bars it separates.
 */
package make.more.r2d2.cellular_z.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import java.text.DecimalFormat;

import make.more.r2d2.cellular_z.R;
import make.more.r2d2.cellular_z.util.SignalColors;
import make.more.r2d2.cellular_z.util.ViewUtils;

public class SectionSetView extends View {
    /**
     * Threshold values, one per circle. Only the first six are used, and a shorter array leaves
     * the trailing circles without text.
     */
    private int[] sections;
    Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    RectF circleBounds = new RectF();
    Paint barPaint = new Paint();
    RectF barBounds = new RectF();
    TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    int shadowColor = 0xFF174095;
    int strokeColor = 0x44FFFFFF;
    /**
     * When true, circle labels show the value divided by ten with integer truncation; for example,
     * 1234 shows as 123.
     */
    private boolean divideByTen = false;

    /**
     * One label per bar; an empty string means no percentage is drawn.
     */
    String[] percentTexts = new String[]{"", "", "", "", ""};

    public SectionSetView(Context context) {
        super(context);
        init();
    }

    private void drawCircle(Canvas canvas, float size, float x) {
        // The width is size·2, which equals the content height, so the oval is a circle filling
        // the content height.
        circleBounds.set(x, getPaddingTop(), x + size * 2, getHeight() - getPaddingBottom());
        canvas.drawOval(circleBounds, circlePaint);
    }

    private void drawBar(Canvas canvas, float width, float x) {
        barBounds.set(x, getPaddingTop(), x + width, getHeight() - getPaddingBottom());
        canvas.drawRect(barBounds, barPaint);
    }

    private void init() {
        float lineWidth = (float) ViewUtils.dpToPx(getContext(), 0.5f);
        circlePaint.setColor(getResources().getColor(R.color.yellow));
        circlePaint.setStrokeWidth(lineWidth);
        barPaint.setStrokeWidth(lineWidth);
        textPaint.setColor(getResources().getColor(R.color.yellow));
        textPaint.setTextSize((float) ViewUtils.dpToPx(getContext(), 10));
        // Shadow blur and offset scale with the 0.5dp line width.
        textPaint.setShadowLayer(lineWidth * 2, lineWidth, lineWidth, shadowColor);
    }

    public SectionSetView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SectionSetView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void updatePercentages() {
        // The counts array must have at most five entries to fit percentTexts.
        int[] sectionCounts = SignalColors.getSectionCounts();
        int totalCount = 0;
        for (int sectionCount : sectionCounts) {
            totalCount += sectionCount;
        }
        // Zero counts get an empty label, and totalCount is positive whenever any count is
        // positive. For example, counts 1,3,0,0,0 format as "25%" and "75%", and a share of 1/3
        // gives "33.3%".
        for (int i = 0; i < sectionCounts.length; i++) {
            if (sectionCounts[i] > 0) {
                DecimalFormat decimalFormat = new DecimalFormat("#.#%");
                percentTexts[i] = decimalFormat.format(sectionCounts[i] * 1.0f / totalCount);
            } else {
                percentTexts[i] = "";
            }
        }
        // invalidate() must be called on the UI thread, unlike the postInvalidate in setSections.
        invalidate();
    }

    public void setSections(int[] sections, boolean divideByTen) {
        this.sections = sections;
        this.divideByTen = divideByTen;
        // Clears percentages from the previous sections so stale values are not shown.
        percentTexts[0] = "";
        percentTexts[1] = "";
        percentTexts[2] = "";
        percentTexts[3] = "";
        percentTexts[4] = "";
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The circle radius is half the content height.
        float circleSize = height / 2f;
        for (int i = 0; i < 5; i++) {
            // Bar i starts at i/5 of the content width.
            float barX = width * i / 5f + getPaddingLeft();
            barPaint.setColor(SignalColors.SIGNAL_COLORS[i]);
            barPaint.setStyle(Paint.Style.FILL);
            drawBar(canvas, width / 5f, barX);

            // A second pass outlines the same rectangle over the fill.
            barPaint.setColor(strokeColor);
            barPaint.setStyle(Paint.Style.STROKE);
            drawBar(canvas, width / 5f, barX);

            if (!TextUtils.isEmpty(percentTexts[i])) {
                float textWidth = textPaint.measureText(percentTexts[i]);
                Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
                float textHeight = fontMetrics.descent - fontMetrics.ascent;
                // The label is centered horizontally in the bar and vertically on the content's
                // middle line.
                canvas.drawText(percentTexts[i], barX + width / 5f / 2 - textWidth / 2, getPaddingTop() + circleSize + textHeight / 2 - fontMetrics.bottom, textPaint);
            }
        }

        for (int i = 0; i < 6; i++) {
            // Circle centers lie on the bar boundaries at i/5 of the width, and circleX is the
            // left edge, center minus radius. The first and last circles therefore extend half
            // outside the content area.
            float circleX = width * i / 5f - circleSize + getPaddingLeft();
            circlePaint.setColor(0xFF333333);
            circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            drawCircle(canvas, circleSize, circleX);

            circlePaint.setColor(strokeColor);
            circlePaint.setStyle(Paint.Style.STROKE);
            drawCircle(canvas, circleSize, circleX);

            if (sections != null && sections.length > i) {
                int textToDraw;
                if (divideByTen) {
                    textToDraw = sections[i] / 10;
                } else {
                    textToDraw = sections[i];
                }
                String text = String.valueOf(textToDraw);
                float textWidth = textPaint.measureText(text);
                Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
                float textHeight = fontMetrics.descent - fontMetrics.ascent;
                // Centers the threshold text in its circle, using the same vertical formula as the
                // bar labels.
                canvas.drawText(text, circleX + circleSize - textWidth / 2, getPaddingTop() + circleSize + textHeight / 2 - fontMetrics.bottom, textPaint);
            }
        }
    }
}
