package make.more.r2d2.cellular.pojo;

import java.io.Serializable;
import java.util.Arrays;

/**
 * One cell as collected; a null field was not reported. sinr, cdmaecio and evdoecio are held in
 * 0.1 dB (125 is 12.5 dB).
 */
public class Cell implements Serializable, Cloneable {
    public String type;
    public Long nci;
    public Integer nr_tac, nr_pci, nrarfcn, csi_rsrp, csi_rsrq, csi_sinr, ss_rsrp, ss_rsrq, ss_sinr;
    public Integer tac, pci, eci, earfcn, band_width, rssi, rsrp, rsrq, sinr, cqi;
    public Integer lac, ci, rxlev, arfcn, bsic, psc, uarfcn;
    public Integer nid, bid, sid, cdmadbm, cdmaecio, evdodbm, evdoecio, evdosnr;
    /** The 0.1 dB fields in dB, set by preGson for a JSON export. */
    public Float sinr_db, cdmaecio_db, evdoecio_db;

    @Override
    public Cell clone() {
        try {
            return (Cell) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** Puts the 0.1 dB values into the *_db fields in dB, so the JSON reads as the CSV does. */
    public void preGson() {
        sinr_db = sinr != null ? sinr / 10f : null;
        cdmaecio_db = cdmaecio != null ? cdmaecio / 10f : null;
        evdoecio_db = evdoecio != null ? evdoecio / 10f : null;
    }

    /** The area and cell id of this cell's technology, e.g. "LTE 6330-123456", or "NONE". */
    public String getIdentity() {
        Object[] id = "NR".equals(type) ? new Object[]{nr_tac, nci}
                : "LTE".equals(type) ? new Object[]{tac, eci}
                : "CDMA".equals(type) ? new Object[]{sid, nid, bid}
                : new Object[]{lac, ci};
        if (id[id.length - 1] == null) return "NONE";
        StringBuilder sb = new StringBuilder(String.valueOf(type));
        for (int i = 0; i < id.length; i++) sb.append(i == 0 ? ' ' : '-').append(id[i]);
        return sb.toString();
    }

    public boolean hasId() {
        return !"NONE".equals(getIdentity());
    }

    private Object[] values() {
        return new Object[]{type, nci, nr_tac, nr_pci, nrarfcn, csi_rsrp, csi_rsrq, csi_sinr, ss_rsrp,
                ss_rsrq, ss_sinr, tac, pci, eci, earfcn, band_width, rssi, rsrp, rsrq, sinr, cqi, lac, ci,
                rxlev, arfcn, bsic, psc, uarfcn, nid, bid, sid, cdmadbm, cdmaecio, evdodbm, evdoecio, evdosnr};
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Cell && Arrays.equals(values(), ((Cell) o).values());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values());
    }
}
