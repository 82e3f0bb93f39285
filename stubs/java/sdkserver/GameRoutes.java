// Part of the stand-in for the SDK's game server (a game's server is not rebuilt; see SdkServer): GameRoutes.
package sdkserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The server stand-in's game routes: the SDK config, scores, and each user's saved game data.
 */
public class GameRoutes {

	/** The game's rankings: id, name, friends shown, unit, description, integer scores, PK time, PK mode. */
	static final String[][] RANKS = { { "1", "最远距离", "20", "米", "一局跑出的最远距离", "1", "86400", "0" },
			{ "2", "最高得分", "20", "分", "一局的最高得分", "1", "86400", "0" },
			{ "3", "金币", "20", "枚", "一局收集的金币", "1", "86400", "1" },
			{ "4", "最长坚持", "20", "秒", "一局坚持的最长时间", "0", "3600", "1" } };

	static final String[][] REPORT_REASONS = { { "1", "色情低俗" }, { "2", "广告骚扰" }, { "3", "人身攻击" }, { "4", "其他" } };

	/** appid/area/uid → the saved game data. */
	private final Map<String, JSONObject> saves = new ConcurrentHashMap<>();
	private final String ccLand, ccPort;

	GameRoutes(SdkServer server) throws IOException {
		ccLand = server.picture("cc_land.png", 0x1565C0, 640, 160);
		ccPort = server.picture("cc_port.png", 0xEF6C00, 360, 200);
		server.route("sdk/config", this::config);
		server.route("score/update", this::score);
		server.route("game/save", this::save);
		server.route("game/load", this::load);
	}

	Answer config(Call call) throws Exception {
		JSONArray reasons = new JSONArray();
		for (String[] r : REPORT_REASONS) {
			reasons.put(new JSONObject().put("id", r[0]).put("name", r[1]));
		}
		JSONArray ranks = new JSONArray();
		String[] keys = { "id", "name", "friend", "unit", "desc", "isint", "pktime", "pkmode" };
		for (String[] r : RANKS) {
			JSONObject rank = new JSONObject();
			for (int i = 0; i < keys.length; i++) {
				rank.put(keys[i], r[i]);
			}
			ranks.put(rank);
		}
		JSONObject conf = new JSONObject().put("conf0", new JSONObject().put("report", reasons).toString())
				.put("conf2", new JSONObject().put("pic1", ccLand).put("pic2", ccPort).toString())
				.put("conf3", ranks.toString()).put("dtime", String.valueOf(System.currentTimeMillis() / 1000));
		return Answer.ok("获取成功", conf.toString());
	}

	/** DES3 rid=a,b&score=x,y&ext=p,q: keeps each score that beats the user's best in its ranking. */
	Answer score(Call call) throws Exception {
		if (call.user == null) {
			return Answer.NEED_LOGIN;
		}
		Map<String, String> form = call.des3Form();
		String[] rids = form.getOrDefault("rid", "").split(",");
		String[] scores = form.getOrDefault("score", "").split(",", -1);
		String[] exts = form.getOrDefault("ext", "").split(",", -1);
		if (scores.length != rids.length) {
			return Answer.err("2002", "成绩与排行榜数目不符");
		}
		for (int i = 0; i < rids.length; i++) {
			String rid = rids[i];
			if (Arrays.stream(RANKS).noneMatch(r -> r[0].equals(rid)) || !scores[i].matches("-?\\d+(\\.\\d+)?")) {
				return Answer.err("2003", "排行榜或成绩不正确: " + rid + "=" + scores[i]);
			}
		}
		for (int i = 0; i < rids.length; i++) {
			call.server.store.putScore(rids[i], call.user.uid, scores[i], i < exts.length ? exts[i] : "");
		}
		return Answer.ok("成绩已提交", "");
	}

	/** DES3 area=&data=<URL-encoded>. */
	Answer save(Call call) throws Exception {
		if (call.user == null) {
			return Answer.NEED_LOGIN;
		}
		Map<String, String> form = call.des3Form();
		JSONObject record = new JSONObject().put("gid", call.appId).put("uid", call.user.uid)
				.put("data", Call.decoded(form.get("data"))).put("dtime", String.valueOf(System.currentTimeMillis() / 1000));
		saves.put(call.appId + "/" + form.get("area") + "/" + call.user.uid, record);
		return Answer.ok("存档成功", "");
	}

	/** area=: the saved {gid, uid, data, dtime}. */
	Answer load(Call call) throws Exception {
		if (call.user == null) {
			return Answer.NEED_LOGIN;
		}
		JSONObject record = saves.get(call.appId + "/" + call.form().get("area") + "/" + call.user.uid);
		return record == null ? Answer.err("2001", "没有存档") : Answer.ok("读取成功", record.toString());
	}
}
