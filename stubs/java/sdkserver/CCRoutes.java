// Part of the stand-in for the SDK's game server (a game's server is not rebuilt; see SdkServer): CCRoutes.
package sdkserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The server stand-in's find-tab routes: the discovery rows, the community ("CC") posts with their
 * praises and comments, reports (of a question, an answer or a post), and which of a phone's
 * contacts play.
 */
public class CCRoutes {

	/** The find tab's rows: the community, the QR scanner, inviting from the contacts. */
	static final String[][] DISCOVERY = { { "1", "游戏社区" }, { "2", "扫一扫" }, { "3", "邀请好友" } };
	static final int PAGE = 10;

	public static class Comment {
		public final String id, uid, cuid, body;
		public final long dtime = System.currentTimeMillis() / 1000;

		Comment(String id, String uid, String cuid, String body) {
			this.id = id;
			this.uid = uid;
			this.cuid = cuid;
			this.body = body;
		}
	}

	public static class Post {
		/** type "1" is a PK result, desc its JSON (result, cuid, cuserface, duid, duserface, pktext). */
		public final String id, gid, uid, type, body, pic1, desc;
		public final long dtime = System.currentTimeMillis() / 1000;
		public final Set<String> praisers = ConcurrentHashMap.newKeySet();
		/** Newest first. */
		public final List<Comment> comments = new CopyOnWriteArrayList<>();

		Post(String id, String gid, String uid, String type, String body, String pic1, String desc) {
			this.id = id;
			this.gid = gid;
			this.uid = uid;
			this.type = type;
			this.body = body;
			this.pic1 = pic1;
			this.desc = desc;
		}
	}

	public static class Report {
		/** targetid "1" a question, "2" an answer, "3" a post; targetvalue its id. */
		public final String uid, catid, targetid, targetvalue;

		Report(String uid, String catid, String targetid, String targetvalue) {
			this.uid = uid;
			this.catid = catid;
			this.targetid = targetid;
			this.targetvalue = targetvalue;
		}
	}

	/** The posts, newest first. */
	public final List<Post> posts = new CopyOnWriteArrayList<>();
	/** The reports received, in order. */
	public final List<Report> reports = new CopyOnWriteArrayList<>();

	private final Store store;
	private final AtomicInteger ids = new AtomicInteger();

	CCRoutes(SdkServer server) {
		store = server.store;
		server.route("home/discovery", this::discovery);
		server.route("cc/list", this::list);
		server.route("cc/info", this::info);
		server.route("cc/praise", this::praise);
		server.route("cc/add", this::add);
		server.route("cc/comment/list", this::commentList);
		server.route("cc/comment/add", this::commentAdd);
		server.route("report", this::report);
		server.route("friend/contacts", this::contacts);
	}

	/** Adds a post of the user at the top, e.g. a PK result (type "1") that the user shares. */
	public Post add(Store.User user, String gid, String type, String body, String pic1, String desc) {
		Post post = new Post(String.valueOf(ids.incrementAndGet()), gid, user.uid, type, body, pic1, desc);
		posts.add(0, post);
		return post;
	}

	Answer discovery(Call call) throws Exception {
		JSONArray rows = new JSONArray();
		for (String[] row : DISCOVERY) {
			rows.put(new JSONObject().put("id", row[0]).put("name", row[1]));
		}
		return Answer.ok("获取成功", rows.toString());
	}

	/** p=&pact=&pfrom=: the first page; pact 1 the posts newer than post pfrom, 2 the older ones. */
	Answer list(Call call) throws Exception {
		Map<String, String> form = call.form();
		String pact = form.getOrDefault("pact", ""), pfrom = form.getOrDefault("pfrom", "");
		List<Post> all = new ArrayList<>(posts);
		int from = 0, to = Math.min(all.size(), PAGE);
		if (!pact.isEmpty()) {
			int at = all.indexOf(post(pfrom));
			if (at < 0) {
				return Answer.err("3001", "没有这条动态");
			}
			from = "1".equals(pact) ? 0 : at + 1;
			to = "1".equals(pact) ? at : Math.min(all.size(), at + 1 + PAGE);
		}
		JSONArray page = new JSONArray();
		for (Post post : all.subList(from, to)) {
			page.put(json(post));
		}
		return Answer.ok("获取成功", page.toString());
	}

	/** cid=: one post. */
	Answer info(Call call) throws Exception {
		Post post = post(call.form().get("cid"));
		return post == null ? Answer.err("3001", "没有这条动态") : Answer.ok("获取成功", json(post).toString());
	}

	/** cid=: the signed-in user praises the post, once. */
	Answer praise(Call call) throws Exception {
		Post post = post(call.form().get("cid"));
		if (call.user == null) {
			return Answer.NEED_LOGIN;
		} else if (post == null) {
			return Answer.err("3001", "没有这条动态");
		} else if (!post.praisers.add(call.user.uid)) {
			return Answer.err("3002", "已经赞过了");
		}
		return Answer.ok("点赞成功", "");
	}

	/** DES3 body=<URL-encoded>&pic1=: a new post of the signed-in user. */
	Answer add(Call call) throws Exception {
		if (call.user == null) {
			return Answer.NEED_LOGIN;
		}
		Map<String, String> form = call.des3Form();
		String body = Call.decoded(form.get("body")).trim();
		if (body.isEmpty()) {
			return Answer.err("3003", "内容不能为空");
		}
		add(call.user, call.appId, "2", body, form.getOrDefault("pic1", ""), "");
		return Answer.ok("发表成功", "");
	}

