/*
 * Builds CSV and JSON exports from recorded measurements held in Memento and from the live slot
 * info in CellularCollector, saves them in a per-day folder under the app's external "export"
 * directory, and hands text or files to other apps through share and view intents. The CSV row
 * helpers reuse one StringBuilder passed in by the caller, resetting it on entry, and return a
 * String that buildCsv appends to its own buffer. A prefix row (GPS or indoor) ends with an opened
 * quote, so the cell or Wi-Fi row appended after it continues the same quoted line. File writes go
 * through writeExportFile, which, unless told to stay silent, shows the saved path and then opens
 * the share chooser through sendFile.
 */
package make.more.r2d2.cellular_z.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import make.more.r2d2.cellular.CellularCollector;
import make.more.r2d2.cellular.LocationCache;
import make.more.r2d2.cellular.loc.LocPoint;
import make.more.r2d2.cellular.pojo.Cell;
import make.more.r2d2.cellular.pojo.Slot;
import make.more.r2d2.cellular.pojo.WifiSpot;
import make.more.r2d2.cellular_z.R;
import make.more.r2d2.cellular_z.app.CacheCell;
import make.more.r2d2.cellular_z.app.CacheNmea;
import make.more.r2d2.cellular_z.app.IndoorStateBean;
import make.more.r2d2.cellular_z.app.Memento;

/**
 * Stateless helper; all members are static, and the recorded data comes from Memento,
 * LocationCache and CellularCollector statics.
 */
public class ExportHelper {
    private static final String nmeaHeader = "\"TIME\",\"NMEA\"";
    /**
     * This header and indoorHeader end with a comma so that cellHeader or wifiHeader can be
     * appended directly to form one header line.
     */
    private static final String gpsHeader = "\"TIME\",\"LATITUDE\",\"LONGITUDE\",";
    private static final String indoorHeader = "\"TIME\",\"X\",\"Y\",";
    private static final String wifiHeader = "\"SSID\",\"BSSID\",\"RSSI\",\"FREQUENCY\",\"SPEED\"";
    private static final String cellHeader = "\"TYPE\",\"NR-TAC\",\"NR-PCI\",\"NR-CI\",\"NR-ARFCN\",\"CSI-RSRP\",\"CSI-RSRQ\",\"CSI-SINR\",\"SS-RSRP\",\"SS-RSRQ\",\"SS-SINR\",\"TAC\",\"PCI\",\"ECI\",\"EARFCN\",\"BAND_WIDTH\",\"RSSI\",\"RSRP\",\"RSRQ\",\"SINR\",\"CQI\",\"LAC\",\"CI\",\"RXLEV\",\"ARFCN\",\"BSIC\",\"PSC\",\"UARFCN\",\"NID\",\"BID\",\"SID\",\"CDMADBM\",\"CDMAECIO\",\"EVDODBM\",\"EVDOECIO\",\"EVDOSNR\"";

    /**
     * Closes one quoted field and opens the next; rows are built as an opening quote, values
     * joined by this, and a closing quote.
     */
    private static final String quoteSeparator = "\",\"";

    /**
     * Writes total-1 separators, i.e. the blanks for a run of total fields whose opening quote is
     * already in the buffer; with end=true it also closes the last field. Example: total=3,
     * end=false after "time"," gives "time","",""," which leaves the next field open, just like
     * the filled latitude/longitude branch.
     */
    private static void appendEmptyFields(StringBuilder sb, int total, boolean end){
        for(int i = 1;i < total;i++){
            sb.append(quoteSeparator);
        }
        if(end){
            sb.append("\"");
        }
    }

