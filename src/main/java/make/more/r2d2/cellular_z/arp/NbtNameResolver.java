/*
 * Looks up a LAN device's NetBIOS name by IP with jcifs and stores it in device.nbt, unless it is
 * empty or contains "*SMBSERVER", "WORKGROUP" or "LOCALHOST". On any failure nbt keeps its earlier
 * value.
 */
package make.more.r2d2.cellular_z.arp;

import android.text.TextUtils;

import jcifs.netbios.NbtAddress;

public class NbtNameResolver implements Runnable {

    private ArpActivity.LanDevice device;

    public NbtNameResolver(ArpActivity.LanDevice pDevice) {
        this.device = pDevice;
    }

    @Override
    public synchronized void run() {
        if (this.device == null
                || TextUtils.isEmpty(this.device.ip)) {
            return;
        }
        try {
            NbtAddress nbtAddress = NbtAddress.getByName(this.device.ip);
            // The first called name is fetched and discarded; the value kept is the one
            // nextCalledName returns after it.
            nbtAddress.firstCalledName();
            String nbtName = nbtAddress.nextCalledName();
            if (!TextUtils.isEmpty(nbtName)
                    && !nbtName.contains("*SMBSERVER")
                    && !nbtName.contains("WORKGROUP")
                    && !nbtName.contains("LOCALHOST")) {
                this.device.nbt = nbtName;
            }
        } catch (Exception e) {
            // 无法解析 NetBIOS 名称时忽略
        }
    }
}
