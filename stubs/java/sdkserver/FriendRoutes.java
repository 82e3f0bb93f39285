// Part of the stand-in for the SDK's game server (a game's server is not rebuilt; see SdkServer): FriendRoutes.
package sdkserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The server stand-in's friend routes: the friend list, the new-friends list (requests to answer,
 * friends of friends to invite, requests already accepted) with its confirm and neglect, and the
 * hellos friends send each other. Requests and removal are UserRoutes'.
 */
public class FriendRoutes {

	/** uid → the uids whose requests that user accepted. */
	private final Map<String, Set<String>> accepted = new ConcurrentHashMap<>();
	/** uid → the uids that user neglected in the new-friends list. */
	private final Map<String, Set<String>> neglected = new ConcurrentHashMap<>();
	/** The hellos sent: {from, to, body, dtime}. */
	public final List<JSONObject> messages = new CopyOnWriteArrayList<>();

	FriendRoutes(SdkServer server) {
		server.route("friend/list", this::list);
		server.route("friend/requests", this::requests);
		server.route("friend/confirm", call -> answer(call, true));
		server.route("friend/neglect", call -> answer(call, false));
		server.route("msg/send", this::send);
	}

	/** The signed-in user's friends, DES3. */
	Answer list(Call call) throws Exception {
		if (call.user == null) {
			return Answer.NEED_LOGIN;
		}
		JSONArray rows = new JSONArray();
		for (String uid : new TreeSet<>(Store.of(call.server.store.friends, call.user.uid))) {
			rows.put(call.server.store.usersByUid.get(uid).info());
		}
		return Answer.okDes3("获取成功", rows.toString());
	}

	/**
	 * The new-friends list, DES3: type "0" a request to accept, "1" a friend's friend to invite,
	 * "2" a request accepted; without the ones the user neglected.
	 */
	Answer requests(Call call) throws Exception {
		if (call.user == null) {
			return Answer.NEED_LOGIN;
		}
		Store store = call.server.store;
		String me = call.user.uid;
		Set<String> friends = Store.of(store.friends, me), requests = Store.of(store.friendRequests, me), skip = Store.of(neglected, me);
		JSONArray rows = new JSONArray();
		for (String uid : new TreeSet<>(requests)) {
			if (!skip.contains(uid)) {
				rows.put(store.usersByUid.get(uid).info().put("type", "0").put("reason", "请求添加你为好友"));
			}
		}
		Set<String> suggested = new TreeSet<>();
		for (String friend : new TreeSet<>(friends)) {
			for (String uid : new TreeSet<>(Store.of(store.friends, friend))) {
				if (!uid.equals(me) && !friends.contains(uid) && !requests.contains(uid) && !skip.contains(uid) && suggested.add(uid)) {
					rows.put(store.usersByUid.get(uid).info().put("type", "1").put("reason",
							store.usersByUid.get(friend).nickname + " 的好友"));
				}
			}
		}
		for (String uid : new TreeSet<>(Store.of(accepted, me))) {
			if (friends.contains(uid) && !skip.contains(uid)) {
				rows.put(store.usersByUid.get(uid).info().put("type", "2").put("reason", "已通过验证"));
			}
		}
		return Answer.okDes3("获取成功", rows.toString());
	}

	/** DES3 fid=: accepts that user's request (confirm), or takes the row off the list (neglect). */
	Answer answer(Call call, boolean confirm) throws Exception {
		Store.User other = UserRoutes.other(call);
		if (other == null) {
			return call.user == null ? Answer.NEED_LOGIN : Answer.err("1004", "没有这个用户");
		}
		Store store = call.server.store;
		if (!confirm) {
			Store.of(store.friendRequests, call.user.uid).remove(other.uid);
			Store.of(neglected, call.user.uid).add(other.uid);
			return Answer.ok("已忽略", "");
		} else if (!Store.of(store.friendRequests, call.user.uid).contains(other.uid)) {
			return Answer.err("1011", "没有这个好友请求");
		}
		store.befriend(call.user.uid, other.uid);
		Store.of(accepted, call.user.uid).add(other.uid);
		return Answer.ok("已添加好友", "");
	}

	/** DES3 fid=&body=: a hello to a friend; an empty body says hello. */
	Answer send(Call call) throws Exception {
		Store.User friend = UserRoutes.other(call);
		if (friend == null) {
			return call.user == null ? Answer.NEED_LOGIN : Answer.err("1004", "没有这个用户");
		} else if (!Store.of(call.server.store.friends, call.user.uid).contains(friend.uid)) {
			return Answer.err("1010", "你们还不是好友");
		}
		String body = Call.decoded(call.des3Form().get("body"));
		messages.add(new JSONObject().put("from", call.user.uid).put("to", friend.uid).put("body", body.isEmpty() ? "你好！" : body)
				.put("dtime", String.valueOf(System.currentTimeMillis() / 1000)));
		return Answer.ok("招呼已发送", "");
	}
}
