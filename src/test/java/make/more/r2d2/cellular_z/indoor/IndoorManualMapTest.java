/*
 * Checks the manual survey, where each tap on the plan records a sample at that spot with the
 * signal at that moment, and the map survey, where steps move SensorLocationMgr.location along the
 * compass heading. The manual test maps the stored plan positions back through the view's
 * displayMatrix and compares them with the screen taps. The map test feeds accelerometer and
 * magnetometer readings, walks one step north and then one east, and checks both the position and
 * the map's centre and rotation.
 */
package make.more.r2d2.cellular_z.indoor;

import static org.junit.Assert.assertEquals;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import make.more.r2d2.cellular_z.Launch;
import make.more.r2d2.cellular_z.app.Memento;
import make.more.r2d2.cellular_z.app.SensorLocationMgr;

/** The manual survey records a sample at each tap; the map survey walks the map by steps and compass. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h780dp-xhdpi") // as the start runs the phone
public class IndoorManualMapTest {

    @Test
    public void eachTapRecordsTheSignalThereAndASwipeRecordsNothing() throws Exception {
        Launch phone = IndoorInterpolationTest.phone().exec("am .indoor.IndoorManualActivity").exec("pick /sdcard/plan.png")
                .exec("tap record_view 400 1300").exec(IndoorInterpolationTest.LTE + "-115").exec("wait 1000")
                .exec("tap record_view 200 700");
        // displayMatrix maps plan coordinates to view coordinates, so mapping the stored locOnPic
        // values gives back the tap positions.
        ManualTrackRecordView view = ((IndoorManualActivity) phone.top()).record_view;
        float[] taps = {400, 1300, 200, 700}, at = new float[4];
        for (int i = 0; i < 2; i++) {
            at[2 * i] = Memento.indoorStates.get(i).locOnPic.x;
            at[2 * i + 1] = Memento.indoorStates.get(i).locOnPic.y;
        }
        view.displayMatrix.mapPoints(at);
        for (int i = 0; i < 4; i++) assertEquals(taps[i], at[i], 0.01);
        // The first tap came before the RSRP change, so it keeps the −80 that phone() set.
        assertEquals(-80, (int) Memento.indoorStates.get(0).cell0.rsrp);
        assertEquals(-115, (int) Memento.indoorStates.get(1).cell0.rsrp);

        IndoorInterpolationTest.touch(view, 300, 300, 240, 300, 240, 300); // swipes left and up
        IndoorInterpolationTest.touch(view, 300, 300, 300, 240, 300, 240);
        // Swipes leave the two samples in place.
        assertEquals(2, Memento.indoorStates.size());
        // Revert removes only the last sample.
        phone.exec("click button_revert");
        assertEquals(1, Memento.indoorStates.size());
    }

    @Test
    public void stepsMoveTheMapPositionAlongTheCompassHeading() throws Exception {
        // Gravity lies along z (the phone flat), and the field's horizontal part along +y gives a
        // north heading.
        Launch phone = new Launch().exec("grant").exec("am .indoor.IndoorMapActivity")
                .exec("sensor accelerometer 0 0 9.81").exec("sensor magnetometer 0 30 -40") // facing north
                .exec("check toggle_btn_correct").exec("check toggle_btn_correct"); // the map centre is the start
        LatLng start = SensorLocationMgr.location;
        IndoorSensorPicTest.walk(phone, 1);
        LatLng north = SensorLocationMgr.location;
        // Moving the field's horizontal part to −x turns the heading east.
        IndoorSensorPicTest.walk(phone.exec("sensor magnetometer -30 0 -40").exec("wait 200"), 1).exec("wait 200"); // east
        LatLng east = SensorLocationMgr.location;
        // One step of 0.72 m north is about 6.4775e-6 degrees of latitude, roughly 111 km to the
        // degree.
        assertEquals(6.4775e-6, north.latitude - start.latitude, 1e-8); // 72 cm at 39.9 degrees north
        assertEquals(0, north.longitude - start.longitude, 3e-7);
        // A degree of longitude shrinks by cos 39.9° ≈ 0.767, so the same step east is 6.4775e-6 /
        // 0.767 ≈ 8.445e-6 degrees.
        assertEquals(8.4453e-6, east.longitude - north.longitude, 1e-8);
        assertEquals(0, east.latitude - north.latitude, 3e-7);
        MapStatus map = ((IndoorMapActivity) phone.top()).baiduMap.getMapStatus();
        // The map centre follows the walked position, and its rotation follows the east heading of
        // about 90°.
        assertEquals(east.longitude, map.target.longitude, 1e-12);
        assertEquals(90, map.rotate, 2);
    }
}
