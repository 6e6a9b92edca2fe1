/*
 * Checks InterpolationRecordView, which places samples taken while walking along the straight
 * segment between two taps on the floor plan, spaced by their times, and stores them in
 * Memento.indoorStates. The first test runs the full flow through the scripted phone and exports
 * an INDOOR CSV. The second drives the view directly: it sets lastTickMillis and pendingStates by
 * hand, calls assignLocations, then checks undo and how touches are told apart. phone(), LTE and
 * touch are also used by IndoorManualMapTest.
 */
package make.more.r2d2.cellular_z.indoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Environment;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import make.more.r2d2.cellular_z.Launch;
import make.more.r2d2.cellular_z.app.IndoorStateBean;
import make.more.r2d2.cellular_z.app.Memento;

/** Samples taken while walking are placed between two taps on the floor plan. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h780dp-xhdpi") // as the start runs the phone
public class IndoorInterpolationTest {
    /**
     * The line ends at "rsrp=", so each caller appends the RSRP it wants.
     */
    static final String LTE = "cell 0 lte mcc=460 mnc=00 tac=4301 ci=123456789 pci=301 earfcn=1850 rsrq=-10 rsrp=";

    /** A phone with a SIM and a floor plan in its storage, showing the About hub. */
    static Launch phone() throws Exception {
        // A blank 360×640 PNG on external storage serves as the plan that later scripts pick as
        // /sdcard/plan.png.
        File plan = new File(Environment.getExternalStorageDirectory(), "plan.png");
        plan.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(plan)) {
            Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new Launch().exec("grant").exec("sim 0 460 00 CMCC").exec(LTE + "-80").exec("start").exec("wait 6000").exec("click btn_about");
    }

    static void touch(android.view.View v, float... xy) { // down, moves, up at the given points
        for (int i = 0; i < xy.length; i += 2) {
            // The first pair is ACTION_DOWN, the last is ACTION_UP and any pairs between are
            // moves, so four values make a tap with no move.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            v.onTouchEvent(MotionEvent.obtain(0, 0, action, xy[i], xy[i + 1], 0));
        }
    }

    @Test
    public void samplesBetweenTapsLieOnTheSegmentInOrderAndExport() throws Exception {
        // Taps at screen y 1200 and then 500 give a segment running upward, and the RSRP drops
        // from −80 to −115 in between.
        Launch phone = phone().exec("click bto_manual").exec("pick /sdcard/plan.png").exec("tap record_view 400 1200")
                .exec("wait 1000").exec(LTE + "-115").exec("wait 1000").exec("tap record_view 400 500");
        InterpolationRecordView view = ((IndoorInterpolationActivity) phone.top()).record_view;
        PointF a = view.points.get(0), b = view.points.get(1);
        List<IndoorStateBean> states = Memento.indoorStates;
        assertTrue(states.size() >= 3);
        // Along the segment x stays at a.x and y never grows, which places the samples in time
        // order from a toward b.
        float y = a.y;
        for (IndoorStateBean s : states) {
            assertEquals(a.x, s.locOnPic.x, 0.01);
            assertTrue(s.locOnPic.y <= y && s.locOnPic.y >= b.y);
            y = s.locOnPic.y;
        }
        // The first sample was taken before the change and the last after it.
        assertEquals(-80, (int) states.get(0).cell0.rsrp);
        assertEquals(-115, (int) states.get(states.size() - 1).cell0.rsrp);

        phone.exec("click img_export");
        File csv = Files.walk(RuntimeEnvironment.getApplication().getExternalFilesDir(null).toPath())
                .filter(p -> p.toString().endsWith("INDOOR.CSV")).findFirst().get().toFile();
        // There is one non-empty line per sample plus one header line.
        assertEquals(states.size() + 1, Files.readAllLines(csv.toPath()).stream().filter(l -> !l.isEmpty()).count());
    }

    @Test
    public void placesByTimeUndoesASegmentAndTakesNoSwipeForATap() {
        InterpolationRecordView view = new InterpolationRecordView(RuntimeEnvironment.getApplication());
        // Without a bitmap the plan and view coordinates are handled directly, so the expected
        // positions below are plain numbers.
        view.setBitMap(null);
        view.points.add(new PointF(100, 200));
        // One point alone places nothing, and the line after it sets the time of that first point
        // 100 s in the past.
        view.assignLocations();
        long start = System.currentTimeMillis() - 100_000;
        view.lastTickMillis = start;
        IndoorStateBean before = IndoorStateBean.get(), half = IndoorStateBean.get(), late = IndoorStateBean.get();
        // Samples from before the first point are dropped, so only half and late are stored.
        before.timeMillis = start - 10;
        half.timeMillis = start + 50_000;
        late.timeMillis = start + 75_000;
        view.pendingStates.addAll(Arrays.asList(before, half, late));
        view.points.add(new PointF(300, 200));
        view.assignLocations();
        assertEquals(Arrays.asList(half, late), Memento.indoorStates);
        // With the second point arriving about 100 s after the first, x = 100 + 200 × t/100 s
        // gives 200 at 50 s and 250 at 75 s; the 0.5 tolerance allows for "now" running a little
        // past 100 s.
        assertEquals(200, half.locOnPic.x, 0.5);
        assertEquals(250, late.locOnPic.x, 0.5);
        assertEquals(200, late.locOnPic.y, 0.01);
        // undo removes the last point together with the samples placed on its segment.
        view.undo();
        assertEquals(1, view.points.size());
        assertTrue(Memento.indoorStates.isEmpty());

        // A move of 50 px left, and then one of 60 px up, each count as a swipe and add no point.
        touch(view, 300, 300, 250, 300, 250, 300); // a swipe to the left
        touch(view, 300, 300, 300, 240, 300, 240); // and up
        assertEquals(1, view.points.size());
        // A down and up at the same spot adds a point.
        touch(view, 300, 300, 300, 300);
        assertEquals(2, view.points.size());
    }
}
