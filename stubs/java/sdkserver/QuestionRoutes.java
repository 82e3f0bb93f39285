// Part of the stand-in for the SDK's game server (a game's server is not rebuilt; see SdkServer): QuestionRoutes.
package sdkserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * The server stand-in's questions and answers: the questions tab (home/sns), the question lists,
 * a question with its answers, an answer with its comments, asking, adding to a question,
 * answering, favourites, praise, the best answer and invitations to answer. Each user has a gold
 * balance, START_POINTS at first, that holds the rewards he offers; the best answer earns the
 * question's reward.
 */
public class QuestionRoutes {

	static final int PAGE = 10;
	static final int START_POINTS = 100;
	/** id, name, description, "1" where users may ask; 1 lists the solved questions, 6 the user's own. */
	static final String[][] CATEGORIES = { { "1", "精华问答", "已选出最佳答案的问题", "0" }, { "2", "游戏攻略", "关卡和玩法", "1" },
			{ "3", "技巧心得", "跑得更远的诀窍", "1" }, { "4", "问题反馈", "遇到的问题和建议", "1" }, { "5", "闲聊", "随便聊聊", "1" },
			{ "6", "我的问答", "我提出的问题", "0" } };

	public static class Question {
		public final String id, uid, catid;
		public String body, desc = "", pic1;
		public int point, numclick;
		public String bestid = "";
		final long dtime = System.currentTimeMillis() / 1000;
		/** The newest first. */
		final List<Reply> answers = new ArrayList<>();

		Question(String id, String uid, String catid) {
			this.id = id;
			this.uid = uid;
			this.catid = catid;
		}
	}

	static class Reply {
		final String id, qid, uid, body, pic1;
		final long dtime = System.currentTimeMillis() / 1000;
		final Set<String> praises = new LinkedHashSet<>();
		/** The first one first. */
		final List<Comment> comments = new ArrayList<>();

		Reply(String id, String qid, String uid, String body, String pic1) {
			this.id = id;
			this.qid = qid;
			this.uid = uid;
			this.body = body;
			this.pic1 = pic1;
		}
	}

	static class Comment {
		final String uid, cuid, body;
		final int floor;
		final long dtime = System.currentTimeMillis() / 1000;

		Comment(String uid, String cuid, String body, int floor) {
			this.uid = uid;
			this.cuid = cuid;
			this.body = body;
			this.floor = floor;
		}
	}

	private final Store store;
	/** The newest first. */
	private final List<Question> questions = new ArrayList<>();
	private final Map<String, Reply> answers = new ConcurrentHashMap<>();
	/** uid → the qids of that user's favourites, the latest first. */
	private final Map<String, List<String>> favorites = new ConcurrentHashMap<>();
	/** uid → gold. */
	private final Map<String, Integer> points = new ConcurrentHashMap<>();
	/** qid → the uids invited to answer it. */
	public final Map<String, Set<String>> invites = new ConcurrentHashMap<>();
	private int lastQid, lastAid;

	QuestionRoutes(SdkServer server) {
		store = server.store;
		server.route("home/sns", signedIn(this::sns));
		server.route("question/list", signedIn(this::list));
		server.route("question/favlist", signedIn(this::favList));
		server.route("question/info", signedIn(call -> {
			Question q = question(call.form().get("qid"));
			return q == null ? noQuestion() : Answer.ok("获取成功", json(q, call.user).toString());
		}));
		server.route("question/favorite", signedIn(this::favorite));
		server.route("question/solve", signedIn(this::solve));
		server.route("question/add", signedIn(this::add));
		server.route("question/update", signedIn(this::update));
		server.route("question/invite", signedIn(this::invite));
		server.route("answer/list", signedIn(this::answerList));
		server.route("answer/detail", signedIn(this::answerDetail));
		server.route("answer/praise", signedIn(this::praise));
		server.route("answer/add", signedIn(this::answerAdd));
		server.route("comment/list", signedIn(this::commentList));
		server.route("comment/add", signedIn(this::commentAdd));
	}

