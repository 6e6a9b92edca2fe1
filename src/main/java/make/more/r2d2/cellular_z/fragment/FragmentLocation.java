/*
 * Shows the latest location fix from LocationCache as a key/value table, along with the GNSS
 * hardware name, the address, and a per-satellite table with a sky plot. onCreateView binds the
 * views, sets the column weights, gets the LocationManager and calls listenGnss. onPageShow
 * retries registration and prompts once to enable GPS. Each onAutoRefresh rebuilds the tables,
 * preferring a GnssStatus and falling back to the legacy GpsStatus API. onDestroyView unregisters
 * the callback. csvContent keeps the last satellite table for tv_export_sat.
 */
package make.more.r2d2.cellular_z.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import inject.view.api.annotation.OnClick;
import inject.view.api.annotation.ViewInject;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import make.more.r2d2.cellular.LocationCache;
import make.more.r2d2.cellular.loc.LocPoint;
import make.more.r2d2.cellular.pojo.LocationInfo;
import make.more.r2d2.cellular_z.R;
import make.more.r2d2.cellular_z.activity.CacheFileMgrActivity;
import make.more.r2d2.cellular_z.activity.NmeaActivity;
import make.more.r2d2.cellular_z.app.ApplicationZ;
import make.more.r2d2.cellular_z.util.ExportHelper;
import make.more.r2d2.cellular_z.util.PrnUtil;
import make.more.r2d2.cellular_z.util.ViewUtils;
import make.more.r2d2.cellular_z.view.CsvFormView;
import make.more.r2d2.cellular_z.view.CustomAlertDialog;
import make.more.r2d2.cellular_z.view.KeyValueFormView;
import make.more.r2d2.cellular_z.view.SatelliteSky;
import make.more.r2d2.cellular_z.vip.VipUtil;

public class FragmentLocation extends ViewPagerFragment {

    /**
     * "#.######" prints up to six decimals and drops trailing zeros. "0.00" and "0.0" always print
     * a fixed number of decimals, so 1575.4 prints as "1575.40".
     */
    private DecimalFormat formatR5 = new DecimalFormat("#.######");
    private DecimalFormat formatR1 = new DecimalFormat("#.#");
    private DecimalFormat formatDegree = new DecimalFormat("#.#°");
    private DecimalFormat formatR00 = new DecimalFormat("0.00");
    private DecimalFormat formatR0 = new DecimalFormat("0.0");

    /**
     * These views are filled in by FragmentLocationBinder in onCreateView, so they are null until
     * the view has been created.
     */
    @ViewInject(R.class) KeyValueFormView key_value_data;
    @ViewInject(R.class) SatelliteSky satellite_sky;
    @ViewInject(R.class) CsvFormView csv_form_satellite;
    @ViewInject(R.class) TextView tv_gnss_hardware, tv_location;

    /**
     * Only ever set to true, so the enable-GPS dialog appears at most once per fragment instance.
     */
    boolean alert = false;
    LocationManager locationManager;

    /**
     * content first carries the key/value rows and is then replaced by a new list for the
     * satellite table. csvContent is a flat, row-major copy of the last satellite table, header
     * included, and is empty when there is nothing to export.
     */
    List<String> content = new ArrayList<>();
    List<String> csvContent = new ArrayList<>();
    /**
     * Set only on API 28+. When it stays null or empty, onAutoRefresh hides the hardware row.
     */
    String gnssHardware;

