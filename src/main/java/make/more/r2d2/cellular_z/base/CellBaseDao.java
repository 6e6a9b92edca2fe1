/*
 * Saves and looks up cell tower records in five separate SQLite databases, one per radio type. The
 * databases are created when the class loads and need the application context, so ApplicationZ
 * must be ready before first use. Save methods insert and then clear that type's in-memory cache.
 * The identifier lookups check the VipUtil gate first, then the cache, then the database, and
 * cache what they find; the find methods return the first hit. Name search, nearby and bounds
 * queries go straight to the database without caching, and count, expiry and clear operations pick
 * a table by the TYPE constants.
 */
package make.more.r2d2.cellular_z.base;

import android.util.LongSparseArray;
import android.util.SparseArray;

import com.baidu.mapapi.model.LatLng;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import make.more.r2d2.cellular_z.app.ApplicationZ;
import make.more.r2d2.cellular_z.vip.VipUtil;

public class CellBaseDao {

    /**
     * Used by countTable, clearExpired, clearTable and searchByName to choose a table. Any other
     * value makes them return -1, do nothing, or return null.
     */
    public static final int TYPE_LTE = 1;
    public static final int TYPE_GSM = 2;
    public static final int TYPE_WCDMA = 3;
    public static final int TYPE_CDMA = 4;
    public static final int TYPE_NR = 5;

    /**
     * Each helper gets its own database name but shares Base.db_version, so changing that number
     * runs CellBaseDbHelper.onUpgrade on all five.
     */
    private static CellBaseDbHelper<NrBase> nrDb
            = new CellBaseDbHelper<>(ApplicationZ.getApplication(), "NrBaseDB",
            NrBase.class, Base.db_version);
    private static CellBaseDbHelper<LteBase> lteDb
            = new CellBaseDbHelper<>(ApplicationZ.getApplication(), "LteBaseDB",
            LteBase.class, Base.db_version);
    private static CellBaseDbHelper<GsmBase> gsmDb
            = new CellBaseDbHelper<>(ApplicationZ.getApplication(), "GsmBaseDB",
            GsmBase.class, Base.db_version);
    private static CellBaseDbHelper<WcdmaBase> wcdmaDb
            = new CellBaseDbHelper<>(ApplicationZ.getApplication(), "WcdmaBaseDB",
            WcdmaBase.class, Base.db_version);
    private static CellBaseDbHelper<CdmaBase> cdmaDb
            = new CellBaseDbHelper<>(ApplicationZ.getApplication(), "CdmaBaseDB",
            CdmaBase.class, Base.db_version);

    //nci - 基站信息
    private static LongSparseArray<ArrayList<NrBase>> nrCache
            = new LongSparseArray<>();
    //eci - 基站信息
    private static SparseArray<ArrayList<LteBase>> lteCache
            = new SparseArray<>();
    //lac-ci - 基站信息
    private static HashMap<String, ArrayList<GsmBase>> gsmCache
            = new HashMap<>();
    //lac-ci - 基站信息
    private static HashMap<String, ArrayList<WcdmaBase>> wcdmaCache
            = new HashMap<>();
    //nid-bid-sid - 基站信息
    private static HashMap<String, ArrayList<CdmaBase>> cdmaCache
            = new HashMap<>();


    /**
     * The cache must be cleared after inserting because the query methods also cache empty lists
     * for misses. Without it, a newly saved tower would stay hidden behind a cached miss until the
     * next clear.
     */
    public static void saveNr(NrBase bts) {
        nrDb.insert(bts);
        nrCache.clear();
    }

    public static void saveLte(LteBase bts) {
        lteDb.insert(bts);
        lteCache.clear();
    }

    public static void saveGsm(GsmBase bts) {
        gsmDb.insert(bts);
        gsmCache.clear();
    }

    public static void saveWcdma(WcdmaBase bts) {
        wcdmaDb.insert(bts);
        wcdmaCache.clear();
    }

    public static void saveCdma(CdmaBase bts) {
        cdmaDb.insert(bts);
        cdmaCache.clear();
    }

    /**
     * Same cache rule as the single-record saves, applied once after the whole batch.
     */
    public static void saveNrBeans(List<NrBase> btss) {
        nrDb.insertAll(btss);
        nrCache.clear();
    }

