// Part of the stand-in for the SDK's game server (a game's server is not rebuilt; see SdkServer): HomeRoutes.
package sdkserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The server stand-in's home routes: home/index lists the stand-in's news, events, hot questions
 * (QuestionRoutes.hot) and newest CC posts (CCRoutes); web/news?id= is a plain HTML page per news
 * item or event, with its picture (served under file/). News and events are kept here, added by
 * news(...) and event(...).
 */
public class HomeRoutes {

	private final SdkServer server;
	private final List<JSONObject> news = new CopyOnWriteArrayList<>();
	private final List<JSONObject> acts = new CopyOnWriteArrayList<>();

	HomeRoutes(SdkServer server) {
		this.server = server;
		server.route("home/index", call -> Answer.ok("获取成功", new JSONObject().put("news", new JSONArray(news))
				.put("acts", new JSONArray(acts)).put("qts", server.questions.hot()).put("cps", tiles()).toString()));
		server.route("web/news", this::page);
	}

	/** The four newest CC posts as the home tab's tiles, ext holding what the post's page shows. */
	private JSONArray tiles() throws Exception {
		List<CCRoutes.Post> posts = new ArrayList<>(server.cc.posts);
		JSONArray tiles = new JSONArray();
		for (CCRoutes.Post post : posts.subList(0, Math.min(4, posts.size()))) {
			Store.User user = server.store.usersByUid.get(post.uid);
			tiles.put(new JSONObject().put("id", post.id).put("type", post.type).put("content", post.body).put("pic1_url", post.pic1)
					.put("ext", new JSONObject().put("uid", post.uid).put("uname", user.nickname).put("uface", user.face)
							.put("numpraise", "" + post.praisers.size()).put("numcomment", "" + post.comments.size()).put("dtime", "" + post.dtime)));
		}
		return tiles;
	}

	/** Adds a news item; returns its id. */
	public String news(String title) throws Exception {
		return add(news, title);
	}

	/** Adds an event dated today; returns its id. */
	public String event(String title) throws Exception {
		return add(acts, title);
	}

	/** News and events share the pages' ids, newest first; each page has a picture of its own. */
	private synchronized String add(List<JSONObject> list, String title) throws Exception {
		String id = String.valueOf(news.size() + acts.size() + 1);
		list.add(0, new JSONObject().put("id", id).put("title", title).put("pic1_url", server.picture("page" + id + ".png", 0x1E88E5, 320, 120))
				.put("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
		return id;
	}

	/** The page of the news item, event or notice that the query's id names. */
	Answer page(Call call) throws Exception {
		String id = call.query.get("id"), html = "<html><body>没有这个页面</body></html>";
		List<JSONObject> items = new ArrayList<>(news);
		items.addAll(acts);
		for (JSONObject item : items) {
			if (item.getString("id").equals(id)) {
				html = html(item.getString("title"), item.getString("date"), "<img src=\"" + item.getString("pic1_url") + "\">");
			}
		}
		for (String[] notice : server.notices.notices) {
			if (notice[0].equals(id)) {
				html = html(notice[1], notice[3], "");
			}
		}
		return Answer.file(html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
	}

	static String html(String title, String text, String more) {
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3><p>" + text + "</p>"
				+ more + "</body></html>";
	}
}
