package make.more.r2d2.cellular_z.indoor;

import static org.junit.Assert.assertEquals;

import android.hardware.Sensor;
import android.graphics.PointF;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import make.more.r2d2.cellular_z.Launch;
import make.more.r2d2.cellular_z.app.Memento;
import make.more.r2d2.cellular_z.app.SensorLocationMgr;
import make.more.r2d2.cellular_z.sensor.step.StepDetector;
import make.more.r2d2.cellular_z.sensor.step.StepListener;

/** With no GPS fix, each step moves the survey point along the compass heading on the plan. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h780dp-xhdpi") // as the start runs the phone
public class IndoorSensorPicTest {

    /** n steps as the phone's accelerometer sees them, 100 ms a sample. */
    static Launch walk(Launch phone, int n) throws Exception {
        for (int i = 0; i < n * 6; i++) phone.exec("sensor accelerometer 0 0 " + (i % 6 < 3 ? 5 : 16));
        return phone;
    }

    @Test
    public void stepsRecordSamplesAlongTheHeadingAndAClosedScreenStopsListening() throws Exception {
        Launch phone = IndoorInterpolationTest.phone().exec("click bto_sensor").exec("pick /sdcard/plan.png")
                .exec("sensor accelerometer 0 0 9.81").exec("sensor magnetometer 0 30 -40")
                .exec("check toggle_btn_correct").exec("check toggle_btn_correct"); // aligned: tracking starts
        walk(phone, 2).exec("sensor magnetometer -30 0 -40").exec("wait 200"); // turns east
        walk(phone, 2);
        assertEquals(4, Memento.indoorStates.size());
        float w = 360f / 50; // the plan is 50 steps wide
        float[][] moves = {{0, -w}, {w, 0}, {w, 0}}; // north, then east
        for (int i = 0; i < 3; i++) {
            PointF from = Memento.indoorStates.get(i).locOnPic, to = Memento.indoorStates.get(i + 1).locOnPic;
            assertEquals(moves[i][0], to.x - from.x, 0.05);
            assertEquals(moves[i][1], to.y - from.y, 0.05);
        }

        phone.exec("click tv_info").exec("click btn_alert_right").exec("back").exec("click bto_sensor");
        assertEquals(Collections.singletonList(((IndoorSensorPicActivity) phone.top()).touchImageView),
                SensorLocationMgr.fixedLocationListeners);
    }

    /** Steps found in hz up-and-down swings of the given amplitude around g, 50 samples a second. */
    static int steps(double hz, double amplitude, double seconds) {
        StepDetector detector = new StepDetector();
        int[] steps = {0};
        detector.setStepListener(new StepListener() {
            @Override public void onStep() { steps[0]++; }
            @Override public void passValue() { }
        });
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        for (int i = 0; i < seconds * 50; i++) {
            float z = (float) (9.81 - amplitude * Math.cos(2 * Math.PI * hz * i / 50));
            detector.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[] {0, 0, z}).setTimestamp(i * 20_000_000L).build());
        }
        return steps[0];
    }

    @Test
    public void stepsAreAValleyThenAPeakAtMostFourASecond() {
        assertEquals(6, steps(2, 3, 3)); // walking, two steps a second
        assertEquals(0, steps(2, 0.5, 3)); // standing
        assertEquals(5, steps(5, 4, 2)); // shaken five times a second
    }
}
