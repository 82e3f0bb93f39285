/*
 * Runs score and save-data flows against a local test server started before each test. It covers
 * scores reported by the running game through the bridge, two values read from a GameSalad save
 * file, the demo screens' score and load buttons, and the chain of demo screens. Tests check
 * results through best, which reads the server's stored scores keyed by ranking id and then user
 * id. They poll with TestServer.await until the expected entry or toast appears.
 */
package com.obtavan.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.gamesalad.common.GSPlayerActivity;
import com.gamesalad.player.GSGameWrapperActivity;
import com.obtavan.gamesdk.a.extend.gs.ObtaVan4GSUtils;
import com.obtavan.gamesdk.activity.QTDemoActivity0;
import com.obtavan.gamesdk.activity.QTDemoActivity1;
import com.obtavan.gamesdk.activity.QTDemoActivity2;
import com.obtavan.gamesdk.activity.QTDemoActivity3;
import com.obtavan.gamesdk.activity.QTMainActivity;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.sdk.sns_bridge;
import com.zenvevan.parkour.parkour;

import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServer;
import sdkserver.TestServer;

/** Scores and saved data: from the game, from a GameSalad game's save file, and from the demo screens. */
@RunWith(RobolectricTestRunner.class)
public class GameScoreTest {

	private SdkServer server;

	@Before
	public void startServer() throws Exception {
		// Started before every test and kept in server so best can read its store.
		server = TestServer.start(RuntimeEnvironment.getApplication());
	}

	/** The GameSalad player is gone once its test ends: the pay paths restart a running one. */
	@After
	public void noPlayer() {
		GSPlayerActivity.a = null;
	}

	/** Signs in through the sign-in dialog on screen, or one opened for it. */
	private String signIn(Activity activity, String phone) {
		TestServer.signIn(activity, phone);
		// The id is read back from the SDK's stored login for the activity, and it is the key the
		// tests look scores up by on the server.
		return ObtaVan.getLoginInfo(activity).getUserid();
	}

	private static int id(String name) {
		// Ids are looked up by resource name at run time through ResourceUtil.
		return ResourceUtil.getId(RuntimeEnvironment.getApplication(), name);
	}

	private static String best(SdkServer server, String rid, String uid) {
		// Null when the ranking has no entry at all or none for this user; otherwise the stored
		// score string, such as "500" after report_score(1, 500).
		return server.store.scores.containsKey(rid) && server.store.scores.get(rid).containsKey(uid)
				? server.store.scores.get(rid).get(uid).score : null;
	}

	@Test
	public void aScoreReportedSignedOutOpensSignInAgainAfterItClosesAndIsDroppedSignedInItReachesTheServer() {
		parkour game = Robolectric.buildActivity(parkour.class).setup().get();
		// Lets three seconds of main-looper time pass so whatever the game schedules at start-up
		// runs before any score is reported.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		// Signed out, a report opens the sign-in dialog; closing it and reporting again must open
		// another, so a closed dialog does not silence later reports.
		sns_bridge.report_score(1, 700);
		ShadowDialog.getLatestDialog().findViewById(id("qt_login_close")).performClick();
		sns_bridge.report_score(1, 700);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		String uid = signIn(game, "13900000701");
		// 700 was reported only while signed out, so after sign-in nothing may be stored: that
		// score is dropped, not queued.
		assertNull(best(server, "1", uid));
		sns_bridge.report_score(1, 500);
		// Polls until the upload is stored; the value must be 500, the signed-in report.
		TestServer.await(() -> best(server, "1", uid) != null);
		assertEquals("500", best(server, "1", uid));
	}

	@Test
	public void aGameSaladSaveFileSendsItsTwoValues() throws Exception {
		GSGameWrapperActivity player = Robolectric.buildActivity(GSGameWrapperActivity.class).setup().get();
		// Registers the game before sign-in so the later upload runs for a registered game.
		ObtaVan.registerGame(player, "10000", "portrait", false);
		String uid = signIn(player, "13900000702");
		try (OutputStream out = player.openFileOutput("id655594.xml", Activity.MODE_PRIVATE)) {
			// One attribute whose value holds nine comma-separated numbers; the test expects the
			// first (12) and the eighth (345) to be sent.
			out.write("<attributes><attribute name=\"完成数量\">12,0,0,0,0,0,0,345,0</attribute></attributes>".getBytes("UTF-8"));
		}
		// The player's value field is the score for ranking 2 ("80"), sent with the file's first
		// number as ext; the eighth number becomes the score for ranking 4.
		player.value = "80";
		ObtaVan4GSUtils.qt_updateScore(player);
		// Waits on ranking 4 only and relies on ranking 2 being stored by then.
		TestServer.await(() -> best(server, "4", uid) != null);
		assertEquals("80", best(server, "2", uid));
		assertEquals("12", server.store.scores.get("2").get(uid).ext);
		assertEquals("345", best(server, "4", uid));
	}

