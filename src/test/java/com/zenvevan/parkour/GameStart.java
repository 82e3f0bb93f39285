package com.zenvevan.parkour;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.mi.QTMIViewManager;
import com.obtavan.gamesdk.push.QTPushService;
import com.sdk.sns_bridge;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import sdkserver.SdkServer;
import sdkserver.TestServer;

/**
 * The start, not a test (its name keeps it out of the default run): `mvn -B -q test -Dtest=GameStart`
 * launches the launcher activity parkour under Robolectric with the SDK server's stand-in on
 * loopback, runs the services the app asks for, as the host, lets it run and prints what it saw.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

	private final Application app = RuntimeEnvironment.getApplication();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

	/** Creates each service the app asked to start and hands it each start, as the host does. */
	private void runStartedServices() throws Exception {
		Intent started;
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			String name = started.getComponent().getClassName();
			if (!services.containsKey(name)) {
				System.out.println("start: the host runs " + name);
				services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), started).create());
			}
			services.get(name).withIntent(started).startCommand(0, 1);
		}
	}

	/** Lets the game and its services run for the given seconds. */
	private void run(int seconds) throws Exception {
		for (int i = 0; i < seconds * 10; i++) {
			runStartedServices();
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(100);
		}
	}

	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		Config.showDebugLog = true;
		SdkServer server = TestServer.start(app);
		System.out.println("start: SDK server stand-in at " + server.baseUrl() + ", launching parkour");
		ActivityController<parkour> game = Robolectric.buildActivity(parkour.class).setup();
		run(4);
		System.out.println("start: registered with ObtaVan, orientation " + ObtaVan.QTScreenOrientation + ", SNS tab "
				+ QTMIViewManager.initTab);
		int icon = 0;
		for (View window : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			icon += window instanceof ImageView ? 1 : 0;
		}
		System.out.println("start: the floating icon added " + icon + " windows over the game");
		ServiceController<? extends Service> push = services.get(QTPushService.class.getName());
		MqttClient mqtt = push == null ? null : ReflectionHelpers.getField(push.get(), "mqttClient");
		System.out.println("start: push service " + (mqtt != null && mqtt.isConnected() ? "connected to " + mqtt.getServerURI()
				: "not connected to the broker"));
		System.out.println("start: sns_bridge.get_version() = " + sns_bridge.get_version());
		System.out.println("start: sns_bridge.get_ad_offset() = " + sns_bridge.get_ad_offset());
		String url = server.baseUrl() + "web/news?id=" + server.home.news("跑酷新版本上线");
		String body = game.get().executeHttpPost(url);
		System.out.println("start: parkour.executeHttpPost(" + url + ") gave " + (body == null ? "null" : body.substring(0, Math.min(120, body.length()))));
		run(10);
		game.pause().stop().destroy();
		for (ServiceController<? extends Service> service : services.values()) {
			service.destroy();
		}
		System.out.println("start: parkour closed");
	}
}
