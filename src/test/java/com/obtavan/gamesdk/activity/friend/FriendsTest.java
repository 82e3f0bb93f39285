package com.obtavan.gamesdk.activity.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.activity.QTInviteListActivity;
import com.obtavan.gamesdk.activity.QTMainActivity;
import com.obtavan.gamesdk.framework.BaseActivity;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.widget.swiplistview.QTPullToRefreshSwipListView;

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

import sdkserver.SdkServer;
import sdkserver.Store;
import sdkserver.TestServer;

/** Friends, new friends and the user card, with users the run makes and signs in. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

	private Activity game;
	private SdkServer server;
	private ActivityController<QTMainActivity> window;

	@Before
	public void setUp() throws Exception {
		game = Robolectric.buildActivity(Activity.class).setup().get();
		server = TestServer.start(game);
		ObtaVan.registerGame(game, "10000", "portrait", false);
	}

	@After
	public void closeWindow() {
		if (window != null) {
			window.destroy();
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
		if (ShadowDialog.getLatestDialog() != null) {
			ShadowDialog.getLatestDialog().dismiss();
		}
		ObtaVan.qt_logout(game, null);
		TestServer.signIn(game, user.phone);
	}

	private Activity page() {
		return window.get().getLocalActivityManager().getCurrentActivity();
	}

	/** Opens the window on the find tab, then the friends page from the top bar's icon. */
	private QTFriendsPageActivity friendsPage() {
		ObtaVan.qt_openSNS(game, "tab3");
		window = Robolectric.buildActivity(QTMainActivity.class, shadowOf(game).getNextStartedActivity()).setup();
		idle();
		window.get().findViewById(id("qt_main_topbar_img_fun_setting")).performClick();
		QTFriendsPageActivity friends = (QTFriendsPageActivity) page();
		TestServer.await(() -> friends.SourceDateList != null);
		idle();
		return friends;
	}

	/** The user card that tapping uid's face on the page shows. */
	private static Dialog card(BaseActivity page, String uid) {
		View face = new View(page);
		face.setTag(uid);
		page.mFaceClick.onClick(face);
		TestServer.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/** The row of the list showing the text, null if none. */
	private View row(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			for (String name : new String[] { "qt_txt_sort_title", "qt_txt_item_title" }) {
				TextView title = (TextView) row.findViewById(id(name));
				if (title != null && title.getText().toString().endsWith(text)) {
					return row;
				}
			}
		}
		return null;
	}

	/** Drags a row's front part left, so that it shows its delete. */
	private static void swipe(ListView list, View row) {
		long t = SystemClock.uptimeMillis();
		float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 10;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, i < 10 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP,
					x - list.getWidth() * i / 9f, y, 0));
		}
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	@Test
	public void aRequestAcceptedUnderNewFriendsPutsEachOnTheOthersPageUnderTheirLetter() {
		Store.User a = user("13700000001", "安琪"), b = user("13700000002", "白起");
		signIn(a);
		card((BaseActivity) friendsPage(), b.uid).findViewById(id("qt_card_img_action3")).performClick();
		TestServer.await(() -> Store.of(server.store.friendRequests, b.uid).contains(a.uid));

		// B's other friends: ten whose names start with no letter, listed first under "#", and eight under "X"
		for (int i = 0; i < 18; i++) {
			server.store.befriend(b.uid, user("137000001" + (10 + i), i < 10 ? i + "号" : "Xia" + i).uid);
		}
		signIn(b);
		QTFriendsPageActivity friends = friendsPage();
		assertEquals(18, friends.SourceDateList.size());
		friends.findViewById(id("qt_plate_friends")).performClick();
		QTInviteListActivity news = (QTInviteListActivity) page();
		ListView requests = ((QTPullToRefreshSwipListView) news.findViewById(id("qt_pull_refresh_swiplist"))).getRefreshableView();
		TestServer.await(() -> row(requests, "安琪") != null);
		TextView accept = (TextView) row(requests, "安琪").findViewById(id("qt_btn_item_func"));
		assertEquals("接受", accept.getText().toString());
		accept.performClick();
		TestServer.await(() -> Store.of(server.store.friends, b.uid).contains(a.uid));
		idle();
		assertEquals("已接受", ((TextView) row(requests, "安琪").findViewById(id("qt_btn_item_func"))).getText().toString());

		friends = friendsPage();
		ListView list = friends.sortListView;
		assertTrue(row(list, "安琪") == null);
		// "A", the index's first letter
		View bar = friends.findViewById(id("qt_txt_sort_sidrbar"));
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, bar.getHeight() / 54f, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, bar.getHeight() / 54f, 0));
		idle();
		assertEquals(10, list.getFirstVisiblePosition());
		View row = row(list, "安琪");
		assertEquals("A", ((TextView) row.findViewById(id("qt_txt_sort_catalog"))).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(id("qt_plate_sort_catalog")).getVisibility());

		signIn(a);
		row = row(friendsPage().sortListView, "白起");
		assertEquals("B", ((TextView) row.findViewById(id("qt_txt_sort_catalog"))).getText().toString());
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
		assertEquals("Eve 的好友", ((TextView) row(list, "Fay").findViewById(id("qt_txt_item_subtitle"))).getText().toString());
		TextView invite = (TextView) row(list, "Fay").findViewById(id("qt_btn_item_func"));
		assertEquals("邀请", invite.getText().toString());
		invite.performClick();
		TestServer.await(() -> Store.of(server.store.friendRequests, fay.uid).contains(me.uid));
		idle();
		assertEquals("已邀请", ((TextView) row(list, "Fay").findViewById(id("qt_btn_item_func"))).getText().toString());

		swipe(list, row(list, "Gus"));
		row(list, "Gus").findViewById(id("qt_txt_delete")).performClick();
		ShadowDialog.getLatestDialog().findViewById(id("qt_date_picker_action2")).performClick();
		TestServer.await(() -> row(list, "Gus") == null);
		assertFalse(Store.of(server.store.friendRequests, me.uid).contains(gus.uid));
	}

	@Test
	public void sayingHelloTwiceWithinFiveSecondsIsRefusedTheSecondTime() {
		Store.User a = user("13700000003", "Amy"), b = user("13700000004", "Bob");
		server.store.befriend(a.uid, b.uid);
		signIn(a);
		QTFriendsPageActivity friends = friendsPage();
		View hello = card(friends, b.uid).findViewById(id("qt_card_img_action3"));
		hello.performClick();
		TestServer.await(() -> "招呼已发送".equals(ShadowToast.getTextOfLatestToast()));
		hello.performClick();
		TestServer.await(() -> friends.getString(ResourceUtil.getStringId(game, "qt_string_hi_often")).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void deletingAFriendAsksFirstAndCancellingKeepsTheRow() {
		Store.User a = user("13700000005", "Ann"), b = user("13700000006", "Ben");
		server.store.befriend(a.uid, b.uid);
		signIn(a);
		QTFriendsPageActivity friends = friendsPage();
		ListView list = friends.sortListView;
		swipe(list, row(list, "Ben"));
		row(list, "Ben").findViewById(id("qt_txt_delete")).performClick();
		ShadowDialog.getLatestDialog().findViewById(id("qt_date_picker_action1")).performClick();
		idle();
		assertTrue(Store.of(server.store.friends, a.uid).contains(b.uid));
		assertTrue(row(list, "Ben") != null);

		row(list, "Ben").findViewById(id("qt_txt_delete")).performClick();
		ShadowDialog.getLatestDialog().findViewById(id("qt_date_picker_action2")).performClick();
		TestServer.await(() -> row(list, "Ben") == null);
		assertFalse(Store.of(server.store.friends, a.uid).contains(b.uid));
		assertFalse(Store.of(server.store.friends, b.uid).contains(a.uid));
		assertEquals(View.VISIBLE, friends.emptyView.getVisibility());
		assertEquals(0, list.getCount());
	}
}
