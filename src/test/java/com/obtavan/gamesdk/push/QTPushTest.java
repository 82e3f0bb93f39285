/*
 * Runs QTPushService against a live MQTT broker, with a Paho client as the other side that
 * publishes to and listens on the game's topics. setUp starts the SDK server whose push settings
 * name the broker, wipes stored topics and messages, and connects the peer. Alarms are fired by
 * hand, and await() starts the service for each recorded startService intent while the main looper
 * idles. A test therefore drives the service by an SDK call or a fired alarm followed by an await,
 * then checks topics, notifications, the chat cache, chats sent through a bound Messenger, or
 * reconnection.
 */
package com.obtavan.gamesdk.push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.activity.QTMainActivity;
import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.model.LoginInfoModel;
import com.obtavan.gamesdk.model.PushMsgModel;
import com.obtavan.gamesdk.util.FileUtil;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import sdkserver.SdkServer;
import sdkserver.TestServer;

/** Needs the broker that .ci/run starts (mosquitto, where the server's push settings point). */
@RunWith(RobolectricTestRunner.class)
public class QTPushTest {

	/**
	 * These are the game and user topics for game 10000 and user u1, which signIn registers and
	 * logs in.
	 */
	private static final String GAME = "game/10000", USER = "user/10000/u1";

	private Activity activity;
	private SdkServer server;
	private ServiceController<QTPushService> service;
	private MqttClient peer;
	/**
	 * The port is kept so tearDown can undo the change made by the unreachable-broker test.
	 */
	private String brokerPort;
	/**
	 * The queue is filled from the peer's Paho callback thread, which is why a thread-safe queue
	 * is used.
	 */
	private final BlockingQueue<String> peerGot = new LinkedBlockingQueue<>();

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		server = TestServer.start(activity);
		// Each path may be a directory of files or a single file, so both shapes are cleared.
		for (File f : new File[] { Config.FILE_PUSH_TOPICS, Config.FILE_PUSH_CONTENT }) {
			for (File in : f.isDirectory() ? f.listFiles() : new File[] { f }) {
				in.delete();
			}
		}
		// clientId is static and survives from one test to the next, so it is reset here.
		QTPushService.clientId = "";
		brokerPort = server.push.port;
		// Each run uses a fresh client id, because a broker drops an existing connection when
		// another client connects with the same id.
		peer = new MqttClient("tcp://" + server.push.host + ":" + server.push.port, "peer" + System.nanoTime(), new MemoryPersistence());
		try {
			peer.connect();
		} catch (MqttException e) {
			// Fails at once, naming the host and port, instead of letting the later awaits run
			// out.
			throw new AssertionError("no MQTT broker at " + server.push.host + ":" + server.push.port + " (.ci/run starts one)", e);
		}
	}

	@After
	public void tearDown() throws Exception {
		if (service != null) {
			// The controller exists only if some await started the service.
			service.destroy();
		}
		peer.disconnect();
		server.push.port = brokerPort;
	}

	/** Idles the main looper until the condition holds, starting the service as the system would. */
	private void await(BooleanSupplier condition) {
		TestServer.await(() -> {
			Intent started;
			// Robolectric records startService calls without running them, so each recorded intent
			// is taken off here and any that are not for QTPushService are skipped.
			while ((started = shadowOf(activity.getApplication()).getNextStartedService()) != null) {
				if (!QTPushService.class.getName().equals(started.getComponent().getClassName())) {
					continue;
				}
				// Only the first intent creates the service; later ones reach the same instance
				// through startCommand, as they would with a running service.
				if (service == null) {
					service = Robolectric.buildService(QTPushService.class, started).create();
				}
				service.withIntent(started).startCommand(0, 1);
			}
			return condition.getAsBoolean();
		});
	}

	private boolean connected() {
		return service != null && service.get().mqttClient != null && service.get().mqttClient.isConnected();
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
	}

	/** The alarm set for the action, null if none. */
	private ShadowAlarmManager.ScheduledAlarm alarm(String action) {
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
			// Alarms are told apart by the action of the intent inside their PendingIntent, and
			// the first match is returned.
			if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
				return alarm;
			}
		}
		return null;
	}

	/** Fires the alarm set for the action, as its time had come. */
	private void fire(String action) {
		// Every fire in this class is followed by an await, which delivers any service start the
		// alarm causes.
		alarms().fireAlarm(alarm(action));
	}

	private void signIn() {
		// Registering the game starts the service, which subscribes before anyone has signed in,
		// and the first await waits for that.
		ObtaVan.registerGame(activity, "10000", "portrait", false);
		await(() -> connected() && QTPushService.allTopics != null);
		LoginInfoModel user = new LoginInfoModel();
		user.setUserid("u1");
		ObtaVan.setLoginInfo(activity, user);
		// The topic list is rebuilt when this alarm fires, so it is fired now instead of being
		// waited for; the second await then needs all three topics.
		fire(QTPushConfig.PUSH_ACTION_UPDATE_TOPIC);
		await(() -> connected() && QTPushService.allTopics != null && QTPushService.allTopics.length == 3);
	}

	private void publish(String topic, String payload) throws MqttException {
		// Messages use QoS 1 and are not retained, so a message reaches the current subscriber but
		// is not replayed to a later test's client.
		peer.publish(topic, payload.getBytes(), 1, false);
	}

	private Notification notification(String topic) {
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Each topic keeps its own notification id, which comes from QTPushFileUtil.
		return shadowOf(nm).getNotification(QTPushFileUtil.getPushMsgNId(activity, topic));
	}

	@Test
	public void messagesOnTheThreeTopicsReachTheUser() throws Exception {
		signIn();
		assertArrayEquals(new String[] { QTPushConfig.TOPIC_GLOBAL, GAME, USER }, QTPushService.allTopics);
		publish(QTPushConfig.TOPIC_GLOBAL, "{\"t\":\"mc-n\",\"tit\":\"Weekend\",\"msg\":\"Double coins\"}");
		publish(GAME, "{\"t\":\"mc-n\",\"tit\":\"Race\",\"msg\":\"A new track\"}");
		publish(GAME, "{\"t\":\"mc-n\",\"tit\":\"Race\",\"msg\":\"Two new tracks\",\"url\":\"http://tracks.test/\"}");
		assertFalse(ObtaVan.qt_isHavePushMsg(activity));
		// This is a chat, of type "4", on the user topic.
		publish(USER, "{\"t\":\"4\",\"g\":\"parkour\",\"u\":\"\",\"m\":{\"t\":\"Ann\",\"c\":\"hi\",\"n\":\"1\",\"toid\":\"u1\",\"fromid\":\"u2\",\"time\":\"1\"}}");
		await(() -> ObtaVan.qt_isHavePushMsg(activity));
		Notification global = notification(QTPushConfig.TOPIC_GLOBAL);
		assertEquals("Weekend", global.extras.getString(Notification.EXTRA_TITLE));
		// A message without a url opens QTMainActivity.
		assertEquals(QTMainActivity.class.getName(), shadowOf(global.contentIntent).getSavedIntent().getComponent().getClassName());
		Notification game = notification(GAME);
		assertEquals("Race", game.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Two new tracks", game.extras.getString(Notification.EXTRA_TEXT));
		// Both game messages share one notification, which counts 2 and shows the later message's
		// text and link.
		assertEquals(2, game.number);
		assertEquals("http://tracks.test/", shadowOf(game.contentIntent).getSavedIntent().getDataString());
		assertTrue(QTPushFileUtil.getPushMsgNId(activity, GAME) != QTPushFileUtil.getPushMsgNId(activity, QTPushConfig.TOPIC_GLOBAL));
	}

	/** A long chat kept on the device stays whole when the next one is added to it. */
	@Test
	public void aLongChatKeptOnTheDeviceStaysWhole() throws Exception {
		signIn();
		// This is the cache file for the chat between u1 and u3 in game parkour; it is deleted
		// first so an earlier run cannot supply the text.
		File kept = new File(Config.getChatCacheFileName("parkour", "u1", "u3"));
		kept.delete();
		String chat = "{\"t\":\"4\",\"g\":\"parkour\",\"u\":\"\",\"m\":{\"t\":\"Cy\",\"c\":\"%s\",\"n\":\"1\",\"toid\":\"u1\",\"fromid\":\"u3\",\"time\":\"1\"}}";
		// The text is 500 characters, which is 1500 bytes in UTF-8.
		String text = "明天一起跑".repeat(100);
		publish(USER, String.format(chat, text));
		publish(USER, String.format(chat, "hi"));
		// Finding the short chat in the file shows that the second write has happened.
		await(() -> FileUtil.readFile(kept.getPath()).contains("\"c\":\"hi\""));
		// The file is read as UTF-8 bytes, so a text cut in the middle of a character would not
		// match.
		assertTrue(new String(java.nio.file.Files.readAllBytes(kept.toPath()), "UTF-8").contains(text));
	}

	@Test
	public void aBoundClientSendsChatAndSilencesItsTopic() throws Exception {
		signIn();
		// The peer listens on u2's topic to receive what the service sends.
		peer.subscribe("user/10000/u2", 1, (topic, m) -> peerGot.add(topic + " " + new String(m.getPayload())));
		// onBind returns the service's binder, and the Messenger delivers to the handler behind
		// it.
		Messenger messenger = new Messenger(service.get().onBind(null));
		PushMsgModel chat = new PushMsgModel();
		chat.setToid("u2");
		chat.setFromid("u1");
		chat.setFname("Bo");
		// The text holds quotes and a backslash, which the JSON payload has to escape for the text
		// to come back unchanged in the assertion below.
		chat.setC("see \"you\" at 5\\6");
		messenger.send(message(QTPushService.MSG_SEND_CHAT_MSG, chat));
		await(() -> !peerGot.isEmpty());
		String got = peerGot.poll(1, TimeUnit.SECONDS);
		assertTrue(got, got.startsWith("user/10000/u2 {\"t\":\"4\"") && got.contains("\"fromid\":\"u1\""));
		// The JSON starts at the first space, which follows the topic.
		assertEquals("see \"you\" at 5\\6", new JSONObject(got.substring(got.indexOf(' '))).getJSONObject("m").getString("c"));
		publish(GAME, "{\"t\":\"mc-n\",\"tit\":\"Race\",\"msg\":\"A new track\"}");
		await(() -> notification(GAME) != null);
		chat.setExt(GAME);
		// After this bind with ext GAME, the next GAME message leaves no notification and the
		// count drops to 0.
		messenger.send(message(QTPushService.MSG_BIND_TOPIC, chat));
		// Runs the bind on the main looper before the next publish, so the message cannot be
		// handled first.
		shadowOf(Looper.getMainLooper()).idle();
		publish(GAME, "{\"t\":\"mc-n\",\"tit\":\"Race\",\"msg\":\"Seen in the game\"}");
		await(() -> notification(GAME) == null);
		assertEquals(0, QTPushFileUtil.getPushMsgCount(activity, GAME));
	}

	private static Message message(int what, PushMsgModel model) {
		// The model is stored under the key "data" in the message's Bundle.
		Message m = Message.obtain(null, what);
		Bundle data = new Bundle();
		data.putParcelable("data", model);
		m.setData(data);
		return m;
	}

	@Test
	public void signingOutDropsTheUserTopic() {
		signIn();
		ObtaVan.qt_logout(activity, null);
		// Logging out does not change the topics until the update alarm fires.
		fire(QTPushConfig.PUSH_ACTION_UPDATE_TOPIC);
		await(() -> QTPushService.allTopics.length == 2);
		assertArrayEquals(new String[] { QTPushConfig.TOPIC_GLOBAL, GAME }, QTPushService.allTopics);
	}

	@Test
	public void anUnreachableBrokerSchedulesARestartAndAChatWaitsForTheConnection() throws Exception {
		// The peer subscribes first, so it catches the chat once the service finally connects.
		peer.subscribe("user/10000/u3", 1, (topic, m) -> peerGot.add(new String(m.getPayload())));
		// Binds a free port and closes it on leaving the block, so nothing is listening there when
		// the service connects.
		try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
			server.push.port = "" + closed.getLocalPort();
		}
		ObtaVan.registerGame(activity, "10000", "portrait", false);
		// A failed connect schedules the quick-restart alarm.
		await(() -> alarm(QTPushConfig.PUSH_ACTION_QUICK_RESTART) != null);
		assertFalse(connected());
		PushMsgModel chat = new PushMsgModel();
		chat.setToid("u3");
		chat.setC("are you there");
		// This alarm is kept so the rescheduled one can be told apart from it by identity.
		ShadowAlarmManager.ScheduledAlarm first = alarm(QTPushConfig.PUSH_ACTION_QUICK_RESTART);
		new Messenger(service.get().onBind(null)).send(message(QTPushService.MSG_SEND_CHAT_MSG, chat));
		// the chat's own connect fails as well and sets the restart again
		await(() -> alarm(QTPushConfig.PUSH_ACTION_QUICK_RESTART) != first);
		// The broker's port is restored before the restart, so the next connect succeeds and the
		// waiting chat goes out over it.
		server.push.port = brokerPort;
		fire(QTPushConfig.PUSH_ACTION_QUICK_RESTART);
		await(this::connected);
		await(() -> !peerGot.isEmpty());
		assertTrue(peerGot.poll().contains("\"c\":\"are you there\""));
	}
}
