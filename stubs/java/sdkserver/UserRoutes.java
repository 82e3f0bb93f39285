// Part of the stand-in for the SDK's game server (a game's server is not rebuilt; see SdkServer): UserRoutes.
package sdkserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * The server stand-in's sign-in and user routes: registration and profile, the face upload,
 * and friend requests and removal as the user's page sends them.
 */
public class UserRoutes {

	private final Random random = new Random();

	UserRoutes(SdkServer server) {
		server.route("login/code", this::smsCode);
		server.route("login", this::login);
		server.route("user/info", this::info);
		server.route("user/register", call -> profile(call, true));
		server.route("user/update", call -> profile(call, false));
		server.route("user/face", this::face);
		server.route("friend/request", this::friendRequest);
		server.route("friend/delete", this::friendDelete);
	}

	/** Sends a six-digit code to the phone: printed, as an SMS gateway would deliver it. */
	Answer smsCode(Call call) {
		String phone = call.form().get("phone");
		if (phone == null || !phone.matches("1\\d{10}")) {
			return Answer.err("1002", "手机号码不正确");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		call.server.store.smsCodes.put(phone, code);
		System.out.println("SMS to " + phone + ": code " + code);
		return Answer.ok("验证码已发送", "");
	}

	/** phone and the code sent to it: answers the user's login with a new autokey. */
	Answer login(Call call) throws Exception {
		Map<String, String> form = call.des3Form();
		String phone = form.get("phone");
		String code = form.get("code");
		Store store = call.server.store;
		if (phone == null || code == null || !code.equals(store.smsCodes.get(phone))) {
			return Answer.err("1003", "验证码错误");
		}
		store.smsCodes.remove(phone);
		Store.User user = store.userOf(phone);
		store.tokens.remove(user.autokey);
		user.autokey = UUID.randomUUID().toString().replace("-", "");
		store.tokens.put(user.autokey, user);
		return Answer.okDes3("登录成功", user.login().toString());
	}

	/**
	 * The signed-in user's own profile (empty body) or another user's (DES3 uid=), with the place and
	 * best score in ranking 2, the invite code and the names of the rankings the user has played.
	 */
	Answer info(Call call) throws Exception {
		if (call.user == null) {
			return Answer.NEED_LOGIN;
		}
		Store.User user = call.body.isEmpty() ? call.user : call.server.store.usersByUid.get(call.des3Form().get("uid"));
		if (user == null) {
			return Answer.err("1004", "没有这个用户");
		}
		Store store = call.server.store;
		boolean friend = Store.of(store.friends, call.user.uid).contains(user.uid);
		Map<String, Store.Score> second = store.scores.getOrDefault("2", Map.of());
		Store.Score best = second.get(user.uid);
		long place = best == null ? 0 : 1 + second.values().stream().filter(s -> Double.parseDouble(s.score) > Double.parseDouble(best.score)).count();
		JSONArray tags = new JSONArray();
		for (String[] rank : GameRoutes.RANKS) {
			if (store.scores.getOrDefault(rank[0], Map.of()).containsKey(user.uid)) {
				tags.put(rank[1]);
			}
		}
		return Answer.okDes3("获取成功", user.info().put("is_friend", friend ? "1" : "0").put("code", "QT" + user.uid)
				.put("rank", new JSONObject().put("place", "" + place).put("score", best == null ? "" : best.score).toString())
				.put("tags", tags.toString()).toString());
	}

	/**
	 * DES3 face=&nickname=&sex=0|1&birthday=yyyy-MM-dd&sign=, face and nickname URL-encoded: the
	 * signed-in user's profile; registering marks the user registered.
	 */
	Answer profile(Call call, boolean register) throws Exception {
		if (call.user == null) {
			return Answer.NEED_LOGIN;
		}
		Map<String, String> form = call.des3Form();
		String face = Call.decoded(form.get("face")), nickname = Call.decoded(form.get("nickname")), sex = form.get("sex");
		if (face.isEmpty() || nickname.isEmpty()) {
			return Answer.err("1005", "头像和昵称不能为空");
		} else if (!"0".equals(sex) && !"1".equals(sex)) {
			return Answer.err("1006", "性别不正确");
		}
		Date birthday;
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			format.setLenient(false);
			birthday = format.parse(form.get("birthday"));
		} catch (Exception e) {
			return Answer.err("1007", "生日不正确");
		}
		Store.User user = call.user;
		user.face = face;
		user.nickname = nickname;
		user.sex = sex;
		user.birthday = String.valueOf(birthday.getTime() / 1000);
		user.sign = form.getOrDefault("sign", "");
		if (register) {
			user.isreg = "1";
		}
		return Answer.ok(register ? "注册成功" : "资料已保存", "");
	}

	/** Multipart with the picture in part "file0": stores it and answers {"url"} where it is served. */
	Answer face(Call call) throws Exception {
		if (call.user == null) {
			return Answer.NEED_LOGIN;
		}
		// ISO-8859-1 keeps one char per byte, so indexes in the text are indexes in the bytes
		String text = new String(call.bytes, StandardCharsets.ISO_8859_1);
		int boundaryEnd = text.indexOf("\r\n");
		int start = text.indexOf("\r\n\r\n") + 4;
		int end = boundaryEnd > 0 ? text.indexOf("\r\n" + text.substring(0, boundaryEnd), start) : -1;
		if (end < 0 || !text.substring(0, start).contains("name=\"file0\"")) {
			return Answer.err("1008", "没有收到图片");
		}
		String name = "face_" + call.user.uid + "_" + System.currentTimeMillis() + ".jpg";
		call.server.store.files.put(name, Arrays.copyOfRange(call.bytes, start, end));
		return Answer.ok("上传成功", new JSONObject().put("url", call.server.baseUrl() + "file/" + name).toString());
	}

	/** DES3 fid=: asks that user to be the signed-in user's friend. */
	Answer friendRequest(Call call) throws Exception {
		Store.User friend = other(call);
		if (friend == null) {
			return call.user == null ? Answer.NEED_LOGIN : Answer.err("1004", "没有这个用户");
		} else if (Store.of(call.server.store.friends, call.user.uid).contains(friend.uid)) {
			return Answer.err("1009", "你们已经是好友了");
		}
		Store.of(call.server.store.friendRequests, friend.uid).add(call.user.uid);
		return Answer.ok("好友请求已发送", "");
	}

	/** DES3 fid=: ends the friendship both ways. */
	Answer friendDelete(Call call) throws Exception {
		Store.User friend = other(call);
		if (friend == null) {
			return call.user == null ? Answer.NEED_LOGIN : Answer.err("1004", "没有这个用户");
		} else if (!Store.of(call.server.store.friends, call.user.uid).remove(friend.uid)) {
			return Answer.err("1010", "你们还不是好友");
		}
		Store.of(call.server.store.friends, friend.uid).remove(call.user.uid);
		return Answer.ok("已删除好友", "");
	}

	/** The user that DES3 fid= names, not the signed-in one; null when none or nobody signed in. */
	static Store.User other(Call call) throws Exception {
		Store.User friend = call.user == null ? null : call.server.store.usersByUid.get(call.des3Form().get("fid"));
		return friend == call.user ? null : friend;
	}
}
