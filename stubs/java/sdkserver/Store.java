// Part of the stand-in for the SDK's game server (a game's server is not rebuilt; see SdkServer): Store.
package sdkserver;

import org.json.JSONObject;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The server stand-in's shared state: users (by phone, uid and token), the SMS codes it sent, the
 * best score per ranking and user, the files it serves, and who is whose friend.
 */
public class Store {

	public static class User {
		public final String uid, phone;
		public String autokey = "", nickname = "", face = "", sex = "", birthday = "", sign = "";
		/** "1" once the user has registered a profile. */
		public String isreg = "0";

		User(String uid, String phone) {
			this.uid = uid;
			this.phone = phone;
		}

		/** The fields of the SDK's LoginInfoModel. */
		public JSONObject login() throws Exception {
			return new JSONObject().put("userid", uid).put("phone", phone).put("autokey", autokey).put("ticket", autokey)
					.put("isreg", isreg).put("username", nickname).put("userface", face).put("islead", "0");
		}

		/** The fields of the SDK's UserModel; birthday in unix seconds. */
		public JSONObject info() throws Exception {
			return new JSONObject().put("userid", uid).put("nickname", nickname).put("face", face).put("face_url", face)
					.put("sex", sex).put("birthday", birthday).put("sign", sign);
		}
	}

	public static class Score {
		public final String score, ext;

		Score(String score, String ext) {
			this.score = score;
			this.ext = ext;
		}
	}

	public final Map<String, User> usersByPhone = new ConcurrentHashMap<>();
	public final Map<String, User> usersByUid = new ConcurrentHashMap<>();
	public final Map<String, User> tokens = new ConcurrentHashMap<>();
	public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
	/** rid → uid → that user's best score. */
	public final Map<String, Map<String, Score>> scores = new ConcurrentHashMap<>();
	/** name → bytes, served under "file/". */
	public final Map<String, byte[]> files = new ConcurrentHashMap<>();

	/** uid → the uids of that user's friends; kept both ways. */
	public final Map<String, Set<String>> friends = new ConcurrentHashMap<>();
	/** uid → the uids that asked to be that user's friend and wait for an answer. */
	public final Map<String, Set<String>> friendRequests = new ConcurrentHashMap<>();

	/** The uids under uid in friends or friendRequests, an empty set at first. */
	public static Set<String> of(Map<String, Set<String>> map, String uid) {
		return map.computeIfAbsent(uid, u -> ConcurrentHashMap.newKeySet());
	}

	/** Makes a and b friends; their requests to each other are answered. */
	public void befriend(String a, String b) {
		of(friends, a).add(b);
		of(friends, b).add(a);
		of(friendRequests, a).remove(b);
		of(friendRequests, b).remove(a);
	}

	/** The user of this phone number, created on first sign-in. */
	public synchronized User userOf(String phone) {
		return usersByPhone.computeIfAbsent(phone, p -> {
			User user = new User(String.valueOf(10000 + usersByPhone.size() + 1), p);
			usersByUid.put(user.uid, user);
			return user;
		});
	}

	/** Keeps the score if it beats the user's best in that ranking. */
	public void putScore(String rid, String uid, String score, String ext) {
		scores.computeIfAbsent(rid, r -> new ConcurrentHashMap<>()).merge(uid, new Score(score, ext),
				(old, now) -> Double.parseDouble(now.score) > Double.parseDouble(old.score) ? now : old);
	}
}
