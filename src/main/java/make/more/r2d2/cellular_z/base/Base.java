/*
 * Holds the stored fields shared by every cell tower record and turns a record into a flat list of
 * alternating labels and values for display. getBaseDesc checks the runtime subclass to pick which
 * identifiers to show. It computes distance and bearing against LocationCache.rawPoint with the
 * private spherical helpers, and resolves labels through the application's string resources. Two
 * records are equal exactly when their _id values match.
 */
package make.more.r2d2.cellular_z.base;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import make.more.r2d2.cellular.LocationCache;
import make.more.r2d2.cellular.loc.LocPoint;
import make.more.r2d2.cellular_z.R;
import make.more.r2d2.cellular_z.app.ApplicationZ;
import make.more.r2d2.cellular_z.autodb.AutoIncrement;
import make.more.r2d2.cellular_z.autodb.PrimaryKey;
import make.more.r2d2.cellular_z.util.CellValueUtil;

/**
 * cell基站信息基础类
 */
public class Base implements Serializable {

    /**
     * equals compares only this field, so two unsaved records that still hold the int default of 0
     * compare equal.
     */
    @AutoIncrement
    @PrimaryKey
    public int _id;

    /**
     * Each CellBaseDbHelper in CellBaseDao is built with this value. CellBaseDbHelper.onUpgrade
     * has its own branch only for the step from 2 to 3 and passes any other step to its parent
     * class.
     */
    public static final int db_version = 3;

    public long time; //更新时间

    public String name; //基站名

    /**
     * A default of -1 marks a missing position: getBaseDesc adds distance and bearing only when
     * lat or lon is above 0.
     */
    public float lon = -1;  //经度信息,按照百度坐标系

    public float lat = -1;  //纬度信息,按照百度坐标系

    /**
     * Stays -1 when unknown; getBaseDesc lists it only when it is 0 or more and a current location
     * exists.
     */
    public int azimuth = -1;  //方位

    /**
     * Parsed by getBaseDesc as a JSON object, and each key becomes a label.
     */
    public String extra;  //额外参数信息,JSON格式

    /**
     * 获取x至y的方位角
     */
    private static int getAzimuthFromXtoY(double x_lat, double x_lon,
                                          double y_lat, double y_lon) {
        // Works on plain latitude and longitude differences, not a great-circle bearing. Example:
        // from (30, 120) to (31, 121), b = 1 and l = 1, atan gives 45°, so the result is 90 - 45 =
        // 45.
        double b = y_lat - x_lat;
        double l = y_lon - x_lon;
        // Wraps the longitude difference into -180..180, so a 350° difference becomes -10 and the
        // shorter way round is used.
        if (l > 180) {
            l -= 360;
        }
        if (l < -180) {
            l += 360;
        }
        // Points east of x or on the same meridian (l >= 0) map into 0..180, all others into
        // 180..360 before the % 360.
        if (l >= 0.0) {
            // The int cast truncates toward zero. With l = 0, b / l is ±Infinity, which gives 0
            // (north) for b > 0 and 180 for b < 0. Identical points give NaN, which casts to 0, so
            // the result is 90.
            return (90 - (int) (Math.atan(b / l) / Math.PI * 180)) % 360;
        } else {
            // Example: from (30, 120) to (29, 119), b = -1 and l = -1, atan gives 45°, so the
            // result is 270 - 45 = 225 (south-west).
            return (270 - (int) (Math.atan(b / l) / Math.PI * 180)) % 360;
        }
    }

    /**
     * 获取该点与对应基站的方位信息
     */
    private String getAzimuthString(double lat_x, double lon_x, double lat_y, double lon_y) {
        int azimuth = getAzimuthFromXtoY(lat_x, lon_x, lat_y, lon_y);
        String azimuth_String;
        // Splits the circle into eight sectors. The diagonal sectors include their edges (15 and
        // 75 are both north-east), and the cardinal sectors exclude theirs, so 45 gives the
        // north-east label followed by " 45°".
        if ((azimuth >= 0 && azimuth < 15) || (azimuth > 345 && azimuth < 360)) {
            azimuth_String = getString(R.string.north)
                    + ' ' + azimuth + '°';
        } else if (azimuth >= 15 && azimuth <= 75) {
            azimuth_String = getString(R.string.north_east)
                    + ' ' + azimuth + '°';
        } else if (azimuth > 75 && azimuth < 105) {
            azimuth_String = getString(R.string.east)
                    + ' ' + azimuth + '°';
        } else if (azimuth >= 105 && azimuth <= 165) {
            azimuth_String = getString(R.string.south_east)
                    + ' ' + azimuth + '°';
        } else if (azimuth > 165 && azimuth < 195) {
            azimuth_String = getString(R.string.south)
                    + ' ' + azimuth + '°';
        } else if (azimuth >= 195 && azimuth <= 255) {
            azimuth_String = getString(R.string.south_west)
                    + ' ' + azimuth + '°';
        } else if (azimuth > 255 && azimuth < 285) {
            azimuth_String = getString(R.string.west)
                    + ' ' + azimuth + '°';
        } else if (azimuth >= 285 && azimuth <= 345) {
            azimuth_String = getString(R.string.north_west)
                    + ' ' + azimuth + '°';
        } else {
            azimuth_String = "";
        }
        return azimuth_String;
    }

