/*
 * Dead-reckons a walking position from step and heading sensors, all held in static state. start
 * registers either the hardware step detector or an accelerometer-driven StepDetector, plus the
 * gravity sensor. Each step becomes an advanceStep call, which moves location by stepLength along
 * the calibrated heading and publishes the result. resetPosition calibrates heading and position.
 * It reads orientationSource, so start must have run first. Listeners are told to read
 * fixedLocation, which is the position converted from GCJ-02 to WGS-84 when LocationCache says
 * conversion is needed.
 */
package make.more.r2d2.cellular_z.app;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import make.more.r2d2.cellular.CoordinateConverter;
import make.more.r2d2.cellular.LocationCache;
import make.more.r2d2.cellular_z.sensor.orientation.OrientationReader;
import make.more.r2d2.cellular_z.sensor.step.StepDetector;
import make.more.r2d2.cellular_z.sensor.step.StepListener;

public class SensorLocationMgr {

    /**
     * Common entry point for both step sources.
     */
    static void onStep2() {
        advanceStep();
    }

    private static SensorManager sensorManager;
    /**
     * 当前方位角，Android 方位角 0-360 正北为 0 正东为 90 顺时针升高
     */
    private static float azimuth = 180;

    /** 初始方位偏移量，为设定方位角与传感器读数之差 */
    private static float azimuthOffset = -1f;

    /**
     * Counts every step event, including those taken before any position is known.
     */
    public static int stepCount;

    /** 步长，单位：厘米 */
    public static int stepLength = 72;

    /**
     * Dead-reckoned position in the map's coordinate system; null until it is set or seeded from
     * LocationCache.
     */
    public static LatLng location;

    public static LatLng fixedLocation;

    public static Context context;

    private static OrientationReader orientationSource;

    public static List<FixedLocationListener> fixedLocationListeners = new ArrayList<>();

    private static StepDetector stepDetector;

    /**
     * Latest gravity vector; x (index 0) tilts the step direction in advanceStep.
     */
    private static float[] gravity = new float[3];

    public static boolean running = false;

    /**
     * The offset is the wanted heading minus the raw sensor heading. Example: wanted 90, sensor 30
     * gives offset 60; a later sensor reading of 45 yields (45 + 60 + 3600) % 360 = 105.
     */
    public static void resetPosition(float azimuth, LatLng location, int stepSize) {
        SensorLocationMgr.azimuth = azimuth;
        azimuthOffset = azimuth - currentHeading();
        stepLength = stepSize;
        SensorLocationMgr.location = location;
        notifyLocation(location);
    }

    public static float computeAzimuth() {
        // Adding 3600 keeps the sum positive before the modulo. Example: heading 10 with offset
        // -40 gives 3570 % 360 = 330.
        azimuth = (currentHeading() + azimuthOffset + 3600) % 360;
        return azimuth;
    }


    private static float currentHeading() {
        float[] directions = orientationSource.getOrientation();
        // orientation[0] is in radians. Example: -π/2 becomes -90°, then (-90 + 3600) % 360 = 270.
        return (float) (Math.toDegrees(directions[0]) + 3600) % 360;
    }

    /**
     * Flat-earth step. sin gives the east metres and cos the north metres, each divided by a
     * radius that runs linearly from 6378137 m at the equator to 6356725 m at the poles. Example:
     * azimuth 90 and 0.72 m at latitude 0 add 0.72 / 6378137 rad, about 6.47e-6° of longitude.
     */
    private static LatLng offsetLatLng(LatLng from, double azimuth, float stepMeters) {
        double step = stepMeters;
        double rad = azimuth * Math.PI / 180;
        double offsetX = Math.sin(rad) * step;
        double offsetY = Math.cos(rad) * step;
        double R = 6356725 + 21412 * (90 - from.latitude) / 90;
        double pi = Math.PI;
        double lng = from.longitude * pi / 180 + offsetX / (R * Math.cos(from.latitude * pi / 180));
        double lat = from.latitude * pi / 180 + offsetY / R;
        return new LatLng(180 * lat / pi, 180 * lng / pi);
    }

    public static void start(Context activity) {
        running = true;
        SensorLocationMgr.context = activity;
        if (orientationSource == null) {
            orientationSource = new OrientationReader(context);
        }
        orientationSource.prepare();
        orientationSource.start();
        // The OrientationReader and SensorManager are created once and reused by later starts.
        if (sensorManager == null) {
            sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        }
        // API 19-28 且有硬件步伐检测器时直接使用，否则由加速度计自行检测步伐
        boolean useStepDetector = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT < 29
                && sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR) != null;
        if (useStepDetector) {
            // With a hardware detector, its events reach sensorListener, which counts every
            // non-gravity event as a step.
            sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR),
                    SensorManager.SENSOR_DELAY_FASTEST);
        } else {
            stepDetector = new StepDetector();
            stepDetector.setStepListener(stepListener);
            sensorManager.registerListener(stepDetector, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_FASTEST);
        }
        // Gravity is registered on both paths, so sensorListener may be attached to two sensors at
        // once.
        sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY),
                SensorManager.SENSOR_DELAY_FASTEST);
    }

    public static void stop() {
        running = false;
        if (sensorManager != null) {
            if (stepDetector != null) {
                sensorManager.unregisterListener(stepDetector);
            }
            // Unregistering without naming a sensor detaches sensorListener from both the step and
            // gravity sensors.
            sensorManager.unregisterListener(sensorListener);
        }
        if (orientationSource != null) {
            orientationSource.stop();
        }
    }

    private static StepListener stepListener = new StepListener() {
        @Override
        public void passValue() {

        }

        @Override
        public void onStep() {
            onStep2();
        }
    };

    private static SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_GRAVITY) {
                for (int i = 0; i < 3; i++) {
                    gravity[i] = event.values[i];
                }
            } else {
                onStep2();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * Recomputes the heading on every step. If there is no position yet,
     * LocationCache.displayPoint seeds it. With neither available the step is counted but nothing
     * moves.
     */
    private static void advanceStep() {
        azimuth = (currentHeading() + azimuthOffset + 3600) % 360;
        stepCount++;
        if (location == null && LocationCache.displayPoint != null) {
            location = new LatLng(LocationCache.displayPoint.getLatitude(), LocationCache.displayPoint.getLongitude());
        }
        if (location != null) {
            // Sideways tilt bends the direction. Example: gravity x of 4.9 m/s² adds about 4.9 /
            // 9.81 × 90 ≈ 45°. stepLength is in centimetres, so 72 becomes 0.72 m.
            float rollOffset = (gravity[0] / SensorManager.GRAVITY_EARTH) * 90f;
            location = offsetLatLng(location, azimuth + rollOffset, stepLength / 100f);
            notifyLocation(location);
        }
    }

    private static void notifyLocation(LatLng location) {
        // The converted or copied point goes into fixedLocation, which every listener then reads;
        // location itself stays in the original system.
        if (LocationCache.needsConversion()) {
            double[] wgs84 = CoordinateConverter.gcj02ToWgs84(location.latitude, location.longitude);
            fixedLocation = new LatLng(wgs84[0], wgs84[1]);
        } else {
            fixedLocation  = new LatLng(location.latitude,location.longitude);
        }
        for (FixedLocationListener listener : fixedLocationListeners) {
            listener.onLocationFixed();
        }
    }

    public static interface FixedLocationListener {
        public void onLocationFixed();
    }
}
