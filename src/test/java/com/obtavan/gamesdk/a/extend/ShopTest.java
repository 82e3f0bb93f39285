/*
 * Tests the SDK's shop screens and pay paths against the local server. TestPay sets how the server
 * answers payments: it is reset before each test, and some tests switch it to paid or free. open
 * builds each screen from the application's next started intent and records its controller, and
 * tearDown pauses, stops and destroys every recorded controller. shop() waits until the product
 * rows fill, and tap clicks a row's first cell. Results are checked through toasts, callbacks and
 * log output.
 */
package com.obtavan.gamesdk.a.extend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.gamesalad.common.GSPlayerActivity;
import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.a.extend.gs.ObtaVan4GSUtils;
import com.obtavan.gamesdk.a.extend.gs.QTGSPayMIUtils;
import com.obtavan.gamesdk.activity.QTDemoActivity0;
import com.obtavan.gamesdk.activity.QTDemoActivityPay;
import com.obtavan.gamesdk.callback.QTPayCallback;
import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.util.ResourceUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import sdkserver.SdkServer;
import sdkserver.TestPay;
import sdkserver.TestServer;

/** The shop, paying through the SDK, the GameSalad pay button with UU pay, the exit screen. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

	private Activity game;
	private SdkServer server;
	private final List<ActivityController<?>> opened = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		game = Robolectric.buildActivity(Activity.class).setup().get();
		server = TestServer.start(game);
		TestPay.reset(server);
		// Debug logging is on so the pay path's log line can be matched in
		// aPaidOrderReachesTheGameAndTheGameSaladHook.
		Config.showDebugLog = true;
		// Registers in portrait; theLandscapeShopPairsTheProducts registers again in landscape.
		ObtaVan.registerGame(game, "10000", "portrait", true);
	}

	@After
	public void tearDown() {
		// Every screen opened through open or demoShop is taken down here, in the order it was
		// opened.
		for (ActivityController<?> c : opened) {
			c.pause().stop().destroy();
		}
	}

	private <T extends Activity> T open(Class<T> type) {
		// Takes the next intent started anywhere in the app and fails if it is for another class,
		// so calls must follow the order in which screens were started.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		opened.add(c);
		return c.get();
	}

	private View view(View parent, String id) {
		return parent.findViewById(ResourceUtil.getId(parent.getContext(), id));
	}

	/** The shop that the last start opened, once its products are listed. */
	private ViewGroup shop() {
		QTPayListActivity shop = open(QTPayListActivity.class);
		ViewGroup rows = (ViewGroup) view(shop.getWindow().getDecorView(), "qt_plate_paylist_content");
		// Rows are added once the product list arrives, so zero children means it is still
		// loading.
		TestServer.await(() -> rows.getChildCount() > 0);
		return rows;
	}

	private void tap(ViewGroup rows, int row) {
		view(rows.getChildAt(row), "qt_plate_gspaylist_1").performClick();
	}

	private void awaitToast(String text) {
		TestServer.await(() -> ShadowToast.showedToast(text));
	}

	private void demoShop() {
		ActivityController<QTDemoActivityPay> c = Robolectric.buildActivity(QTDemoActivityPay.class).setup();
		opened.add(c);
		view(c.get().getWindow().getDecorView(), "qt_btn_pay").performClick();
	}

	@Test
	public void theDemoShopListsTheProductsAndATapPaysUnpaid() {
		demoShop();
		ViewGroup rows = shop();
		// In portrait each product gets its own row, three in all; the second row's button shows
		// its price.
		assertEquals(3, rows.getChildCount());
		assertEquals("300金币", ((TextView) view(rows.getChildAt(0), "qt_txt_item_title")).getText().toString());
		assertEquals("￥6", ((TextView) view(rows.getChildAt(1), "qt_btn_item_func")).getText().toString());
		View tip = view(rows.getRootView(), "qt_txt_paylist_top_tip");
		assertEquals("充值后金币立即到账", ((TextView) tip).getText().toString());
		tap(rows, 0);
		awaitToast("支付未完成");
		view(tip.getRootView(), "qt_img_paylist_close").performClick();
		assertTrue(((Activity) tip.getContext()).isFinishing());
	}

	@Test
	public void theLandscapeShopPairsTheProducts() {
		ObtaVan.registerGame(game, "10000", "landscape", true);
		demoShop();
		ViewGroup rows = shop();
		// Landscape puts two products per row, so three products make two rows, and the second
		// row's right cell is empty.
		assertEquals(2, rows.getChildCount());
		assertEquals("700金币", ((TextView) view(view(rows.getChildAt(0), "qt_plate_gspaylist_2"), "qt_txt_item_title")).getText().toString());
		assertEquals(0, ((ViewGroup) view(rows.getChildAt(1), "qt_plate_gspaylist_2")).getChildCount());
	}

	@Test
	public void aPaidOrderReachesTheGameAndTheGameSaladHook() throws Exception {
		// The server answers this order as paid.
		TestPay.paid(server);
		demoShop();
		tap(shop(), 1);
		awaitToast("已支付");
		assertTrue(ShadowToast.showedToast("支付成功"));
		// Matches one exact debug log line written on this path, which needs Config.showDebugLog.
		assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> "act false obj false".equals(log.msg)));
	}

	@Test
	public void anExplicitOrderIsAnsweredUnpaidWithTheOrder() {
		String[] failed = new String[3];
		ObtaVan.qt_payProductByObtaVan(game, "order123456", "product123456", "0.01", "test 1", new QTPayCallback() {
			public void onQTPayStart(Activity act, String json) {
			}

			public void onQTPaySuccess(Context c, String code, String msg, String json) {
			}

			public void onQTPayFailed(Context c, String code, String msg, String json) {
				failed[0] = code;
				failed[1] = msg;
				failed[2] = json;
			}
		});
		// Only onQTPayFailed fills the array, so a success would leave failed[0] null and the
		// await would not end.
		TestServer.await(() -> failed[0] != null);
		assertEquals("3001", failed[0]);
		assertEquals("支付未完成", failed[1]);
		// The failure json echoes the order id, ext text and money passed in.
		assertTrue(failed[2], failed[2].contains("\"oid\":\"order123456\"") && failed[2].contains("\"ext\":\"test 1\"")
				&& failed[2].contains("\"money\":\"0.01\""));
	}

	@Test
	public void theGameSaladButtonPaysThroughUURefusesAFreeProductAndGoesWithItsWindow() throws Exception {
		TestPay.free(server);
		QTGSPayMIUtils.initUI(game);
		// Idles one second so the posted button window has been added before the window list is
		// read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
		// The most recently added window is taken to be the pay button.
		View button = windows.get(windows.size() - 1);
		button.performClick();
		ViewGroup rows = shop();
		tap(rows, 0);
		// In free mode the first product fails as unpaid; the fourth row, whose money shows as 0,
		// is refused with an error money message and toast.
		awaitToast("onQTPayFailed code 0 msg 错误类型:-1 未支付");
		tap(rows, 3);
		awaitToast("onQTPayFailed code -1 msg error money ");
		assertTrue(ShadowToast.showedToast("error money 0"));
		QTGSPayMIUtils.destroyUI();
		// destroyUI must remove the button's window from the window manager.
		assertFalse(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().contains(button));
	}

	@Test
	public void theBackKeyShowsTheExitScreen() {
		// Built but not set up, since only its onKeyDown is exercised.
		QTDemoActivity0 demo = Robolectric.buildActivity(QTDemoActivity0.class).get();
		assertTrue(demo.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		QTOutActivity out = open(QTOutActivity.class);
		// action2 on the exit screen only closes that screen.
		view(out.getWindow().getDecorView(), "qt_gsout_action2").performClick();
		assertTrue(out.isFinishing());
		// With a GameSalad player running, action1 must set isDestroy and finish both the exit
		// screen and the player.
		GSPlayerActivity.a = Robolectric.buildActivity(GSPlayerActivity.class).setup().get();
		demo.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		out = open(QTOutActivity.class);
		try {
			view(out.getWindow().getDecorView(), "qt_gsout_action1").performClick();
			assertTrue(ObtaVan4GSUtils.isDestroy);
			assertTrue(out.isFinishing() && GSPlayerActivity.a.isFinishing());
		} finally {
			ObtaVan4GSUtils.isDestroy = false;
			GSPlayerActivity.a = null;
		}
	}
}