    /**
     * 获取x位置至y位置的距离
     */
    private static double getDistanceFromXtoY(double x_lat, double x_lon, double y_lat, double y_lon) {
        // Each coordinate is scaled by this constant before the trig calls, which take radians.
        double lat_x_jd = x_lat / 57.2940041824623;
        double lon_x_jd = x_lon / 57.2940041824623;
        double lat_y_jd = y_lat / 57.2940041824623;
        double lon_y_jd = y_lon / 57.2940041824623;
        // Spherical law of cosines multiplied by 6366000. getBaseDesc treats the result as metres.
        return 6366000 * Math.acos(
                Math.cos(lat_x_jd) * Math.cos(lon_x_jd) * Math.cos(lat_y_jd) * Math.cos(lon_y_jd) +
                        Math.cos(lat_x_jd) * Math.sin(lon_x_jd) * Math.cos(lat_y_jd) * Math.sin(lon_y_jd) +
                        Math.sin(lat_x_jd) * Math.sin(lat_y_jd));
    }


    /**
     * Records of different subclasses still compare equal when their _id matches. Any non-Base
     * object falls back to Object identity.
     */
    public boolean equals(Object obj) {
        if (obj instanceof Base) {
            Base base = (Base) obj;
            return this._id == base._id;
        } else {
            return super.equals(obj);
        }
    }

    /**
     * Requires ApplicationZ.getApplication() to return a live application whenever a label is
     * built.
     */
    private String getString(int id) {
        return ApplicationZ.getApplication().getString(id);
    }

    /**
     * Non-verbose form, which leaves out coordinates, NCI, ECI and the GSM, WCDMA and CDMA area
     * and cell ids.
     */
    public final void getBaseDesc(String typestr, List<String> list) {
        getBaseDesc(typestr, list, false);
    }

    /**
     * A plain Base, or any subclass not listed, is reported as LTE.
     */
    public String getTypeStr(boolean one_char) {
        if (this instanceof LteBase) {
            return one_char ? "L" : "LTE";
        } else if (this instanceof NrBase) {
            return one_char ? "N" : "NR";
        } else if (this instanceof GsmBase) {
            return one_char ? "G" : "GSM";
        } else if (this instanceof WcdmaBase) {
            return one_char ? "W" : "WCDMA";
        } else if (this instanceof CdmaBase) {
            return one_char ? "C" : "CDMA";
        } else {
            return one_char ? "L" : "LTE";
        }
    }