    public static void saveLteBeans(List<LteBase> btss) {
        lteDb.insertAll(btss);
        lteCache.clear();
    }

    public static void saveGsmBeans(List<GsmBase> btss) {
        gsmDb.insertAll(btss);
        gsmCache.clear();
    }

    public static void saveWcdmaBeans(List<WcdmaBase> btss) {
        wcdmaDb.insertAll(btss);
        wcdmaCache.clear();
    }

    public static void saveCdmaBeans(List<CdmaBase> btss) {
        cdmaDb.insertAll(btss);
        cdmaCache.clear();
    }

    /**
     * Returns null when nci is null or the VipUtil gate fails (vipState other than 4, or no
     * currentVip). A cached list is returned as is, even an empty one.
     */
    public static ArrayList<NrBase> queryNrList(Long nci) {
        if (nci == null
                || VipUtil.vipState != 4
                || VipUtil.currentVip == null) {
            return null;
        } else {
            if (nrCache.get(nci) != null) {
                return nrCache.get(nci);
            } else {
                ArrayList<NrBase> result;
                // Queries the exact nci first. If nothing matches, it retries with nci / 256 under
                // integer division; for example, 1000 becomes 3.
                result = nrDb.query("nci = " + nci, null);
                if (result == null || result.size() == 0) {
                    result = nrDb.query("nci = " + nci / 256, null);
                }

                // A non-null result is cached and returned even when empty, and it stays under the
                // original nci key even if it came from the retry.
                if (result != null) {
                    nrCache.put(nci, result);
                    return result;
                } else {
                    // Caching a miss as an empty list means later calls return that empty list
                    // without touching the database, until a save, expiry or clear empties the
                    // cache. This first call still returns null.
                    nrCache.put(nci, new ArrayList<>());
                }
            }
        }
        return null;
    }

    /**
     * Follows the same rules as queryNrList, including the / 256 retry and caching under the
     * original eci.
     */
    public static ArrayList<LteBase> queryLteList(Integer eci) {
        if (eci == null
                || VipUtil.vipState != 4
                || VipUtil.currentVip == null) {
            return null;
        } else {
            if (lteCache.get(eci) != null) {
                return lteCache.get(eci);
            } else {
                ArrayList<LteBase> result;
                result = lteDb.query("eci = " + eci, null);
                if (result == null || result.size() == 0) {
                    result = lteDb.query("eci = " + eci / 256, null);
                }

                if (result != null) {
                    lteCache.put(eci, result);
                    return result;
                } else {
                    lteCache.put(eci, new ArrayList<>());
                }
            }
        }
        return null;
    }

    public static ArrayList<GsmBase> queryGsmList(Integer lac, Integer ci) {
        if (lac == null || ci == null
                || VipUtil.vipState != 4
                || VipUtil.currentVip == null) {
            return null;
        } else {
            // The cache key joins the two values, so lac 4100 and ci 8 give "4100-8". There is no
            // retry with a derived ci for GSM.
            String sc = lac + "-" + ci;
            if (gsmCache.get(sc) != null) {
                return gsmCache.get(sc);
            } else {
                ArrayList<GsmBase> result =
                        gsmDb.query("lac = " + lac + " AND ci=" + ci, null);
                if (result != null) {
                    gsmCache.put(sc, result);
                    return result;
                } else {
                    gsmCache.put(sc, new ArrayList<>());
                }
            }
        }
        return null;
    }

