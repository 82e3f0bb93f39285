// Part of the stand-in for the SDK's game server (a game's server is not rebuilt; see SdkServer): Call.
package sdkserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * One request to the server stand-in: its path, raw body, token and the user the token names.
 */
public class Call {

	public final SdkServer server;
	public final String path;
	/** The URL's query pairs, such as a web page's id. */
	public final Map<String, String> query;
	public final String body;
	/** The raw body, for a multipart upload. */
	public final byte[] bytes;
	public final String token;
	public final String appId;
	/** The user X-TOKEN names, null when the token is empty or unknown. */
	public final Store.User user;

	Call(SdkServer server, HttpExchange exchange) throws IOException {
		this.server = server;
		path = exchange.getRequestURI().getPath().substring(1);
		query = parse(String.valueOf(exchange.getRequestURI().getRawQuery()));
		bytes = exchange.getRequestBody().readAllBytes();
		body = new String(bytes, StandardCharsets.UTF_8);
		token = header(exchange, "X-TOKEN");
		appId = header(exchange, "X-APPID");
		user = server.store.tokens.get(token);
	}

	private static String header(HttpExchange exchange, String name) {
		String value = exchange.getRequestHeaders().getFirst(name);
		return value == null ? "" : value;
	}

	/** The plain body's k=v pairs, as the client writes them (values not URL-encoded). */
	public Map<String, String> form() {
		return parse(body);
	}

	/** The pairs of a Triple DES body. */
	public Map<String, String> des3Form() throws Exception {
		return parse(Des3.decrypt(body));
	}

	static Map<String, String> parse(String text) {
		Map<String, String> form = new HashMap<>();
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return form;
	}

	/** A value the client URL-encoded before sending. */
	public static String decoded(String value) {
		return value == null ? "" : URLDecoder.decode(value, StandardCharsets.UTF_8);
	}
}
