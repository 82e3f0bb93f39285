/*
 * Robolectric tests of the floating icon that QTMIService adds over the running game, and of the
 * QTMainActivity window that the icon or ObtaVan.qt_openSNS starts. startGame runs the parkour
 * activity against the local TestServer, waits out its delayed registration, and builds the
 * service from the start intent that Robolectric recorded. Tests then read the icon's views back
 * from the shadow WindowManager, or build the window from the last recorded activity intent. Tab
 * pages are read from the window's LocalActivityManager. closeSns ends every test by closing the
 * SNS, destroying the service, and destroying the window if one was built.
 */
package com.obtavan.gamesdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.activity.find.QTFindPageActivity;
import com.obtavan.gamesdk.activity.friend.QTFriendsPageActivity;
import com.obtavan.gamesdk.activity.home.QTHomePageActivity;
import com.obtavan.gamesdk.activity.message.QTNoticeListActivity;
import com.obtavan.gamesdk.activity.message.QTPKListActivity;
import com.obtavan.gamesdk.activity.question.QTQusPageActivity;
import com.obtavan.gamesdk.framework.BaseActivity;
import com.obtavan.gamesdk.mi.QTMICom;
import com.obtavan.gamesdk.mi.QTMIService;
import com.obtavan.gamesdk.mi.QTMIViewManager;
import com.obtavan.gamesdk.model.LoginInfoModel;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.SPUtil;
import com.zenvevan.parkour.parkour;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import sdkserver.TestServer;

/** The floating icon over the started game and the SNS window it opens. */
@RunWith(RobolectricTestRunner.class)
public class SnsWindowTest {

	/**
	 * The application shared by the game, the service and the window; shadowOf(app) holds the
	 * recorded started and stopped services and activities.
	 */
	private Application app;
	private ServiceController<QTMIService> service;
	/**
	 * Set only by openWindow, so windowController stays null in tests that never open the window,
	 * and closeSns checks for that.
	 */
	private QTMainActivity window;
	private ActivityController<QTMainActivity> windowController;

	/** Starts the game; 3 s later it registers, and the host starts the icon's service. */
	@Before
	public void startGame() throws Exception {
		app = RuntimeEnvironment.getApplication();
		TestServer.start(app);
		Robolectric.buildActivity(parkour.class).setup();
		// Idling the main looper 3 s of looper time runs the game's delayed registration and the
		// startService it makes. A shorter idle would leave getNextStartedService null, and the
		// next line would throw.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(QTMIService.class.getName(), started.getComponent().getClassName());
		// Robolectric does not run a started service by itself, so the test builds it from the
		// recorded intent: onCreate, then onStartCommand with flags 0 and startId 1. Tests that
		// send more start commands go on with ids 2 and 3.
		service = Robolectric.buildService(QTMIService.class, started).create().startCommand(0, 1);
		// Runs the posted work that adds the icon's windows before any test looks at them.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
	}

	@After
	public void closeSns() {
		// Closing the SNS comes before destroying the service, as in
		// closeSnsRemovesTheIconAndClosesTheWindow, which checks what qt_closeSNS alone leaves.
		ObtaVan.qt_closeSNS();
		service.destroy();
		if (windowController != null) {
			windowController.destroy();
		}
	}

	/** The icon's windows (shadow, icon, flag) among the windows added. */
	private List<View> iconWindows() {
		// getViews returns every view added through this WindowManager, in the order added.
		// Keeping only ImageViews leaves the icon's three windows, so index 1 is the part that
		// takes touches and index 2 is the flag.
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
		return windows.stream().filter(v -> v instanceof ImageView).collect(Collectors.toList());
	}

	/** Starts the activity the last startActivity asked for, as the host does. */
	private QTMainActivity openWindow() {
		// Consumes the intent, so a second call returns the next one, or null if the code under
		// test started nothing.
		Intent intent = shadowOf(app).getNextStartedActivity();
		windowController = Robolectric.buildActivity(QTMainActivity.class, intent).setup();
		window = windowController.get();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		return window;
	}

	private Activity page() {
		// The window runs each tab page as an embedded activity, and the current one is the page
		// on screen.
		return window.getLocalActivityManager().getCurrentActivity();
	}

