package make.more.r2d2.round_corner.shadow;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import make.more.r2d2.round_corner.R;

/**
 * Draws a rounded card with a blurred shadow behind a view's children. The card fills the view
 * inside its padding, so the padding leaves room for the shadow. Attributes (styleable
 * ShadowLayout): shadow_color, shadow_radius (blur), shadow_corner, shadow_bg (card colour,
 * white by default). Without a colour and a radius it draws nothing.
 */
public class ShadowHelper {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private ColorStateList shadowColor;
    private ColorStateList bgColor;
    private float shadowRadius;
    private float corner;

    public void init(Context context, View view, AttributeSet attrs) {
        // Shadow layers on shapes need software drawing before API 28.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShadowLayout);
        shadowColor = a.getColorStateList(R.styleable.ShadowLayout_shadow_color);
        bgColor = a.getColorStateList(R.styleable.ShadowLayout_shadow_bg);
        shadowRadius = a.getDimension(R.styleable.ShadowLayout_shadow_radius, 0);
        corner = a.getDimension(R.styleable.ShadowLayout_shadow_corner, 0);
        a.recycle();
    }

    public void draw(View view, Canvas canvas, int[] drawableState) {
        if (shadowColor == null || shadowRadius <= 0) {
            return;
        }
        int shadow = shadowColor.getColorForState(drawableState, shadowColor.getDefaultColor());
        paint.setColor(bgColor == null ? 0xFFFFFFFF : bgColor.getColorForState(drawableState, bgColor.getDefaultColor()));
        paint.setShadowLayer(shadowRadius, 0, 0, shadow);
        rect.set(view.getPaddingLeft(), view.getPaddingTop(), view.getWidth() - view.getPaddingRight(),
                view.getHeight() - view.getPaddingBottom());
        canvas.drawRoundRect(rect, corner, corner, paint);
    }

    public void onDrawableStateChanged(View view) {
        if ((shadowColor != null && shadowColor.isStateful()) || (bgColor != null && bgColor.isStateful())) {
            view.postInvalidate();
        }
    }
}