    /**
     * Unlike the other lookups, a cached empty list or a null query result does not end the
     * search. Both fall through to a second lookup that uses ci % 65536.
     */
    public static ArrayList<WcdmaBase> queryWcdmaList(Integer lac, Integer ci) {
        if (lac == null || ci == null
                || VipUtil.vipState != 4
                || VipUtil.currentVip == null) {
            return null;
        } else {
            String sc = lac + "-" + ci;
            if (wcdmaCache.get(sc) != null) {
                // A cached empty list skips the first query and goes straight to the retry below.
                if (wcdmaCache.get(sc).size() > 0) {
                    return wcdmaCache.get(sc);
                }
            } else {

                ArrayList<WcdmaBase> result =
                        wcdmaDb.query("lac = " + lac + " AND ci=" + ci, null);
                if (result != null) {
                    wcdmaCache.put(sc, result);
                    return result;
                } else {
                    // A null result is remembered as empty, and control then continues to the
                    // retry.
                    wcdmaCache.put(sc, new ArrayList<>());
                }
            }

            // 未命中时按ci的低16位再查一次
            sc = lac + "-" + ci % 65536;
            // For example, ci 131075 retries under key "lac-3". When ci is below 65536 the retry
            // key equals the first key, so the empty list just cached is returned instead of null.
            if (wcdmaCache.get(sc) != null) {
                return wcdmaCache.get(sc);
            } else {
                ArrayList<WcdmaBase> result =
                        wcdmaDb.query("lac = " + lac + " AND ci=" + ci % 65536, null);
                if (result != null) {
                    wcdmaCache.put(sc, result);
                    return result;
                } else {
                    wcdmaCache.put(sc, new ArrayList<>());
                }
            }
        }
        return null;
    }

    public static ArrayList<CdmaBase> queryCdmaList(Integer nid, Integer bid, Integer sid) {
        if (nid == null || bid == null || sid == null
                || VipUtil.vipState != 4
                || VipUtil.currentVip == null) {
            return null;
        } else {
            // The key order nid-bid-sid must match between storing and reading, or cached entries
            // would never be found.
            String sc = nid + "-" + bid + "-" + sid;
            if (cdmaCache.get(sc) != null) {
                return cdmaCache.get(sc);
            } else {
                ArrayList<CdmaBase> result =
                        cdmaDb.query("nid = " + nid + " AND bid=" + bid
                                + " AND sid=" + sid, null);
                if (result != null) {
                    cdmaCache.put(sc, result);
                    return result;
                } else {
                    cdmaCache.put(sc, new ArrayList<>());
                }
            }
        }
        return null;
    }

