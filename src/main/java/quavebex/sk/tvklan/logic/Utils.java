/*
 * Reads network facts of the device through java.net.NetworkInterface: the hardware address of one
 * named interface, and the first non-loopback address of the chosen IP family. Both methods walk
 * the list of interfaces and return the first match. They return an empty string when nothing
 * matches, when the interface has no address, or after a SocketException or NullPointerException,
 * which is printed.
 */
package quavebex.sk.tvklan.logic;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class Utils {

	/**
	 * MAC address of the named interface as "AA:BB:CC:DD:EE:FF", or "" when it has none.
	 */
	public static String getMACAddress(String interfaceName) {
		try {
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				// Names are compared ignoring case, so "ETH0" matches eth0. The first interface
				// with that name decides the result.
				if (!networkInterface.getName().equalsIgnoreCase(interfaceName)) {
					continue;
				}
				byte[] mac = networkInterface.getHardwareAddress();
				if (mac == null) {
					return "";
				}
				StringBuilder sb = new StringBuilder();
				for (byte b : mac) {
					if (sb.length() > 0) {
						sb.append(':');
					}
					// %02X pads each byte to two upper-case hex digits, and a negative byte such
					// as -1 prints as "FF", because %X on a Byte formats its unsigned value.
					sb.append(String.format("%02X", b));
				}
				return sb.toString();
			}
		} catch (SocketException | NullPointerException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * First non-loopback address of the device, IPv4 or IPv6 as asked, or "" when there is none.
	 */
	public static String getIPAddress(boolean useIPv4) {
		try {
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					if (address.isLoopbackAddress()) {
						continue;
					}
					String host = address.getHostAddress();
					boolean isIPv4 = host.indexOf(':') < 0;
					if (useIPv4 && isIPv4) {
						return host;
					} else if (!useIPv4 && !isIPv4) {
						int zone = host.indexOf('%');
						// The scope suffix from '%' on is cut off, so "fe80::1a%wlan0" becomes
						// "FE80::1A".
						return zone < 0 ? host.toUpperCase() : host.substring(0, zone).toUpperCase();
					}
				}
			}
		} catch (SocketException | NullPointerException e) {
			e.printStackTrace();
		}
		return "";
	}
}
