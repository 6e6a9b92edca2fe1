/*
 * Draws a loading animation as a chain of states held in state. onDraw calls the current
 * LoadState's drawState, and each state's ValueAnimator writes one shared field (angle, radius,
 * circleRadius or expansion) and invalidates the view. The first onDraw creates RotationState,
 * which spins the dots without end. stopRotation cancels it and posts MergingState; when that ends
 * it posts CircleStae, which in turn posts ExpandingStae, the last state. onSizeChanged supplies
 * the center and maxRadius, and attach/detach stop and restart the spinning animator through
 * rotationPaused.
 */
package make.more.r2d2.cellular_z.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import make.more.r2d2.cellular_z.util.ViewUtils;

/**
 * 自定义一个转圈圈的加载动画
 */
public class LoadView extends View {

    private float centerX;
    private float centerY;
    /**
     * Half the view's diagonal, so a circle of this radius reaches all four corners.
     */
    private float maxRadius;

    /**
     * Distance of each dot from the center; it starts at targetRadius and MergingState drives it
     * down to 0.
     */
    private float radius;
    /**
     * Field initializers run after the super constructor call, so getContext() already returns the
     * context passed in.
     */
    private float targetRadius = ViewUtils.dpToPx(getContext(), 60f);
    private float dotRadius = ViewUtils.dpToPx(getContext(), 12f);

    /**
     * One dot per entry: the length sets both how many dots drawDots draws and the angleStep
     * between them.
     */
    private int[] colors = new int[] {
            -1523862,
            -1523862,
            -1523862,
            -1523862,
            -1523862,
            -1523862
    };

    private long rotationDuration = 1500;
    private long stateDuration = 500;
    /**
     * Fills the whole view until expansion starts, then colors the ring that shrinks outward.
     */
    private int backgroundColor = -14342875;
    /**
     * Rotation offset in radians, 0 to 2π, written only by RotationState.
     */
    private float angle = 0;
    /**
     * Radius of the see-through hole in the middle of the ring; it stays 0 until ExpandingStae
     * runs.
     */
    private float expansion = 0;

    private Paint dotPaint = new Paint();
    private Paint ringPaint = new Paint();
    private float angleStep;
    private float circleRadius;

    private LoadState state = null;
    /**
     * True only when detaching cancelled a running RotationState animator, so reattaching knows to
     * restart it.
     */
    private boolean rotationPaused;

    public LoadView(Context context) {
        this(context, null);
    }

