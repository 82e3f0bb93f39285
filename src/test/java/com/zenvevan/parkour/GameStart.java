package com.zenvevan.parkour;

import static org.robolectric.Shadows.shadowOf;

import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.mi.QTMIService;
import com.obtavan.gamesdk.mi.QTMIViewManager;
import com.sdk.sns_bridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import sdkserver.TestServer;

/**
 * The start, not a test (its name keeps it out of the default run): `mvn -B -q test -Dtest=GameStart`
 * launches the launcher activity parkour under Robolectric with the SDK server's stand-in on
 * loopback, lets it run and prints what it did.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		Config.showDebugLog = true;
		String server = TestServer.start(RuntimeEnvironment.getApplication()).baseUrl();
		System.out.println("start: SDK server stand-in at " + server + ", launching parkour");
		ActivityController<parkour> game = Robolectric.buildActivity(parkour.class).setup();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		System.out.println("start: registered with ObtaVan, orientation " + ObtaVan.QTScreenOrientation + ", SNS tab "
				+ QTMIViewManager.initTab);
		// the host starts the service the SDK asked for: the floating icon over the game
		Robolectric.buildService(QTMIService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create()
				.startCommand(0, 1);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		System.out.println("start: floating icon shown, a tap opens the SNS window");
		System.out.println("start: sns_bridge.get_version() = " + sns_bridge.get_version());
		System.out.println("start: sns_bridge.get_ad_offset() = " + sns_bridge.get_ad_offset());
		String url = server + "sdk/config";
		String body = game.get().executeHttpPost(url);
		System.out.println("start: parkour.executeHttpPost(" + url + ") gave " + (body == null ? "null" : body.length() + " characters"));
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		game.pause().stop().destroy();
		System.out.println("start: parkour closed");
	}
}
