/*
 * Paints a rounded-rectangle background with an optional stroke onto a view's canvas, and erases
 * everything outside the rounded shape. init reads the radii, colours, drawable and tint from XML
 * attributes and forces a software layer. updateRect must then receive the view size to build
 * mRoundPath. Each frame, drawBackground opens an offscreen layer and fills it; drawStroke then
 * draws the border and clears the area outside the path with DST_OUT. postInvalidateIfStateful
 * redraws the view when a stateful colour or drawable is set.
 */
package make.more.r2d2.round_corner.round;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import make.more.r2d2.round_corner.R;

/**
 * radii holds eight floats, an x/y pair per corner in the order Path.addRoundRect expects:
 * top-left, top-right, bottom-right, bottom-left. setRadii and setRadius always write equal x and
 * y values.
 */
public class RoundHelper {
    //圆角
    private float[] radii = new float[8];

    private Drawable bgDrawable;
    private ColorStateList bgColor;
    private ColorStateList bgTint;
    private PorterDuff.Mode bgTintMode;
    private ColorStateList strokeColor;
    private int strokeWidth;

    private PorterDuffXfermode bgTintXfermode;

    /**
     * One Paint is shared by every draw step, and each step leaves it changed. So each step sets
     * the colour, style and xfermode it relies on.
     */
    private Paint paint;
    private RectF rect = new RectF();
    /**
     * mRoundPath is the rounded outline and is rebuilt only in updateRect. mRoundPath1 is scratch
     * space, reused for the cut-out shape in drawStroke and for each corner in drawCorners.
     */
    private Path mRoundPath = new Path();
    private Path mRoundPath1 = new Path();
    /**
     * Allocated in init only when SDK_INT <= 18. That is the same condition under which drawStroke
     * calls drawCorners, its only user.
     */
    private RectF tempRectF;
    private PorterDuffXfermode dstOutXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    private PorterDuffXfermode srcOverXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER);

    /**
     * Installed in drawBackground; it turns on anti-aliasing and bitmap filtering for everything
     * drawn on the canvas afterwards.
     */
    PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    //逐个角挖空圆角以外的区域,用于不支持 Path.op 的旧版本
    private void drawCorners(Canvas canvas) {
        // The names follow the corner order in radii: borderLeft is the top-left radius, borderTop
        // top-right, borderRight bottom-right and borderBottom bottom-left.
        float borderLeft = radii[0];
        float borderTop = radii[2];
        float borderRight = radii[4];
        float borderBottom = radii[6];

        // Each block outlines the sliver between the corner point and the arc. For radius 10 the
        // path runs from (0,10) to (0,0) to (10,0), then takes a 90-degree arc in the box
        // (0,0,20,20) from its top point back to its left point. Drawn with the DST_OUT paint,
        // this erases only that sliver.
        if (borderLeft > 0) {
            mRoundPath1.reset();
            mRoundPath1.moveTo(0, borderLeft);
            mRoundPath1.lineTo(0, 0);
            mRoundPath1.lineTo(borderLeft, 0);

            tempRectF.set(0, 0, 2 * borderLeft, 2 * borderLeft);

            mRoundPath1.arcTo(tempRectF, -90, -90);
            mRoundPath1.close();
            canvas.drawPath(mRoundPath1, paint);
        }
        // A corner with zero radius is skipped and stays square.
        if (borderTop > 0) {
            float rightX = rect.width();

            mRoundPath1.reset();
            mRoundPath1.moveTo(rightX - borderTop, 0);
            mRoundPath1.lineTo(rightX, 0);
            mRoundPath1.lineTo(rightX, borderTop);
            tempRectF.set(rightX - 2 * borderTop, 0, rightX, 2 * borderTop);
            mRoundPath1.arcTo(tempRectF, 0, -90);
            mRoundPath1.close();
            canvas.drawPath(mRoundPath1, paint);
        }
        if (borderRight > 0) {
            float rectHeight = rect.height();
            float rectWidth = rect.width();

            mRoundPath1.reset();
            mRoundPath1.moveTo(rectWidth - borderRight, rectHeight);
            mRoundPath1.lineTo(rectWidth, rectHeight);
            mRoundPath1.lineTo(rectWidth, rectHeight - borderRight);

            tempRectF.set(rectWidth - 2 * borderRight, rectHeight - 2 * borderRight, rectWidth, rectHeight);
            mRoundPath1.arcTo(tempRectF, 0, 90);
            mRoundPath1.close();
            canvas.drawPath(mRoundPath1, paint);
        }
        if (borderBottom > 0) {
            float bottomY = rect.height();

            mRoundPath1.reset();
            mRoundPath1.moveTo(0, bottomY - borderBottom);
            mRoundPath1.lineTo(0, bottomY);
            mRoundPath1.lineTo(borderBottom, bottomY);

            tempRectF.set(0, bottomY - 2 * borderBottom, 2 * borderBottom, bottomY);
            mRoundPath1.arcTo(tempRectF, 90, 90);
            mRoundPath1.close();
            canvas.drawPath(mRoundPath1, paint);

        }
    }

    /**
     * Maps the integer stored by the tint-mode attribute to a PorterDuff.Mode. The -1 that init
     * passes when the attribute is absent, and any other unlisted value, return defaultMode.
     */
    public static PorterDuff.Mode parseTintMode(int value, PorterDuff.Mode defaultMode) {
        switch (value) {
            case 3: {
                return PorterDuff.Mode.SRC_OVER;
            }
            case 5: {
                return PorterDuff.Mode.SRC_IN;
            }
            case 9: {
                return PorterDuff.Mode.SRC_ATOP;
            }
            case 14: {
                return PorterDuff.Mode.MULTIPLY;
            }
            case 15: {
                return PorterDuff.Mode.SCREEN;
            }
            case 16: {
                return PorterDuff.Mode.ADD;
            }
            default:
                return defaultMode;
        }
    }

    /**
     * The layer opened here is not restored in this method. A matching restore must come after
     * drawStroke so that its DST_OUT erasing reaches only this layer.
     */
    public void drawBackground(Canvas canvas, int[] drawableState) {
        //圆角背景,当堆叠多个dst和src的混合后再和之前的混合时需要开启离屏渲染
        canvas.saveLayer(rect, null, Canvas.ALL_SAVE_FLAG);
        //抗锯齿
        canvas.setDrawFilter(drawFilter);
        // The colour is picked for the current state, falling back to the list's default when no
        // state matches.
        if (bgColor != null) {
            canvas.drawColor(bgColor.getColorForState(drawableState, bgColor.getDefaultColor()));
        }
        // The drawable draws over bgColor when init set both. The tint applies only with a
        // drawable. bgTintXfermode is built in init from the mode at that time, and
        // setBgTintMode rebuilds it.
        if (bgDrawable != null) {
            bgDrawable.setState(drawableState);
            // Bounds are reset every frame to the current rect, truncated to whole pixels, so the
            // drawable follows size changes made by updateRect.
            bgDrawable.setBounds(0, 0, (int) rect.width(), (int) rect.height());
            bgDrawable.draw(canvas);
            if (bgTint != null) {
                int tintColor = bgTint.getColorForState(drawableState, bgTint.getDefaultColor());
                paint.setColor(tintColor);
                paint.setStyle(Paint.Style.FILL);
                // With the default SRC_IN, the tint colour replaces the drawable's colours
                // wherever the drawable is opaque. The null xfermode left by setBgTintMode(null)
                // draws the tint plainly over it.
                paint.setXfermode(bgTintXfermode);
                canvas.drawRect(0, 0, (int) rect.width(), (int) rect.height(), paint);
            }
        }
    }

    /**
     * The stroke is centred on the path at the rect's edge, so half its width falls outside and is
     * erased by the cut below. Drawing at 2 * strokeWidth leaves strokeWidth visible: 3 px gives a
     * 6 px stroke with 3 px inside.
     */
    public void drawStroke(Canvas canvas, int[] drawableState) {
        //描边
        if (strokeWidth > 0 && strokeColor != null) {
            //先用 dst_out 模式画白色描边,挖空描边区域的内容
            paint.setStrokeWidth(2 * strokeWidth);
            paint.setXfermode(dstOutXfermode);
            paint.setColor(0xFFFFFFFF);
            paint.setStyle(Paint.Style.STROKE);
            // Erasing first lets a translucent stroke colour show over transparency instead of
            // blending with the background beneath it.
            canvas.drawPath(mRoundPath, paint);
            //画自定义颜色描边
            paint.setXfermode(srcOverXfermode);
            paint.setColor(strokeColor.getColorForState(drawableState, strokeColor.getDefaultColor()));
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(mRoundPath, paint);
        }

        //挖空圆角矩形以外的部分
        paint.setColor(0xFFFFFFFF);
        paint.setStyle(Paint.Style.FILL);
        paint.setXfermode(dstOutXfermode);
        // Path.op exists from API 19; older versions fall back to erasing each corner separately.
        if (Build.VERSION.SDK_INT > 18) {
            mRoundPath1.reset();
            mRoundPath1.addRect(0, 0, (int) rect.width(), (int) rect.height(), Path.Direction.CW);
            // The full rect minus the rounded outline leaves just the corner areas outside the
            // curve.
            mRoundPath1.op(mRoundPath, Path.Op.DIFFERENCE);
            canvas.drawPath(mRoundPath1, paint);
        } else {
            drawCorners(canvas);
        }
    }

    /**
     * Any stateful colour list forces a redraw. A stateful drawable forces one only when setState
     * reports that its look changed for the new state. postInvalidate may be called off the UI
     * thread.
     */
    public void postInvalidateIfStateful(View view) {
        final int[] drawableState = view.getDrawableState();
        boolean invalidate = false;
        if (bgColor != null && bgColor.isStateful()) {
            invalidate = true;
        }
        if (bgDrawable != null && bgDrawable.isStateful()) {
            invalidate |= bgDrawable.setState(drawableState);
        }
        if (strokeColor != null && strokeColor.isStateful()) {
            invalidate = true;
        }
        if (bgTint != null && bgTint.isStateful()) {
            invalidate = true;
        }
        if (invalidate) {
            view.postInvalidate();
        }
    }

    /**
     * @return the bgDrawable
     */
    public Drawable getBgDrawable() {
        return bgDrawable;
    }

    /**
     * @return the bgColor
     */
    public ColorStateList getBgColor() {
        return bgColor;
    }

    /**
     * @return the bgTint
     */
    public ColorStateList getBgTint() {
        return bgTint;
    }

    /**
     * @return the bgTintMode
     */
    public PorterDuff.Mode getBgTintMode() {
        return bgTintMode;
    }

    /**
     * @return the radii
     */
    public float[] getRadii() {
        // Returns the live array, so writes to it change the radii used by the next updateRect.
        return radii;
    }

    /**
     * @return the strokeColor
     */
    public ColorStateList getStrokeColor() {
        return strokeColor;
    }

    /**
     * @return the strokeWidth
     */
    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void init(Context context, View view, AttributeSet attrs) {
        // Forces software rendering for the whole view, so the layer and xfermode steps run on a
        // software canvas.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundLayout);
        if (a == null) return;
        strokeColor = a.getColorStateList(R.styleable.RoundLayout_round_stroke_color);
        strokeWidth = a.getDimensionPixelSize(R.styleable.RoundLayout_round_stroke_width, 0);
        int radius = a.getDimensionPixelSize(R.styleable.RoundLayout_round_radius, 0);
        try {
            // round_bg is read both as a drawable and as a colour list. A read that throws is
            // ignored and leaves its field null, and a plain colour value fills both fields.
            bgDrawable = a.getDrawable(R.styleable.RoundLayout_round_bg);
        } catch (Exception ignore) {
        }
        try {
            bgColor = a.getColorStateList(R.styleable.RoundLayout_round_bg);
        } catch (Exception ignore) {
        }
        bgTint = a.getColorStateList(R.styleable.RoundLayout_round_bg_tint);
        // An absent attribute yields -1, so the mode falls back to SRC_IN.
        bgTintMode = parseTintMode(a.getInt(R.styleable.RoundLayout_round_bg_tint_mode, -1), PorterDuff.Mode.SRC_IN);
        int radiusLeft = a.getDimensionPixelSize(R.styleable.RoundLayout_round_radius_left, radius);
        int radiusTop = a.getDimensionPixelSize(R.styleable.RoundLayout_round_radius_top, radius);
        int radiusRight = a.getDimensionPixelSize(R.styleable.RoundLayout_round_radius_right, radius);
        int radiusBottom = a.getDimensionPixelSize(R.styleable.RoundLayout_round_radius_bottom, radius);
        // Side radii default to round_radius. Each corner takes its left or right side when that
        // is above zero, otherwise its top or bottom side. For example, round_radius 8 with
        // round_radius_left 12 gives top-left 12, top-right 8, bottom-right 8 and bottom-left 12.
        int radiusTopLeft = a.getDimensionPixelSize(R.styleable.RoundLayout_round_radius_top_left, radiusLeft > 0 ? radiusLeft : radiusTop);
        int radiusTopRight = a.getDimensionPixelSize(R.styleable.RoundLayout_round_radius_top_right, radiusRight > 0 ? radiusRight : radiusTop);
        int radiusBottomRight = a.getDimensionPixelSize(R.styleable.RoundLayout_round_radius_bottom_right, radiusRight > 0 ? radiusRight : radiusBottom);
        int radiusBottomLeft = a.getDimensionPixelSize(R.styleable.RoundLayout_round_radius_bottom_left, radiusLeft > 0 ? radiusLeft : radiusBottom);
        a.recycle();
        // Only radii is set here; mRoundPath stays empty until updateRect runs.
        setRadii(radiusTopLeft, radiusTopRight, radiusBottomRight, radiusBottomLeft);
        bgTintXfermode = new PorterDuffXfermode(bgTintMode);
        paint = new Paint();
        paint.setColor(0xFFFFFFFF);
        paint.setAntiAlias(true);
        if (Build.VERSION.SDK_INT <= 18) {
            tempRectF = new RectF();
        }
    }

    /**
     * Must run with the view size before drawing, and again after any radius change, because
     * mRoundPath copies radii only here. The left and right parameters are not used.
     */
    public void updateRect(int w, int h, int left, int right) {
        rect.set(0, 0, w, h);
        mRoundPath.reset();
        mRoundPath.addRoundRect(rect, radii, Path.Direction.CCW);
    }

    /**
     * @param bgDrawable the bgDrawable to set
     */
    public void setBgDrawable(Drawable bgDrawable) {
        // Setting a drawable clears bgColor, and setBgColor clears the drawable, so through these
        // setters only one background source is active, unlike after init. None of the setters
        // invalidate the view.
        this.bgDrawable = bgDrawable;
        bgColor = null;
    }

    /**
     * @param bgColor the bgColor to set
     */
    public void setBgColor(int bgColor) {
        setBgColor(ColorStateList.valueOf(bgColor));
    }

    /**
     * @param bgColor the bgColor to set
     */
    public void setBgColor(ColorStateList bgColor) {
        this.bgColor = bgColor;
        bgDrawable = null;
    }

    /**
     * @param bgTint the bgTint to set
     */
    public void setBgTint(int bgTint) {
        setBgTint(ColorStateList.valueOf(bgTint));
    }

    /**
     * @param bgTint the bgTint to set
     */
    public void setBgTint(ColorStateList bgTint) {
        this.bgTint = bgTint;
    }

    /**
     * @param bgTintMode the bgTintMode to set
     */
    public void setBgTintMode(PorterDuff.Mode bgTintMode) {
        this.bgTintMode = bgTintMode;
        bgTintXfermode = bgTintMode != null ? new PorterDuffXfermode(bgTintMode) : null;
    }

    /**
     * @param radius the radius to set
     */
    public void setRadius(int radius) {
        // Writes the same value to all eight x/y entries.
        for (int i = 0; i < radii.length; i++) {
            radii[i] = radius;
        }
    }

    /**
     * @param radius1 the top left radius
     * @param radius2 the top right radius
     * @param radius3 the bottom right radius
     * @param radius4 the bottom left radius
     */
    public void setRadii(int radius1, int radius2, int radius3, int radius4) {
        radii[0] = radii[1] = radius1;
        radii[2] = radii[3] = radius2;
        radii[4] = radii[5] = radius3;
        radii[6] = radii[7] = radius4;
    }

    /**
     * @param strokeColor the strokeColor to set
     */
    public void setStrokeColor(ColorStateList strokeColor) {
        this.strokeColor = strokeColor;
    }

    /**
     * @param strokeWidth the strokeWidth to set
     */
    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

}
