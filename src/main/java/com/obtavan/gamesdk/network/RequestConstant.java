/*
 * Builds every server URL the SDK calls by joining a fixed path to a base URL read from the
 * manifest meta-data. Each getter hands its path to url(), which looks the base up again on each
 * call. The getters rely on ObtaVan.getContext() to reach the manifest, and nothing here sends a
 * request.
 */
package com.obtavan.gamesdk.network;

import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.util.ManifestUtil;

/**
 * The SDK server's URLs. The server's base URL is the manifest meta-data OBTAVAN_SERVER.
 */
public class RequestConstant {

	/**
	 * Key of the manifest meta-data entry that url() reads as the base.
	 */
	public static final String META_SERVER = "OBTAVAN_SERVER";

	/**
	 * Joins base and path with one slash: base "api/" with "login" gives "api/login", and base
	 * "api" gives the same. The paths here start without a slash, so the join adds one only when
	 * the base lacks it.
	 */
	private static String url(String path) {
		String base = ManifestUtil.getMetaData(ObtaVan.getContext(), META_SERVER);
		// A missing entry leaves the base empty, so the result is the bare path with a leading
		// slash, such as "/login".
		if (base == null) {
			base = "";
		}
		return base.endsWith("/") ? base + path : base + "/" + path;
	}

	public static String getSmsCodeUrl() {
		// Every getter below follows this pattern: a fixed path handed to url(), so the full
		// address is the base, one slash, then this path.
		return url("login/code");
	}

	public static String getLoginUrl() {
		return url("login");
	}

	public static String getSdkConfigUrl() {
		return url("sdk/config");
	}

	public static String getScoreUrl() {
		return url("score/update");
	}

	public static String getGameSaveUrl() {
		return url("game/save");
	}

	public static String getGameLoadUrl() {
		return url("game/load");
	}

	public static String getPayListUrl() {
		return url("pay/list");
	}

	public static String getPayUrl() {
		return url("pay/order");
	}

	public static String getHomeIndexUrl() {
		return url("home/index");
	}

	public static String getHomeSNSUrl() {
		return url("home/sns");
	}

	public static String getHomeDiscoveryUrl() {
		return url("home/discovery");
	}

	public static String getUserInfoUrl() {
		return url("user/info");
	}

	public static String getUserUpdateUrl() {
		return url("user/update");
	}

	public static String getRegisterUrl() {
		return url("user/register");
	}

	public static String getUploadFaceUrl() {
		return url("user/face");
	}

	/**
	 * The web page of a user's card, which the QR code holds.
	 */
	public static String getUserUrl(String appId, String channel, String uid) {
		// The three values go into the query as given, so "a", "b" and "7" give
		// "user/card?appid=a&channel=b&uid=7" after the base.
		return url("user/card?appid=" + appId + "&channel=" + channel + "&uid=" + uid);
	}

	public static String getWebNewsUrl(String id) {
		// The id is appended to the query as given, so id "12" gives "web/news?id=12" after the
		// base.
		return url("web/news?id=" + id);
	}

	public static String getFriendListUrl() {
		return url("friend/list");
	}

	public static String getFriendRequestListUrl() {
		return url("friend/requests");
	}

	public static String getFriendRequestUrl() {
		return url("friend/request");
	}

	public static String getFriendConfirmUrl() {
		return url("friend/confirm");
	}

	public static String getFriendNeglectUrl() {
		return url("friend/neglect");
	}

	public static String getFriendDeleteUrl() {
		return url("friend/delete");
	}

	/** The contacts' phones (DES3 "phones=p1,p2"); data: DES3 [InviteListModel] of those who play. */
	public static String getContactsUrl() {
		return url("friend/contacts");
	}

	public static String getMsgSendUrl() {
		return url("msg/send");
	}

	public static String getPkselectUrl() {
		return url("pk/select");
	}

	public static String getPkCreateUrl() {
		return url("pk/create");
	}

	public static String getPkListUrl() {
		return url("pk/list");
	}

	public static String getPkResultUrl() {
		return url("pk/result");
	}

	public static String getPKShareUrl() {
		return url("pk/share");
	}

	public static String getNoticeListUrl() {
		return url("notice/list");
	}

	public static String getQTListActionUrl() {
		return url("question/list");
	}

	public static String getQTFavListActionUrl() {
		return url("question/favlist");
	}

	public static String getQTInfoUrl() {
		return url("question/info");
	}

	public static String getQTFavoriteUrl() {
		return url("question/favorite");
	}

	public static String getQTInviteUrl() {
		return url("question/invite");
	}

	public static String getQTSolveUrl() {
		return url("question/solve");
	}

	public static String getQTAddUrl() {
		return url("question/add");
	}

	public static String getQTUpdateUrl() {
		return url("question/update");
	}

	public static String getAnsListActionUrl() {
		return url("answer/list");
	}

	public static String getAnsDetailUrl() {
		return url("answer/detail");
	}

	public static String getAnsPraiseUrl() {
		return url("answer/praise");
	}

	public static String getAnsAddUrl() {
		return url("answer/add");
	}

	public static String getCommentListUrl() {
		return url("comment/list");
	}

	public static String getCommentAddUrl() {
		return url("comment/add");
	}

	public static String getCCListActionUrl() {
		return url("cc/list");
	}

	public static String getCCInfoUrl() {
		return url("cc/info");
	}

	public static String getCCPraiseUrl() {
		return url("cc/praise");
	}

	public static String getCCAddUrl() {
		return url("cc/add");
	}

	public static String getCCCommentListUrl() {
		return url("cc/comment/list");
	}

	public static String getCCCommentAddUrl() {
		return url("cc/comment/add");
	}

	public static String getReportUrl() {
		return url("report");
	}

	public static String getPushInitUrl() {
		return url("push/init");
	}

	public static String getPushBeatUrl() {
		return url("push/beat");
	}
}
