/*
 * Pairs one NMEA sentence with the timestamp its listener supplied, for Memento's rolling buffer.
 */
package make.more.r2d2.cellular_z.app;

import java.io.Serializable;

public class CacheNmea implements Serializable {
    public long timeMillis;
    public String message;

    public CacheNmea(long timeMillis, String message) {
        this.timeMillis = timeMillis;
        this.message = message;
    }
}
