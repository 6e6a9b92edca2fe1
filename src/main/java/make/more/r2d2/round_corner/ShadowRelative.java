/*
 * A RelativeLayout that delegates extra painting to a ShadowHelper, built in the constructor and
 * initialised from the XML attributes. The helper paints before the children each frame and
 * receives drawable-state changes, and it is exposed through ShadowHelperProvider.
 */
package make.more.r2d2.round_corner;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import make.more.r2d2.round_corner.shadow.ShadowHelper;
import make.more.r2d2.round_corner.shadow.ShadowHelperProvider;

public class ShadowRelative extends RelativeLayout implements ShadowHelperProvider {
    ShadowHelper roundHelper;

    public ShadowRelative(Context context) {
        this(context, null);
    }

    public ShadowRelative(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowRelative(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        roundHelper = new ShadowHelper();
        roundHelper.init(context, this, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Painted before super.dispatchDraw, so the helper's drawing stays behind every child
        // view.
        roundHelper.draw(this, canvas, getDrawableState());
        super.dispatchDraw(canvas);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // roundHelper is set only after super(...) finishes, so a state change fired inside the
        // superclass constructor would meet null.
        if (roundHelper != null) {
            roundHelper.onDrawableStateChanged(this);
        }
    }

    @Override
    public ShadowHelper getShadowHelper() {
        return roundHelper;
    }
}
