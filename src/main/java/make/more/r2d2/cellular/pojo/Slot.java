package make.more.r2d2.cellular.pojo;

import java.util.List;

/**
 * What one SIM slot shows: SIM and network identity, serving cell, neighbours and the signal
 * cache. SlotInfo fills it; cell and cache are never null.
 */
public class Slot {
    public int slot_sn;
    public int is_data_slot;
    public int is_voice_slot;
    public String imei, imsi, iccid, simoperator, msisdn;
    public String mcc, mnc, netoperator;
    public String datanet, voicenet, stNetName;
    public Cell cell = new Cell();
    public List<Cell> ncells;
    public CacheStrength cache = new CacheStrength();

    /** MNC codes under MCC 460, as TelephonyUtil lists them (CBN: China Broadnet, 15). */
    public boolean isCMCC() {
        return is460(0, 2, 4, 7, 20);
    }

    public boolean isCUCC() {
        return is460(1, 6, 9);
    }

    public boolean isCNCC() {
        return is460(3, 5, 11);
    }

    public boolean isCBN() {
        return is460(15);
    }

    private boolean is460(int... mncs) {
        if (!"460".equals(mcc) || mnc == null) return false;
        for (int m : mncs) {
            if (mnc.matches("0*" + m)) return true; // "00" and "0" are both 0
        }
        return false;
    }
}
