/*
 * Fills three key/value tables with battery, hardware and system details of the device, as one
 * page of a view pager. onCreateView inflates the layout, binds the three injected table views
 * through FragmentDeviceBinder and gives each table the same column weights. onAutoRefresh then
 * rebuilds all three lists from scratch on every call. Each list alternates label and value, with
 * "-" shown where a value is missing. Battery values come from static fields of BatteryReceiver,
 * hardware values from Build, display metrics and SystemInfo, and system values from Build.VERSION
 * and JVM properties.
 */
package make.more.r2d2.cellular_z.fragment;

import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.RequiresApi;

import com.view.inject.annotation.InjectView;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import make.more.r2d2.cellular.BatteryReceiver;
import make.more.r2d2.cellular.SystemInfo;
import make.more.r2d2.cellular_z.R;
import make.more.r2d2.cellular_z.view.KeyValueFormView;

public class FragmentDevice extends ViewPagerFragment {

    @InjectView(R.class)
    KeyValueFormView key_value_hardware;

    @InjectView(R.class)
    KeyValueFormView key_value_system;

    @InjectView(R.class)
    KeyValueFormView key_value_battery;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_device, container, false);

        // Binding must run before the setColumnWeights calls below, because the three annotated
        // table fields are read there and are filled from root by this bind.
        new FragmentDeviceBinder().bind(this, root);

        key_value_battery.setColumnWeights(new int[]{1, 2});
        key_value_hardware.setColumnWeights(new int[]{1, 2});
        key_value_system.setColumnWeights(new int[]{1, 2});

        return root;
    }

    @Override
    public void onPageShow() {
    }

    @Override
    public void onPageHide() {

    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onAutoRefresh() {
        // getString needs an attached fragment and the window manager is reached through
        // getActivity later, so a detached fragment skips the whole refresh.
        if (getActivity() == null) {
            return;
        }

        // Entries go in label/value pairs, so every label add must be followed by exactly one
        // value add or all later pairs shift.
        List<String> list_battery = new ArrayList<>();
        list_battery.add(getString(R.string.state));
        list_battery.add(BatteryReceiver.status == null ? "-" : BatteryReceiver.status);

        list_battery.add(getString(R.string.technology));
        list_battery.add(BatteryReceiver.technology == null ? "-" : BatteryReceiver.technology);

        list_battery.add(getString(R.string.health));
        list_battery.add(BatteryReceiver.health == null ? "-" : BatteryReceiver.health);

        list_battery.add(getString(R.string.power_source));
        list_battery.add(BatteryReceiver.powerSource == null ? "-" : BatteryReceiver.powerSource);

        list_battery.add(getString(R.string.percent));
        // A level, voltage or capacity of zero or less is shown as "-". Temperature uses -100 as
        // its cutoff instead, so readings at or below zero still show.
        list_battery.add(BatteryReceiver.level > 0 ? (String.valueOf(BatteryReceiver.level) + " %") : "-");

        list_battery.add(getString(R.string.voltage));
        list_battery.add(BatteryReceiver.voltage > 0 ? String.valueOf(BatteryReceiver.voltage) + " V" : "-");

        list_battery.add(getString(R.string.temperature));
        list_battery.add(BatteryReceiver.temperature > -100 ? (String.valueOf(BatteryReceiver.temperature) + " \u2103") : "-");

        list_battery.add(getString(R.string.battery_capacity));
        // Capacity is truncated by the int cast, e.g. 3999.7 shows as "3999 mAh".
        list_battery.add(BatteryReceiver.capacity > 0 ? ((int) (BatteryReceiver.capacity) + " mAh") : "-");

        key_value_battery.setContent(list_battery);

        List<String> list_hardware = new ArrayList<>();

        list_hardware.add(getString(R.string.brand));
        list_hardware.add(Build.BRAND == null ? "-" : Build.BRAND);

        list_hardware.add(getString(R.string.model));
        list_hardware.add(getModel("-"));

        list_hardware.add(getString(R.string.hardware));
        list_hardware.add(Build.HARDWARE == null ? "-" : Build.HARDWARE);

        list_hardware.add(getString(R.string.supported_abis));
        // From API 21 the ABIs are joined with commas from SUPPORTED_ABIS, e.g.
        // "arm64-v8a,armeabi-v7a". Older releases fall back to CPU_ABI, plus CPU_ABI2 when it is
        // non-null.
        StringBuilder abis = new StringBuilder();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0) {
                abis.append(Build.SUPPORTED_ABIS[0]);
                for (int i = 1; i < Build.SUPPORTED_ABIS.length; i++) {
                    abis.append(",").append(Build.SUPPORTED_ABIS[i]);
                }
            } else {
                abis.append("-");
            }
        } else {
            abis.append(Build.CPU_ABI);
            if (Build.CPU_ABI2 != null) {
                abis.append(",").append(Build.CPU_ABI2);
            }
        }
        list_hardware.add(abis.toString());

        // When ID and DISPLAY are equal they share one row labelled id/display; otherwise each
        // gets its own row.
        if (Build.ID != null && Build.ID.equals(Build.DISPLAY)) {
            list_hardware.add(getString(R.string.id) + "/" + getString(R.string.display));
            list_hardware.add(Build.ID);
        } else {
            list_hardware.add(getString(R.string.id));
            list_hardware.add(Build.ID == null ? "-" : Build.ID);

            list_hardware.add(getString(R.string.display));
            list_hardware.add(Build.DISPLAY == null ? "-" : Build.DISPLAY);
        }

        // The board row is left out when BOARD is null or repeats PRODUCT or DEVICE.
        if (Build.BOARD != null && !Build.BOARD.equals(Build.PRODUCT) && !Build.BOARD.equals(Build.DEVICE)) {
            list_hardware.add(getString(R.string.board));
            list_hardware.add(Build.BOARD);
        }

        // PRODUCT and DEVICE are merged into one row the same way as ID and DISPLAY.
        if (Build.PRODUCT != null && Build.PRODUCT.equals(Build.DEVICE)) {
            list_hardware.add(getString(R.string.product) + "/" + getString(R.string.device));
            list_hardware.add(Build.PRODUCT);
        } else {
            list_hardware.add(getString(R.string.product));
            list_hardware.add(Build.PRODUCT == null ? "-" : Build.PRODUCT);

            list_hardware.add(getString(R.string.device));
            list_hardware.add(Build.DEVICE == null ? "-" : Build.DEVICE);
        }

        list_hardware.add(getString(R.string.radio));
        String radioVersion = Build.getRadioVersion();
        list_hardware.add(radioVersion == null ? "-" : radioVersion);

        list_hardware.add(getString(R.string.serial));
        list_hardware.add(Build.SERIAL == null ? "-" : Build.SERIAL);

        // getRealMetrics reports the full display size, including areas such as the navigation
        // bar.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(dm);

        // The current size is saved as {height, width} before the mode loop can overwrite dm, so
        // it can still be shown next to a larger native resolution.
        int[] resolution = {dm.heightPixels, dm.widthPixels};
        float maxRefresh = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            // maxRefresh keeps the highest refresh rate of any mode. A mode larger than dm in both
            // dimensions replaces dm's size. For example, a current 1080 x 2400 with a 1440 x 3200
            // mode ends as 1440 x 3200.
            for (Display.Mode mode : display.getSupportedModes()) {
                maxRefresh = Math.max(maxRefresh, mode.getRefreshRate());
                if (mode.getPhysicalHeight() > dm.heightPixels && mode.getPhysicalWidth() > dm.widthPixels) {
                    dm.heightPixels = mode.getPhysicalHeight();
                    dm.widthPixels = mode.getPhysicalWidth();
                }
            }
        }

        // Diagonal in inches from pixels over dpi per axis. For example, 1080/400 = 2.7 and
        // 2400/400 = 6 give sqrt(7.29 + 36) ≈ 6.58 inches.
        double size = Math.sqrt(Math.pow(dm.widthPixels / dm.xdpi, 2) + Math.pow(dm.heightPixels / dm.ydpi, 2));
        // The diagonal in pixels divided by the diagonal in inches. With the numbers above,
        // sqrt(1080² + 2400²) ≈ 2631.8, and 2631.8 / 6.58 ≈ 400 dpi.
        double density = Math.sqrt(Math.pow(dm.widthPixels, 2) + Math.pow(dm.heightPixels, 2)) / size;

        // "0.##" keeps at most two decimals and drops trailing zeros, e.g. 6.50 prints as "6.5".
        DecimalFormat decimalFormat = new DecimalFormat("0.##");

        list_hardware.add(getString(R.string.screen_size));
        list_hardware.add(decimalFormat.format(size) + " inches");

        list_hardware.add(getString(R.string.screen_resolution));
        list_hardware.add(dm.widthPixels + " X " + dm.heightPixels + " pixels");

        // This row appears only when the mode loop changed the width, i.e. the current resolution
        // is below the native one. It prints index 1 then index 0 to give width X height.
        if (resolution[1] != dm.widthPixels) {
            list_hardware.add(getString(R.string.display_resolution));
            list_hardware.add(resolution[1] + " X " + resolution[0] + " pixels");
        }

        list_hardware.add(getString(R.string.screen_density));
        list_hardware.add((int) density + " dpi");

        // maxRefresh stays 0 below API 23, and the refresh-rate row is then left out.
        if (maxRefresh > 0) {
            list_hardware.add(getString(R.string.screen_refresh_rate));
            list_hardware.add((int) maxRefresh + "Hz");
        }

        // Used RAM is total minus available, both in units of 1024³ bytes, e.g. 8 total with 3
        // available shows "5/8 GB".
        float total_ram = (SystemInfo.getTotalMemory(getContext()) / 1024 / 1024 / 1024f);
        float free_ram = (SystemInfo.getAvailableMemory(getContext()) / 1024 / 1024 / 1024f);

        list_hardware.add(getString(R.string.ram));
        list_hardware.add(decimalFormat.format(total_ram - free_ram) + "/" + decimalFormat.format(total_ram) + " GB");

        // As used here, rom[0] is the total and rom[1] the free storage, formatted like RAM.
        long[] rom = SystemInfo.getStorageSizes();

        float total_rom = rom[0] / 1024 / 1024 / 1024f;
        float free_rom = rom[1] / 1024 / 1024 / 1024f;

        list_hardware.add(getString(R.string.rom));
        list_hardware.add(decimalFormat.format(total_rom - free_rom) + "/" + decimalFormat.format(total_rom) + " GB");

        key_value_hardware.setContent(list_hardware);

        List<String> list_system = new ArrayList<>();

        list_system.add(getString(R.string.SDK_INT));
        list_system.add(String.valueOf(Build.VERSION.SDK_INT));

        list_system.add(getString(R.string.RELEASE));
        list_system.add(Build.VERSION.RELEASE == null ? "-" : Build.VERSION.RELEASE);

        // Reflection looks for the VERSION_CODES constant whose value equals SDK_INT and uses its
        // name as the version name. Each matching field adds a row, and any reflection exception
        // just leaves the row out.
        try {
            Field[] fields = Build.VERSION_CODES.class.getDeclaredFields();
            for (Field field : fields) {
                String name = field.getName();
                int value = ((Number) field.get(null)).intValue();
                if (value == Build.VERSION.SDK_INT) {
                    list_system.add(getString(R.string.version_name));
                    list_system.add(name);
                }
            }
        } catch (Exception ignored) {
        }

        list_system.add(getString(R.string.bootloader));
        list_system.add(Build.BOOTLOADER == null ? "-" : Build.BOOTLOADER);

        list_system.add(getString(R.string.java_vm));
        // The text before the first dot of the VM version decides the label: 2 or more reads as
        // ART, lower as Dalvik, e.g. "2.1.0" gives "ART 2.1.0".
        String vm = System.getProperty("java.vm.version");
        int vm_version = Integer.valueOf(vm.substring(0, vm.indexOf(".")));
        if (vm_version >= 2) {
            list_system.add("ART " + vm);
        } else {
            list_system.add("Dalvik " + vm);
        }

        list_system.add(getString(R.string.os_architecture));
        // These properties fall back to "-" when they are not set.
        list_system.add(System.getProperty("os.arch", "-"));

        list_system.add(getString(R.string.os_version));
        list_system.add(System.getProperty("os.version", "-"));

        list_system.add(getString(R.string.runtime_version));
        list_system.add(System.getProperty("java.vm.specification.version", "-"));

        key_value_system.setContent(list_system);
    }

    /**
     * Returns Build.MODEL with the ro.product.marketname system property appended after " / ". The
     * property is read through reflection on android.os.SystemProperties. Any failure there is
     * printed and the model alone is kept. default_str is returned when the result is empty.
     */
    public static String getModel(String default_str) {
        String model = Build.MODEL == null ? "" : Build.MODEL;

        StringBuilder stringBuilder = new StringBuilder(model);

        try {
            String marketname = (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, "ro.product.marketname");
            // The market name is appended only when set and different from the model, so equal
            // names show once.
            if (marketname != null && !marketname.isEmpty() && !marketname.equals(model)) {
                stringBuilder.append(" / ").append(marketname);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        // The builder is empty only when MODEL is null or empty and no market name was appended.
        if (stringBuilder.length() > 0) {
            return stringBuilder.toString();
        } else {
            return default_str;
        }
    }
}
