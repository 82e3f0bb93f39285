// Part of the stand-in for the SDK's game server (a game's server is not rebuilt; see SdkServer): NoticeRoutes.
package sdkserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The server stand-in's notices: the ones it keeps, newest first, PAGE a page. Their ids ("n1"...)
 * differ from the news' and events', as HomeRoutes serves the pages of all three under web/news.
 */
public class NoticeRoutes {

	public static final int PAGE = 10;

	private static final String[] KEYS = { "id", "title", "desc", "body", "pic1", "dtime" };

	/** The notices, newest first, their values in the order of KEYS. */
	public final List<String[]> notices = new ArrayList<>();

	NoticeRoutes(SdkServer server) {
		long now = System.currentTimeMillis() / 1000;
		for (int i = 15; i >= 1; i--) {
			notices.add(new String[] { "n" + i, "公告 " + i, "第 " + i + " 期活动", "第 " + i + " 期活动开始了，快来参加吧！", "",
					String.valueOf(now - (15 - i) * 3600) });
		}
		server.route("notice/list", this::list);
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
