/*
 * Detects steps with a valley-then-peak rule on a low-pass filtered acceleration magnitude, and
 * reports each step to the registered StepListener, which also hears of every sample.
 */
package make.more.r2d2.cellular_z.sensor.step;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Counts steps from accelerometer samples: the smoothed magnitude of acceleration must fall below
 * VALLEY and then rise above PEAK, at least MIN_STEP_NS after the previous step.
 */
public class StepDetector implements SensorEventListener {
    private static final float VALLEY = 9.0f;
    private static final float PEAK = 11.0f;
    private static final long MIN_STEP_NS = 250_000_000L;

    private StepListener stepListener;
    private float smoothed = SensorManager.GRAVITY_EARTH;
    private boolean sawValley;
    private long lastStepNs;

    public void setStepListener(StepListener stepListener) {
        this.stepListener = stepListener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        // This is exponential smoothing with factor 0.3: starting from 9.81, a sample of 12 moves
        // smoothed to 9.81 + 2.19 × 0.3 ≈ 10.47, so one such sample does not reach PEAK by itself.
        smoothed += ((float) Math.sqrt(x * x + y * y + z * z) - smoothed) * 0.3f;
        if (stepListener == null) {
            return;
        }
        stepListener.passValue();
        if (smoothed < VALLEY) {
            sawValley = true;
        } else if (sawValley && smoothed > PEAK && event.timestamp - lastStepNs >= MIN_STEP_NS) {
            sawValley = false;
            lastStepNs = event.timestamp;
            stepListener.onStep();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
