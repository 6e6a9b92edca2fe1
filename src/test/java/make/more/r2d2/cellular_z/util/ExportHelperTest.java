/*
 * Fills Memento.cacheCells and Memento.indoorStates with one or two rows each, every row lacking
 * something: a fix, a cell in one slot, a location or any cell. It then builds each CSV that
 * ExportHelper.buildCsv makes for slots 1 to 3, outdoor and indoor, with slot 3 indoor only. Each
 * CSV must be a header plus two rows, and every row must split into as many quoted fields as the
 * header.
 */
package make.more.r2d2.cellular_z.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import make.more.r2d2.cellular.LocationCache;
import make.more.r2d2.cellular.loc.LocPoint;
import make.more.r2d2.cellular.pojo.Cell;
import make.more.r2d2.cellular_z.app.CacheCell;
import make.more.r2d2.cellular_z.app.IndoorStateBean;
import make.more.r2d2.cellular_z.app.Memento;

/** CSV rows: each has the header's field count, with or without a cell, a fix or a Wi-Fi connection. */
@RunWith(RobolectricTestRunner.class)
public class ExportHelperTest {

    @Test
    public void everyRowHasTheHeadersFieldCount() {
        Context app = RuntimeEnvironment.getApplication();
        Cell lte = new Cell();
        lte.type = "LTE";
        lte.tac = 4301;
        lte.sinr = 125;
        Memento.cacheCells.add(new CacheCell(lte, null)); // no fix, no cell in slot 2
        LocationCache.rawPoint = new LocPoint(31.2304, 121.4737);
        Memento.cacheCells.add(new CacheCell(null, lte)); // no cell in slot 1
        Memento.indoorStates.add(IndoorStateBean.get(new PointF(12.7f, 3f))); // no cells, no Wi-Fi
        IndoorStateBean unplaced = IndoorStateBean.get(null);
        unplaced.cell0 = lte;
        Memento.indoorStates.add(unplaced);
        for (int slot = 1; slot <= 3; slot++) {
            for (boolean indoor : new boolean[] {false, true}) {
                if (slot == 3 && !indoor) continue;
                // The first string buildCsv returns is the CSV text, its lines ending in CRLF.
                String[] lines = ExportHelper.buildCsv(app, indoor, slot, -1, true)[0].split("\r\n");
                assertEquals(slot + " " + indoor, 3, lines.length);
                for (String line : lines) assertEquals(line, fields(lines[0]), fields(line));
            }
        }
        String row = ExportHelper.buildCsv(app, false, 1, -1, true)[0].split("\r\n")[1];
        // The first outdoor slot-1 row: time, empty latitude and longitude, LTE, ten empty fields,
        // TAC 4301, seven empties, then SINR 125 tenths shown as 12.5 dB.
        assertTrue(row, row.matches("\"\\d{8} [\\d:.]+\",\"\",\"\",\"LTE\",(\"\",){10}\"4301\",(\"\",){7}\"12.5\",.*"));
    }

    private static int fields(String line) {
        // Counts fields by splitting at the "," between quotes; for example "a","","b" gives 3,
        // and the -1 limit keeps empty trailing pieces.
        return line.split("\",\"", -1).length;
    }
}
