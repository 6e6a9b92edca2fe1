package make.more.r2d2.round_corner;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import make.more.r2d2.round_corner.round.RoundHelper;
import make.more.r2d2.round_corner.round.RoundHelperProvider;

/**
 * Frame layout with the RoundHelper's rounded background and stroke; children are clipped to the
 * rounded shape.
 */
public class RoundFrame extends FrameLayout implements RoundHelperProvider {
    RoundHelper roundHelper;

    public RoundFrame(Context context) {
        this(context, null);
    }

    public RoundFrame(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundFrame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        roundHelper = new RoundHelper();
        roundHelper.init(context, this, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        roundHelper.updateRect(w, h, getPaddingLeft(), getPaddingRight());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // drawBackground opens a layer; the children draw into it, drawStroke cuts it to the
        // rounded shape, and restore merges it down.
        int[] state = getDrawableState();
        roundHelper.drawBackground(canvas, state);
        super.dispatchDraw(canvas);
        roundHelper.drawStroke(canvas, state);
        canvas.restore();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Called from the superclass constructor before roundHelper is set.
        if (roundHelper != null) {
            roundHelper.postInvalidateIfStateful(this);
        }
    }

    @Override
    public RoundHelper getRoundHelper() {
        return roundHelper;
    }
}