	/** Clicks the view and gives the screen that it starts, which the manifest must declare. */
	private static Intent open(Activity activity, String view) {
		activity.findViewById(id(view)).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Fails unless the package manager resolves the intent, which it does only for an activity
		// the manifest declares.
		assertNotNull(activity.getPackageManager().resolveActivity(intent, 0));
		return intent;
	}

	@Test
	public void theDemoScreensOpenOneAnother() {
		QTDemoActivity0 demo0 = Robolectric.buildActivity(QTDemoActivity0.class).setup().get();
		Intent toDemo1 = open(demo0, "qt_plate_demo0");
		assertEquals(QTDemoActivity1.class.getName(), toDemo1.getComponent().getClassName());
		// Demo 0 finishes as it opens demo 1.
		assertTrue(demo0.isFinishing());
		Activity demo1 = Robolectric.buildActivity(QTDemoActivity1.class, toDemo1).setup().get();
		// Demo 1 has two exits: its button opens the main activity, and its plate opens demo 2.
		assertEquals(QTMainActivity.class.getName(), open(demo1, "qt_btn_demo1").getComponent().getClassName());
		Intent toDemo2 = open(demo1, "qt_plate_demo1");
		Activity demo2 = Robolectric.buildActivity(QTDemoActivity2.class, toDemo2).setup().get();
		assertEquals(QTDemoActivity3.class.getName(), open(demo2, "qt_plate_demo2").getComponent().getClassName());
	}

	@Test
	public void theScoreScreenSendsItsScoreForBothRankings() {
		// Sign-in needs a running activity, so a demo 0 screen is used; demo 3 is built
		// afterwards.
		String uid = signIn(Robolectric.buildActivity(QTDemoActivity0.class).setup().get(), "13900000703");
		QTDemoActivity3 demo3 = Robolectric.buildActivity(QTDemoActivity3.class).setup().get();
		// The score demo 3 displays is the value both rankings must receive.
		String score = ((TextView) demo3.findViewById(id("qt_txt_score"))).getText().toString();
		demo3.findViewById(id("qt_plate_demo3")).performClick();
		TestServer.await(() -> "分数已经上传".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(score, best(server, "2", uid));
		assertEquals(score, best(server, "4", uid));
	}

	@Test
	public void theScoreScreenSignedOutShowsTheServersMsg() {
		// No sign-in happens here, so the upload is refused and the toast carries the server's
		// message.
		Robolectric.buildActivity(QTDemoActivity0.class).setup();
		QTDemoActivity3 demo3 = Robolectric.buildActivity(QTDemoActivity3.class).setup().get();
		demo3.findViewById(id("qt_plate_demo3")).performClick();
		TestServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("分数上传失败 请先登录", ShadowToast.getTextOfLatestToast());
	}

	/** Saves the text from the demo's field and loads until the toast shows it. */
	private static String saveAndLoad(Activity demo0, String data) {
		((EditText) demo0.findViewById(id("qt_edit_scroe"))).setText(data);
		demo0.findViewById(id("qt_btn_up1")).performClick();
		// Each poll that lacks the saved text clicks load again, so a load that ran before the
		// save landed is retried rather than failing the test.
		TestServer.await(() -> {
			String toast = ShadowToast.getTextOfLatestToast();
			// Spaces around the data keep a longer value that merely starts with the text from
			// matching.
			if (toast != null && toast.contains(" data= " + data + " ")) {
				return true;
			}
			demo0.findViewById(id("qt_btn_up2")).performClick();
			return false;
		});
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void dataSavedFromTheDemoIsLoadedBack() {
		QTDemoActivity0 demo0 = Robolectric.buildActivity(QTDemoActivity0.class).setup().get();
		String uid = signIn(demo0, "13900000704");
		// Today's date in the toast's year:month:day form, so the expected text holds only if save
		// and load run on the same day.
		String today = new SimpleDateFormat("yyyy:MM:dd").format(new Date());
		assertEquals("gid= 10000 uid= " + uid + " data= level=3&coins=120 dtime = " + today, saveAndLoad(demo0, "level=3&coins=120"));
	}
}
