// Part of the stand-in for the SDK's game server (a game's server is not rebuilt; see SdkServer): NoticeRoutes.
package sdkserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The server stand-in's notices: the ones a run adds (notice(...)), newest first, PAGE a page. Their
 * ids ("n1"...) differ from the news' and events', as HomeRoutes serves the pages of all three under
 * web/news.
 */
public class NoticeRoutes {

	public static final int PAGE = 10;

	private static final String[] KEYS = { "id", "title", "desc", "body", "pic1", "dtime" };

	/** The notices, newest first, their values in the order of KEYS. */
	public final List<String[]> notices = new CopyOnWriteArrayList<>();

	NoticeRoutes(SdkServer server) {
		server.route("notice/list", this::list);
	}

	/** Adds a notice dated now, without a picture; returns its id. */
	public synchronized String notice(String title, String desc, String body) {
		String id = "n" + (notices.size() + 1);
		notices.add(0, new String[] { id, title, desc, body, "", String.valueOf(System.currentTimeMillis() / 1000) });
		return id;
	}

	/** p=<page>: that page of the notices, page 1 for p 0 or less (the newest). */
	Answer list(Call call) throws Exception {
		int page;
		try {
			page = Math.max(1, Integer.parseInt(call.form().getOrDefault("p", "1")));
		} catch (NumberFormatException e) {
			return Answer.err("4001", "页码不正确");
		}
		JSONArray rows = new JSONArray();
		for (int i = (page - 1) * PAGE; i < Math.min(notices.size(), page * PAGE); i++) {
			JSONObject notice = new JSONObject();
			for (int k = 0; k < KEYS.length; k++) {
				notice.put(KEYS[k], notices.get(i)[k]);
			}
			rows.put(notice);
		}
		return Answer.ok("获取成功", rows.toString());
	}
}