	/** Every route here needs a signed-in user, and runs alone. */
	private SdkServer.Route signedIn(SdkServer.Route route) {
		return call -> {
			if (call.user == null) {
				return Answer.NEED_LOGIN;
			}
			synchronized (this) {
				return route.handle(call);
			}
		};
	}

	/** The featured questions, as the questions tab shows them: the most answered first, then the newest. */
	public synchronized JSONArray hot() throws Exception {
		List<Question> hot = new ArrayList<>(questions);
		hot.sort(Comparator.comparingInt((Question q) -> -q.answers.size()));
		JSONArray array = new JSONArray();
		for (Question q : hot.subList(0, Math.min(5, hot.size()))) {
			array.put(json(q, null));
		}
		return array;
	}

	private static Answer noQuestion() {
		return Answer.err("4001", "问题不存在");
	}

	private Question question(String qid) {
		for (Question q : questions) {
			if (q.id.equals(qid)) {
				return q;
			}
		}
		return null;
	}

	private int points(String uid) {
		return points.getOrDefault(uid, START_POINTS);
	}

	private static int number(String value, int otherwise) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return otherwise;
		}
	}

	private Store.User user(String uid) {
		Store.User user = store.usersByUid.get(uid);
		return user == null ? new Store.User(uid, "") : user;
	}

	/** The best answer once solved, else the most praised one (the first of equals); null without answers. */
	private static Reply shown(Question q) {
		Reply shown = null;
		for (Reply a : q.answers) {
			if (a.id.equals(q.bestid)) {
				return a;
			} else if (shown == null || a.praises.size() > shown.praises.size()) {
				shown = a;
			}
		}
		return shown;
	}

	/** The fields of QuestionsModel and QuestionListModel; isfavorite for the viewer. */
	private JSONObject json(Question q, Store.User viewer) throws Exception {
		Store.User asker = user(q.uid);
		int numfav = 0;
		for (List<String> f : favorites.values()) {
			numfav += f.contains(q.id) ? 1 : 0;
		}
		Reply a = shown(q);
		Store.User answerer = a == null ? null : user(a.uid);
		boolean fav = viewer != null && favorites.getOrDefault(viewer.uid, List.of()).contains(q.id);
		return new JSONObject().put("id", q.id).put("uid", q.uid).put("catid", q.catid).put("platform", "android")
				.put("body", q.body).put("title", q.body).put("desc", q.desc).put("pic1", q.pic1).put("pic1_url", q.pic1)
				.put("dtime", String.valueOf(q.dtime)).put("numclick", String.valueOf(q.numclick))
				.put("numfavorite", String.valueOf(numfav)).put("numanswer", String.valueOf(q.answers.size()))
				.put("status", "1").put("solved", q.bestid.isEmpty() ? "0" : "1").put("bestid", q.bestid)
				.put("point", String.valueOf(q.point)).put("nickname", asker.nickname).put("face_url", asker.face)
				.put("answer", a == null ? "" : a.body).put("answeruid", a == null ? "" : a.uid)
				.put("answernickname", a == null ? "" : answerer.nickname).put("answerfaceurl", a == null ? "" : answerer.face)
				.put("answerpic1", a == null ? "" : a.pic1).put("answernumpraise", a == null ? "" : String.valueOf(a.praises.size()))
				.put("isfavorite", fav ? "1" : "0");
	}

	/** The fields of AnswerListModel. */
	private JSONObject json(Reply a) throws Exception {
		Store.User user = user(a.uid);
		return new JSONObject().put("id", a.id).put("uid", a.uid).put("platform", "android").put("body", a.body)
				.put("pic1", a.pic1).put("pic1_url", a.pic1).put("dtime", String.valueOf(a.dtime)).put("nickname", user.nickname)
				.put("face_url", user.face).put("numpraise", String.valueOf(a.praises.size()))
				.put("numcomment", String.valueOf(a.comments.size()));
	}

	/** The user's stats, the categories and the featured questions. */
	Answer sns(Call call) throws Exception {
		String uid = call.user.uid;
		int asked = 0, answered = 0, best = 0;
		for (Question q : questions) {
			asked += q.uid.equals(uid) ? 1 : 0;
			for (Reply a : q.answers) {
				answered += a.uid.equals(uid) ? 1 : 0;
				best += a.uid.equals(uid) && a.id.equals(q.bestid) ? 1 : 0;
			}
		}
		int rank = 1;
		for (String other : store.usersByUid.keySet()) {
			rank += points(other) > points(uid) ? 1 : 0;
		}
		JSONObject user = call.user.info().put("id", uid).put("question", String.valueOf(asked))
				.put("answer", String.valueOf(answered)).put("solved", String.valueOf(best))
				.put("point1", String.valueOf(points(uid))).put("rank", String.valueOf(rank));
		JSONArray categories = new JSONArray();
		for (String[] c : CATEGORIES) {
			categories.put(new JSONObject().put("id", c[0]).put("name", c[1]).put("desc", c[2]).put("user", c[3]));
		}
		return Answer.ok("获取成功", new JSONObject().put("user", user).put("categories", categories).put("questions", hot()).toString());
	}

	/**
	 * myqt=1 the user's own questions, else quality=1 the solved ones, else catid's; solved 0 or 1
	 * keeps the unsolved or solved ones; the newest first, PAGE at a time: pact=1 those newer than
	 * question pfrom, pact=2 those older.
	 */
	Answer list(Call call) throws Exception {
		Map<String, String> form = call.form();
		String uid = call.user.uid;
		Predicate<Question> keep = "1".equals(form.get("myqt")) ? q -> q.uid.equals(uid)
				: "1".equals(form.get("quality")) ? q -> !q.bestid.isEmpty() : q -> q.catid.equals(form.get("catid"));
		String solved = form.getOrDefault("solved", "");
		int from = number(form.getOrDefault("pfrom", ""), 0);
		List<Question> found = new ArrayList<>();
		for (Question q : questions) {
			int id = Integer.parseInt(q.id);
			if (keep.test(q) && (!"0".equals(solved) || q.bestid.isEmpty()) && (!"1".equals(solved) || !q.bestid.isEmpty())
					&& ("1".equals(form.get("pact")) ? id > from : !"2".equals(form.get("pact")) || id < from)) {
				found.add(q);
			}
		}
		// newer ones come from just above pfrom, so no gap is left
		int start = "1".equals(form.get("pact")) ? Math.max(0, found.size() - PAGE) : 0;
		return Answer.ok("获取成功", page(found.subList(start, found.size()), 1, call.user).toString());
	}

	private JSONArray page(List<Question> list, int p, Store.User viewer) throws Exception {
		JSONArray array = new JSONArray();
		for (int i = (Math.max(p, 1) - 1) * PAGE; i < list.size() && i < Math.max(p, 1) * PAGE; i++) {
			array.put(json(list.get(i), viewer));
		}
		return array;
	}

	/** p=: the user's favourites, the latest first. */
	Answer favList(Call call) throws Exception {
		List<Question> list = new ArrayList<>();
		for (String qid : favorites.getOrDefault(call.user.uid, List.of())) {
			list.add(question(qid));
		}
		return Answer.ok("获取成功", page(list, number(call.form().getOrDefault("p", ""), 1), call.user).toString());
	}

	/** qid=: makes it one of the user's favourites, or no longer one. */
	Answer favorite(Call call) {
		Question q = question(call.form().get("qid"));
		if (q == null) {
			return noQuestion();
		}
		List<String> mine = favorites.computeIfAbsent(call.user.uid, u -> new ArrayList<>());
		if (mine.remove(q.id)) {
			return Answer.ok("已取消收藏", "");
		}
		mine.add(0, q.id);
		return Answer.ok("收藏成功", "");
	}

	/** DES3 qid=&bestid=: the asker picks the best answer, whose author earns the reward. */
	Answer solve(Call call) throws Exception {
		Map<String, String> form = call.des3Form();
		Question q = question(form.get("qid"));
		Reply best = answers.get(form.getOrDefault("bestid", ""));
		if (q == null) {
			return noQuestion();
		} else if (!q.uid.equals(call.user.uid)) {
			return Answer.err("4002", "只有提问者可以采纳答案");
		} else if (!q.bestid.isEmpty()) {
			return Answer.err("4003", "问题已经解决了");
		} else if (best == null || !best.qid.equals(q.id)) {
			return Answer.err("4004", "回答不存在");
		}
		q.bestid = best.id;
		points.put(best.uid, points(best.uid) + q.point);
		return Answer.ok("已采纳为最佳答案", "");
	}

	/** The reward asked for, or -1 when it is not a number the user's balance can hold above the old one. */
	private int reward(Call call, String point, int old) {
		int p = number(point == null || point.isEmpty() ? "0" : point, -1);
		return p < old || p - old > points(call.user.uid) ? -1 : p;
	}

	private Answer noReward(Call call) {
		return Answer.err("4005", "悬赏金币不正确，你有" + points(call.user.uid) + "金币");
	}

	/** DES3 catid=&body=&pic1=&point=: a question in a category users may ask in, the reward held from the balance. */
	Answer add(Call call) throws Exception {
		Map<String, String> form = call.des3Form();
		String body = Call.decoded(form.get("body")).trim(), catid = form.getOrDefault("catid", "");
		int point = reward(call, form.get("point"), 0);
		boolean askable = false;
		for (String[] c : CATEGORIES) {
			askable |= c[0].equals(catid) && "1".equals(c[3]);
		}
		if (!askable) {
			return Answer.err("4006", "这个分类不能提问");
		} else if (body.isEmpty()) {
			return Answer.err("4007", "问题内容不能为空");
		} else if (point < 0) {
			return noReward(call);
		}
		Question q = new Question(String.valueOf(++lastQid), call.user.uid, catid);
		q.body = body;
		q.pic1 = form.getOrDefault("pic1", "");
		q.point = point;
		points.put(call.user.uid, points(call.user.uid) - point);
		questions.add(0, q);
		return Answer.ok("提问成功", new JSONObject().put("id", q.id).toString());
	}

	/** DES3 qid=&desc=&pic1=&point=: the asker adds to his unsolved question; the reward may only rise. */
	Answer update(Call call) throws Exception {
		Map<String, String> form = call.des3Form();
		Question q = question(form.get("qid"));
		if (q == null) {
			return noQuestion();
		} else if (!q.uid.equals(call.user.uid)) {
			return Answer.err("4002", "只有提问者可以补充问题");
		} else if (!q.bestid.isEmpty()) {
			return Answer.err("4003", "问题已经解决了");
		}
		int point = reward(call, form.get("point"), q.point);
		if (point < 0) {
			return noReward(call);
		}
		points.put(call.user.uid, points(call.user.uid) - (point - q.point));
		q.point = point;
		q.desc = Call.decoded(form.get("desc")).trim();
		q.pic1 = form.getOrDefault("pic1", "");
		return Answer.ok("问题已补充", "");
	}

	/** DES3 qid=&fid=: invites another user to answer the question. */
	Answer invite(Call call) throws Exception {
		Map<String, String> form = call.des3Form();
		Question q = question(form.get("qid"));
		String fid = form.getOrDefault("fid", "");
		if (q == null) {
			return noQuestion();
		} else if (!store.usersByUid.containsKey(fid) || fid.equals(call.user.uid)) {
			return Answer.err("1004", "没有这个用户");
		}
		Store.of(invites, q.id).add(fid);
		return Answer.ok("邀请已发送", "");
	}

	/** qid=&p=: the question (counted as seen on page 1) and a page of its answers, the newest first. */
	Answer answerList(Call call) throws Exception {
		Map<String, String> form = call.form();
		Question q = question(form.get("qid"));
		if (q == null) {
			return noQuestion();
		}
		int p = Math.max(number(form.getOrDefault("p", ""), 1), 1);
		if ("1".equals(form.get("p"))) {
			q.numclick++;
		}
		JSONArray list = new JSONArray();
		for (int i = (p - 1) * PAGE; i < q.answers.size() && i < p * PAGE; i++) {
			list.put(json(q.answers.get(i)));
		}
		return Answer.ok("获取成功", new JSONObject().put("question", json(q, call.user)).put("answers", list).toString());
	}

	Answer answerDetail(Call call) throws Exception {
		Reply a = answers.get(call.form().getOrDefault("aid", ""));
		if (a == null) {
			return Answer.err("4004", "回答不存在");
		}
		Store.User user = user(a.uid);
		return Answer.ok("获取成功", new JSONObject().put("answer", json(a))
				.put("user", new JSONObject().put("id", user.uid).put("nickname", user.nickname).put("face", user.face)).toString());
	}

	/** aid=: once per user. */
	Answer praise(Call call) {
		Reply a = answers.get(call.form().getOrDefault("aid", ""));
		if (a == null) {
			return Answer.err("4004", "回答不存在");
		}
		return a.praises.add(call.user.uid) ? Answer.ok("点赞成功", "") : Answer.err("4008", "已经赞过了");
	}

	/** DES3 qid=&body=&pic1=: an answer to the question. */
	Answer answerAdd(Call call) throws Exception {
		Map<String, String> form = call.des3Form();
		Question q = question(form.get("qid"));
		String body = Call.decoded(form.get("body")).trim();
		if (q == null) {
			return noQuestion();
		} else if (body.isEmpty()) {
			return Answer.err("4007", "回答内容不能为空");
		}
		Reply a = new Reply(String.valueOf(++lastAid), q.id, call.user.uid, body, form.getOrDefault("pic1", ""));
		answers.put(a.id, a);
		q.answers.add(0, a);
		return Answer.ok("回答成功", "");
	}

	/** aid=&p=: whether the user praised the answer, and a page of its comments, the first first; p=0 all of them. */
	Answer commentList(Call call) throws Exception {
		Map<String, String> form = call.form();
		Reply a = answers.get(form.getOrDefault("aid", ""));
		if (a == null) {
			return Answer.err("4004", "回答不存在");
		}
		int p = number(form.getOrDefault("p", ""), 1);
		JSONArray list = new JSONArray();
		for (int i = p <= 0 ? 0 : (p - 1) * PAGE; i < a.comments.size() && (p <= 0 || i < p * PAGE); i++) {
			Comment c = a.comments.get(i);
			Store.User user = user(c.uid), to = user(c.cuid);
			list.put(new JSONObject().put("id", a.id + "_" + c.floor).put("uid", c.uid).put("cuid", c.cuid).put("body", c.body)
					.put("dtime", String.valueOf(c.dtime)).put("nickname", user.nickname).put("face_url", user.face)
					.put("sex", user.sex).put("cnickname", to.nickname).put("csex", to.sex).put("f", String.valueOf(c.floor)));
		}
		return Answer.ok("获取成功", new JSONObject().put("ispraise", a.praises.contains(call.user.uid) ? "1" : "0")
				.put("comments", list).toString());
	}

	/** DES3 aid=&body=&cuid=: a comment on the answer, a reply to user cuid unless it is 0. */
	Answer commentAdd(Call call) throws Exception {
		Map<String, String> form = call.des3Form();
		Reply a = answers.get(form.getOrDefault("aid", ""));
		String body = Call.decoded(form.get("body")).trim(), cuid = Call.decoded(form.get("cuid"));
		if (a == null) {
			return Answer.err("4004", "回答不存在");
		} else if (body.isEmpty()) {
			return Answer.err("4007", "评论内容不能为空");
		}
		a.comments.add(new Comment(call.user.uid, "0".equals(cuid) ? "" : cuid, body, a.comments.size() + 1));
		return Answer.ok("评论成功", "");
	}
}
