/*
 * A LinearLayout that gives its extra drawing to a ShadowHelper, which the constructor builds and
 * initialises from the XML attributes. Each frame the helper draws first, and it also hears of
 * drawable-state changes.
 */
package make.more.r2d2.round_corner;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import make.more.r2d2.round_corner.shadow.ShadowHelper;
import make.more.r2d2.round_corner.shadow.ShadowHelperProvider;

public class ShadowLinear extends LinearLayout implements ShadowHelperProvider {
    ShadowHelper roundHelper;

    public ShadowLinear(Context context) {
        this(context, null);
    }

    public ShadowLinear(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowLinear(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        roundHelper = new ShadowHelper();
        roundHelper.init(context, this, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn ahead of super.dispatchDraw, so the helper's output ends up beneath the children.
        roundHelper.draw(this, canvas, getDrawableState());
        super.dispatchDraw(canvas);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // The field is only set once super(...) has returned, so a call made during the superclass
        // constructor would see it null.
        if (roundHelper != null) {
            roundHelper.onDrawableStateChanged(this);
        }
    }

    @Override
    public ShadowHelper getShadowHelper() {
        return roundHelper;
    }
}