    /**
     * True once the callback is registered. It is cleared in onDestroyView so that onPageShow
     * registers again after the view is recreated.
     */
    boolean isListening = false;
    /**
     * The last snapshot delivered by gnssCallback, used by onAutoRefresh when the reflective read
     * yields nothing.
     */
    GnssStatus status;
    private GnssStatus.Callback gnssCallback;
    /**
     * Does nothing below API 24 or without fine-location permission, which leaves isListening
     * false so onPageShow retries later. On API 28+ it builds the hardware label: a null name
     * gives just the year, a name ending in ';' gets the year appended directly, and any other
     * name is joined to the year with a space.
     */
    private void listenGnss() {
        if (Build.VERSION.SDK_INT >= 24 && getContext()!=null && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) { //Android N以上有效
            isListening = true;
            if (Build.VERSION.SDK_INT >= 28) {
                String name = locationManager.getGnssHardwareModelName();
                if (name == null) {
                    gnssHardware = String.valueOf(locationManager.getGnssYearOfHardware());
                } else if (name.endsWith(";")) {
                    gnssHardware = name + locationManager.getGnssYearOfHardware();
                } else {
                    gnssHardware = locationManager.getGnssHardwareModelName() + " " + locationManager.getGnssYearOfHardware();
                }
            }

            // The callback only stores the snapshot. The tables are redrawn on the next
            // onAutoRefresh, not here.
            gnssCallback = new GnssStatus.Callback() {
                @Override public void onStarted() { super.onStarted(); }
                @Override public void onSatelliteStatusChanged(GnssStatus status) {
                    FragmentLocation.this.status = status;
                }
            };
            locationManager.registerGnssStatusCallback(gnssCallback);
        }
    }

