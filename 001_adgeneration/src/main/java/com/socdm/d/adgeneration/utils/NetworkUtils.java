/*
 * Looks up the device's local IPv4 address by walking the network interfaces.
 */
package com.socdm.d.adgeneration.utils;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class NetworkUtils {

    /**
     * The device's first IPv4 address that is not a loopback one, or null when it has none.
     */
    public static String getIPAddress(Context context) {
        try {
            // Interfaces and addresses are checked in the order the platform lists them, and IPv6
            // addresses are passed over.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // A lookup failure is logged and falls through to null, the same result as having no
            // address.
            LogUtils.w("getIPAddress: " + e);
        }
        return null;
    }
}
