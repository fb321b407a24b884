import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the game's HTTP server, on 127.0.0.1:
 * java stubs/GameServer.java [port] [versionCode]   (defaults 8080 and 2)
 * GET /update answers {"versionCode": N, "url": "..."};
 * GET /order?index=..&udid=..&price=..&room=..&channel=.. answers a new order id, channel-index-count.
 */
public class GameServer {
	public static void main(final String[] args) throws IOException {
		final int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		final int versionCode = args.length > 1 ? Integer.parseInt(args[1]) : 2;
		final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/update", exchange -> reply(exchange, "{\"versionCode\": " + versionCode
				+ ", \"url\": \"http://127.0.0.1:" + port + "/sdjl.apk\"}"));
		final AtomicInteger orders = new AtomicInteger();
		server.createContext("/order", exchange -> {
			final Map<String, String> query = new HashMap<String, String>();
			for (final String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
				final String[] field = pair.split("=", 2);
				query.put(field[0], field.length > 1 ? URLDecoder.decode(field[1], StandardCharsets.UTF_8) : "");
			}
			reply(exchange, query.get("channel") + "-" + query.get("index") + "-" + orders.incrementAndGet());
		});
		server.start();
		System.out.println("GameServer on http://127.0.0.1:" + port + "/");
	}

	private static void reply(final HttpExchange exchange, final String body) throws IOException {
		System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + body);
		final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
