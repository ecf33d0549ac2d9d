package com.obtelor.superstock;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A tiny API endpoint for tests (JDK HttpServer on 127.0.0.1, a free port) that answers every form
 * POST with the JSON last given to answer() and keeps the fields of the last request.
 * StockNetAccess reads the stock.api property once, when its class loads: start() must run before
 * anything in the test JVM touches StockNetAccess, and leaves a stock.api set before alone.
 */
public final class TestApi {

	private static HttpServer server;
	private static volatile String answer = "{\"status\":false,\"code\":404,\"message\":\"no such method\"}";
	private static volatile Map<String, String> last = new HashMap<String, String>();

	public static synchronized void start() throws IOException {
		if (server != null || System.getProperty("stock.api") != null)
			return;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			Map<String, String> form = new HashMap<String, String>();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			for (String pair : body.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
			last = form;
			byte[] out = answer.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, out.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
		System.setProperty("stock.api", "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v2");
	}

	public static void answer(String json) {
		answer = json;
	}

	public static Map<String, String> lastRequest() {
		return last;
	}
}
