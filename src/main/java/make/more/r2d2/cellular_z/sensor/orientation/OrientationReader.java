/*
 * Turns sensor events into an orientation held in one reused array. prepare() must run before
 * start(), because start() registers, on the manager that prepare fetched, whichever sensors
 * prepare picked. stop() unregisters every sensor at once and does nothing before prepare. Each
 * event rewrites the shared matrix and orientation arrays in place, so callers of getOrientation
 * see the values change under them rather than holding a snapshot.
 */
package make.more.r2d2.cellular_z.sensor.orientation;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Device orientation from the rotation vector sensor, or from accelerometer and magnetometer
 * where there is none. getOrientation() is SensorManager.getOrientation's array: [0] azimuth,
 * [1] pitch, [2] roll, in radians.
 */
public class OrientationReader implements SensorEventListener {
    private final Context context;
    private SensorManager sensorManager;
    private Sensor rotationSensor, accelerometer, magnetometer;
    private final float[] gravity = new float[3];
    private final float[] geomagnetic = new float[3];
    private boolean hasGravity, hasGeomagnetic;
    private final float[] matrix = new float[9];
    private final float[] orientation = new float[3];

    public OrientationReader(Context context) {
        this.context = context;
    }

    /** Picks the sensors. */
    public void prepare() {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        // The accelerometer and magnetometer are fetched only when there is no rotation vector
        // sensor, so start() never mixes the two sources; either may still be null on a device
        // that lacks it.
        if (rotationSensor == null) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        }
    }

    public void start() {
        for (Sensor sensor : new Sensor[]{rotationSensor, accelerometer, magnetometer}) {
            if (sensor != null) {
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
            }
        }
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    /**
     * The live array itself is returned, not a copy, and it stays all zero until the first usable
     * event.
     */
    public float[] getOrientation() {
        return orientation;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int type = event.sensor.getType();
        // The rotation vector alone gives the full rotation, so this path returns without touching
        // the fallback readings.
        if (type == Sensor.TYPE_ROTATION_VECTOR) {
            SensorManager.getRotationMatrixFromVector(matrix, event.values);
            SensorManager.getOrientation(matrix, orientation);
            return;
        }
        if (type == Sensor.TYPE_ACCELEROMETER) {
            System.arraycopy(event.values, 0, gravity, 0, 3);
            hasGravity = true;
        } else if (type == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, geomagnetic, 0, 3);
            hasGeomagnetic = true;
        }
        // Both readings must have arrived at least once; getRotationMatrix returns false when they
        // give no usable rotation, and the last orientation is then kept.
        if (hasGravity && hasGeomagnetic && SensorManager.getRotationMatrix(matrix, null, gravity, geomagnetic)) {
            SensorManager.getOrientation(matrix, orientation);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