    /**
     * Shares the object's JSON, with the debug banner line, as plain text; a null object only
     * shows the no-data toast. Failures to start the chooser are printed and ignored.
     */
    public static void shareText(Context context, Object json){
        if(json != null){
            Intent intent = new Intent(Intent.ACTION_SEND);   //start the share activity
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, ExportHelper.toJson(json, true));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                // The chooser also gets NEW_TASK because the context may not be an Activity.
                Intent chooser = Intent.createChooser(intent, context.getResources().getString(R.string.share));
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(chooser);
            }catch (Exception e){e.printStackTrace();}
        }else{
            Toast.makeText(context, R.string.NO_DATA, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Saves text under export/yyyyMMdd/ as "Cellular-Z yyyyMMdd HHmmss.SSS" plus suffix and
     * returns the absolute path. On a failed write the path is still returned; only the toast
     * (when not silent) reports the failure. When silent, neither the toast nor the share chooser
     * appears.
     */
    public static String writeExportFile(Context context, String text, String suffix, boolean silence){
        String time = new SimpleDateFormat("yyyyMMdd").format(new Date());
        time = "/" + time + "/";
        File dirFile = new File(context.getExternalFilesDir("export") + time);
        if (!dirFile.exists()) dirFile.mkdirs();
        File file = null;
        FileWriter fileWriter = null;
        boolean success = false;
        try{
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HHmmss.SSS");
            file = new File(dirFile, "Cellular-Z " + sdf.format(new Date()) + suffix);
            // The counter loop re-formats the current time on each try, so the alternative name
            // can carry a later timestamp than the first attempt, e.g. "... 120000.123 0.CSV".
            if (file.exists()) {
                // append a counter until the name is free
                for (int i = 0; i < Integer.MAX_VALUE; i++) {
                    File file_i = new File(dirFile, "Cellular-Z " + sdf.format(new Date()) + " " + i + suffix);
                    if(!file_i.exists()){
                        file = file_i;
                        break;
                    }
                }
            }
            file.createNewFile();
            fileWriter = new FileWriter(file.getAbsolutePath());
            fileWriter.write(text);
            fileWriter.flush();
            // The toast shows the path relative to shared storage, built from the package name and
            // the same day folder used for dirFile.
            if(!silence)Toast.makeText(context, context.getString(R.string.export) + "\"Android/data/" +  context.getPackageName() + "/files/export" + time+ file.getName()+ "\"", Toast.LENGTH_LONG).show();
            success = true;
        }catch (FileNotFoundException e){
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if(fileWriter != null){
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if(!silence){
            if(success){
                // Opening the chooser happens after the writer is closed in finally, so the shared
                // file is complete.
                sendFile(context, file, "application/*");
            }else{
                Toast.makeText(context, R.string.export_fail, Toast.LENGTH_LONG).show();
            }
        }
        return file.getAbsolutePath();
    }

    public static void shareFile(Context context, File file){
        sendFile(context, file, "application/*");
    }

    /**
     * Exports every cached row: ts=-1 keeps any record with timeMillis of -1 or more, and the file
     * is written non-silently.
     */
    public static void exportRecords(Context context, boolean indoor, int slot){
        buildCsv(context, indoor, slot, -1, false);
    }

    /**
     * Slot selects the content: 1 and 2 are the first and second SIM's cell, 3 is the connected
     * Wi-Fi per indoor state, 4 is NMEA. Rows whose timeMillis is below ts are dropped, but only
     * in the outdoor cell branch. Returns {csvText, filePath}, or null when the source list
     * checked for that mode is empty.
     */
    public static String[] buildCsv(Context context, boolean indoor, int slot, long ts, boolean writeFileSilence){
        // Slot 4 is checked only against the NMEA list; the other slots check indoorStates or
        // cacheCells depending on the indoor flag.
        if(slot != 4 && indoor && Memento.indoorStates.size() == 0){
            if(!writeFileSilence)Toast.makeText(context, R.string.NO_DATA, Toast.LENGTH_SHORT).show();
            return null;
        }
        if(slot != 4 && !indoor && Memento.cacheCells.size() == 0){
            if(!writeFileSilence)Toast.makeText(context, R.string.NO_DATA, Toast.LENGTH_SHORT).show();
            return null;
        }
        if(slot == 4 && Memento.nmeaMessages.size() == 0){
            if(!writeFileSilence)Toast.makeText(context, R.string.NO_DATA, Toast.LENGTH_SHORT).show();
            return null;
        }
        StringBuilder csv = new StringBuilder();
        StringBuilder stringBuilder = new StringBuilder();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss.SSS");
        // At most six decimals, trailing zeros dropped, e.g. 31.2300001 becomes 31.23.
        DecimalFormat decimalFormat = new DecimalFormat("#.######");
        if(!indoor && (slot == 1 || slot == 2)){
            csv.append(gpsHeader).append(cellHeader);
            // Holds the last row actually written, not the last row seen, so skipped rows do not
            // move the comparison window.
            CacheCell cacheCell = null;
            for (CacheCell cc : Memento.cacheCells) {
                if(cc.timeMillis < ts) {
                    continue;
                }
                // skip rows repeating the previous one within a second
                if(cacheCell != null && Math.abs(cc.timeMillis - cacheCell.timeMillis) < 1000 && Objects.equals(cacheCell.wgsLoc, cc.wgsLoc)){
                   if(slot == 1 && Objects.equals(cacheCell.cell0, cc.cell0))continue;
                   if(slot == 2 && Objects.equals(cacheCell.cell1, cc.cell1))continue;
                }
                csv.append("\r\n");
                csv.append(formatGpsRow(stringBuilder, cc, sdf, decimalFormat));
                // The cell row has no leading quote; it continues the field opened at the end of
                // the GPS row.
                csv.append(formatCellRow(stringBuilder, slot == 1 ? cc.cell0 : cc.cell1));
                cacheCell = cc;
            }
        }else if(indoor && slot == 1){
            csv.append(indoorHeader).append(cellHeader);
            for(IndoorStateBean is : Memento.indoorStates){
                csv.append("\r\n");
                csv.append(formatIndoorRow(stringBuilder, is, sdf));
                csv.append(formatCellRow(stringBuilder, is.cell0));
            }
        }else if(indoor && slot == 2){
            csv.append(indoorHeader).append(cellHeader);
            for(IndoorStateBean is : Memento.indoorStates){
                csv.append("\r\n");
                csv.append(formatIndoorRow(stringBuilder, is, sdf));
                csv.append(formatCellRow(stringBuilder, is.cell1));
            }
        }else if(slot == 3){
            // Wi-Fi rows use the network connected at the time of each indoor state; a missing one
            // becomes five empty fields.
            csv.append(indoorHeader).append(wifiHeader);
            for(IndoorStateBean is : Memento.indoorStates){
                csv.append("\r\n");
                csv.append(formatIndoorRow(stringBuilder, is, sdf));
                csv.append(formatWifiRow(stringBuilder, is.connected));
            }
        }else if(slot == 4){
            csv.append(nmeaHeader);
            for(CacheNmea cn : Memento.nmeaMessages){
                csv.append("\r\n");
                // Each NMEA row is two quoted fields, the formatted time and the raw sentence text
                // as stored.
                csv.append('"');
                csv.append(sdf.format(new Date(cn.timeMillis)));
                csv.append(quoteSeparator);
                csv.append(cn.message);
                csv.append('"');
            }
        }
        // The text ends with a line break after the last row; the header-only case ends the same
        // way.
        csv.append("\r\n");
        String suffix =" SLOT" + slot +( indoor ? " INDOOR" : "") + ".CSV";
        // Slots 3 and 4 replace the slot/indoor suffix, so their file names carry no INDOOR
        // marker.
        if(slot == 3)suffix = " WiFi.CSV";
        if(slot == 4)suffix = " NMEA.CSV";
        String text = csv.toString();
        return new String[]{text, writeExportFile(context, text, suffix, writeFileSilence)};
    }

    public static void shareImage(Context context, File file){
        sendFile(context, file, "image/jpeg");
    }

    /**
     * Slot 1 reads slot0Info and slot 2 reads slot1Info; any other number, or missing info,
     * returns null. With delaySaveFile the JSON is returned with a null path and nothing is
     * written; otherwise the file is written silently, with no toast or chooser.
     */
    public static String[] exportSlotJson(Context context, int slot, boolean delaySaveFile){
        Slot ss = null;
        if(slot == 1 && CellularCollector.slot0Info != null){
            ss = CellularCollector.slot0Info.getSlot();
        }
        if(slot == 2 && CellularCollector.slot1Info != null){
            ss = CellularCollector.slot1Info.getSlot();
        }
        if(ss != null){
            String json = ExportHelper.toJson(ss, false);
            if(delaySaveFile){
                return new String[]{json, null};
            }
            return new String[]{json, writeExportFile(context, json, " SLOT" + slot + ".JSON", true)};
        }
        return null;
    }

    /**
     * Serialises data with pretty printing and, when it becomes a JSON object, adds a "time" stamp
     * and the cached location. With debug=true a one-line banner carrying the same timestamp
     * precedes the JSON.
     */
    private static String toJson(Object data, boolean debug){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
        Date date = new Date();
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        if(data instanceof Slot){
            Slot slot = (Slot) data;
            // preGson is called on the serving cell and every neighbour cell before the tree is
            // built, so its effect on the cells is present in the serialised slot.
            if(slot.cell != null)slot.cell.preGson();
            if(slot.ncells != null){
                for(Cell cell : slot.ncells){
                    cell.preGson();
                }
            }
        }
        JsonElement jsonElement = gson.toJsonTree(data);
        if(jsonElement instanceof JsonObject){
            JsonObject jsonObject = (JsonObject) jsonElement;
            jsonObject.addProperty("time", sdf.format(date));
            // Location is added only when the cached raw point exists and is not exactly 0,0. The
            // coordinates and the address both come from rawPoint.
            if(LocationCache.rawPoint != null && (LocationCache.rawPoint.getLatitude() != 0 || LocationCache.rawPoint.getLongitude() != 0)) {
                DecimalFormat decimalFormat = new DecimalFormat("#.######");
                LocPoint point = LocationCache.rawPoint;
                jsonObject.addProperty("longitude", decimalFormat.format(point.getLongitude()));
                jsonObject.addProperty("latitude", decimalFormat.format(point.getLatitude()));
                jsonObject.addProperty("address", LocationCache.rawPoint.getAddress());
            }
        }
        return debug ? "/*** Cellular-Z " + sdf.format(date) + " ***/\n" + gson.toJson(jsonElement) : gson.toJson(jsonElement);
    }

    /**
     * Lays the flat list out as rows of numOfSatellites quoted fields. Example with 3 per row and
     * a,b,c,d,e,f: "a","b","c" then "d","e","f", each ending in CRLF. numOfSatellites must be
     * positive; zero makes the modulus throw ArithmeticException. The file is written without a
     * header line.
     */
    public static void exportSatellites(Context context, List<String>satellites, int numOfSatellites){
        StringBuilder stringBuilder = new StringBuilder();
        boolean mark = true;
        for(int i = 0;i<satellites.size();i++){
            // mark is true at the start of each row so its opening quote is written once, before
            // the first field.
            if(mark){
                stringBuilder.append('"');
                mark = false;
            }
            String st = satellites.get(i);
            if((i+1)%numOfSatellites == 0){
                stringBuilder.append(st);
                stringBuilder.append('"');
                stringBuilder.append("\r\n");
                mark = true;
            }else{
                stringBuilder.append(st).append(quoteSeparator);
            }
        }
        writeExportFile(context, stringBuilder.toString(), " SATELLITE.CSV", false);
    }

    /**
     * Writes a header plus one quoted row per spot with seven fields, then writes the file
     * non-silently, so the path toast and the share chooser follow.
     */
    public static void exportWifiSpots(Context context, List<WifiSpot>wifiSpots){
        StringBuilder stringBuilder = new StringBuilder("\"SSID\",\"BSSID\",\"COMPANY\",\"RSSI\",\"FREQUENCY\",\"WIDTH\",\"CAPABILITIES\"");
        stringBuilder.append("\r\n");
        for(int i = 0;i<wifiSpots.size();i++){
            WifiSpot wifiSpot = wifiSpots.get(i);
            stringBuilder.append('"');
            stringBuilder.append(wifiSpot.ssid);
            stringBuilder.append(quoteSeparator);
            stringBuilder.append(wifiSpot.bssid);
            stringBuilder.append(quoteSeparator);
            stringBuilder.append(wifiSpot.company);
            stringBuilder.append(quoteSeparator);
            stringBuilder.append(wifiSpot.rssi);
            stringBuilder.append(quoteSeparator);
            stringBuilder.append(wifiSpot.frequency);
            stringBuilder.append(quoteSeparator);
            stringBuilder.append(wifiSpot.width);
            stringBuilder.append(quoteSeparator);
            stringBuilder.append(wifiSpot.capabilities);
            stringBuilder.append('"');
            stringBuilder.append("\r\n");
        }
        writeExportFile(context, stringBuilder.toString(), " WiFi.CSV", false);
    }

    /**
     * Returns "time","lat","lng"," with the last field left open for the cell row; a null location
     * gives two empty fields in the same shape.
     */
    private static String formatGpsRow(StringBuilder stringBuilder, CacheCell cacheCell, SimpleDateFormat sdf, DecimalFormat locFormat){
        stringBuilder.setLength(0);
        LocPoint wgsLoc = cacheCell.wgsLoc;
        stringBuilder.append("\"");
        stringBuilder.append(sdf.format(new Date(cacheCell.timeMillis)));
        stringBuilder.append(quoteSeparator);
        if(wgsLoc != null) {
            stringBuilder.append(locFormat.format(wgsLoc.getLatitude()));
            stringBuilder.append(quoteSeparator);
            stringBuilder.append(locFormat.format(wgsLoc.getLongitude()));
            stringBuilder.append(quoteSeparator);
        } else{
            appendEmptyFields(stringBuilder, 3, false);
        }
        return stringBuilder.toString();
    }

    /**
     * Continues a field already opened by the prefix row and writes all 36 cellHeader columns,
     * closing the final quote. Null numbers become empty fields; a null cell gives 35 separators
     * and a closing quote.
     */
    private static String formatCellRow(StringBuilder stringBuilder, Cell cell) {
        stringBuilder.setLength(0);
        if (cell == null){
            appendEmptyFields(stringBuilder, 36, true);
        }else{
            stringBuilder.append(cell.type).append(quoteSeparator);
            stringBuilder.append(formatNumber(cell.nr_tac)).append(quoteSeparator);
            stringBuilder.append(formatNumber(cell.nr_pci)).append(quoteSeparator);
            stringBuilder.append(formatNumber(cell.nci)).append(quoteSeparator);
            stringBuilder.append(formatNumber(cell.nrarfcn)).append(quoteSeparator);
            stringBuilder.append(formatNumber(cell.csi_rsrp)).append(quoteSeparator);
            stringBuilder.append(formatNumber(cell.csi_rsrq)).append(quoteSeparator);
            stringBuilder.append(formatNumber(cell.csi_sinr)).append(quoteSeparator);
            stringBuilder.append(formatNumber(cell.ss_rsrp)).append(quoteSeparator);
            stringBuilder.append(formatNumber(cell.ss_rsrq)).append(quoteSeparator);
            stringBuilder.append(formatNumber(cell.ss_sinr)).append(quoteSeparator);

            stringBuilder.append(formatNumber(cell.tac)).append(quoteSeparator);
            stringBuilder.append(formatNumber(cell.pci)).append(quoteSeparator);
            stringBuilder.append(formatNumber(cell.eci)).append(quoteSeparator);
            stringBuilder.append(formatNumber(cell.earfcn)).append(quoteSeparator);
            stringBuilder.append(formatNumber(cell.band_width)).append(quoteSeparator);
            stringBuilder.append(formatNumber(cell.rssi)).append(quoteSeparator);
            stringBuilder.append(formatNumber(cell.rsrp)).append(quoteSeparator);
            stringBuilder.append(formatNumber(cell.rsrq)).append(quoteSeparator);
            // SINR is divided by ten before writing, e.g. a stored 125 is written as 12.5; CDMA
            // and EVDO Ec/Io below are scaled the same way.
            stringBuilder.append(formatNumber(cell.sinr != null ? cell.sinr/10f : null)).append(quoteSeparator);
            stringBuilder.append(formatNumber(cell.cqi)).append(quoteSeparator);

            stringBuilder.append(formatNumber(cell.lac)).append(quoteSeparator);
            stringBuilder.append(formatNumber(cell.ci)).append(quoteSeparator);
            stringBuilder.append(formatNumber(cell.rxlev)).append(quoteSeparator);
            stringBuilder.append(formatNumber(cell.arfcn)).append(quoteSeparator);
            stringBuilder.append(formatNumber(cell.bsic)).append(quoteSeparator);
            stringBuilder.append(formatNumber(cell.psc)).append(quoteSeparator);
            stringBuilder.append(formatNumber(cell.uarfcn)).append(quoteSeparator);
            stringBuilder.append(formatNumber(cell.nid)).append(quoteSeparator);
            stringBuilder.append(formatNumber(cell.bid)).append(quoteSeparator);
            stringBuilder.append(formatNumber(cell.sid)).append(quoteSeparator);
            stringBuilder.append(formatNumber(cell.cdmadbm)).append(quoteSeparator);
            stringBuilder.append(formatNumber(cell.cdmaecio != null ? cell.cdmaecio/10f : null)).append(quoteSeparator);
            stringBuilder.append(formatNumber(cell.evdodbm)).append(quoteSeparator);
            stringBuilder.append(formatNumber(cell.evdoecio != null ? cell.evdoecio/10f : null)).append(quoteSeparator);
            stringBuilder.append(formatNumber(cell.evdosnr)).append("\"");
        }
        return stringBuilder.toString();
    }

    /**
     * The picture position is cast to int, dropping the fraction, e.g. x=12.9 is written as 12; a
     * missing position gives the same shape with two empty fields.
     */
    private static String formatIndoorRow(StringBuilder stringBuilder, IndoorStateBean indoorState, SimpleDateFormat sdf){
        stringBuilder.setLength(0);
        PointF loc = indoorState.locOnPic;
        stringBuilder.append("\"");
        stringBuilder.append(sdf.format(new Date(indoorState.timeMillis)));
        stringBuilder.append(quoteSeparator);
        if (loc != null) {
            stringBuilder.append((int)loc.x);
            stringBuilder.append(quoteSeparator);
            stringBuilder.append((int)loc.y);
            stringBuilder.append(quoteSeparator);
        } else {
            appendEmptyFields(stringBuilder, 3, false);
        }
        return stringBuilder.toString();
    }

    /**
     * Continues the field opened by the indoor row and writes five wifiHeader columns, ending with
     * a closing quote; a null spot gives five empty fields.
     */
    private static String formatWifiRow(StringBuilder stringBuilder, WifiSpot wifiSpot){
        stringBuilder.setLength(0);
        if (wifiSpot == null){
            appendEmptyFields(stringBuilder, 5, true);
        }else{
            stringBuilder.append(wifiSpot.ssid).append(quoteSeparator);
            stringBuilder.append(wifiSpot.bssid).append(quoteSeparator);
            stringBuilder.append(wifiSpot.rssi).append(quoteSeparator);
            stringBuilder.append(wifiSpot.frequency).append(quoteSeparator);
            stringBuilder.append(wifiSpot.speed).append("\"");
        }
        return stringBuilder.toString();
    }


    /**
     * Null becomes an empty string so missing readings leave blank CSV fields rather than the text
     * "null".
     */
    private static String formatNumber(Number value){
        return value != null ? value.toString(): "";
    }

    /**
     * Opens an existing file in a viewer chosen by the user; a null or missing file does nothing
     * and errors are only printed.
     */
    public static void openFile(Context context, File file){
        if(file != null && file.exists()) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri;
                // From Android M onward a content URI from the app's ".fileProvider" authority is
                // used; older versions get a plain file URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
                } else {
                    uri = Uri.fromFile(file);
                }
                boolean isImage = file.getName().toLowerCase().endsWith(".jpg");
                boolean isCsv = file.getName().toLowerCase().endsWith(".csv");
                intent.setDataAndType(uri, isImage ? "image/*"  :
                        isCsv ? "text/*" : "text/plain");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The read grant lets the chosen app open the content URI; setFlags above replaces
                // earlier flags, so this grant must be added afterwards.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.open_file)));
                }catch (Exception ee){ee.printStackTrace();}
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shares an existing file with the given MIME type, building the URI the same way as openFile;
     * a null or missing file does nothing.
     */
    private static void sendFile(Context context, File file, String type){
        if(file != null && file.exists()) {
            try {
                Intent intent = new Intent(Intent.ACTION_SEND);   //start the share activity
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
                } else {
                    uri = Uri.fromFile(file);
                }
                intent.setDataAndType(uri, type);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.share_file)));
                }catch (Exception ee){ee.printStackTrace();}
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
