/*
 * Flattens one Cell into alternating label and value strings appended to a caller's list, so each
 * field fills two consecutive entries. NR fields are read only on API level 29 and above; LTE,
 * GSM/WCDMA and CDMA fields follow in a fixed order, and each pair is added only when its field is
 * non-null. The onlyLoc flag drops the signal-strength pairs and keeps the identifiers. The
 * simpleCi flag picks compact cell-ID forms. The parseArfcn flag swaps raw channel numbers for the
 * band descriptions returned by the channel lookup classes.
 */
package make.more.r2d2.cellular_z.util;

import android.os.Build;

import java.text.DecimalFormat;
import java.util.List;

import make.more.r2d2.cellular.ArfcnUtil;
import make.more.r2d2.cellular.EarfcnUtil;
import make.more.r2d2.cellular.NR_ArfcnUtil;
import make.more.r2d2.cellular.pojo.Cell;
import make.more.r2d2.cellular_z.app.ApplicationZ;

public class CellInfoText {
    /**
     * Superscript characters for the digits zero to three, indexed by the digit.
     */
    public static String[] SUPERSCRIPT_DIGITS = new String[]{"⁰", "¹", "²", "³"};

    /**
     * Appends nothing when cell is null. The list is only added to, never cleared, so a caller
     * that reuses it must clear it first.
     */
    public static void appendCellInfo(List<String> data, Cell cell, boolean onlyLoc,
            boolean simpleCi, boolean parseArfcn) {
        if (null != cell) {
            ArfcnUtil.ArfcnInfo[] arfcnInfos = null;
            // The NR block is read only on API 29 or later; on older levels it is skipped even if
            // those fields are set.
            int currentapiVersion = Build.VERSION.SDK_INT;
            if (currentapiVersion >= 29) {
                if (null != cell.nr_tac) {
                    data.add("NR-TAC");
                    data.add(String.valueOf(cell.nr_tac));
                }
                if (null != cell.nr_pci) {
                    data.add("NR-PCI");
                    data.add(String.valueOf(cell.nr_pci));
                }
                if (null != cell.nci) {
                    data.add("NR-CI");
                    if (simpleCi) {
                        data.add(String.valueOf(cell.nci));
                    } else {
                        // In full form with isChinaCarrier true, the NR cell ID is split at bit
                        // 12: the shift gives the high part and the 0xFFF mask the low 12 bits, so
                        // 4097 shows "4097(1-1)". Otherwise the hex form is appended, so 255 shows
                        // "255(0xFF)".
                        if (ApplicationZ.getApplication().isChinaCarrier()) {
                            String[] parts = new String[] {cell.nci + "(" + (cell.nci >> 12) + "-" + (cell.nci & 0xFFF) + ")"};
                            data.add(parts[0]);
                        } else {
                            String[] parts = new String[] {cell.nci + "(0x" + Long.toHexString(cell.nci).toUpperCase() + ")"};
                            data.add(parts[0]);
                        }
                    }
                }
                if (null != cell.nrarfcn) {
                    NR_ArfcnUtil.NrArfcnInfo info = null;
                    if (parseArfcn) {
                        info = NR_ArfcnUtil.getArfcnInfo(cell.nrarfcn);
                    }
                    // The band description is used only when the lookup ran and found at least one
                    // band; otherwise the raw NR-ARFCN pair is shown.
                    if (null != info && info.bands.size() > 0) {
                        data.addAll(info.desc());
                    } else {
                        data.add("NR-ARFCN");
                        data.add(String.valueOf(cell.nrarfcn));
                    }
                }

                // Signal measurements are skipped when only location identifiers are wanted.
                if (!onlyLoc) {

                    if (null != cell.csi_rsrp) {
                        data.add("CSI RSRP");
                        data.add(String.valueOf(cell.csi_rsrp));
                    }

                    if (null != cell.csi_rsrq) {
                        data.add("CSI RSRQ");
                        data.add(String.valueOf(cell.csi_rsrq));
                    }


                    if (null != cell.csi_sinr) {
                        data.add("CSI SINR");
                        data.add(String.valueOf(cell.csi_sinr));
                    }

                    if (null != cell.ss_rsrp) {
                        data.add("SS RSRP");
                        data.add(String.valueOf(cell.ss_rsrp));
                    }

                    if (null != cell.ss_rsrq) {
                        data.add("SS RSRQ");
                        data.add(String.valueOf(cell.ss_rsrq));
                    }

                    if (null != cell.ss_sinr) {
                        data.add("SS SINR");
                        data.add(String.valueOf(cell.ss_sinr));
                    }
                }
            }

            if (null != cell.tac) {
                data.add("TAC");
                data.add(String.valueOf(cell.tac));
            }
            if (null != cell.pci) {
                data.add("PCI");
                data.add(String.valueOf(cell.pci));
            }
            if (null != cell.eci) {
                data.add("ECI");
                // ECI is split by 256 into two parts: 1000 gives "3-232" in simple form and
                // "1000(3-232)" in full form.
                if (simpleCi) {
                    data.add(cell.eci / 256 + "-"
                            + cell.eci % 256);
                } else {
                    data.add(cell.eci + "(" + cell.eci / 256 + "-"
                            + cell.eci % 256 + ")");
                }
            }
            if (null != cell.band_width) {
                data.add("BAND WIDTH");
                // The stored width is divided by 1000 and printed with at most two decimals, so
                // 20000 shows "20 MHz" and 1400 shows "1.4 MHz".
                data.add(new DecimalFormat("#.##").format(cell.band_width / 1000.0f) + " MHz");
            }
            if (null != cell.earfcn) {
                EarfcnUtil.EarfcnInfo info = null;
                if (parseArfcn) {
                    info = EarfcnUtil.findInfo(cell.earfcn);
                }
                // A null info, whether from parsing being off or from a channel the lookup did not
                // find, falls back to the raw EARFCN pair.
                if (null != info) {
                    data.addAll(info.desc());
                } else {
                    data.add("EARFCN");
                    data.add(String.valueOf(cell.earfcn));
                }
            }
            if (!onlyLoc) {
                if (null != cell.rssi) {
                    data.add("RSSI");
                    data.add(String.valueOf(cell.rssi));
                }

                if (null != cell.rsrp) {
                    data.add("RSRP");
                    data.add(String.valueOf(cell.rsrp));
                }

                if (null != cell.rsrq) {
                    data.add("RSRQ");
                    data.add(String.valueOf(cell.rsrq));
                }

                if (null != cell.sinr) {
                    data.add("SINR");
                    // SINR is stored in tenths, so 125 displays as "12.5".
                    data.add(String.valueOf(cell.sinr / 10.0f));
                }

                if (null != cell.cqi) {
                    data.add("CQI");
                    data.add(String.valueOf(cell.cqi));
                }
            }
            if (null != cell.lac) {
                data.add("LAC");
                data.add(String.valueOf(cell.lac));
            }
            if (null != cell.ci) {
                data.add("CI");
                // Only values above 65536 are split by 65536, so 131073 gives "2-1". The value
                // 65536 itself is shown unsplit.
                if (cell.ci > 65536) {
                    if (simpleCi) {
                        data.add(cell.ci / 65536 + "-"
                                + cell.ci % 65536);
                    } else {
                        data.add(cell.ci + "(" + cell.ci / 65536 + "-"
                                + cell.ci % 65536 + ")");
                    }
                } else {
                    data.add(String.valueOf(cell.ci));
                }

            }
            if (null != cell.bsic) {
                data.add("BSIC");
                // BSIC is shown with its value divided by 8 and the remainder, so 45 gives
                // "45(5-5)".
                data.add(cell.bsic + "(" + (int) (cell.bsic / 8) + "-" + cell.bsic % 8 + ")");
            }
            if (null != cell.arfcn) {
                if (parseArfcn) {
                    arfcnInfos = ArfcnUtil.getArfcnInfos(cell.arfcn);
                }
                // The lookup returns two slots. The first slot's description is used when there is
                // no second match, or when the second match's band name ends in "1900" and
                // isChinaCarrier is true. With no first match, or with parsing off, the raw ARFCN
                // pair is shown.
                if (null != arfcnInfos && null != arfcnInfos[0]) {
                    if (null == arfcnInfos[1] || (arfcnInfos[1].designation.band.endsWith("1900") && ApplicationZ.getApplication().isChinaCarrier())) {
                        data.addAll(arfcnInfos[0].desc());
                    }
                } else {
                    data.add("ARFCN");
                    data.add(String.valueOf(cell.arfcn));
                }
            }
            if (null != cell.psc) {
                data.add("PSC");
                data.add(String.valueOf(cell.psc));
            }

            if (null != cell.uarfcn) {
                data.add("UARFCN");
                data.add(String.valueOf(cell.uarfcn));
            }

            if (!onlyLoc) {
                if (null != cell.rxlev) {
                    data.add("RXLEV");
                    data.add(String.valueOf(cell.rxlev));
                }
            }

            if (null != cell.nid) {
                data.add("NID");
                data.add(String.valueOf(cell.nid));
            }

            if (null != cell.bid) {
                data.add("BID");
                data.add(String.valueOf(cell.bid));
            }

            if (null != cell.sid) {
                data.add("SID");
                data.add(String.valueOf(cell.sid));
            }
            if (!onlyLoc) {
                if (null != cell.cdmadbm) {
                    data.add("CDMADBM");
                    data.add(String.valueOf(cell.cdmadbm));
                }

                if (null != cell.cdmaecio) {
                    data.add("CDMAECIO");
                    // Ec/Io values are stored in tenths and shown divided by ten, so -85 gives
                    // "-8.5"; the EVDO value below is handled the same way.
                    data.add(String.valueOf(cell.cdmaecio / 10.0f));
                }

                if (null != cell.evdodbm) {
                    data.add("EVDODBM");
                    data.add(String.valueOf(cell.evdodbm));
                }

                if (null != cell.evdoecio) {
                    data.add("EVDOECIO");
                    data.add(String.valueOf(cell.evdoecio / 10.0f));
                }

                if (null != cell.evdosnr) {
                    data.add("EVDOSNR");
                    data.add(String.valueOf(cell.evdosnr));
                }
            }
        }
    }
}
