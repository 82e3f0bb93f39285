/*
 * Robolectric tests of friends, new friends, the user card, PK challenges and notices inside
 * QTMainActivity, run against a local SdkServer that TestServer starts. Users are made in the
 * server store as registered, with a nickname, and signIn switches between them by closing the
 * window, dismissing any open dialog, logging out and signing in again. open builds the window
 * from the game's last started activity on a given tab, and pages are read from its
 * LocalActivityManager. Rows are found among a list's laid-out children by their title text, and
 * swipes and drags are sent as MotionEvents followed by a second of looper time. PK result
 * activities are kept in results and destroyed in destroy along with the window.
 */
package com.obtavan.gamesdk.activity.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.activity.QTFindFriendListActivity;
import com.obtavan.gamesdk.activity.QTInviteListActivity;
import com.obtavan.gamesdk.activity.QTMainActivity;
import com.obtavan.gamesdk.activity.QTMyQusListActivity;
import com.obtavan.gamesdk.activity.user.QTUserInfoActivity;
import com.obtavan.gamesdk.framework.BaseActivity;
import com.obtavan.gamesdk.model.NoticeListModel;
import com.obtavan.gamesdk.model.UserModel;
import com.obtavan.gamesdk.activity.QTPKResultActivity;
import com.obtavan.gamesdk.util.PinyinComparator;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.widget.pulltorefresh.PullToRefreshListView;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.obtavan.gamesdk.widget.swiplistview.QTPullToRefreshSwipListView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import sdkserver.NoticeRoutes;
import sdkserver.SdkServer;
import sdkserver.Store;
import sdkserver.TestServer;

/** Friends, new friends, the user card, PKs and notices, with users the run makes and signs in. */
@RunWith(RobolectricTestRunner.class)
public class FriendsPKNoticesTest {

