/*
 * Tests of P_HttpHelper and P_Socket against real loopback sockets. They cover how goNet delivers
 * a reply, the device queries that read Android system services, and a socket round trip. goNet's
 * results reach a main-looper handler, so the test polls with FuChongZheLianMengTest.await until
 * each one arrives.
 */
package org.cocos2dx.lib;

import static com.evrovex.game.x.sdjlv203.FuChongZheLianMengTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class P_HttpHelperTest {
	@Test
	public void goNetHandsOnGzipAndPlainBodiesOrNo() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below to build the URLs.
		final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			final ByteArrayOutputStream body = new ByteArrayOutputStream();
			// Only /gzip answers compressed, so one server covers both body kinds.
			final boolean gzip = exchange.getRequestURI().getPath().equals("/gzip");
			// try-with-resources closes the GZIP stream, which writes its trailer before the size
			// is taken below.
			try (OutputStream out = gzip ? new GZIPOutputStream(body) : body) {
				out.write((gzip ? "压缩的回复" : "plain reply").getBytes(StandardCharsets.UTF_8));
			}
			exchange.sendResponseHeaders(200, body.size());
			exchange.getResponseBody().write(body.toByteArray());
			exchange.close();
		});
		server.start();
		final int closedPort;
		// A free port is bound and closed straight away, so a connection to it is refused and
		// goNet must report failure.
		try (ServerSocket free = new ServerSocket(0)) {
			closedPort = free.getLocalPort();
		}
		final List<String> got = new CopyOnWriteArrayList<String>();
		final Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(final Message msg) {
				got.add(msg.what + " " + msg.obj);
			}
		};
		try {
			final String base = "http://127.0.0.1:" + server.getAddress().getPort();
			for (final String url : new String[] { base + "/gzip", base + "/plain", "http://127.0.0.1:" + closedPort + "/" }) {
				// Each URL waits for its own reply before the next starts, keeping got in request
				// order.
				final int before = got.size();
				P_HttpHelper.goNet(url, handler, 7);
				await(() -> got.size() > before);
			}
		} finally {
			server.stop(0);
		}
		// The what value 7 comes back unchanged. A gzip body arrives decompressed, and the refused
		// connection arrives as NO.
		assertEquals(List.of("7 压缩的回复", "7 plain reply", "7 NO"), got);
	}

	@Test
	public void deviceFactsFollowTheSystemServices() {
		final Application context = RuntimeEnvironment.getApplication();
		shadowOf(context).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		assertEquals("0123456789ABCDEF", P_HttpHelper.getDevice(context));
		assertEquals("1234567890123", P_HttpHelper.getPhoneNumber(context));
		final ShadowTelephonyManager phone = shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
		phone.setDeviceId("860000000000001");
		phone.setLine1Number("13800000000");
		// The new values show through at once, so the helper reads the telephony service on each
		// call.
		assertEquals("860000000000001", P_HttpHelper.getDevice(context));
		assertEquals("13800000000", P_HttpHelper.getPhoneNumber(context));

		final WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(false);
		assertFalse(P_HttpHelper.isWIFIEnabled(context));
		wifi.setWifiEnabled(true);
		assertTrue(P_HttpHelper.isWIFIEnabled(context));

		final ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the helper returns false instead of failing.
		shadowOf(network).setActiveNetworkInfo(null);
		assertFalse(P_HttpHelper.isTelephonyEnabled(context));
		// A connected mobile network is what makes the telephony check true.
		shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(P_HttpHelper.isTelephonyEnabled(context));
	}

	@Test
	public void socketSendsTheRequestToTheConfiguredHostAndPrintsTheReply() throws Exception {
		// The test relies on the build setting p_socket.host to loopback, where the server socket
		// below listens.
		assertEquals("127.0.0.1", System.getProperty("p_socket.host"));
		final PrintStream console = System.out;
		final ByteArrayOutputStream printed = new ByteArrayOutputStream();
		final byte[] request = new byte[4];
		// P_Socket must connect to this fixed port 10000; a backlog of 1 is enough for its single
		// connection.
		try (ServerSocket server = new ServerSocket(10000, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			// The console is swapped before the client starts, because P_Socket prints the reply
			// to System.out.
			System.setOut(new PrintStream(printed, true, "UTF-8"));
			final P_Socket client = new P_Socket("ping");
			client.start();
			try (Socket peer = server.accept()) {
				// Exactly four bytes are read, the UTF-8 length of ping.
				peer.getInputStream().readNBytes(request, 0, 4);
				peer.getOutputStream().write("你好".getBytes(StandardCharsets.UTF_8));
			}
			// join waits up to five seconds for the client to print before output is restored.
			client.join(5000);
		} finally {
			System.setOut(console);
		}
		assertEquals("ping", new String(request, StandardCharsets.UTF_8));
		assertTrue(printed.toString("UTF-8").contains("----你好"));
	}
}
