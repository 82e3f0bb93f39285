// Part of the stand-in for the SDK's game server (a game's server is not rebuilt; see SdkServer): PKRoutes.
package sdkserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The server stand-in's PK routes: the rankings two users can compete in (both have a best score
 * there), PKs decided from those best scores when made, each user's PKs and their results, a plain
 * web page per PK (pk/show?pkid=, the link a result shares to WeChat), and sharing a result in the
 * SDK once.
 */
public class PKRoutes {

	/** A PK: the challenger c and the defender d, their best scores in rank at the time. */
	static class PK {
		final String pkid, cuid, duid, cscore, dscore;
		final String[] rank;
		final long dtime = System.currentTimeMillis() / 1000;

		PK(String pkid, String[] rank, String cuid, String duid, String cscore, String dscore) {
			this.pkid = pkid;
			this.rank = rank;
			this.cuid = cuid;
			this.duid = duid;
			this.cscore = cscore;
			this.dscore = dscore;
		}

		/** The challenger wins with a better score, the defender otherwise. */
		String winner() {
			return Double.parseDouble(cscore) > Double.parseDouble(dscore) ? cuid : duid;
		}
	}

	private final List<PK> pks = new CopyOnWriteArrayList<>();
	/** uid → the PK texts that user shared. */
	public final Map<String, Set<String>> shares = new ConcurrentHashMap<>();

	PKRoutes(SdkServer server) {
		server.route("pk/select", this::select);
		server.route("pk/create", this::create);
		server.route("pk/list", this::list);
		server.route("pk/result", this::result);
		server.route("pk/share", this::share);
		server.route("pk/show", this::show);
	}

	private static String[] rank(String rid) {
		for (String[] rank : GameRoutes.RANKS) {
			if (rank[0].equals(rid)) {
				return rank;
			}
		}
		return null;
	}

	private static Store.Score best(Call call, String rid, String uid) {
		Map<String, Store.Score> scores = call.server.store.scores.get(rid);
		return scores == null ? null : scores.get(uid);
	}

	/** DES3 uid=&rid=: {"ranks": [{rid, name, data, rule}]} of the rankings (only rid's, if given) both have played. */
	Answer select(Call call) throws Exception {
		Map<String, String> form = call.des3Form();
		Store.User other = call.user == null ? null : call.server.store.usersByUid.get(form.get("uid"));
		if (other == null || other == call.user) {
			return call.user == null ? Answer.NEED_LOGIN : Answer.err("1004", "没有这个用户");
		}
		String rid = form.getOrDefault("rid", "");
		JSONArray ranks = new JSONArray();
		for (String[] rank : GameRoutes.RANKS) {
			if ((rid.isEmpty() || rid.equals(rank[0])) && best(call, rank[0], call.user.uid) != null && best(call, rank[0], other.uid) != null) {
				ranks.put(new JSONObject().put("rid", rank[0]).put("name", rank[1]).put("data", rank[0] + ":" + other.uid).put("rule",
						"<b>" + rank[1] + "</b>：" + rank[4] + "，比的是你们在这里的最好成绩（" + rank[3] + "），成绩好的一方获胜。"));
			}
		}
		if (ranks.length() == 0) {
			return Answer.err("3001", "你们还没有都玩过的排行榜，先去玩一局吧");
		}
		return Answer.okDes3("获取成功", new JSONObject().put("ranks", ranks).toString());
	}

	/** DES3 data=rid:uid as pk/select gave it: the signed-in user challenges uid in rid. */
	Answer create(Call call) throws Exception {
		if (call.user == null) {
			return Answer.NEED_LOGIN;
		}
		String[] data = call.des3Form().getOrDefault("data", "").split(":");
		String[] rank = rank(data[0]);
		Store.User other = data.length == 2 ? call.server.store.usersByUid.get(data[1]) : null;
		Store.Score mine = best(call, data[0], call.user.uid), theirs = other == null ? null : best(call, data[0], other.uid);
		if (rank == null || other == null || other == call.user || mine == null || theirs == null) {
			return Answer.err("3002", "不能发起这个挑战");
		}
		PK pk = new PK(String.valueOf(pks.size() + 1), rank, call.user.uid, other.uid, mine.score, theirs.score);
		pks.add(pk);
		return Answer.ok("挑战已发出", "");
	}