	/** cid=&p=: a page of the post's comments, newest first (p 0 or 1 the first), and whether the user praised it. */
	Answer commentList(Call call) throws Exception {
		Map<String, String> form = call.form();
		Post post = post(form.get("cid"));
		if (post == null) {
			return Answer.err("3001", "没有这条动态");
		}
		int p = Math.max(1, Integer.parseInt(form.getOrDefault("p", "1")));
		List<Comment> all = new ArrayList<>(post.comments);
		JSONArray page = new JSONArray();
		for (Comment c : all.subList(Math.min(all.size(), (p - 1) * PAGE), Math.min(all.size(), p * PAGE))) {
			Store.User u = user(c.uid), cu = user(c.cuid);
			boolean friend = call.user != null && Store.of(store.friends, call.user.uid).contains(c.uid);
			page.put(new JSONObject().put("id", c.id).put("gid", post.gid).put("uid", c.uid).put("cuid", c.cuid)
					.put("platform", "android").put("body", c.body).put("dtime", String.valueOf(c.dtime))
					.put("nickname", u.nickname).put("face_url", u.face).put("sex", u.sex).put("cnickname", cu.nickname)
					.put("csex", cu.sex).put("f", friend ? "1" : "0"));
		}
		boolean praised = call.user != null && post.praisers.contains(call.user.uid);
		return Answer.ok("获取成功", new JSONObject().put("ispraise", praised ? "1" : "0").put("comments", page).toString());
	}

	/** DES3 cid=&body=<URL-encoded>&cuid=<URL-encoded uid, or 0>: a comment of the signed-in user. */
	Answer commentAdd(Call call) throws Exception {
		if (call.user == null) {
			return Answer.NEED_LOGIN;
		}
		Map<String, String> form = call.des3Form();
		Post post = post(form.get("cid"));
		String body = Call.decoded(form.get("body")).trim();
		String cuid = Call.decoded(form.get("cuid"));
		if (post == null) {
			return Answer.err("3001", "没有这条动态");
		} else if (body.isEmpty()) {
			return Answer.err("3003", "内容不能为空");
		} else if (!"0".equals(cuid) && !store.usersByUid.containsKey(cuid)) {
			return Answer.err("1004", "没有这个用户");
		}
		post.comments.add(0, new Comment(String.valueOf(ids.incrementAndGet()), call.user.uid, "0".equals(cuid) ? "" : cuid, body));
		return Answer.ok("评论成功", "");
	}

	/** DES3 catid=&targetid=&targetvalue=: the signed-in user reports a question (1), answer (2) or post (3). */
	Answer report(Call call) throws Exception {
		if (call.user == null) {
			return Answer.NEED_LOGIN;
		}
		Map<String, String> form = call.des3Form();
		String catid = form.getOrDefault("catid", ""), targetid = form.getOrDefault("targetid", "");
		String targetvalue = form.getOrDefault("targetvalue", "");
		if (Arrays.stream(GameRoutes.REPORT_REASONS).noneMatch(r -> r[0].equals(catid))) {
			return Answer.err("3004", "请选择举报原因");
		} else if (!Arrays.asList("1", "2", "3").contains(targetid) || targetvalue.isEmpty()
				|| "3".equals(targetid) && post(targetvalue) == null) {
			return Answer.err("3005", "举报的内容不存在");
		}
		reports.add(new Report(call.user.uid, catid, targetid, targetvalue));
		return Answer.ok("举报成功，我们会尽快处理", "");
	}

	/** DES3 phones=p1,p2: DES3 [InviteListModel] of the contacts who play, the user aside. */
	Answer contacts(Call call) throws Exception {
		if (call.user == null) {
			return Answer.NEED_LOGIN;
		}
		JSONArray players = new JSONArray();
		for (String phone : call.des3Form().getOrDefault("phones", "").split(",")) {
			Store.User u = store.usersByPhone.get(phone);
			if (u != null && u != call.user) {
				players.put(new JSONObject().put("userid", u.uid).put("nickname", u.nickname).put("face_url", u.face).put("phone", phone));
			}
		}
		return Answer.okDes3("获取成功", players.toString());
	}

	private JSONObject json(Post post) throws Exception {
		Store.User u = user(post.uid);
		JSONArray comms = new JSONArray();
		for (Comment c : post.comments.subList(0, Math.min(3, post.comments.size()))) {
			comms.put(new JSONObject().put("nickname", user(c.uid).nickname).put("cnickname", user(c.cuid).nickname).put("body", c.body));
		}
		return new JSONObject().put("id", post.id).put("gid", post.gid).put("uid", post.uid).put("platform", "android")
				.put("body", post.body).put("pic1", post.pic1).put("pic1_url", post.pic1).put("dtime", String.valueOf(post.dtime))
				.put("numpraise", String.valueOf(post.praisers.size())).put("numfavorite", "0")
				.put("numcomment", String.valueOf(post.comments.size())).put("nickname", u.nickname).put("face_url", u.face)
				.put("comments", comms).put("type", post.type).put("desc", post.desc).put("action", "");
	}

	private Post post(String id) {
		return posts.stream().filter(p -> p.id.equals(id)).findFirst().orElse(null);
	}

	/** The user of uid; an empty one for no uid. */
	private Store.User user(String uid) {
		Store.User u = store.usersByUid.get(uid);
		return u != null ? u : new Store.User("", "");
	}
}
