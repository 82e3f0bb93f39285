// Part of the stand-in for the SDK's game server (a game's server is not rebuilt; see SdkServer): SdkServer.
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the SDK's game server: a plain in-memory HTTP server on the loopback interface,
 * answering the SDK's routes the way its network code reads them (gzip JSON, Triple DES, the
 * user known by X-TOKEN). Each area's routes live in their own class, registered below.
 */
public class SdkServer {

	public interface Route {
		Answer handle(Call call) throws Exception;
	}

	/** Users, tokens and scores, which the areas share. */
	public final Store store = new Store();

	/** Where push/init sends the client: the broker's host and port, and the beat. */
	public final PushRoutes push;

	/** The notices, whose pages HomeRoutes serves. */
	public final NoticeRoutes notices;

	/** The community posts, their comments and the reports. */
	public final CCRoutes cc;

	/** The questions and answers; hot() gives the featured questions. */
	public final QuestionRoutes questions;

	/** The home tab's news and events. */
	public final HomeRoutes home;

	private final Map<String, Route> routes = new ConcurrentHashMap<>();
	private final HttpServer http;

	SdkServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::serve);
		http.setExecutor(Executors.newCachedThreadPool());
		route("file/", call -> {
			byte[] bytes = store.files.get(call.path.substring("file/".length()));
			return bytes == null ? Answer.err("404", "没有这个文件") : Answer.file(bytes, "image/png");
		});
		new UserRoutes(this);
		new GameRoutes(this);
		new PayRoutes(this);
		new FriendRoutes(this);
		new PKRoutes(this);
		notices = new NoticeRoutes(this);
		push = new PushRoutes(this);
		cc = new CCRoutes(this);
		questions = new QuestionRoutes(this);
		home = new HomeRoutes(this);
	}

	/** Starts a server on the port, 0 for a free one. */
	public static SdkServer start(int port) throws IOException {
		SdkServer server = new SdkServer(port);
		server.http.start();
		return server;
	}

	/** A solid-colour PNG that the server serves at the URL it returns, as a placeholder picture. */
	public String picture(String name, int rgb, int width, int height) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, width, height);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		store.files.put(name, png.toByteArray());
		return baseUrl() + "file/" + name;
	}

	/** Runs the server on the port that the shipped manifest's OBTAVAN_SERVER names. */
	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	/**
	 * Adds or replaces the route for a path such as "login" or "user/info"; a path ending in "/"
	 * takes the paths below it that have no route of their own.
	 */
	public void route(String path, Route route) {
		routes.put(path, route);
	}

	private void serve(HttpExchange exchange) throws IOException {
		Answer answer;
		try {
			Call call = new Call(this, exchange);
			Route route = routes.getOrDefault(call.path, routes.get(call.path.substring(0, call.path.lastIndexOf('/') + 1)));
			if (route == null) {
				answer = Answer.err("404", "没有这个接口: " + call.path);
			} else if (!call.token.isEmpty() && call.user == null) {
				answer = Answer.err("1001", "登录已失效，请重新登录");
			} else {
				answer = route.handle(call);
			}
		} catch (Exception e) {
			answer = Answer.err("500", "服务器出错: " + e);
		}
		byte[] bytes = answer.bytes();
		exchange.getResponseHeaders().set("Content-Type", answer.type);
		if (answer.raw == null) {
			exchange.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