	private Activity game;
	private SdkServer server;
	private ActivityController<QTMainActivity> window;
	/**
	 * Each PK result page built by result(), so that destroy can destroy every one of them.
	 */
	private final List<ActivityController<QTPKResultActivity>> results = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		// WXAPIFactory.SENT is static; clearing it makes indexes 0 and 1 in the PK test refer to
		// that test's shares.
		WXAPIFactory.SENT.clear();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		server = TestServer.start(game);
		ObtaVan.registerGame(game, "10000", "portrait", false);
	}

	@After
	public void destroy() {
		closeWindow();
		results.forEach(ActivityController::destroy);
	}

	private void closeWindow() {
		if (window != null) {
			window.destroy();
			// Nulling the field lets closeWindow and open run any number of times in one test.
			window = null;
		}
	}

	private int id(String name) {
		return ResourceUtil.getId(game, name);
	}

	private static void idle() {
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	/** A registered user of the server. */
	private Store.User user(String phone, String nickname) {
		Store.User user = server.store.userOf(phone);
		user.nickname = nickname;
		user.isreg = "1";
		return user;
	}

	/** Signs out whoever is in and signs the user in through the sign-in dialog. */
	private void signIn(Store.User user) {
		closeWindow();
		// A card, PK or sign-in dialog may still be showing from an earlier step.
		if (ShadowDialog.getLatestDialog() != null) {
			ShadowDialog.getLatestDialog().dismiss();
		}
		// Logs out with a null callback before signing the next user in.
		ObtaVan.qt_logout(game, null);
		TestServer.signIn(game, user.phone);
	}

	private Activity page() {
		return window.get().getLocalActivityManager().getCurrentActivity();
	}

	/** Opens the window on the tab, "tabN". */
	private BaseActivity open(String tab) {
		closeWindow();
		ObtaVan.qt_openSNS(game, tab);
		// qt_openSNS was given the game's context, so the window intent is recorded on the game.
		window = Robolectric.buildActivity(QTMainActivity.class, shadowOf(game).getNextStartedActivity()).setup();
		idle();
		return (BaseActivity) page();
	}

	/** Opens the window on the find tab, then the friends page from the top bar's icon. */
	private QTFriendsPageActivity friendsPage() {
		open("tab3");
		window.get().findViewById(id("qt_main_topbar_img_fun_setting")).performClick();
		QTFriendsPageActivity friends = (QTFriendsPageActivity) page();
		// sourceDataList is null until the friend list has loaded.
		TestServer.await(() -> friends.sourceDataList != null);
		idle();
		return friends;
	}

	/** The friends page of a, signed in, with the one friend b. */
	private QTFriendsPageActivity friendsPage(Store.User a, Store.User b) {
		server.store.befriend(a.uid, b.uid);
		signIn(a);
		return friendsPage();
	}

	/** The user card that tapping uid's face on the page shows. */
	private static Dialog card(BaseActivity page, String uid) {
		// The face listener reads the uid from the view's tag, so a bare View tagged with the uid
		// takes the same path as a real face.
		View face = new View(page);
		face.setTag(uid);
		page.mFaceClick.onClick(face);
		TestServer.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/** The row of the list showing the text, null if none. */
	private View row(ListView list, String text) {
		// Only laid-out children are searched, so a row scrolled out of view is not found.
		// endsWith lets a title carry a prefix before the name.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Friend rows and new-friend rows use different title ids, so both are tried.
			for (String name : new String[] { "qt_txt_sort_title", "qt_txt_item_title" }) {
				TextView title = (TextView) row.findViewById(id(name));
				if (title != null && title.getText().toString().endsWith(text)) {
					return row;
				}
			}
		}
		return null;
	}

	/** A finger's drag across v from (x0, y0) to (x1, y1) in ten moves; then a second passes. */
	private static void drag(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++) {
			// Step i moves i/9 of the way, so the ten steps overshoot and the up lands 10/9 of the
			// way. From x 0 to 90 the moves go 10, 20 … 90, and the up comes at 100.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, i < 10 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP,
					x0 + (x1 - x0) * i / 9, y0 + (y1 - y0) * i / 9, 0));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Drags a row's front part left, so that it shows its delete. */
	private static void swipe(ListView list, View row) {
		float y = row.getTop() + row.getHeight() / 2f;
		// From 10 px inside the list's right edge to 10 px past its left edge, along the row's
		// vertical middle.
		drag(list, list.getWidth() - 10, y, -10, y);
	}

	/** The rows of a list page, once the first has come. */
	private ListView rows(Activity page) {
		ListView list = ((PullToRefreshListView) page.findViewById(id("qt_pull_refresh_list"))).getRefreshableView();
		// Waits for the first row to be laid out.
		TestServer.await(() -> list.getChildCount() > 0);
		return list;
	}

	/** The text of the TextView id in a dialog, view or activity. */
	private String text(Object holder, String id) {
		// A holder that is none of Dialog, View or Activity is cast to Activity and throws
		// ClassCastException.
		View view = holder instanceof Dialog ? ((Dialog) holder).findViewById(id(id)) : holder instanceof View
				? ((View) holder).findViewById(id(id)) : ((Activity) holder).findViewById(id(id));
		return ((TextView) view).getText().toString();
	}

	@Test
	public void aRequestAcceptedUnderNewFriendsPutsEachOnTheOthersPageUnderTheirLetter() {
		Store.User a = user("13700000001", "安琪"), b = user("13700000002", "白起");
		signIn(a);
		// On a's friends page, action3 of b's card sends a friend request, which the store records
		// under b.
		card(friendsPage(), b.uid).findViewById(id("qt_card_img_action3")).performClick();
		TestServer.await(() -> Store.of(server.store.friendRequests, b.uid).contains(a.uid));

		// B's other friends: ten whose names start with no letter, listed first under "#", and eight under "X"
		for (int i = 0; i < 18; i++) {
			// Phones 13700000110 to 13700000127; the first ten get names starting with a digit,
			// the other eight names starting with "Xia".
			server.store.befriend(b.uid, user("137000001" + (10 + i), i < 10 ? i + "号" : "Xia" + i).uid);
		}
		signIn(b);
		QTFriendsPageActivity friends = friendsPage();
		// The 18 friends, with a not yet accepted.
		assertEquals(18, friends.sourceDataList.size());
		friends.findViewById(id("qt_plate_friends")).performClick();
		QTInviteListActivity news = (QTInviteListActivity) page();
		ListView requests = ((QTPullToRefreshSwipListView) news.findViewById(id("qt_pull_refresh_swiplist"))).getRefreshableView();
		TestServer.await(() -> row(requests, "安琪") != null);
		assertEquals("接受", text(row(requests, "安琪"), "qt_btn_item_func"));
		row(requests, "安琪").findViewById(id("qt_btn_item_func")).performClick();
		// The button's label changes once the server has accepted, and the friendship is then
		// stored for b.
		TestServer.await(() -> "已接受".equals(text(row(requests, "安琪"), "qt_btn_item_func")));
		assertTrue(Store.of(server.store.friends, b.uid).contains(a.uid));

		friends = friendsPage();
		ListView list = friends.sortListView;
		// The "#" group sorts before every letter.
		assertEquals("#", ((UserModel) list.getItemAtPosition(0)).getSortLetters());
		// a's row is below the ten "#" rows, so it is not among the laid-out children.
		assertTrue(row(list, "安琪") == null);
		// "A", the index's first letter
		View bar = friends.findViewById(id("qt_txt_sort_sidrbar"));
		// A drag that stays at one point, height/54 from the top of the side bar; a 540 px bar
		// gives y 10.
		drag(bar, 5, bar.getHeight() / 54f, 5, bar.getHeight() / 54f);
		// Position 10 is the first row after the ten "#" rows, a's row under "A".
		assertEquals(10, list.getFirstVisiblePosition());
		View row = row(list, "安琪");
		assertEquals("A", text(row, "qt_txt_sort_catalog"));
		// The first row of a letter shows its catalog header.
		assertEquals(View.VISIBLE, row.findViewById(id("qt_plate_sort_catalog")).getVisibility());

		signIn(a);
		row = row(friendsPage().sortListView, "白起");
		assertEquals("B", text(row, "qt_txt_sort_catalog"));
	}

	/** Two friends under "#" are equal to the sort, as two under one letter are. */
	@Test
	public void twoFriendsUnderHashAreEqualToTheSort() {
		UserModel one = new UserModel(), two = new UserModel();
		one.setSortLetters("#");
		two.setSortLetters("#");
		// PinyinComparator returns 0 for two "#" entries.
		assertEquals(0, new PinyinComparator().compare(one, two));
	}

	@Test
	public void newFriendsInvitesAFriendsFriendAndIgnoresASwipedRequest() {
		Store.User me = user("13700000007", "Dan"), eve = user("13700000008", "Eve"), fay = user("13700000009", "Fay"),
				gus = user("13700000010", "Gus");
		server.store.befriend(me.uid, eve.uid);
		server.store.befriend(eve.uid, fay.uid);
		Store.of(server.store.friendRequests, me.uid).add(gus.uid);
		signIn(me);
		friendsPage().findViewById(id("qt_plate_friends")).performClick();
		ListView list = ((QTPullToRefreshSwipListView) page().findViewById(id("qt_pull_refresh_swiplist"))).getRefreshableView();
		TestServer.await(() -> row(list, "Fay") != null);
		// A friend's friend's subtitle names the friend they share.
		assertEquals("Eve 的好友", text(row(list, "Fay"), "qt_txt_item_subtitle"));
		assertEquals("邀请", text(row(list, "Fay"), "qt_btn_item_func"));
		row(list, "Fay").findViewById(id("qt_btn_item_func")).performClick();
		// The invite button's label changes once the server has stored Dan's request to Fay.
		TestServer.await(() -> "已邀请".equals(text(row(list, "Fay"), "qt_btn_item_func")));
		assertTrue(Store.of(server.store.friendRequests, fay.uid).contains(me.uid));

		swipe(list, row(list, "Gus"));
		// The swipe uncovers the delete; action2 in the dialog that follows confirms, and the
		// request goes from the list and from the store.
		row(list, "Gus").findViewById(id("qt_txt_delete")).performClick();
		ShadowDialog.getLatestDialog().findViewById(id("qt_date_picker_action2")).performClick();
		TestServer.await(() -> row(list, "Gus") == null);
		assertFalse(Store.of(server.store.friendRequests, me.uid).contains(gus.uid));
	}

	@Test
	public void aFriendsRowOpensTheirPageAndTheirCardSaysHelloAtMostOnceInFiveSeconds() {
		Store.User a = user("13700000003", "Amy"), b = user("13700000004", "Bob");
		QTFriendsPageActivity friends = friendsPage(a, b);
		// The row's front view opens the friend's page with the friend's uid as an extra.
		row(friends.sortListView, "Bob").findViewById(id("qt_swipelist_frontview")).performClick();
		assertEquals(b.uid, shadowOf(game).getNextStartedActivity().getStringExtra("uid"));
		row(friends.sortListView, "Bob").findViewById(id("qt_img_user_face")).performClick();
		TestServer.await(() -> ShadowDialog.getLatestDialog().isShowing());
		Dialog card = ShadowDialog.getLatestDialog();
		View hello = card.findViewById(id("qt_card_img_action3"));
		hello.performClick();
		TestServer.await(() -> "招呼已发送".equals(ShadowToast.getTextOfLatestToast()));
		// A second hello within five seconds is refused with qt_string_hi_often.
		hello.performClick();
		TestServer.await(() -> friends.getString(ResourceUtil.getStringId(game, "qt_string_hi_often")).equals(ShadowToast.getTextOfLatestToast()));

		for (String action : new String[] { "qt_card_img_action1", "qt_card_img_more" }) {
			// action1 opens QTMyQusListActivity and "more" opens QTUserInfoActivity, each with the
			// friend's uid.
			card.findViewById(id(action)).performClick();
			Intent started = shadowOf(game).getNextStartedActivity();
			assertEquals(action.endsWith("1") ? QTMyQusListActivity.class.getName() : QTUserInfoActivity.class.getName(),
					started.getComponent().getClassName());
			assertEquals(b.uid, started.getStringExtra("uid"));
		}
	}

	@Test
	public void deletingAFriendAsksFirstAndCancellingKeepsTheRow() {
		Store.User a = user("13700000005", "Ann"), b = user("13700000006", "Ben");
		QTFriendsPageActivity friends = friendsPage(a, b);
		ListView list = friends.sortListView;
		swipe(list, row(list, "Ben"));
		row(list, "Ben").findViewById(id("qt_txt_delete")).performClick();
		// action1 cancels: the friendship stays in the store and the row stays listed.
		ShadowDialog.getLatestDialog().findViewById(id("qt_date_picker_action1")).performClick();
		idle();
		assertTrue(Store.of(server.store.friends, a.uid).contains(b.uid));
		assertTrue(row(list, "Ben") != null);

		row(list, "Ben").findViewById(id("qt_txt_delete")).performClick();
		// action2 confirms, which removes the friendship both ways and leaves the list empty with
		// the empty view shown.
		ShadowDialog.getLatestDialog().findViewById(id("qt_date_picker_action2")).performClick();
		TestServer.await(() -> row(list, "Ben") == null);
		assertFalse(Store.of(server.store.friends, a.uid).contains(b.uid));
		assertFalse(Store.of(server.store.friends, b.uid).contains(a.uid));
		assertEquals(View.VISIBLE, friends.emptyView.getVisibility());
		assertEquals(0, list.getCount());
		// with no friend left, a tap on the empty view opens the invite
		friends.emptyView.performClick();
		// The empty view opens the invite list as the embedded page, titled by its "title" extra.
		assertEquals(QTFindFriendListActivity.class, page().getClass());
		assertEquals("邀请好友", page().getIntent().getStringExtra("title"));
	}

	@Test
	public void aFriendWithNoNicknameIsListedUnderHash() {
		Store.User a = user("13700000011", "Cal"), b = user("13700000012", "");
		QTFriendsPageActivity friends = friendsPage(a, b);
		// A friend with an empty nickname is still listed, under "#".
		assertEquals(1, friends.sortListView.getCount());
		assertEquals("#", ((UserModel) friends.sortListView.getItemAtPosition(0)).getSortLetters());
	}

	@Test
	public void aChallengeShowsInTheChallengersListAndItsResultNamesTheWinner() throws Exception {
		Store.User a = user("13700000020", "Ada"), b = user("13700000021", "Bea");
		// Each row holds a ranking id, Ada's score and Bea's score; in ranking 3 only Ada has
		// played.
		String[][] scores = { { "1", "120", "150" }, { "2", "900", "1000" }, { "3", "5", null } };
		for (String[] score : scores) {
			server.store.putScore(score[0], a.uid, score[1], "");
			if (score[2] != null) {
				server.store.putScore(score[0], b.uid, score[2], "");
			}
		}
		signIn(a);
		// Tab 5 is the PK list; action2 of Bea's card replaces the card with the PK dialog.
		Dialog card = card(open("tab5"), b.uid);
		card.findViewById(id("qt_card_img_action2")).performClick();
		TestServer.await(() -> ShadowDialog.getLatestDialog() != card);
		// the rankings both have played; the second tab's rule
		Dialog pk = ShadowDialog.getLatestDialog();
		ViewGroup tabs = (ViewGroup) pk.findViewById(id("qt_pk_plate_tab"));
		assertEquals(2, tabs.getChildCount());
		assertTrue(text(pk, "qt_pk_txt_showtxt").startsWith("最远距离："));
		assertEquals("最高得分", text(tabs.getChildAt(1), "qt_pk_tab_txt_title"));
		tabs.getChildAt(1).performClick();
		assertTrue(text(pk, "qt_pk_txt_showtxt").startsWith("最高得分："));
		pk.findViewById(id("qt_pk_btn")).performClick();
		// Pressing the PK button sends the challenge and finishes the window.
		TestServer.await(window.get()::isFinishing);

		// Ranking 2 with 900 against 1000 makes Bea the winner, so Ada sees the loss and a restart
		// button.
		QTPKResultActivity result = result("Ada 在“最高得分”中挑战 Bea：900分 比 1000分，Bea 胜");
		assertEquals("你输了", text(result, "qt_pk_txt_result"));
		assertEquals(View.VISIBLE, result.findViewById(id("qt_btn_pk_restart")).getVisibility());
		assertEquals("Ada\n900分", text(result, "qt_pk_txt_cscore"));
		assertEquals("Bea\n1000分", text(result, "qt_pk_txt_dscore"));

		// share1 and share2 record their requests in WXAPIFactory.SENT in order: first to a chat,
		// then to the timeline.
		result.findViewById(id("qt_img_pk_share1")).performClick();
		result.findViewById(id("qt_img_pk_share2")).performClick();
		assertEquals(SendMessageToWX.Req.WXSceneSession, ((SendMessageToWX.Req) WXAPIFactory.SENT.get(0)).scene);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) WXAPIFactory.SENT.get(1)).scene);
		// the shared link is a page with the PK's text
		try (InputStream in = new URL(((WXWebpageObject) ((SendMessageToWX.Req) WXAPIFactory.SENT.get(0)).message.mediaObject).webpageUrl).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<b>Ada</b> 在“最高得分”中挑战 <b>Bea</b>：900分 比 1000分，Bea 胜"));
		}
		result.findViewById(id("qt_img_pk_share3")).performClick();
		TestServer.await(() -> "已分享".equals(ShadowToast.getTextOfLatestToast()));
		// A second in-app share of the same PK is refused with a toast.
		result.findViewById(id("qt_img_pk_share3")).performClick();
		TestServer.await(() -> "已经分享过了".equals(ShadowToast.getTextOfLatestToast()));

		Dialog before = ShadowDialog.getLatestDialog();
		// Restart opens a new PK dialog offering only the ranking of this PK.
		result.findViewById(id("qt_btn_pk_restart")).performClick();
		TestServer.await(() -> ShadowDialog.getLatestDialog() != before);
		tabs = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(id("qt_pk_plate_tab"));
		assertEquals(1, tabs.getChildCount());
		assertEquals("最高得分", text(tabs.getChildAt(0), "qt_pk_tab_txt_title"));
		// decided from the best scores when made
		server.store.putScore("2", a.uid, "1200", "");
		ShadowDialog.getLatestDialog().findViewById(id("qt_pk_btn")).performClick();
		TestServer.await(result::isFinishing);
		// With Ada's best in ranking 2 now 1200, the new PK is Ada's win, and no restart is
		// offered.
		result = result("Ada 在“最高得分”中挑战 Bea：1200分 比 1000分，Ada 胜");
		assertEquals("你赢了！", text(result, "qt_pk_txt_result"));
		assertEquals(View.GONE, result.findViewById(id("qt_btn_pk_restart")).getVisibility());
	}

	/** The result page of the newest PK in the PK list, which shows the text. */
	private QTPKResultActivity result(String pktext) {
		// Reopens the window on tab 5 and expects the newest PK's text in the top row.
		ListView list = rows(open("tab5"));
		assertEquals(pktext, text(list.getChildAt(0), "qt_txt_item_title"));
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Tapping the row starts QTPKResultActivity from the window; Robolectric only records the
		// start, so the test builds it.
		results.add(Robolectric.buildActivity(QTPKResultActivity.class, shadowOf(window.get()).getNextStartedActivity()).setup());
		QTPKResultActivity result = results.get(results.size() - 1).get();
		// The result text is empty until the server's answer has been shown.
		TestServer.await(() -> !text(result, "qt_pk_txt_result").isEmpty());
		return result;
	}

	@Test
	public void noticesPageThroughTwoPagesPulledUpAndOpenTheirPages() {
		signIn(user("13700000030", "Ivy"));
		for (int i = 1; i <= 15; i++) {
			// Notices 1 to 15 are added in order, so notice 15 is the newest.
			server.notices.notice("公告 " + i, "第 " + i + " 期活动", "第 " + i + " 期活动开始了，快来参加吧！");
		}
		BaseActivity notices = open("tab4");
		ListView list = rows(notices);
		// The first page holds NoticeRoutes.PAGE notices.
		assertEquals(NoticeRoutes.PAGE, list.getCount());
		View pull = notices.findViewById(id("qt_pull_refresh_list"));
		// Selects the last row so that the list is at its bottom, then drags 300 px upward to pull
		// up the next page.
		list.setSelection(NoticeRoutes.PAGE - 1);
		idle();
		drag(pull, 50, 300, 50, 0);
		TestServer.await(() -> list.getCount() > NoticeRoutes.PAGE);
		assertEquals(15, list.getCount());
		// Notices are listed newest first, so position 14 is notice 1, the oldest.
		assertEquals("公告 1", ((NoticeListModel) list.getItemAtPosition(14)).getTitle());
		list.setSelection(14);
		idle();
		// A pull with nothing left shows the no-more toast and adds no rows.
		drag(pull, 50, 300, 50, 0);
		TestServer.await(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(15, list.getCount());

		// With position 14 selected, the last laid-out row is notice 1, and its title opens a web
		// page whose URL ends in id=n1.
		list.getChildAt(list.getChildCount() - 1).findViewById(id("qt_plate_notice_title")).performClick();
		assertTrue(shadowOf(window.get()).getNextStartedActivity().getStringExtra("url").endsWith("web/news?id=n1"));
	}
}
