package make.more.r2d2.cellular_z.sensor.step;

/**
 * Callbacks of StepDetector.
 */
public interface StepListener {
    /** A step was detected. */
    void onStep();

    /** An accelerometer sample was taken in (called for every sample, before any onStep). */
    void passValue();
}
