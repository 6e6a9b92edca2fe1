/*
 * Draws a loading animation with six dots on a small orbit, one of which at a time hops outward;
 * on stop they shrink into the center, pulse as one dot and give way to a hole that opens across
 * the view. onDraw calls the current LoadState's drawState, and each state's ValueAnimator writes
 * a shared field (orbitRadius, circleRadius or expansion) and invalidates the view. The first
 * onDraw creates PopState. stopRotation cancels it and posts MergingState; when that ends it posts
 * CircleState, which in turn posts ExpandingState, the last state. onSizeChanged supplies the
 * center and maxRadius, and detaching discards a running PopState so the next draw starts afresh.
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
 * 自定义一个6个小圆跳圈的加载动画
 */
public class LoadViewJump extends View {

    private float centerX;
    private float centerY;

    /**
     * Half the view's diagonal, e.g. 250 for a 300×400 view, so a circle this size reaches every
     * corner.
     */
    private float maxRadius;

    /**
     * Distance from the center used for the hopping dot in PopState and for every dot in drawDots;
     * PopState swings it to 1.5·baseRadius and MergingState takes it down to 0.
     */
    private float orbitRadius;
    /**
     * Field initializers run after the super constructor call, so getContext() is usable here.
     */
    private float baseRadius = ViewUtils.dpToPx(getContext(), 12f);
    private float dotRadius = ViewUtils.dpToPx(getContext(), 3f);

    /**
     * One dot per entry; the length sets the dot count and the angle between dots.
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
    //小点跳动的时间
    private long popDuration = 400;
    private int backgroundColor = -14342875;
    /**
     * Only RotationState changes this, so under PopState and the later states it keeps its value
     * (0 at start) and dot 0 sits straight right of the center.
     */
    private float angle = 0;
    /**
     * Radius of the see-through hole, 0 until ExpandingState runs.
     */
    private float expansion = 0;

    private Paint dotPaint = new Paint();
    private Paint ringPaint = new Paint();
    private float angleStep;
    /**
     * Radius of the single merged dot drawn by CircleState.
     */
    private float circleRadius;

    private LoadState state = null;

    public LoadViewJump(Context context) {
        this(context, null);
    }

