/*
 * Draws a translucent green 60-degree pie wedge pointing straight up from a center at half the
 * view's width.
 */
package make.more.r2d2.cellular_z.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class SectorCoverView extends View {

    private Paint coverPaint = new Paint();
    RectF coverBounds = new RectF();

    public SectorCoverView(Context context) {
        super(context);
    }

    public SectorCoverView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SectorCoverView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        coverPaint.setColor(0xAA66AA66);
        coverPaint.setAntiAlias(true);
        coverPaint.setFilterBitmap(true);
        // The bounds form a square of the view's width, so the wedge's center is at (width/2,
        // width/2) whatever the height.
        coverBounds.set(0, 0, getWidth(), getWidth());
        // Angles run clockwise from 3 o'clock, so -120 to -60 centers the wedge on 12 o'clock.
        // With useCenter set to true, the slice is joined to the center.
        canvas.drawArc(coverBounds, -120, 60, true, coverPaint);
    }
}