    public LoadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        dotPaint.setAntiAlias(true);
        ringPaint.setAntiAlias(true);
        dotPaint.setDither(true);
        ringPaint.setDither(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(backgroundColor);
        radius = targetRadius;
        circleRadius = dotRadius;

        // With 6 colors, angleStep = 2π/6 ≈ 1.047 rad (60°). With no colors it stays 0 and
        // drawDots draws nothing.
        if (colors.length > 0) {
            angleStep = (float) (2 * Math.PI / colors.length);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Created lazily, so the spin animator starts on the first draw rather than at
        // construction.
        if (state == null) {
            state = new RotationState();
        }

        state.drawState(canvas);

        super.onDraw(canvas);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts only an animator that onDetachedFromWindow cancelled, not one stopped through
        // stopRotation.
        if (rotationPaused && state instanceof RotationState) {
            ((RotationState) state).animator.start();
        }
        rotationPaused = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (state instanceof RotationState && ((RotationState) state).animator.isStarted()) {
            ((RotationState) state).animator.cancel();
            rotationPaused = true;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2f;
        centerY = h / 2f;
        // For a 300×400 view, sqrt(90000 + 160000) / 2 = 250.
        maxRadius = (float) (Math.sqrt(w * w + h * h) / 2);
    }

    /**
     * 画圆环
     */
    private void drawRing(Canvas canvas) {
        // The stroke is centered on the circle, so it covers from radius − width/2 = expansion out
        // to radius + width/2 = maxRadius. For maxRadius 250 and expansion 100: width 150, radius
        // 175, band 100..250.
        if (expansion > 0) {
            ringPaint.setStrokeWidth(maxRadius - expansion);
            float radius = maxRadius / 2 + expansion / 2;
            canvas.drawCircle(centerX, centerY, radius, ringPaint);
        } else {
            canvas.drawColor(backgroundColor);
        }
    }

    /**
     * 画中间的6个点
     * 根据一个圆来画
     */
    private void drawDots(Canvas canvas) {
        for (int i = 0; i < colors.length; i++) {
            dotPaint.setColor(colors[i]);
            // Dot i sits at angle + i·angleStep; on the canvas, y grows downward, so larger angles
            // go clockwise. With angle 0, dot 2 lands at (centerX − radius/2, centerY +
            // 0.866·radius).
            canvas.drawCircle((float) (centerX + radius * Math.cos(angle + angleStep * i)),
                    (float) (centerY + radius * Math.sin(angle + angleStep * i)),
                    dotRadius,
                    dotPaint);
        }
    }

    /**
     * 停止旋转，切换到小点收缩的状态
     */
    public void stopRotation() {
        // Only a RotationState can be stopped. Once the view has moved on, further calls do
        // nothing.
        if (state != null && state instanceof  RotationState) {
            ((RotationState)state).cancel();
            //回到主线程再做状态转换
            post(new Runnable() {
                @Override
                public void run() {
                    state = new MergingState();
                }
            });
        }
    }

    //表示状态接口
    public interface LoadState { void drawState(Canvas canvas);}

    //自转状态
    private class RotationState implements LoadState{
        private ValueAnimator animator;
        public RotationState() {
            // One full turn every rotationDuration (1500 ms); the dots keep the angle they had
            // when cancelled.
            animator = ValueAnimator.ofFloat(0, (float) (Math.PI * 2));
            animator.setDuration(rotationDuration);
            //无限转
            animator.setRepeatCount(ValueAnimator.INFINITE);
            //线性插值器，匀速
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    angle = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        }

        public void cancel() {
            // Cleared so that a later attach does not restart a rotation that was stopped on
            // purpose.
            rotationPaused = false;
            animator.cancel();
        }

        @Override
        public void drawState(Canvas canvas) {
            drawRing(canvas);
            drawDots(canvas);
        }
    }

    //小点收缩
    private class MergingState implements LoadState {
        private ValueAnimator animator;

        public MergingState() {
            // Because the animator is reversed, radius runs from targetRadius down to 0, first
            // swelling past targetRadius from the overshoot.
            animator = ValueAnimator.ofFloat(0, targetRadius);
            //先慢慢超过一点，再回来的插值器
            animator.setInterpolator(new OvershootInterpolator(6));
            animator.setDuration(stateDuration);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    radius = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            //调用反向进行点的缩小
            animator.reverse();

            // Added after reverse() has started, yet it still receives the end callback, which
            // comes only when the run finishes.
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            state = new CircleStae();
                        }
                    });
                }
            });
        }

        @Override
        public void drawState(Canvas canvas) {
            drawRing(canvas);
            drawDots(canvas);
        }
    }

    private class CircleStae implements LoadState {
        private ValueAnimator animator;
        public CircleStae() {
            // The merged dot pulses from dotRadius to 2.5 times that and back, e.g. 12 dp → 30 dp
            // → 12 dp over 500 ms.
            animator = ValueAnimator.ofFloat(dotRadius, dotRadius * 2.5f, dotRadius);
            animator.setDuration(stateDuration);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    circleRadius = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();

            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            state = new ExpandingStae();
                        }
                    });
                }
            });
        }

        @Override
        public void drawState(Canvas canvas) {
            drawRing(canvas);
            // dotPaint still holds the color of the last dot drawDots painted.
            canvas.drawCircle(centerX, centerY, circleRadius, dotPaint);
        }
    }

    private class ExpandingStae implements LoadState {
        private ValueAnimator animator;

        public ExpandingStae() {
            // Captures maxRadius at construction; the hole grows from nothing until it reaches the
            // corners.
            animator = ValueAnimator.ofFloat(0, maxRadius);
            animator.setDuration(stateDuration);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    expansion = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        }

        @Override
        public void drawState(Canvas canvas) {
            // Only the ring is drawn, so the dots are gone. No further state follows this one.
            drawRing(canvas);
        }
    }
}