    public LoadViewJump(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadViewJump(Context context, AttributeSet attrs, int defStyleAttr) {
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
        orbitRadius = baseRadius;
        circleRadius = dotRadius;

        // With 6 colors the step is 2π/6 ≈ 1.047 rad, placing the dots 60° apart.
        if (colors.length > 0) {
            angleStep = (float) (2 * Math.PI / colors.length);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (state == null) {
            // Starts with the pop animation, which runs until stopRotation.
            state = new PopState();
        }

        state.drawState(canvas);

        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2f;
        centerY = h / 2f;
        // Integer squares of width and height, then half the diagonal.
        maxRadius = (float) (Math.sqrt(w * w + h * h) / 2);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Other states keep running while detached; only PopState is torn down.
        if (state instanceof PopState) {
            ((PopState) state).animator.cancel();
            // onDraw builds a new PopState once the view is attached and drawn again.
            state = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * 画圆环
     */
    private void drawRing(Canvas canvas) {
        // The ring's stroke straddles its radius, so it covers from expansion out to maxRadius.
        // For maxRadius 250 and expansion 100: width 150, radius 175.
        if (expansion > 0) {
            ringPaint.setStrokeWidth(maxRadius - expansion);
            float radius = maxRadius / 2 + expansion / 2;
            canvas.drawCircle(centerX, centerY, radius, ringPaint);
        } else {
            // No hole yet, so the whole view takes the background color.
            canvas.drawColor(backgroundColor);
        }
    }

    /**
     * 画中间的6个点
     * 根据一个圆来画
     */
    private void drawDots(Canvas canvas) {
        // Dot i is placed at angle + i·angleStep on a circle of orbitRadius; canvas y points down,
        // so larger angles run clockwise.
        for (int i = 0; i < colors.length; i++) {
            dotPaint.setColor(colors[i]);
            canvas.drawCircle((float) (centerX + orbitRadius * Math.cos(angle + angleStep * i)),
                    (float) (centerY + orbitRadius * Math.sin(angle + angleStep * i)),
                    dotRadius,
                    dotPaint);
        }
    }

    /**
     * 停止旋转，切换到小点收缩的状态
     */
    public void stopRotation() {
        // Acts only while PopState or RotationState is current. In any other state the call does
        // nothing.
        if (state instanceof PopState || state instanceof  RotationState) {
            // Cancelling stops the hop where it is, but MergingState soon rewrites orbitRadius for
            // all dots.
            if (state instanceof PopState) ((PopState) state).animator.cancel();
            else ((RotationState)state).cancel();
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

    //6个小点跳动
    private class PopState implements  LoadState {

        private ValueAnimator animator;

        public PopState() {
            // Each 400 ms cycle goes 12 dp → 18 dp → 12 dp when baseRadius is 12 dp, and then
            // repeats.
            animator = ValueAnimator.ofFloat(baseRadius,baseRadius * 1.5f,baseRadius);
            animator.setInterpolator(new LinearInterpolator());
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setDuration(popDuration);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    orbitRadius = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });

            // Each repeat hands the hop to the next dot, so the hop walks around the ring
            // clockwise, one dot per cycle.
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationRepeat(Animator animation) {
                    super.onAnimationRepeat(animation);
                    ++index;
                    // Wraps after the sixth dot: 0, 1, … 5, 0.
                    if (index == 6) {
                        index = 0;
                    }
                }
            });
            animator.start();
        }

        /**
         * Instance initializers run before the constructor body, so index is already 0 when the
         * animator starts.
         */
        int index = 0;

        @Override
        public void drawState(Canvas canvas) {
            drawRing(canvas);
            for (int i = 0; i < colors.length; i++) {
                dotPaint.setColor(colors[i]);
                // Only the dot at index follows orbitRadius; the others stay on baseRadius, so a
                // single dot hops at a time.
                if (index == i) {
                    canvas.drawCircle((float) (centerX + orbitRadius * Math.cos(angle + angleStep * i)),
                            (float) (centerY + orbitRadius * Math.sin(angle + angleStep * i)),
                            dotRadius,
                            dotPaint);
                } else {
                    canvas.drawCircle((float) (centerX + baseRadius * Math.cos(angle + angleStep * i)),
                            (float) (centerY + baseRadius * Math.sin(angle + angleStep * i)),
                            dotRadius,
                            dotPaint);
                }
            }
        }
    }

    //自转状态
    private class RotationState implements LoadState{
        private ValueAnimator animator;
        public RotationState() {
            // A full turn every rotationDuration, uniform speed, without end.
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
            // Reversed, so orbitRadius falls from baseRadius to 0 and all dots slide into the
            // center together, swelling past baseRadius first from the overshoot.
            animator = ValueAnimator.ofFloat(0, baseRadius);
            //先慢慢超过一点，再回来的插值器
            animator.setInterpolator(new OvershootInterpolator(6));
            animator.setDuration(stateDuration);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    orbitRadius = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            //调用反向进行点的缩小
            animator.reverse();

            // Registered after reverse() has started, yet it still gets the end callback when the
            // run finishes.
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            state = new CircleState();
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

    private class CircleState implements LoadState {
        private ValueAnimator animator;
        public CircleState() {
            // With dotRadius 3 dp the merged dot grows to 7.5 dp and back over stateDuration.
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
                            state = new ExpandingState();
                        }
                    });
                }
            });
        }

        @Override
        public void drawState(Canvas canvas) {
            drawRing(canvas);
            // Painted with whatever color drawDots set last, the final entry of colors.
            canvas.drawCircle(centerX, centerY, circleRadius, dotPaint);
        }
    }

    private class ExpandingState implements LoadState {
        private ValueAnimator animator;

        public ExpandingState() {
            // maxRadius is read once here; a later size change does not alter where the hole
            // stops.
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
            // Only the ring remains, and nothing follows this state.
            drawRing(canvas);
        }
    }
}