	private void click(String id) {
		// Ids are looked up by resource name at run time; the 100 ms idle lets the click's posted
		// work run before the next assertion.
		window.findViewById(ResourceUtil.getId(window, id)).performClick();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	@Test
	public void iconShowsWithTheSignInFlagAndATapOpensTheFindTab() {
		List<View> icon = iconWindows();
		assertEquals(3, icon.size());
		// With nobody signed in, the flag's drawable sits at level MI_FLAG_NORMAL.
		assertEquals(QTMICom.MI_FLAG_NORMAL, ((ImageView) icon.get(2)).getDrawable().getLevel());

		View mark = icon.get(1);
		// A down and an up at the same point 50 ms apart, with no move in between, is handled as a
		// tap, and the tap starts QTMainActivity on the find tab.
		long t = SystemClock.uptimeMillis();
		mark.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		mark.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		openWindow();
		assertTrue(page() instanceof QTFindPageActivity);
		assertFalse(window.isFinishing());
	}

	/** The live threads of java.util.Timer, the icon service's check among them. */
	private static Set<Thread> timerThreads() {
		// java.util.Timer names the thread of its no-argument constructor "Timer-" plus a counter,
		// so the set also takes in Timer threads that are not the service's.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).collect(Collectors.toSet());
	}

	@Test
	public void anotherStartCommandStopsTheLastCheckTimer() throws Exception {
		// The difference between the snapshots taken before and after start command 2 is the one
		// Timer thread that command created.
		Set<Thread> before = timerThreads();
		service.startCommand(0, 2);
		Set<Thread> second = timerThreads();
		second.removeAll(before);
		assertEquals(1, second.size());
		service.startCommand(0, 3);
		Thread last = second.iterator().next();
		// Waits up to 2 s of real time for the thread; a Timer thread ends only once its Timer is
		// cancelled, so it staying alive means command 3 left it running.
		last.join(2000);
		assertFalse(last.isAlive());
	}

	@Test
	public void theServiceStoppedWhileTheIconHidesEndsItsAnimation() {
		QTMIViewManager.hideMI();
		// 20 ms into the hide animation the service is destroyed; after a further second no
		// ImageView window may remain, so destroying must also end the animation.
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		service.destroy();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(0, iconWindows().size());
	}

	@Test
	public void aDragTheSystemCancelsLeavesTheIconFreeToHide() throws Exception {
		View mark = iconWindows().get(1);
		// The width before the drag; the hidden icon is expected to be half of it, with integer
		// division, so 101 gives 50.
		int full = mark.getLayoutParams().width;
		long t = SystemClock.uptimeMillis();
		mark.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// A 2 px move from x 5 to x 7 makes the gesture a drag, and ACTION_CANCEL then ends it
		// with no ACTION_UP.
		mark.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 7, 5, 0));
		mark.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_CANCEL, 7, 5, 0));
		// Real time passes as well as looper time here.
		Thread.sleep(5);
		ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
		QTMIViewManager.hideMI();
		ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
		assertEquals(full / 2, mark.getLayoutParams().width);
	}

	@Test
	public void signingInTakesTheFlagOffAndSigningOutPutsItBack() {
		ImageView flag = (ImageView) iconWindows().get(2);
		LoginInfoModel login = new LoginInfoModel();
		login.setAutokey("a-signed-in-user");
		// A model with a non-empty autokey counts as signed in; the empty model on the next step
		// counts as signed out.
		ObtaVan.setLoginInfo(app, login);
		// Runs the tasks already due without moving the looper clock.
		ShadowLooper.idleMainLooper();
		assertEquals(QTMICom.MI_FLAG_HIDE, flag.getDrawable().getLevel());
		ObtaVan.setLoginInfo(app, new LoginInfoModel());
		ShadowLooper.idleMainLooper();
		assertEquals(QTMICom.MI_FLAG_NORMAL, flag.getDrawable().getLevel());
	}

	@Test
	public void setMIShowHidesTheIconAndWhileTheGameIsInFrontItComesBack() {
		View mark = iconWindows().get(1);
		ObtaVan.setMIShow(false);
		ShadowLooper.idleMainLooper();
		// Hidden by setMIShow(false), the icon's part has width 0.
		assertEquals(0, mark.getLayoutParams().width);
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(app, parkour.class);
		// ActivityManager now reports one task, whose top activity is the game's, which is what
		// the service's check looks for.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(top));
		ObtaVan.setMIShow(true);
		// the service looks at the top task every 1.5 s; the icon then docks at the edge
		TestServer.await(() -> {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			// TestServer.await keeps calling the lambda, and each call moves the looper 100 ms,
			// until the width is above 0.
			return mark.getLayoutParams().width > 0;
		});
	}

	@Test
	public void eachTabShowsItsPage() {
		ObtaVan.qt_openSNS(app, "tab3");
		openWindow();
		ViewGroup tabbar = (ViewGroup) window.findViewById(ResourceUtil.getId(window, "qt_main_tabbar"));
		// One page class for each child of the tab bar, in child order.
		Class<?>[] pages = { QTHomePageActivity.class, QTQusPageActivity.class, QTFindPageActivity.class, QTNoticeListActivity.class,
				QTPKListActivity.class };
		TextView title = (TextView) window.findViewById(ResourceUtil.getId(window, "qt_main_topbar_title"));
		for (int i = 0; i < pages.length; i++) {
			tabbar.getChildAt(i).performClick();
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			assertEquals(pages[i], page().getClass());
		}
		// the notices and PK pages take the tab's name as their title
		assertEquals(window.getString(ResourceUtil.getStringId(window, "qt_string_tab_5")), title.getText().toString());
		assertFalse(window.isFinishing());
	}

	@Test
	public void funIconOpensFriendsAndBackWalksTheStackThenCloses() {
		// Set before qt_openSNS so the window opens in portrait.
		ObtaVan.QTScreenOrientation = "portrait";
		// Without a tab name the window opens on the home page.
		ObtaVan.qt_openSNS(app);
		openWindow();
		assertTrue(page() instanceof QTHomePageActivity);
		// tapping the tab shown leaves its top bar as it is
		((ViewGroup) window.findViewById(ResourceUtil.getId(window, "qt_main_tabbar"))).getChildAt(0).performClick();
		assertEquals(View.VISIBLE, window.findViewById(ResourceUtil.getId(window, "qt_main_topbar_img_fun_setting")).getVisibility());
		// On the home page this top-bar icon is visible, and it swaps the embedded page for the
		// friends page; back swaps it back.
		click("qt_main_topbar_img_fun_setting");
		assertTrue(page() instanceof QTFriendsPageActivity);
		click("qt_main_topbar_img_back");
		assertTrue(page() instanceof QTHomePageActivity);
		// a volume key is left to the system
		assertFalse(page().onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertFalse(window.isFinishing());
		// Back while the home page shows finishes the whole window.
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(window.isFinishing());
	}

	@Test
	public void anUpdateBroadcastRefreshesTheTabFlags() {
		ObtaVan.qt_openSNS(app, "tab3");
		openWindow();
		ViewGroup tabbar = (ViewGroup) window.findViewById(ResourceUtil.getId(window, "qt_main_tabbar"));
		// The flag inside the third tab item, the find tab.
		View flag3 = tabbar.getChildAt(2).findViewById(ResourceUtil.getId(window, "qt_tab_item_img_flag"));
		assertEquals(View.GONE, flag3.getVisibility());
		// A count of 1 under KEY_MSG_CC_NUM turns the flag on, once the broadcast has made the
		// window read it again.
		SPUtil.setSP(app, "KEY_MSG_CC_NUM", 1);
		((BaseActivity) page()).sendBroadcastUpdateUI();
		// Delivers the broadcast queued on the main looper.
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, flag3.getVisibility());
	}

	@Test
	public void closeSnsRemovesTheIconAndClosesTheWindow() {
		ObtaVan.qt_openSNS(app, "tab3");
		openWindow();
		ObtaVan.qt_closeSNS();
		// Right after qt_closeSNS, with no idle in between, the icon windows are already gone and
		// a stop of QTMIService is recorded.
		assertEquals(0, iconWindows().size());
		assertEquals(QTMIService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(window.isFinishing());
	}
}
