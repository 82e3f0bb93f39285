/*
 * Starts the game's activity against the SDK server set up by TestServer. It checks the timed SDK
 * registration, the ad offset read from the network state, and executeHttpPost against a local
 * HTTP server.
 */
package com.zenvevan.parkour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.mi.QTMIViewManager;
import com.sdk.sns_bridge;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

import sdkserver.TestServer;

/** The game's start and the calls its native side makes. */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest {
	private parkour game;

	@Before
	public void start() throws Exception {
		// Must run before the activity is built: it writes the server address into the package
		// metadata, and the package manager is new for every test.
		TestServer.start(RuntimeEnvironment.getApplication());
		// These statics outlive a test, so they are reset to values that registration then visibly
		// changes.
		ObtaVan.QTScreenOrientation = "portrait";
		QTMIViewManager.initTab = "";
		game = Robolectric.buildActivity(parkour.class).setup().get();
	}

	@Test
	public void registersWithTheSdkThreeSecondsAfterStart() {
		// At 2900 ms nothing is registered yet; the next 100 ms reach 3000 ms, when the
		// orientation turns landscape and the tab is set.
		ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
		assertEquals("", QTMIViewManager.initTab);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertTrue(game.isResumed());
		assertEquals("landscape", ObtaVan.QTScreenOrientation);
		assertEquals("tab3", QTMIViewManager.initTab);
	}

	@Test
	public void adOffsetFollowsTheNetwork() {
		assertEquals(100, sns_bridge.get_ad_offset());
		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(0, sns_bridge.get_ad_offset());
	}

	@Test
	public void executeHttpPostGivesTheBodyOrNull() throws Exception {
		// Port 0 lets the OS pick a free port, which is read back below.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = "a\nb".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		// The line break in the body is dropped, so "a\nb" comes back as "ab".
		assertEquals("ab", game.executeHttpPost(url));
		server.stop(0);
		// Once the server has stopped, the request fails and the call returns null rather than
		// throwing.
		assertNull(game.executeHttpPost(url));
	}
}
