// Stand-in for Twitter's service (sign-in and posting), which can't be reached from here: a small
// server on a free loopback port with just what twitter4j 4.0.7 calls when the app logs in and
// posts a picture: the request token, the authentication page (it answers with the redirect to
// the app's callback carrying a verifier), the access token (only for that verifier) and the
// status update with media, whose text and picture it keeps.
package com.dalvotec.android.over40.twitter;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwitterStub implements HttpHandler {
	private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

	private final HttpServer server;
	private final String host;
	/** Request tokens with the callback they were asked for and the verifier the user gets. */
	private final Map<String, String[]> requestTokens = new ConcurrentHashMap<String, String[]>();
	private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();

	/** The text and picture of the last status posted. */
	public volatile String lastStatus;
	public volatile byte[] lastMedia;

	public TwitterStub() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		host = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/", this);
		server.start();
	}

	/** Points twitter4j at this server through its own system properties; before it reads them. */
	public void configureTwitter4j() {
		System.setProperty("twitter4j.restBaseURL", host + "/1.1/");
		System.setProperty("twitter4j.oauth.requestTokenURL", host + "/oauth/request_token");
		System.setProperty("twitter4j.oauth.authorizationURL", host + "/oauth/authorize");
		System.setProperty("twitter4j.oauth.authenticationURL", host + "/oauth/authenticate");
		System.setProperty("twitter4j.oauth.accessTokenURL", host + "/oauth/access_token");
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = exchange.getRequestBody().readAllBytes();
		Map<String, String> oauth = new HashMap<String, String>();
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		for (Matcher m = OAUTH_PARAM.matcher(authorization == null ? "" : authorization); m.find();) {
			oauth.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
		}
		// twitter4j sends some OAuth parameters (oauth_callback, oauth_verifier) in a form body.
		if (String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")).startsWith("application/x-www-form-urlencoded")) {
			for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
				String[] nameValue = pair.split("=", 2);
				if (nameValue.length == 2) oauth.put(nameValue[0], URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
			}
		}

		if (path.equals("/oauth/request_token") && oauth.containsKey("oauth_callback")) {
			String token = UUID.randomUUID().toString();
			requestTokens.put(token, new String[] { oauth.get("oauth_callback"), UUID.randomUUID().toString() });
			send(exchange, 200, "oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID() + "&oauth_callback_confirmed=true");
		} else if (path.equals("/oauth/authenticate")) {
			String query = exchange.getRequestURI().getQuery();
			String[] request = query == null ? null : requestTokens.get(query.replaceFirst("^oauth_token=", ""));
			if (request == null) {
				send(exchange, 404, "Unknown request token");
				return;
			}
			// The user has signed in and allowed the app: back to its callback with the verifier.
			exchange.getResponseHeaders().set("Location", request[0] + "?" + query + "&oauth_verifier=" + request[1]);
			send(exchange, 302, "");
		} else if (path.equals("/oauth/access_token")) {
			String[] request = requestTokens.get(String.valueOf(oauth.get("oauth_token")));
			if (request == null || !request[1].equals(oauth.get("oauth_verifier"))) {
				send(exchange, 401, "Invalid verifier");
				return;
			}
			requestTokens.remove(oauth.get("oauth_token"));
			String token = "1-" + UUID.randomUUID();
			accessTokens.add(token);
			send(exchange, 200, "oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID() + "&user_id=1&screen_name=over40user");
		} else if (path.equals("/1.1/statuses/update_with_media.json")) {
			if (!accessTokens.contains(oauth.get("oauth_token"))) {
				send(exchange, 401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
				return;
			}
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
			for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
				int start = part.indexOf("\r\n\r\n");
				if (start < 0) continue;
				byte[] content = part.substring(start + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
				if (part.contains("name=\"status\"")) lastStatus = new String(content, StandardCharsets.UTF_8);
				if (part.contains("name=\"media[]\"")) lastMedia = content;
			}
			send(exchange, 200, "{\"id\":1,\"text\":\"" + lastStatus.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}");
		} else {
			send(exchange, 404, "Not found");
		}
	}

	private static void send(HttpExchange exchange, int status, String text) throws IOException {
		byte[] content = text.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, content.length == 0 ? -1 : content.length);
		OutputStream out = exchange.getResponseBody();
		out.write(content);
		out.close();
	}
}
