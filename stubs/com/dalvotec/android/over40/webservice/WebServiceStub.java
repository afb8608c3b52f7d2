// Stand-in for the app's own web service, which cannot be reached from here: a small working
// server on a free loopback port that serves under /v2/ what iSupportWebServiceManager sends.
// The app it knows, its products, user defaults and developer message come from a data file
// (see data.json).
package com.dalvotec.android.over40.webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WebServiceStub implements HttpHandler {
	private final HttpServer server;
	/** Where the server is, as the data file's {server} stands for it: http://127.0.0.1:port */
	private final String host;
	/** Device GUIDs by the device_id they were registered with. */
	private final Map<String, String> devices = new ConcurrentHashMap<String, String>();
	private volatile JSONObject data;
	private volatile byte[] thumbnail;

	public WebServiceStub(File dataFile) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		host = "http://127.0.0.1:" + server.getAddress().getPort();
		load(dataFile);
		server.createContext("/", this);
		server.start();
	}

	/** The address the app's API_BASE points at, ending in a slash. */
	public String getBaseUrl() {
		return host + "/";
	}

	/** Serves from now on what the given data file holds; registered devices stay. */
	public void load(File dataFile) throws IOException {
		try {
			JSONObject newData = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)
					.replace("{server}", host));
			JSONObject message = newData.optJSONObject("message");
			thumbnail = message == null ? null
					: Files.readAllBytes(new File(dataFile.getParentFile(), message.getString("thumbnail")).toPath());
			data = newData;
		} catch (JSONException ex) {
			throw new IOException("Bad data file " + dataFile + ": " + ex);
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		try {
			if (path.equals("/thumb.png") && thumbnail != null) {
				send(exchange, 200, "image/png", thumbnail);
			} else if (path.startsWith("/info/")) {
				send(exchange, 200, "text/html", data.getString("info_html"));
			} else if (path.equals("/v2/register_device")) {
				String deviceId = form(body).get("device_id");
				if (deviceId == null || deviceId.isEmpty()) {
					send(exchange, 400, "text/plain", "device_id is missing");
					return;
				}
				if (!form(body).get("app_identifier").equals(data.optString("app_identifier"))) {
					send(exchange, 404, "text/plain", "Unknown app");
					return;
				}
				devices.putIfAbsent(deviceId, UUID.randomUUID().toString());
				send(exchange, 200, "application/json", new JSONObject().put("device_guid", devices.get(deviceId)).toString());
			} else if (path.startsWith("/v2/") && path.indexOf('/', 4) > 0) {
				String call = path.substring(4, path.indexOf('/', 4));
				if (!devices.containsValue(path.substring(path.indexOf('/', 4) + 1))) {
					send(exchange, 400, "text/plain", "Unknown device");
				} else if (call.equals("feature_check")) {
					String product = form(body).get("product_id");
					boolean on = false;
					for (int i = 0; i < data.getJSONArray("products").length(); i++) {
						on |= data.getJSONArray("products").getString(i).equals(product);
					}
					send(exchange, 200, "text/plain", on ? "YES" : "NO");
				} else if (call.equals("user_defaults")) {
					send(exchange, 200, "application/json", data.getJSONObject("user_defaults").toString());
				} else if (call.equals("html_message_check") && data.has("message")) {
					JSONObject message = new JSONObject(data.getJSONObject("message").toString());
					message.remove("thumbnail");
					message.put("thumb_image_url", host + "/thumb.png");
					send(exchange, 200, "application/json", message.toString());
				} else if (call.equals("verify_product")) {
					// Purchases can't be verified here, so every receipt is refused.
					send(exchange, 200, "text/plain", "NO");
				} else {
					send(exchange, 404, "text/plain", "Not found");
				}
			} else {
				send(exchange, 404, "text/plain", "Not found");
			}
		} catch (JSONException ex) {
			send(exchange, 500, "text/plain", ex.toString());
		}
	}

	private static Map<String, String> form(String body) {
		Map<String, String> values = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return values;
	}

	private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
		send(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] content) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, 0); // chunked, so the length is not told beforehand
		OutputStream out = exchange.getResponseBody();
		out.write(content);
		out.close();
	}
}