	private String text(Call call, PK pk) {
		Map<String, Store.User> users = call.server.store.usersByUid;
		return "<b>" + users.get(pk.cuid).nickname + "</b> 在“" + pk.rank[1] + "”中挑战 <b>" + users.get(pk.duid).nickname + "</b>：" + pk.cscore
				+ pk.rank[3] + " 比 " + pk.dscore + pk.rank[3] + "，" + users.get(pk.winner()).nickname + " 胜";
	}

	/** DES3 uid=: that user's PKs, newest first, each from the user's side. */
	Answer list(Call call) throws Exception {
		if (call.user == null) {
			return Answer.NEED_LOGIN;
		}
		String uid = call.des3Form().get("uid");
		JSONArray rows = new JSONArray();
		for (int i = pks.size() - 1; i >= 0; i--) {
			PK pk = pks.get(i);
			if (pk.cuid.equals(uid) || pk.duid.equals(uid)) {
				Store.User other = call.server.store.usersByUid.get(pk.cuid.equals(uid) ? pk.duid : pk.cuid);
				rows.put(new JSONObject().put("pkid", pk.pkid).put("dtime", String.valueOf(pk.dtime)).put("result", pk.winner().equals(uid) ? "1" : "0")
						.put("pktext", text(call, pk)).put("userid", other.uid).put("userface", other.face));
			}
		}
		return Answer.okDes3("获取成功", rows.toString());
	}

	/** DES3 pkid=: the PK from the signed-in user's side; uid is the other user, to challenge again. */
	Answer result(Call call) throws Exception {
		if (call.user == null) {
			return Answer.NEED_LOGIN;
		}
		String pkid = call.des3Form().get("pkid");
		String me = call.user.uid;
		PK pk = pks.stream().filter(p -> p.pkid.equals(pkid) && (p.cuid.equals(me) || p.duid.equals(me))).findFirst().orElse(null);
		if (pk == null) {
			return Answer.err("3003", "没有这个PK");
		}
		Store.User c = call.server.store.usersByUid.get(pk.cuid), d = call.server.store.usersByUid.get(pk.duid);
		JSONObject result = new JSONObject().put("pkid", pk.pkid).put("dtime", String.valueOf(pk.dtime)).put("result", pk.winner().equals(me) ? "1" : "0")
				.put("cscore", c.nickname + "<br/>" + pk.cscore + pk.rank[3]).put("dscore", d.nickname + "<br/>" + pk.dscore + pk.rank[3])
				.put("cuserface", c.face).put("duserface", d.face).put("pktext", text(call, pk))
				.put("pkurl_wx", call.server.baseUrl() + "pk/show?pkid=" + pk.pkid)
				.put("pktime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(pk.dtime * 1000))).put("rid", pk.rank[0])
				.put("uid", me.equals(pk.cuid) ? pk.duid : pk.cuid).put("pkdesc", pk.rank[1] + "：" + pk.rank[4]);
		return Answer.okDes3("获取成功", result.toString());
	}

	/** pkid= in the URL: the PK's text as a plain web page, as HomeRoutes serves a news item. */
	Answer show(Call call) {
		PK pk = pks.stream().filter(p -> p.pkid.equals(call.query.get("pkid"))).findFirst().orElse(null);
		String html = HomeRoutes.html("PK", pk == null ? "没有这个PK" : text(call, pk), "");
		return Answer.file(html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
	}

	/** DES3 type=0&text=&desc=: shares a PK result in the SDK, once per text. */
	Answer share(Call call) throws Exception {
		if (call.user == null) {
			return Answer.NEED_LOGIN;
		}
		String text = Call.decoded(call.des3Form().get("text"));
		if (text.isEmpty()) {
			return Answer.err("3004", "分享内容不能为空");
		} else if (!Store.of(shares, call.user.uid).add(text)) {
			return Answer.err("3005", "已经分享过了");
		}
		return Answer.ok("已分享", "");
	}
}