    /**
     * Rebuilds the location key/value rows, the hardware and address lines, and the satellite
     * table. Each value falls back to NONE when it looks absent.
     */
    @Override
    public void onAutoRefresh() {

        LocationInfo info = LocationCache.getLocationInfo();
        content.clear();

        content.add(getResources().getString(R.string.coordinate_type));
        content.add("WGS-84");
        LocPoint point = LocationCache.rawPoint;

        content.add(getResources().getString(R.string.longitude));
        // An exact 0 in the cached info is treated as no fix; the printed value itself comes from
        // rawPoint.
        content.add(info.longitude != 0 ? formatR5.format(point.getLongitude()):NONE);
        content.add(getResources().getString(R.string.latitude));
        content.add(info.latitude != 0 ? formatR5.format(point.getLatitude()):NONE);

        content.add(getResources().getString(R.string.location_type));
        content.add(info.locationType == null ? NONE : info.locationType);

        content.add(getResources().getString(R.string.accuracy));
        // Scaling by 10 and truncating to int treats magnitudes below 0.1 as absent. For example,
        // 0.05 becomes 0 and prints "-", while 3.46 becomes 34 and prints "3.5".
        content.add((int)(info.accuracy*10) != 0 ? formatR1.format(info.accuracy) : NONE);

        content.add(getResources().getString(R.string.altitude));
        content.add((int)(info.altitude*10) != 0 ? formatR1.format(info.altitude):NONE);

        content.add(getResources().getString(R.string.bearing));
        // A bearing of exactly 0 is also shown as "-".
        content.add(info.bearing > 0 ? formatR1.format(info.bearing) : NONE);

        content.add(getResources().getString(R.string.speed));
        if (info.speed > 0) {
            // Multiplying by 3.6 converts m/s to km/h: 2.5 M/S is shown next to 9 KM/H.
            content.add(formatR1.format(info.speed) + " M/S    " + formatR1.format(info.speed*3.6f) + " KM/H");
        } else{
            content.add(NONE);
        }

        key_value_data.setContent(content);

        // The hardware label's parent container is hidden or shown as a whole.
        if (TextUtils.isEmpty(gnssHardware)) {
            ((ViewGroup)tv_gnss_hardware.getParent()).setVisibility(View.GONE);
        } else {
            ((ViewGroup)tv_gnss_hardware.getParent()).setVisibility(View.VISIBLE);
            // The text is only written when it changed, so an unchanged refresh leaves the
            // TextView untouched.
            if (tv_gnss_hardware.getText() == null || !gnssHardware.equals(tv_gnss_hardware.getText().toString())) {
                tv_gnss_hardware.setText(gnssHardware);
            }
        }

        if (!TextUtils.isEmpty(info.address)) {
            tv_location.setVisibility(View.VISIBLE);
            if (tv_location.getText() == null || !info.address.equals(tv_location.getText().toString())) {
                tv_location.setText(info.address);
            }
        } else {
            tv_location.setVisibility(View.GONE);
        }

        // Cleared on every refresh, so export sees only this pass. It stays empty when permission
        // is missing, no status is available or no satellites are reported.
        csvContent.clear();

        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {

            if (Build.VERSION.SDK_INT >= 24) {
                GnssStatus gnssStatus = null;
                try {
                    // Reads LocationManager's non-public mGnssStatus field by reflection. Any
                    // failure, such as a missing field or denied access, is caught and leaves
                    // gnssStatus null.
                    Field mGnssStatus = LocationManager.class.getDeclaredField("mGnssStatus");
                    if (mGnssStatus != null) {
                        mGnssStatus.setAccessible(true);
                        Object status = mGnssStatus.get(locationManager);
                        if (status instanceof GnssStatus) {
                            gnssStatus = (GnssStatus) status;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (gnssStatus == null && status != null) {
                    gnssStatus = status; // 获取Status失败
                }

                // Once a GnssStatus exists, the method returns after this block. The GpsStatus
                // path below therefore runs only below API 24 or when neither the field nor the
                // callback gave a status.
                if (gnssStatus != null) {

                    satellite_sky.setSatellite(gnssStatus);

                    // The table is a flat list: one header row, then one row per satellite with
                    // the same column count. That count is 9 on API 26+ because of the MHz column,
                    // otherwise 8, matching the weights in onCreateView and the count in
                    // tv_export_sat.
                    if (gnssStatus.getSatelliteCount() > 0) {

                        // A new list is used instead of clearing, so the list just handed to
                        // key_value_data is left untouched.
                        content = new ArrayList<>();

                        content.add(getResources().getString(R.string.azimuth));
                        content.add(getResources().getString(R.string.elevation));
                        content.add(getResources().getString(R.string.type));
                        content.add(getResources().getString(R.string.svid));

                        if (Build.VERSION.SDK_INT >= 26) {
                            content.add("MHz");
                        }

                        content.add(getResources().getString(R.string.snr));
                        content.add(getResources().getString(R.string.almanac));
                        content.add(getResources().getString(R.string.ephemeris));
                        content.add(getResources().getString(R.string.used_in_fix));

                        String[] types = getResources().getStringArray(R.array.ConstellationType);

                        for (int i = 0 ; i < gnssStatus.getSatelliteCount() ; i ++) {

                            content.add(formatDegree.format(gnssStatus.getAzimuthDegrees(i)));
                            content.add(formatDegree.format(gnssStatus.getElevationDegrees(i)));
                            // The constellation-type value indexes the ConstellationType string
                            // array directly, so the array needs an entry for every value
                            // reported.
                            content.add(types[gnssStatus.getConstellationType(i)]);
                            int svid = gnssStatus.getSvid(i);
                            content.add(svid + "");

                            if (Build.VERSION.SDK_INT >= 26) {
                                // Hz is divided by 1,000,000 to give MHz: 1575420000 Hz prints as
                                // "1575.42".
                                content.add(gnssStatus.hasCarrierFrequencyHz(i) ? formatR00.format(gnssStatus.getCarrierFrequencyHz(i)/1000000.0) : NONE);
                            }

                            // The carrier-to-noise density in dB-Hz fills the SNR column.
                            content.add(formatR0.format(gnssStatus.getCn0DbHz(i)));
                            content.add(gnssStatus.hasAlmanacData(i) ? "\u2713" : NONE);
                            content.add(gnssStatus.hasEphemerisData(i) ? "\u2713" : NONE);
                            content.add(gnssStatus.usedInFix(i) ? "\u2713" : NONE);
                        }

                        csvContent.addAll(content);
                        csv_form_satellite.setContent(content);

                    } else {

                        // A null list makes the form show the empty-satellite message set in
                        // onCreateView.
                        csv_form_satellite.setContent(null);
                    }
                    return;
                }
            }
            // Fall back to the legacy GpsStatus API

            GpsStatus gpsStatus = null;
            try {
                // Any exception from the legacy call is caught. A null result ends the refresh
                // with csvContent empty.
                gpsStatus = locationManager.getGpsStatus(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (gpsStatus == null) {
                return;
            }

            // The satellites are copied into a list so they can be sorted before display.
            Iterator<GpsSatellite> it = gpsStatus.getSatellites().iterator();
            ArrayList<GpsSatellite> satellites = new ArrayList<GpsSatellite>();
            while(it.hasNext()) {
                satellites.add(it.next());
            }
            satellite_sky.setSatellite(satellites);

            if (satellites.size() > 0) {

                // satellites used in fix first, then by SNR descending
                Collections.sort(satellites, new Comparator<GpsSatellite>() {

                    @Override
                    public int compare(GpsSatellite lhs, GpsSatellite rhs) {
                        // Satellites used in the fix sort first, then by SNR in descending order.
                        // The difference is scaled by 1000 before truncation so gaps under 1 still
                        // order: for rhs 35.2 and lhs 35.0 the result is 200, which places rhs
                        // first.
                        if (rhs.usedInFix() && !lhs.usedInFix())
                            return 1;
                        if (!rhs.usedInFix() && lhs.usedInFix())
                            return -1;

                        return (int) (1000 * (rhs.getSnr() - lhs.getSnr()));
                    }
                });

                content = new ArrayList<>();

                content.add(getResources().getString(R.string.azimuth));
                content.add(getResources().getString(R.string.elevation));
                content.add(getResources().getString(R.string.type));
                content.add(getResources().getString(R.string.svid));
                if (Build.VERSION.SDK_INT >= 26) {
                    content.add("MHz");
                }
                content.add(getResources().getString(R.string.snr));
                content.add(getResources().getString(R.string.almanac));
                content.add(getResources().getString(R.string.ephemeris));
                content.add(getResources().getString(R.string.used_in_fix));

                for (GpsSatellite gpsSatellite:satellites) {

                    content.add(formatDegree.format(gpsSatellite.getAzimuth()));
                    content.add(formatDegree.format(gpsSatellite.getElevation()));

                    // PrnUtil maps the legacy PRN to a type and svid. An unmapped PRN shows "-" in
                    // both columns.
                    PrnUtil.PrnInfo prnInfo = PrnUtil.getPrnInfo(getContext(), gpsSatellite.getPrn());
                    if (prnInfo != null) {
                        content.add(prnInfo.type);
                        content.add(String.valueOf(prnInfo.svid));
                    } else {
                        content.add(NONE);
                        content.add(NONE);
                    }

                    // The legacy API has no carrier frequency, so a placeholder keeps the rows
                    // aligned with the 9-column header.
                    if (Build.VERSION.SDK_INT >= 26) {
                        content.add(NONE);
                    }
                    content.add(formatR0.format(gpsSatellite.getSnr()));
                    content.add(gpsSatellite.hasAlmanac() ? "\u2713" : NONE);
                    content.add(gpsSatellite.hasEphemeris() ? "\u2713" : NONE);
                    content.add(gpsSatellite.usedInFix() ? "\u2713" : NONE);
                }

                csvContent.addAll(content);
                csv_form_satellite.setContent(content);
            } else {

                csv_form_satellite.setContent(null);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The binder fills the @ViewInject fields and @OnClick handlers from the inflated view, so
        // it must run before any of them is used.
        final View view = inflater.inflate(R.layout.fragment_location, container, false);
        new FragmentLocationBinder().bind(this, view);

        key_value_data.setColumnWeights(new int[] {1, 1});

        if (Build.VERSION.SDK_INT >= 26) {
            // Each weights array has one entry per column: 9 with the MHz column, 8 without.
            csv_form_satellite.setColumnWeights(new int[] {3, 3, 4, 2, 4, 3, 2, 3, 2});
        } else {
            csv_form_satellite.setColumnWeights(new int[]{3, 3, 3, 2, 3, 2, 2, 2});
        }

        // Only the header paint is resized here, to 10dp.
        TextPaint paint = csv_form_satellite.getKeyPaint();
        paint.setTextSize(ViewUtils.dpToPx(getContext(), 10));
        csv_form_satellite.setKeyPaint(paint);

        // The manager must be assigned before listenGnss, which dereferences it when registering
        // and when reading hardware info.
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        listenGnss();

        csv_form_satellite.setEmptyMsg(getString(R.string.empty_satellite));

        return view;
    }

    @Override
    public void onPageShow() {

        if (!isListening) listenGnss();

        // If the GPS provider is off, a dialog is shown once. Its "set" button opens the system
        // location-source settings.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !alert) {
            alert = true;
            new CustomAlertDialog(getActivity(), getString(R.string.alert_gps), getString(R.string.cancel), getString(R.string.set), new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            }).show();
        }
    }

    @Override
    public void onPageHide() {
    }

    @Override
    public void onDestroyView() {
        // The callback is unregistered only if one was registered. Nulling it together with
        // isListening lets a recreated view register afresh.
        if (gnssCallback != null && Build.VERSION.SDK_INT >= 24) {
            locationManager.unregisterGnssStatusCallback(gnssCallback);
            gnssCallback = null;
        }
        isListening = false;
        super.onDestroyView();
    }

    @OnClick(R.class)
    void tv_cache_file_mgr() {
        startActivity(new Intent(getActivity(), CacheFileMgrActivity.class));
    }

    @OnClick(R.class)
    void tv_export() {

        LocationInfo info = LocationCache.getLocationInfo();
        LocPoint point = LocationCache.rawPoint;
        // Overwrites the cached info's coordinates with rawPoint's before sharing; when rawPoint
        // is null the cached values are exported as they are.
        info.coordType = "WGS-84";
        if (point != null) {
            info.latitude = point.getLatitude();
            info.longitude = point.getLongitude();
        }
        // A vipState of 4 with a non-null currentVip shares at once. Otherwise sharing runs only
        // after the reward video, falling back to the application context if the fragment has lost
        // its activity by then.
        if (VipUtil.vipState == 4 && VipUtil.currentVip != null) {
            ExportHelper.shareText(getActivity(), info);
        } else {
            showRewardVideo(() -> ExportHelper.shareText( getActivity() == null ? ApplicationZ.getApplication() : getActivity(), info));
        }
    }

    @OnClick(R.class)
    void tv_export_sat() {

        // Nothing is exported until a refresh has produced a satellite table.
        if (csvContent.size() == 0) {
            Toast.makeText(getActivity(), R.string.NO_DATA, Toast.LENGTH_SHORT).show();
            return;
        }

        // The column count must match the header built in onAutoRefresh so the flat list splits
        // into rows correctly.
        int columns = 8;
        if (Build.VERSION.SDK_INT >= 26) {
            columns = 9;
        }

        // copy, so later refreshes don't change the exported data
        List<String> _csvContent = new ArrayList<>(csvContent);
        // These locals are effectively final so the deferred lambda can capture them.
        int _columns = columns;

        if (VipUtil.vipState == 4 && VipUtil.currentVip != null) {
            ExportHelper.exportSatellites(getActivity(), _csvContent, _columns);
        } else {
            // Runs after the reward video, with the same activity-or-application context fallback
            // as tv_export.
            showRewardVideo(() -> ExportHelper.exportSatellites( getActivity() == null ? ApplicationZ.getApplication() : getActivity() , _csvContent, _columns));
        }
    }

    @OnClick(R.class)
    void tv_nmea() {
        // Opens NmeaActivity from this fragment's context.
        startActivity(new Intent(getContext(), NmeaActivity.class));
    }

    /**
     * Placeholder for every missing value in both tables. As an instance field, it is initialized
     * before any method here can run.
     */
    private final String NONE = "-";
}
