/*
 * Drives sign-in, config loading and saved-data calls of the ObtaVan SDK through its own dialogs
 * against a local test server. setUp builds a plain activity, starts the server and registers game
 * 10000 before each test. signIn fills the dialog, reads the code the server sent for the phone,
 * and submits whatever codeOf maps it to. The login callback's code and user are kept in login.
 * call wraps one asynchronous request so a test can read its result map inline.
 */
package com.obtavan.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.model.RankConfigModel;
import com.obtavan.gamesdk.model.ReportModel;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.ResourceUtil;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServer;
import sdkserver.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ObtaVanTest {

	private Activity activity;
	private SdkServer server;
	/**
	 * Holds the last request result; call resets it to null first so await waits for this
	 * request's answer, not an earlier one.
	 */
	private Map result;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		server = TestServer.start(activity);
		ObtaVan.registerGame(activity, "10000", "portrait", false);
	}

	private Dialog dialog;
	/**
	 * Set by the login callback to {code, user}; it stays null until the callback runs, which is
	 * what signIn waits for.
	 */
	private Object[] login;

	/** Opens the sign-in dialog, asks for a code for the phone and signs in with codeOf(sent code). */
	private void signIn(String phone, java.util.function.UnaryOperator<String> codeOf) {
		ObtaVan.qt_loginView(activity, (code, message, user) -> login = new Object[] { code, user });
		dialog = ShadowDialog.getLatestDialog();
		type("qt_edit_login_phone", phone);
		click("qt_btn_login_get_code");
		// The code cannot be typed until the server has one for this phone.
		TestServer.await(() -> TestServer.smsCode(phone) != null);
		type("qt_edit_login_code", codeOf.apply(TestServer.smsCode(phone)));
		click("qt_btn_login");
		TestServer.await(() -> login != null);
	}

	private void type(String id, String text) {
		((EditText) dialog.findViewById(ResourceUtil.getId(activity, id))).setText(text);
	}

	private void click(String id) {
		dialog.findViewById(ResourceUtil.getId(activity, id)).performClick();
	}

	private Map call(java.util.function.Consumer<com.obtavan.gamesdk.callback.QT_RequestCallback> request) {
		result = null;
		request.accept(r -> result = r);
		TestServer.await(() -> result != null);
		return result;
	}

	@Test
	public void signInWithTheSentCodeStoresTheLogin() {
		signIn("13800000001", code -> code);
		assertEquals(0, login[0]);
		assertEquals("13800000001", ((Map) login[1]).get("phone"));
		assertTrue(ObtaVan.isLogined());
		assertEquals("13800000001", ObtaVan.getLoginInfo(activity).getPhone());
		// After sign-in the stored auto key is the token held in Config.TOKEN.
		assertEquals(ObtaVan.getLoginInfo(activity).getAutokey(), Config.TOKEN);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void theSdkConfigIsLoadedAtRegistration() {
		// Config arrives after registration returns, so the test waits until conf3 is filled.
		TestServer.await(() -> !ObtaVan.getSdkConfig(activity).getConf3().isEmpty());
		// Config strings are JSON: conf3 holds the rank list, conf2 a pic1 URL under the server's
		// base URL, and conf0 a report list.
		List ranks = JsonUtils.bindDataList(ObtaVan.getSdkConfig(activity).getConf3(), RankConfigModel.class);
		assertEquals("米", ((RankConfigModel) ranks.get(0)).getUnit());
		assertTrue(JsonUtils.getValue(ObtaVan.getSdkConfig(activity).getConf2(), "pic1").startsWith(server.baseUrl()));
		List reasons = JsonUtils.bindDataList(JsonUtils.getValue(ObtaVan.getSdkConfig(activity).getConf0(), "report"), ReportModel.class);
		assertEquals("广告骚扰", ((ReportModel) reasons.get(1)).getName());
	}

	@Test
	public void aWrongCodeAnEmptyCodeOrAnEmptyPhoneIsRefused() {
		// Maps the sent code to a different six-digit code, so the submission is wrong whatever
		// code was sent.
		signIn("13800000002", code -> code.equals("000000") ? "000001" : "000000");
		assertTrue((Integer) login[0] != 0);
		assertTrue(ShadowToast.showedToast("验证码错误"));
		assertFalse(ObtaVan.isLogined());
		// Relies on the dialog staying open after the failed code, so the same fields are reused
		// for the empty-field checks.
		type("qt_edit_login_code", "");
		click("qt_btn_login");
		TestServer.await(() -> ShadowToast.showedToast("请输入验证码"));
		type("qt_edit_login_phone", "");
		click("qt_btn_login");
		TestServer.await(() -> ShadowToast.showedToast("请输入正确的手机号码"));
	}

	@Test
	public void aLoadWithNothingSavedFailsAndATokenTheServerForgotSignsTheUserOut() {
		signIn("13800000005", code -> code);
		// Nothing has been saved for this user yet, so the load answers 2001.
		assertEquals("2001", call(cb -> ObtaVan.qt_GameLoadData(activity, cb)).get("code"));
		// Clearing the server's tokens leaves the SDK's stored token unknown; the next load
		// answers 1001, and the SDK then signs out and empties Config.TOKEN.
		server.store.tokens.clear();
		assertEquals("1001", call(cb -> ObtaVan.qt_GameLoadData(activity, cb)).get("code"));
		TestServer.await(() -> !ObtaVan.isLogined());
		assertEquals("", Config.TOKEN);
	}
}
