/*
 * Static helpers for networking and device details. goNet runs a GET request on a new thread
 * through doGetConnect, which reads the body with getJsonStringFromGZIP, handling plain or gzip
 * data detected from the first two bytes, and posts the text to a Handler. The other methods
 * report the first non-loopback IP address, the Wi-Fi state and address, connectivity, and
 * telephony identifiers, and fall back to fixed default strings where a value is missing.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.GZIPInputStream;

/**
 * HttpHelper for get request
 * 
 */

public class P_HttpHelper {
	private static final String TAG = "P_HttpHelper";

	public P_HttpHelper() {

	}

	private static String doGetConnect(final String url) {
		HttpURLConnection conn = null;
		String message = "";
		try {
			URL connectUrl = new URL(url);
			conn = (HttpURLConnection) connectUrl.openConnection();
			// Only a 5000 ms connect timeout is set. Any exception, including the IOException
			// getInputStream throws for an HTTP error status, turns the result into "NO".
			conn.setConnectTimeout(5000);
			conn.connect();

			message = getJsonStringFromGZIP(conn.getInputStream());
		} catch (final Exception e) {
			e.printStackTrace();
			message = "NO";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		return message;
	}

	private static String getJsonStringFromGZIP(final InputStream is) {
		String jsonString = null;
		try {
			final BufferedInputStream bis = new BufferedInputStream(is);
			// mark(2) lets reset() rewind after the two-byte peek, so the non-gzip path still
			// reads the body from its first byte.
			bis.mark(2);
			// 取前两个字节
			final byte[] header = new byte[2];
			// read may return fewer than two bytes; a one-byte body leaves header[1] at 0.
			final int result = bis.read(header);
			// reset输入流到开始位置
			bis.reset();
			// 判断是否是GZIP格式
			final int headerData = getShort(header);
			InputStream is2;
			// Gzip流 的前两个字节是 0x1f8b
			if (result != -1 && headerData == 0x1f8b) {

				is2 = new GZIPInputStream(bis);
			} else {
				is2 = bis;
			}
			final InputStreamReader reader = new InputStreamReader(is2, "utf-8");
			final char[] data = new char[100];
			int readSize;
			final StringBuffer sb = new StringBuffer();
			// The body is decoded as UTF-8 in 100-char chunks until the end of the stream.
			while ((readSize = reader.read(data)) > 0) {
				sb.append(data, 0, readSize);
			}
			jsonString = sb.toString();
			bis.close();
			reader.close();

		} catch (final Exception e) {
		}

		// Still null if anything above threw, for example on a corrupt gzip body.
		return jsonString;
	}

	private static int getShort(final byte[] data) {
		// 0x1f8b
		return (data[0] << 8) | (data[1] & 0xFF);
	}

	/**
	 * The request runs on a new thread. The message is always sent, with obj set to the body, to
	 * "NO", or to null, and it is handled on handler's thread.
	 */
	public static void goNet(final String url, final Handler handler,
			final int what) {
		new Thread() {
			@Override
			public void run() {
				final String reply = doGetConnect(url);
				final Message mes = new Message();
				mes.setTarget(handler);
				mes.what = what;
				mes.obj = reply;
				mes.sendToTarget();
			}
		}.start();
	}

	public static String getIp(final Context c) {
		final String ip = getLocalIpAddress();
		// An empty address also maps to the loopback default.
		if (ip.length() == 0) {
			return "127.0.0.1";
		}
		return ip;
	}

	/**
	 * Returns the first non-loopback address in enumeration order, IPv4 or IPv6 alike, so a
	 * link-local IPv6 address is returned if it comes first.
	 */
	public static String getLocalIpAddress() {
		try {
			for (final Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				final NetworkInterface intf = en.nextElement();
				for (final Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					final InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (final SocketException ex) {
			Log.e("WifiPreference IpAddress", ex.toString());
		}
		return "127.0.0.1";
	}

	private static String getMacAddr(final Context context) {
		final WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		final WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	private static String getWifiAddr(final Context context) {
		final WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		final WifiInfo info = wifi.getConnectionInfo();
		final int wifiip = info.getIpAddress();
		// getIpAddress packs the address with its first octet in the low byte.
		return longToIP(wifiip);
	}

	// 最低字节是IP的第一段
	private static String longToIP(final long longIp) {
		final StringBuffer sb = new StringBuffer("");
		sb.append(String.valueOf(longIp & 0xFFL));
		sb.append(".");
		sb.append(String.valueOf((longIp >> 8) & 0xFFL));
		sb.append(".");
		sb.append(String.valueOf((longIp >> 16) & 0xFFL));
		sb.append(".");
		sb.append(String.valueOf((longIp >> 24) & 0xFFL));
		return sb.toString();
	}

	public static boolean isTelephonyEnabled(final Context context) {
		final ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo netinfo = cm.getActiveNetworkInfo();
		boolean result = false;
		// True when any active network is connected, Wi-Fi included.
		if (null != netinfo && netinfo.isConnected()) {
			Log.e("NetStatus", "The net was connected");
			result = true;
		} else {
			Log.e("NetStatus", "The net was bad!");
		}
		return result;
	}

	public static boolean isWIFIEnabled(final Context context) {
		final WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.isWifiEnabled();
	}

	public static String getDevice(final Context context) {
		// This fixed id is returned when TelephonyManager gives null or empty, or throws, for
		// example a SecurityException when the permission is missing.
		String deviceId = "0123456789ABCDEF";
		try {
			final TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager.getDeviceId() != null
					&& telephonyManager.getDeviceId().length() > 0) {
				deviceId = telephonyManager.getDeviceId();
			}
		} catch (final Exception e) {
		}
		return deviceId;
	}

	public static String getPhoneNumber(final Context context) {
		// The same fallback pattern as getDevice, applied to the line-1 number.
		String phoneNumber = "1234567890123";
		try {
			final TelephonyManager systemService = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			final String line1Number = systemService.getLine1Number();
			if (line1Number != null && line1Number.length() > 0) {
				phoneNumber = line1Number;
			}
		} catch (final Exception e) {
		}
		return phoneNumber;
	}

	public static String getPhoneNumber(final String key) {
		// The key is ignored and the result is always "0".
		return "0";
	}

}
