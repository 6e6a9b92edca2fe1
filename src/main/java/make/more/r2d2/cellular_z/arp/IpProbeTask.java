package make.more.r2d2.cellular_z.arp;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Sends one empty UDP datagram to the NetBIOS name port of an address. Sending makes the system
 * resolve the address by ARP, so a device that is present shows up in the ARP table.
 */
public class IpProbeTask implements Runnable {
    private final String ip;

    public IpProbeTask(String ip) {
        this.ip = ip;
    }

    @Override
    public void run() {
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(new byte[0], 0, InetAddress.getByName(ip), 137));
        } catch (Exception e) {
            // an address that cannot be reached is skipped
        }
    }
}
