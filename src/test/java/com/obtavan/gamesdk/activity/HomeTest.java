/*
 * Tests the SNS home tab and what it leads to: the news web page, its share dialog and the image
 * viewer, all fed by the test server's home, questions and cc stores. home() opens the SNS window,
 * takes the home tab from its local activity manager and waits for the news pager's adapter. open
 * skips started intents until one for the wanted class. WXAPIFactory records sent requests in SENT
 * and has an installed flag, both reset around each test. Two tests point the server meta-data at
 * a stopped or empty server.
 */
package com.obtavan.gamesdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.activity.home.QTHomePageActivity;
import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.network.HttpConnecter;
import com.obtavan.gamesdk.network.RequestConstant;
import com.obtavan.gamesdk.util.DESUtil;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.SPUtil;
import com.obtavan.gamesdk.util.StringUtils;
import com.obtavan.gamesdk.widget.ChildViewPager;
import com.obtavan.gamesdk.widget.PicViewGallery;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sdkserver.SdkServer;
import sdkserver.Store;
import sdkserver.TestServer;

/** The home tab, the web page it opens, the page's share plate and the image viewer. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	private Application app;
	private Activity game;
	private SdkServer server;
	/**
	 * Newest controller first, so tearDown destroys later screens before the ones that opened
	 * them.
	 */
	private final List<ActivityController<?>> started = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		server = TestServer.start(game);
		ObtaVan.registerGame(game, "10000", "portrait", false);
		// Drops requests recorded by earlier tests so SENT.get(0) and SENT.size() see only this
		// test's shares.
		WXAPIFactory.SENT.clear();
	}

	@After
	public void tearDown() {
		// Restores the installed flag the share test turns off.
		WXAPIFactory.installed = true;
		started.forEach(ActivityController::destroy);
	}

	private int id(String name) {
		return ResourceUtil.getId(app, name);
	}

	private String text(View root, String id) {
		return ((TextView) root.findViewById(id(id))).getText().toString();
	}

	/** Starts the activity of that class the program last asked for. */
	private <T extends Activity> T open(Class<T> type) {
		Intent intent;
		do {
			// Skips intents for other classes; if no match was started, the loop ends in a
			// NullPointerException.
			intent = shadowOf(app).getNextStartedActivity();
		} while (!intent.getComponent().getClassName().equals(type.getName()));
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		started.add(0, controller);
		return controller.get();
	}

	/** Opens the SNS window on its home tab and waits for the home index. */
	private QTHomePageActivity home() {
		ObtaVan.qt_openSNS(game);
		// QTMainActivity hosts its tabs as local activities, and after setup the current one is
		// the home tab.
		QTHomePageActivity home = (QTHomePageActivity) open(QTMainActivity.class).getLocalActivityManager().getCurrentActivity();
		// The pager gets its adapter only after the home index has arrived.
		TestServer.await(() -> pager(home).getAdapter() != null);
		return home;
	}

	private ChildViewPager pager(Activity home) {
		return (ChildViewPager) home.findViewById(id("qt_home_pager"));
	}

	private void tap(View view, float x) {
		long t = SystemClock.uptimeMillis();
		// A down and an up 20 ms later at the same point make a tap; y is fixed at 10.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, 10, 0));
	}

	/** The home tab's top news opens its web page, as a tap on the carousel does. */
	private QTShowWebActivity newsPage(String title) throws Exception {
		String newsId = server.home.news(title);
		QTHomePageActivity home = home();
		// x = 10 falls on the pager's current page, whose news the tap opens.
		tap(pager(home), 10);
		QTShowWebActivity page = open(QTShowWebActivity.class);
		// The page must load the news URL for newsId with the app's suffix added.
		assertEquals(StringUtils.getUrlWithSuffix(app, RequestConstant.getWebNewsUrl(newsId)), shadowOf(page.mWebView).getLastLoadedUrl());
		return page;
	}

	@Test
	public void homeListsTheStandInsNewsEventsQuestionsAndCcTilesAndTheUsersName() throws Exception {
		TestServer.signIn(game, "13900000801");
		Store.User user = server.store.userOf("13900000801");
		user.nickname = "阿跑";
		server.home.news("跑酷大赛开幕");
		server.home.event("周末双倍金币");
		// Adds a question by posting straight to the add URL, triple-DES encrypted with
		// Config.RANDOM_KEY, rather than through a screen.
		HttpConnecter.post(RequestConstant.getQTAddUrl(), DESUtil.des3encrypt("catid=2&body=怎么二段跳？&pic1=&point=0", Config.RANDOM_KEY));
		for (int i = 1; i <= 4; i++) {
			// Four cc posts by this user for game 10000, titled 1 to 4.
			server.cc.add(user, "10000", "2", "帖子" + i, "", "");
		}
		QTHomePageActivity home = home();

		ImageView news = (ImageView) pager(home).getChildAt(0);
		// Waits until the news image has loaded into the first pager child.
		TestServer.await(() -> news.getDrawable() instanceof BitmapDrawable);
		View act = ((ViewGroup) home.findViewById(id("qt_home_plate_acts"))).getChildAt(0);
		assertEquals("周末双倍金币", text(act, "qt_txt_q_act_title"));
		JSONArray hot = server.questions.hot();
		View question = ((ViewGroup) home.findViewById(id("qt_home_plate_anim_qus"))).getChildAt(0);
		assertEquals(hot.getJSONObject(0).getString("body"), text(question, "qt_txt_q_title"));
		// The flipper counter starts at 1 out of the hot question count.
		assertEquals("1/" + hot.length(), text(home.getWindow().getDecorView(), "qt_home_flipper_num"));
		for (int i = 1; i <= 4; i++) {
			View tile = ((ViewGroup) home.findViewById(id("qt_home_plate_cc_sub" + i))).getChildAt(0);
			// Tiles show the newest post first: sub1 shows post 4 and sub4 post 1, so tile i holds
			// post 5 - i.
			assertEquals("帖子" + (5 - i), text(tile, "qt_txt_cc_title"));
		}
		View bar = QTMainActivity.getInstance().getWindow().getDecorView();
		// The top bar shows the nickname after a colon once the user info arrives, and its
		// subtitle ends with the uid.
		TestServer.await(() -> text(bar, "qt_main_topbar_title2").endsWith(":阿跑"));
		assertTrue(text(bar, "qt_main_topbar_title2_sub").endsWith(":" + user.uid));
	}

	@Test
	public void aTappedEventStaysReadAndTheNextLoadCountsANewOneUnread() throws Exception {
		server.home.news("赛季更新");
		String first = server.home.event("新手礼包");
		QTHomePageActivity home = home();
		// Unread event count kept in shared preferences after the first load.
		int unread = SPUtil.getSP(app, "KEY_NEW_ACT_NUM", 0);
		assertTrue(unread >= 1);
		((ViewGroup) home.findViewById(id("qt_home_plate_acts"))).getChildAt(0).performClick();
		// Tapping an event marks it read, so the count drops by one, and the event's web page
		// opens.
		assertEquals(unread - 1, SPUtil.getSP(app, "KEY_NEW_ACT_NUM", 0));
		assertEquals(StringUtils.getUrlWithSuffix(app, RequestConstant.getWebNewsUrl(first)),
				shadowOf(open(QTShowWebActivity.class).mWebView).getLastLoadedUrl());

		// Destroys and forgets the first SNS window so home() below builds and finds a new one.
		started.forEach(ActivityController::destroy);
		started.clear();
		server.home.event("限时挑战");
		ViewGroup acts = (ViewGroup) home().findViewById(id("qt_home_plate_acts"));
		// With N unread at first, the tap left N - 1; one new event brings it back to N.
		assertEquals(unread, SPUtil.getSP(app, "KEY_NEW_ACT_NUM", 0));
		assertEquals("限时挑战", text(acts.getChildAt(0), "qt_txt_q_act_title"));
		// The new event shows a marker in place of a date, while the read one shows its date as
		// yyyy-MM-dd.
		assertEquals("新", text(acts.getChildAt(0), "qt_txt_q_act_time"));
		assertEquals("新手礼包", text(acts.getChildAt(1), "qt_txt_q_act_title"));
		assertTrue(text(acts.getChildAt(1), "qt_txt_q_act_time").matches("\\d{4}-\\d\\d-\\d\\d"));
	}

	@Test
	public void aReloadWithOtherNewsPagesThroughTheNewList() throws Exception {
		server.home.news("春季赛预告");
		QTHomePageActivity home = home();
		int pages = pager(home).getAdapter().getCount();
		server.home.news("春季赛开赛");
		// Reloads in place without reopening the window, and the adapter must grow by one page for
		// the added news.
		home.onPrepareData();
		TestServer.await(() -> pager(home).getAdapter().getCount() == pages + 1);
	}

	@Test
	public void theNewsPagesBridgeUnderItsScriptsNameOpensTheViewerOnThePagesImage() throws Exception {
		QTShowWebActivity page = newsPage("新地图上线");
		String html;
		// Fetches the page HTML from the server at the loaded URL to find an image in it.
		try (InputStream in = new URL(shadowOf(page.mWebView).getLastLoadedUrl()).openStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Matcher img = Pattern.compile("<img src=\"([^\"]+)\"").matcher(html);
		assertTrue(html, img.find());
		// The object name the injected script calls showBigImages on is read from the script, not
		// assumed.
		Matcher name = Pattern.compile("(\\w+)\\.showBigImages\\(").matcher(page.insertJavaScript);
		assertTrue(name.find());

		Object bridge = shadowOf(page.mWebView).getJavascriptInterface(name.group(1));
		Method show = bridge.getClass().getMethod("showBigImages", String.class, String.class);
		show.setAccessible(true);
		// Passes the image URL as both arguments; the viewer must start with that URL at the index
		// it is given.
		show.invoke(bridge, img.group(1), img.group(1));
		Intent viewer = shadowOf(app).getNextStartedActivity();
		assertEquals(QTShowImgsActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(img.group(1), viewer.getStringArrayExtra("imageUrls")[viewer.getIntExtra("imageindex", -1)]);
	}

	@Test
	public void theSharePlatesTimelineChoiceSendsTheNewsPageAndWithoutWechatOnlyToasts() throws Exception {
		QTShowWebActivity page = newsPage("组队赛报名");
		// The shared URL is the loaded URL passed through getUrlWithShare, with the title appended
		// URL-encoded.
		String url = StringUtils.getUrlWithShare(app, shadowOf(page.mWebView).getLastLoadedUrl());
		page.findViewById(id("qt_main_topbar_img_fun")).performClick();
		// share2 is the timeline choice, so the request's scene must be the timeline.
		ShadowDialog.getLatestDialog().findViewById(id("qt_btn_share2")).performClick();

		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.SENT.get(0);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("组队赛报名", req.message.title);
		assertEquals("组队赛报名", req.message.description);
		assertEquals(url + "&title=" + URLEncoder.encode("组队赛报名", "UTF-8"), ((WXWebpageObject) req.message.mediaObject).webpageUrl);

		// With the flag off the same choice only toasts, and SENT keeps its single earlier
		// request.
		WXAPIFactory.installed = false;
		page.findViewById(id("qt_main_topbar_img_fun")).performClick();
		ShadowDialog.getLatestDialog().findViewById(id("qt_btn_share2")).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(app.getString(ResourceUtil.getStringId(app, "qt_string_share_wx_notinstall")), ShadowToast.getTextOfLatestToast());
		assertEquals(1, WXAPIFactory.SENT.size());
	}

	@Test
	public void theViewerPagesBetweenTwoPicturesAndATapClosesIt() throws Exception {
		// Two 200 by 150 pictures served by the test server.
		String[] pictures = { server.picture("view1.png", 0xE53935, 200, 150), server.picture("view2.png", 0x43A047, 200, 150) };
		QTShowImgsActivity viewer = Robolectric.buildActivity(QTShowImgsActivity.class,
				new Intent(app, QTShowImgsActivity.class).putExtra("imageUrls", pictures).putExtra("imageindex", 0)).setup().get();
		PicViewGallery gallery = (PicViewGallery) viewer.findViewById(id("qt_picview_gallery"));
		ShadowLooper.idleMainLooper();
		assertEquals(0, gallery.getSelectedItemPosition());
		// A drag from x = 250 to x = 50 moves to the next picture, and the reverse drag moves
		// back.
		swipe(gallery, 250, 50);
		assertEquals(1, gallery.getSelectedItemPosition());
		swipe(gallery, 50, 250);
		assertEquals(0, gallery.getSelectedItemPosition());

		// A tap with no movement closes the viewer once the scroll has settled.
		tap(gallery, 100);
		settle();
		assertTrue(viewer.isFinishing());
	}

	private void swipe(View view, float from, float to) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 100, 0));
		for (int i = 1; i <= 4; i++) {
			// Four equal steps at 10 ms apart: from 250 to 50 the moves pass 200, 150, 100 and 50.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 4, 100, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, to, 100, 0));
		settle();
	}

	/** Lets the gallery's scroll, which posts itself with no delay until its time is up, end at once. */
	private void settle() {
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void withTheStandInDownTheHomeTabShowsTheNetworkErrorPanel() throws Exception {
		// Port 0 takes any free port; stopping the server at once leaves a base URL that nothing
		// answers.
		SdkServer down = SdkServer.start(0);
		down.stop();
		// Points the app's server meta-data at that URL before the SNS window reads it.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
				.putString(RequestConstant.META_SERVER, down.baseUrl());
		ObtaVan.qt_openSNS(game);
		QTMainActivity window = open(QTMainActivity.class);
		Activity home = window.getLocalActivityManager().getCurrentActivity();
		// the panel shows 200 ms after the request fails
		TestServer.await(() -> {
			// Each poll advances the looper 100 ms so the delayed panel gets its turn to show.
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return home.findViewById(id("qt_show_txt")).isShown();
		});
		assertEquals(app.getString(ResourceUtil.getStringId(app, "qt_string_wait_error")), text(home.getWindow().getDecorView(), "qt_show_txt"));
		// The error panel shows inside the window, which stays open.
		assertFalse(window.isFinishing());
	}

	@Test
	public void aServerWithNothingToListShowsTheEmptyDataPanel() throws Exception {
		// A new server with nothing added, so the home lists come back empty.
		SdkServer empty = SdkServer.start(0);
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
				.putString(RequestConstant.META_SERVER, empty.baseUrl());
		ObtaVan.qt_openSNS(game);
		Activity home = open(QTMainActivity.class).getLocalActivityManager().getCurrentActivity();
		String emptyText = app.getString(ResourceUtil.getStringId(app, "qt_string_data_empty"));
		// the panel shows 500 ms after the lists come
		TestServer.await(() -> {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return home.findViewById(id("qt_show_txt")).isShown() && emptyText.equals(text(home.getWindow().getDecorView(), "qt_show_txt"));
		});
		// Stopped only at the end, since the panel needs the server answering until then.
		empty.stop();
	}
}