    /**
     * Returns null for a failed gate, a cache miss remembered as empty, or an empty query result
     * alike, so callers cannot tell these cases apart.
     */
    public static NrBase findNr(Long nci) {
        ArrayList<NrBase> list = queryNrList(nci);
        if (list != null && list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }

    public static LteBase findLte(Integer eci) {
        ArrayList<LteBase> list = queryLteList(eci);
        if (list != null && list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }

    public static GsmBase findGsm(Integer lac, Integer ci) {
        ArrayList<GsmBase> list = queryGsmList(lac, ci);
        if (list != null && list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }

    public static WcdmaBase findWcdma(Integer lac, Integer ci) {
        ArrayList<WcdmaBase> list = queryWcdmaList(lac, ci);
        if (list != null && list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }

    public static CdmaBase findCdma(Integer nid, Integer bid, Integer sid) {
        ArrayList<CdmaBase> list = queryCdmaList(nid, bid, sid);
        if (list != null && list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }

    /**
     * Returns -1 for an unknown type, so callers must not treat the result as a row count without
     * checking.
     */
    public static int countTable(int tableType) {
        if (tableType == TYPE_NR) {
            return nrDb.count2();
        } else if (tableType == TYPE_LTE) {
            return lteDb.count2();
        } else if (tableType == TYPE_GSM) {
            return gsmDb.count2();
        } else if (tableType == TYPE_WCDMA) {
            return wcdmaDb.count2();
        } else if (tableType == TYPE_CDMA) {
            return cdmaDb.count2();
        } else {
            return -1;
        }
    }

    public static void clearExpired(int tableType) {
        // The cutoff is one hour (3,600,000 ms) before now; that product still fits in an int
        // before being widened to long.
        long long_ago = System.currentTimeMillis()
                - 1000 * 60 * 60;
        if (tableType == TYPE_NR) {
            // The matching cache is cleared in the same branch so cached lists cannot return rows
            // that were just deleted.
            nrDb.delete("time >" + long_ago, null);
            nrCache.clear();
        } else if (tableType == TYPE_LTE) {
            lteDb.delete("time >" + long_ago, null);
            lteCache.clear();
        } else if (tableType == TYPE_GSM) {
            gsmDb.delete("time >" + long_ago, null);
            gsmCache.clear();
        } else if (tableType == TYPE_WCDMA) {
            wcdmaDb.delete("time >" + long_ago, null);
            wcdmaCache.clear();
        } else if (tableType == TYPE_CDMA) {
            cdmaDb.delete("time >" + long_ago, null);
            cdmaCache.clear();
        }
    }

    public static void clearTable(int tableType) {
        if (tableType == TYPE_NR) {
            // The cache is cleared with the table for the same reason as in clearExpired.
            nrDb.delete("", null);
            nrCache.clear();
        } else if (tableType == TYPE_LTE) {
            lteDb.delete("", null);
            lteCache.clear();
        } else if (tableType == TYPE_GSM) {
            gsmDb.delete("", null);
            gsmCache.clear();
        } else if (tableType == TYPE_WCDMA) {
            wcdmaDb.delete("", null);
            wcdmaCache.clear();
        } else if (tableType == TYPE_CDMA) {
            cdmaDb.delete("", null);
            cdmaCache.clear();
        }
    }

    /**
     * Every name must appear somewhere in the record's name, because the conditions are joined
     * with "and". Returns null for an empty array, a failed gate or an unknown type.
     */
    public static ArrayList<? extends Base> searchByName(String[] names, int tableType, int limit) {
        if (names == null || names.length <= 0
                || VipUtil.vipState != 4
                || VipUtil.currentVip == null) {
            return null;
        } else {
            StringBuilder whereClause = new StringBuilder();
            String[] whereArgs = new String[names.length];
            for (int i = 0; i < names.length; i++) {
                if (i > 0) {
                    whereClause.append(" and ");
                }
                whereClause.append("name like ?");
                // Names are bound as arguments with wildcards on both sides. For example, {"a",
                // "b"} gives "name like ? and name like ? limit 10" with "%a%" and "%b%" for a
                // limit of 10.
                whereArgs[i] = "%" + names[i] + "%";
            }
            // The limit is appended to the end of the clause text, after all the conditions.
            whereClause.append(" limit " + limit);

            if (tableType == TYPE_NR) {
                return nrDb.query(whereClause.toString(), whereArgs);
            } else if (tableType == TYPE_LTE) {
                return lteDb.query(whereClause.toString(), whereArgs);
            } else if (tableType == TYPE_GSM) {
                return gsmDb.query(whereClause.toString(), whereArgs);
            } else if (tableType == TYPE_WCDMA) {
                return wcdmaDb.query(whereClause.toString(), whereArgs);
            } else if (tableType == TYPE_CDMA) {
                return cdmaDb.query(whereClause.toString(), whereArgs);
            }
        }
        return null;
    }

    /**
     * The runtime subclass of base chooses the table, so a plain Base returns null. Coordinates
     * are written into the clause as text, not bound as arguments.
     */
    public static ArrayList<? extends Base> queryNearbyByBase(Base base) {
        if (base == null
                || VipUtil.vipState != 4
                || VipUtil.currentVip == null) {
            return null;
        } else {
            // Uses a strict box of ±0.000001 degrees around the record. For lon 120.5 and lat
            // 30.25 this gives "lon > 120.4999990 and lon < 120.5000010 and lat > 30.2499990 and
            // lat < 30.2500010".
            double offset = 0.000001;
            // US symbols keep '.' as the decimal separator whatever the device locale is, so the
            // SQL text parses as numbers.
            DecimalFormat df = new DecimalFormat("#.0000000",
                    DecimalFormatSymbols.getInstance(Locale.US));

            StringBuilder whereClause =
                    new StringBuilder();
            whereClause.append("lon ");
            whereClause.append("> ");
            whereClause.append(
                    df.format(base.lon - offset));
            whereClause.append(" and lon ");
            whereClause.append("< ");
            whereClause.append(
                    df.format(base.lon + offset));
            whereClause.append(" and lat ");
            whereClause.append("> ");
            whereClause.append(
                    df.format(base.lat - offset));
            whereClause.append(" and lat ");
            whereClause.append("< ");
            whereClause.append(
                    df.format(base.lat + offset));

            if (base instanceof NrBase) {
                return nrDb.query(whereClause.toString(), null);
            } else if (base instanceof LteBase) {
                return lteDb.query(whereClause.toString(), null);
            } else if (base instanceof GsmBase) {
                return gsmDb.query(whereClause.toString(), null);
            } else if (base instanceof WcdmaBase) {
                return wcdmaDb.query(whereClause.toString(), null);
            } else if (base instanceof CdmaBase) {
                return cdmaDb.query(whereClause.toString(), null);
            }
        }
        return null;
    }

    /**
     * Southwest gives the lower bounds and northeast the upper bounds. Because the comparisons are
     * strict, points exactly on an edge are left out. If southwest.longitude is greater than
     * northeast.longitude, no row can match.
     */
    public static ArrayList<NrBase> queryNrInBounds(LatLng northeast, LatLng southwest) {
        if (northeast == null || southwest == null
                || VipUtil.vipState != 4
                || VipUtil.currentVip == null) {
            return null;
        } else {
            String sql = "lon>? AND lon<? AND lat>? AND lat<?";
            // Bounds are narrowed to float before String.valueOf, the same width as the lon and
            // lat fields in Base.
            String[] bindArgs = new String[]{
                    String.valueOf((float) southwest.longitude)
                    , String.valueOf((float) northeast.longitude)
                    , String.valueOf((float) southwest.latitude)
                    , String.valueOf((float) northeast.latitude)};
            return nrDb.query(sql, bindArgs);
        }
    }

    /**
     * Same bounds rules as queryNrInBounds, against the LTE table.
     */
    public static ArrayList<LteBase> queryLteInBounds(LatLng northeast, LatLng southwest) {
        if (northeast == null || southwest == null
                || VipUtil.vipState != 4
                || VipUtil.currentVip == null) {
            return null;
        } else {
            String sql = "lon>? AND lon<? AND lat>? AND lat<?";
            String[] bindArgs = new String[]{
                    String.valueOf((float) southwest.longitude)
                    , String.valueOf((float) northeast.longitude)
                    , String.valueOf((float) southwest.latitude)
                    , String.valueOf((float) northeast.latitude)};
            return lteDb.query(sql, bindArgs);
        }
    }

    /**
     * Same bounds rules as queryNrInBounds, against the GSM table.
     */
    public static ArrayList<GsmBase> queryGsmInBounds(LatLng northeast, LatLng southwest) {
        if (northeast == null || southwest == null
                || VipUtil.vipState != 4
                || VipUtil.currentVip == null) {
            return null;
        } else {
            String sql = "lon>? AND lon<? AND lat>? AND lat<?";
            String[] bindArgs = new String[]{
                    String.valueOf((float) southwest.longitude)
                    , String.valueOf((float) northeast.longitude)
                    , String.valueOf((float) southwest.latitude)
                    , String.valueOf((float) northeast.latitude)};
            return gsmDb.query(sql, bindArgs);
        }
    }

    /**
     * Same bounds rules as queryNrInBounds, against the WCDMA table.
     */
    public static ArrayList<WcdmaBase> queryWcdmaInBounds(LatLng northeast, LatLng southwest) {
        if (northeast == null || southwest == null
                || VipUtil.vipState != 4
                || VipUtil.currentVip == null) {
            return null;
        } else {
            String sql = "lon>? AND lon<? AND lat>? AND lat<?";
            String[] bindArgs = new String[]{
                    String.valueOf((float) southwest.longitude)
                    , String.valueOf((float) northeast.longitude)
                    , String.valueOf((float) southwest.latitude)
                    , String.valueOf((float) northeast.latitude)};
            return wcdmaDb.query(sql, bindArgs);
        }
    }

    /**
     * Same bounds rules as queryNrInBounds, against the CDMA table.
     */
    public static ArrayList<CdmaBase> queryCdmaInBounds(LatLng northeast, LatLng southwest) {
        if (northeast == null || southwest == null
                || VipUtil.vipState != 4
                || VipUtil.currentVip == null) {
            return null;
        } else {
            String sql = "lon>? AND lon<? AND lat>? AND lat<?";
            String[] bindArgs = new String[]{
                    String.valueOf((float) southwest.longitude)
                    , String.valueOf((float) northeast.longitude)
                    , String.valueOf((float) southwest.latitude)
                    , String.valueOf((float) northeast.latitude)};
            return cdmaDb.query(sql, bindArgs);
        }
    }

}