    /**
     * Appends label/value pairs to list in this order: type and name, coordinates when verbose,
     * distance and bearing from LocationCache.rawPoint, the type's identifiers, then each extra
     * key. Negative identifiers are skipped.
     */
    public final void getBaseDesc(String typestr, List<String> list, boolean verbose) {
        list.add(typestr + " " + getString(R.string.base));
        list.add(name);
        if (verbose) {
            // "#.#####" keeps up to five decimals and drops trailing zeros, so a stored 116.4f is
            // shown as "116.4".
            DecimalFormat formatter = new DecimalFormat("#.#####");
            list.add(getString(R.string.latitude_short));
            list.add(formatter.format(lat));
            list.add(getString(R.string.longitude_short));
            list.add(formatter.format(lon));
        }

        LocPoint location = LocationCache.rawPoint;
        // Distance, bearing and azimuth all need both a known current location and a stored
        // position.
        if (location != null
                && (lat > 0 || lon > 0)) {
            list.add(getString(R.string.distance));
            // Truncated to whole metres. For example 1534 becomes 1.534 km, and "#.##" shows it as
            // "1.53".
            int dist = (int) getDistanceFromXtoY(
                    location.getLatitude(),
                    location.getLongitude(), lat, lon);
            if (dist < 1000) {
                list.add(dist + getString(R.string.meter));
            } else {
                DecimalFormat formatter = new DecimalFormat("#.##");
                float dist_km = dist / 1000.0f;
                list.add(formatter.format(dist_km) + getString(R.string.kilometer));
            }

            list.add(getString(R.string.bearing));
            list.add(getAzimuthString(location.getLatitude(),
                    location.getLongitude(), lat, lon));

            // Because this check sits inside the location block, a stored azimuth is hidden
            // whenever there is no current location or no stored position.
            if (this.azimuth >= 0) {
                list.add("AZIMUTH");
                list.add(String.valueOf(azimuth));
            }
        }

        // Each radio type shows only the identifiers it defines, and any value below 0 counts as
        // unset and is skipped.
        if (this instanceof NrBase) {
            NrBase bts = (NrBase) this;
            if (bts.tac >= 0) {
                list.add("TAC");
                list.add(String.valueOf(bts.tac));
            }
            if (bts.pci >= 0) {
                list.add("PCI");
                list.add(String.valueOf(bts.pci));
            }
            if (verbose && bts.nci >= 0) {
                list.add("NCI");
                list.add(String.valueOf(bts.nci));
            }
            if (bts.narfcn >= 0) {
                list.add("NR-ARFCN");
                list.add(String.valueOf(bts.narfcn));
            }
        } else if (this instanceof LteBase) {
            LteBase bts = (LteBase) this;
            if (bts.tac >= 0) {
                list.add("TAC");
                list.add(String.valueOf(bts.tac));
            }
            if (bts.pci >= 0) {
                list.add("PCI");
                list.add(String.valueOf(bts.pci));
            }
            if (verbose && bts.eci >= 0) {
                list.add("ECI");
                // Shows the ECI with its quotient and remainder by 256. For example, 123456
                // becomes "123456(482-64)".
                list.add(bts.eci
                        + "(" + (bts.eci / 256) + "-" + (bts.eci % 256) + ")");
            }
            if (bts.earfcn >= 0) {
                list.add("EARFCN");
                list.add(String.valueOf(bts.earfcn));
            }
        } else if (this instanceof GsmBase) {
            GsmBase bts = (GsmBase) this;
            if (verbose) {
                if (bts.lac >= 0) {
                    list.add("LAC");
                    list.add(String.valueOf(bts.lac));
                }
                if (bts.ci >= 0) {
                    list.add("CI");
                    list.add(String.valueOf(bts.ci));
                }
            }
            if (bts.arfcn >= 0) {
                list.add("ARFCN");
                list.add(String.valueOf(bts.arfcn));
            }
            if (bts.bsic >= 0) {
                list.add("BSIC");
                list.add(String.valueOf(bts.bsic));
            }
        } else if (this instanceof WcdmaBase) {
            WcdmaBase bts = (WcdmaBase) this;
            if (verbose) {
                if (bts.lac >= 0) {
                    list.add("LAC");
                    list.add(String.valueOf(bts.lac));
                }
                if (bts.ci >= 0) {
                    list.add("CI");
                    // Only values strictly above 65536 are split. For example, 131075 becomes
                    // "131075(2-3)", while exactly 65536 is shown plain.
                    if (bts.ci > 65536) {
                        list.add(bts.ci
                                + "(" + (bts.ci / 65536) + "-" + (bts.ci % 65536) + ")");
                    } else {
                        list.add(String.valueOf(bts.ci));
                    }

                }
            }
            if (bts.uarfcn >= 0) {
                list.add("UARFCN");
                list.add(String.valueOf(bts.uarfcn));
            }
            if (bts.psc >= 0) {
                list.add("PSC");
                list.add(String.valueOf(bts.psc));
            }
        } else if (this instanceof CdmaBase) {
            CdmaBase bts = (CdmaBase) this;
            // CDMA adds nothing in non-verbose mode, because all three of its ids are gated on
            // verbose.
            if (verbose) {
                if (bts.nid >= 0) {
                    list.add("NID");
                    list.add(String.valueOf(bts.nid));
                }
                if (bts.bid >= 0) {
                    list.add("BID");
                    list.add(String.valueOf(bts.bid));
                }
                if (bts.sid >= 0) {
                    list.add("SID");
                    list.add(String.valueOf(bts.sid));
                }
            }
        }

        // Gson throws on malformed JSON, which ends the method after the earlier pairs are already
        // in the list. Primitive values are added without JSON quotes; arrays and objects are
        // added as their JSON text.
        if (CellValueUtil.isNotEmpty(this.extra)) {
            Gson gson = new Gson();
            JsonObject dataJO = gson.fromJson(extra, JsonObject.class);
            for (Map.Entry<String, JsonElement> entry : dataJO.entrySet()) {
                list.add(entry.getKey());
                if (entry.getValue() instanceof JsonPrimitive) {
                    list.add(entry.getValue().getAsString());
                } else {
                    list.add(entry.getValue().toString());
                }
            }
        }
    }
}
