/*
 * Tests preset-track recording, where samples taken while walking between tapped points are spread
 * along each segment and kept in the shared static list Memento.indoorStates. The first test
 * drives the whole screen through the Launch command runner: it taps three points, confirms the
 * path, arrives at each point in turn, then reverts. The second test works on
 * PresetTrackRecordView directly: startRecording, then pendingStates filled with timed samples,
 * then advanceStep to place them, then undo.
 */
package make.more.r2d2.cellular_z.indoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import make.more.r2d2.cellular_z.Launch;
import make.more.r2d2.cellular_z.app.IndoorStateBean;
import make.more.r2d2.cellular_z.app.Memento;

/** A path of lettered points is walked step by step; samples are spread along each segment. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h780dp-xhdpi") // as the start runs the phone
public class IndoorPreTrackTest {

    @Test
    public void walkingThePathSpreadsSamplesOverEachSegmentAndUndoDropsTheLast() throws Exception {
        // IndoorInterpolationTest.phone() supplies the started app; this opens the preset-path
        // screen on a plan image.
        Launch phone = IndoorInterpolationTest.phone().exec("click bto_pre_path").exec("pick /sdcard/plan.png");
        assertEquals("Confirm path", ((IndoorPreTrackActivity) phone.top()).button_step.getText().toString());
        // The taps lay A at (400,1300), B straight above at (400,600) and C to its left at
        // (150,600). The first button_step click confirms the path, and each later click after a
        // 1500 ms wait marks arrival at the next point. The LTE cell at -115 is set only while
        // walking B to C.
        phone.exec("tap record_view 400 1300").exec("tap record_view 400 600").exec("tap record_view 150 600")
                .exec("click button_step").exec("wait 1500").exec("click button_step")
                .exec(IndoorInterpolationTest.LTE + "-115").exec("wait 1500").exec("click button_step");
        IndoorPreTrackActivity screen = (IndoorPreTrackActivity) phone.top();
        PresetTrackRecordView view = screen.record_view;
        assertEquals("Finish", screen.button_step.getText().toString());
        // pointCounts[i] is the number of samples placed on segment i, so the two counts must add
        // up to every stored sample.
        int ab = view.pointCounts[0], bc = view.pointCounts[1];
        assertTrue(ab >= 2 && bc >= 2 && ab + bc == Memento.indoorStates.size());
        PointF a = view.points.get(0), b = view.points.get(1), c = view.points.get(2);
        for (int i = 0; i < ab + bc; i++) {
            PointF p = Memento.indoorStates.get(i).locOnPic;
            // A→B keeps x and decreases y, so samples there share A's x with y between B and A;
            // B→C keeps B's y with x between C and B.
            if (i < ab) assertTrue(p.x == a.x && p.y <= a.y && p.y >= b.y);
            else assertTrue(p.y == b.y && p.x <= b.x && p.x >= c.x);
        }
        // The last sample was taken after the -115 cell was set, so its cell0 carries that RSRP.
        assertEquals(-115, (int) Memento.indoorStates.get(ab + bc - 1).cell0.rsrp);

        // Reverting drops the last segment's samples, leaving only A→B's, and the button offers
        // arrival at C again.
        phone.exec("click button_revert");
        assertEquals(ab, Memento.indoorStates.size());
        assertEquals("Arrived at C", screen.button_step.getText().toString());
    }

    @Test
    public void samplesLandAlongTheSegmentByTheirTime() {
        PresetTrackRecordView view = new PresetTrackRecordView(RuntimeEnvironment.getApplication());
        view.points.add(new PointF(0, 0));
        // A single point is no path: the call returns the point count, 1, and recording stays off.
        assertEquals(1, view.startRecording());
        assertFalse(view.isRecording());
        view.points.addAll(Arrays.asList(new PointF(100, 0), new PointF(100, 100)));
        assertEquals(3, view.startRecording());
        IndoorStateBean old = IndoorStateBean.get(), half = IndoorStateBean.get(), quarter = IndoorStateBean.get();
        // lastStepTime is taken from the clock 100 s back, so the step spans about 100 000 ms.
        // old, 1 ms before it, is dropped. half, at +50 000, lands near the middle of
        // (0,0)→(100,0): 50 000 / 100 000 × 100 = x 50.
        view.lastStepTime = System.currentTimeMillis() - 100_000;
        old.timeMillis = view.lastStepTime - 1;
        half.timeMillis = view.lastStepTime + 50_000;
        view.pendingStates.addAll(Arrays.asList(old, half));
        // advanceStep returns how many points have been reached, 2 here and 3 after the next step.
        assertEquals(2, view.advanceStep());
        view.lastStepTime = System.currentTimeMillis() - 100_000;
        // quarter at +25 000 of about 100 000 ms lands a quarter down (100,0)→(100,100), at
        // (100,25).
        quarter.timeMillis = view.lastStepTime + 25_000;
        view.pendingStates.add(quarter);
        assertEquals(3, view.advanceStep());
        assertEquals(Arrays.asList(half, quarter), Memento.indoorStates);
        // The 0.5 slack on the moving axis allows for the clock moving on before advanceStep; the
        // fixed axis is held to 0.01.
        assertEquals(50, half.locOnPic.x, 0.5);
        assertEquals(0, half.locOnPic.y, 0.01);
        assertEquals(100, quarter.locOnPic.x, 0.01);
        assertEquals(25, quarter.locOnPic.y, 0.5);
        // undo removes the second segment's sample and returns the points still reached.
        assertEquals(2, view.undo());
        assertEquals(Arrays.asList(half), Memento.indoorStates);
    }
}
