/*
 * Draws a horizontal bar filled with a two-colour gradient across the content width, outlined by a
 * thin translucent line, with a round cap at each end. The cap circles are as wide as the content
 * height and centred on the bar's two ends, and the numbers printed in them come from setSections.
 * Each constructor calls initPaints to prepare the paints. onDraw builds the gradient shader on
 * its first run and reuses it afterwards.
 */
package make.more.r2d2.cellular_z.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import make.more.r2d2.cellular_z.R;
import make.more.r2d2.cellular_z.util.SignalColors;
import make.more.r2d2.cellular_z.util.ViewUtils;

/**
 * 彩色长条显示界面
 */
public class GradientView extends View {

    Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    RectF circleBounds = new RectF();
    /**
     * Used for the bar outline; onDraw sets its colour and style before each use.
     */
    Paint strokePaint = new Paint();
    RectF rectBounds = new RectF();
    TextPaint labelPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    /**
     * Only entries 0 and 5 are printed, one in each cap.
     */
    private int[] sectionValues;
    private boolean divideByTen = false;
    /**
     * Field initialisers run before the constructor body, so this colour is already set when
     * initPaints uses it for the label shadow.
     */
    int shadowColor = 0xFF174095;
    int lineColor = 0x44FFFFFF;
    Shader gradientShader;

    public GradientView(Context context) {
        super(context);
        initPaints();
    }

    public GradientView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public GradientView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * left is the oval's left edge, not its centre; the oval is 2 * radius wide and spans the
     * content height.
     */
    private void drawOvalAt(Canvas canvas, float radius, float left) {
        circleBounds.set(left, getPaddingTop(), left + radius * 2, getHeight() - getPaddingBottom());
        canvas.drawOval(circleBounds, circlePaint);
    }

    private void drawBar(Canvas canvas, float width, float left, Paint gradientPaint) {
        rectBounds.set(left, getPaddingTop(), left + width, getHeight() - getPaddingBottom());
        canvas.drawRect(rectBounds, gradientPaint);
    }

    private void initPaints() {
        // Half a dp in pixels, used as stroke width, as the label shadow offset, and doubled as
        // the shadow radius.
        float left = ViewUtils.dpToPx(getContext(), 0.5f);
        // Replaced in onDraw before each oval is drawn.
        circlePaint.setColor(getResources().getColor(R.color.yellow));
        circlePaint.setStrokeWidth(left);

        strokePaint.setStrokeWidth(left);
        labelPaint.setColor(getResources().getColor(R.color.yellow));
        labelPaint.setTextSize(ViewUtils.dpToPx(getContext(), 10));

        labelPaint.setShadowLayer(left * 2, left, left, shadowColor);

    }

    /**
     * Keeps the given array itself, so later changes to its entries show on the next redraw;
     * postInvalidate allows calls from outside the UI thread.
     */
    public void setSections(int[] sections, boolean divideByTen) {
        sectionValues = sections;
        this.divideByTen = divideByTen;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int allWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // 两端圆圈的半径为内容高度的一半
        float circleRadius = (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // Created only once, so its start and end follow the content width seen on the first draw.
        if (gradientShader == null) {
            // 渐变区域
            gradientShader = new LinearGradient(getPaddingLeft(), getPaddingTop() + circleRadius, getPaddingLeft() + allWidth, getPaddingTop() + circleRadius, SignalColors.TWO_TONE_COLORS[0], SignalColors.TWO_TONE_COLORS[1], Shader.TileMode.REPEAT);
            gradientPaint.setShader(gradientShader);
            gradientPaint.setStyle(Paint.Style.FILL);
        }
        drawBar(canvas, allWidth, getPaddingLeft(), gradientPaint);
        strokePaint.setColor(lineColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        // The same rectangle drawn again as an outline in lineColor over the gradient fill.
        drawBar(canvas, allWidth, getPaddingLeft(), strokePaint);

        // 绘制封头，两侧的圆圈
        for (int i = 0; i < 6; i += 5) {
            // With i equal to 0 or 5, allWidth * i / 5 is 0 or allWidth, the bar's two ends, and
            // subtracting the radius gives the oval's left edge. Example: allWidth 200, radius 10,
            // no padding gives -10 and 190, so the caps are centred on 0 and 200.
            float centerX = (allWidth * i) / 5f - circleRadius + getPaddingLeft();
            circlePaint.setColor(0xFF333333);
            circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            // Each cap is drawn twice: a dark filled disc, then its outline in lineColor.
            drawOvalAt(canvas, circleRadius, centerX);
            circlePaint.setColor(lineColor);
            circlePaint.setStyle(Paint.Style.STROKE);
            drawOvalAt(canvas, circleRadius, centerX);

            // 绘制数字
            if (sectionValues != null && sectionValues.length > i) {

                // Integer division truncates toward zero, so 57 shows as 5 and -57 as -5.
                int number = divideByTen ? sectionValues[i] / 10 : sectionValues[i];
                float width = labelPaint.measureText(String.valueOf(number));
                Paint.FontMetrics fm = labelPaint.getFontMetrics();
                float height = fm.descent - fm.ascent;
                // Centres the text width on the circle centre, which lies one radius right of the
                // oval's left edge.
                float baseX = centerX + circleRadius - width / 2;
                // The vertical middle plus half the text height, less the font's bottom extent,
                // gives the baseline.
                float baseY = getPaddingTop() + circleRadius + height / 2 - fm.bottom;
                // 这样可用使数字居中
                canvas.drawText(String.valueOf(number), baseX, baseY, labelPaint);
            }
        }


    }
}
