/*
 * Keeps an MQTT push connection alive for the app as an Android service. Starting the service
 * posts an init request whose reply gives the broker host, port and heartbeat interval. It then
 * connects on a worker thread, subscribes to the configured topics and starts a repeating
 * heartbeat. Every failed step schedules a delayed restart broadcast instead of retrying at once.
 * Bound clients and the service's own steps send numbered messages through one main-thread
 * handler, and the static fields below hold the connection settings and the running flag shared
 * across those steps.
 */
package com.obtavan.gamesdk.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.model.PushMsgModel;
import com.obtavan.gamesdk.network.QTPostRequest;
import com.obtavan.gamesdk.network.QTRequestExecutor;
import com.obtavan.gamesdk.network.RequestConstant;
import com.obtavan.gamesdk.util.BroadcastUtil;
import com.obtavan.gamesdk.util.FileUtil;
import com.obtavan.gamesdk.util.LogDebugger;
import com.obtavan.gamesdk.util.StringUtils;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttTopic;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class QTPushService extends Service {

    /**
     * Broker host, filled from the init reply in doConnect; the client is only built once both
     * this and SERVICE_PORT are set.
     */
    public static String SERVICE_URL = "";
    public static String SERVICE_PORT = "";
    /**
     * Heartbeat period in milliseconds, 3600 * 1000 = 3,600,000 (one hour) until the init reply
     * overwrites it.
     */
    public static long CHECK_BEAT_TIME = 3600 * 1000l;
    /**
     * Cached once loaded so later connects reuse the same MQTT client id.
     */
    public static String clientId = "";
    /**
     * Static, so it survives service instances; true until onStart flips it, and while true every
     * handler message only tears the client down.
     */
    public static boolean isStop = true;
    /**
     * Message code replayed by onStart when the service is already running, set by
     * actionReceiverStart.
     */
    public static int alarmMsg = 0;
    /**
     * Topics last subscribed, kept so updateTopic can unsubscribe exactly them before subscribing
     * the new list.
     */
    public static String[] allTopics;

    public static final int MSG_START_CONNECT = 990;
    public static final int MSG_RESTART_CONNECT = 991;
    public static final int MSG_STOP_CONNECT = 992;
    public static final int MSG_UPDATE_TOPIC = 993;
    public static final int MSG_BIND_TOPIC = 996;
    public static final int MSG_SEND_CHAT_MSG = 995;
    public static final int MSG_CONNECT_SERVICE = 997;
    public static final int MSG_CHECK_BEAT = 998;
    public static final int MSG_UPDATE_LOG = 888;

    /**
     * Runs on the main looper, so every action below executes on the main thread in the order it
     * was posted.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            if (isStop) {
                // Once stopped, any queued or late message (a log line or a restart) disconnects
                // the client instead of acting.
                clear();
            } else {
                switch (msg.what) {
                    case MSG_CHECK_BEAT:
                        sendCheckBeat();
                        break;
                    case MSG_CONNECT_SERVICE:
                        doConnectService();
                        break;
                    case MSG_START_CONNECT:
                        doConnect();
                        break;
                    case MSG_RESTART_CONNECT:
                        doReStart();
                        break;
                    case MSG_SEND_CHAT_MSG:
                        if (msg.getData() != null) {
                            // The Bundle must be given the app's class loader before it can
                            // unparcel the PushMsgModel it carries.
                            msg.getData().setClassLoader(PushMsgModel.class.getClassLoader());
                            PushMsgModel pushModel = (PushMsgModel) msg.getData().getParcelable("data");
                            sendChatMsg(pushModel);
                        }
                        break;
                    case MSG_BIND_TOPIC:
                        if (msg.getData() != null) {
                            msg.getData().setClassLoader(PushMsgModel.class.getClassLoader());
                            PushMsgModel pushModel = (PushMsgModel) msg.getData().getParcelable("data");
                            String topic = pushModel.getExt();
                            if (mGSPushCallback != null) {
                                mGSPushCallback.setBindTopic(topic);
                            }
                        }
                        break;
                    case MSG_UPDATE_TOPIC:
                        updateTopic();
                        break;
                    case MSG_UPDATE_LOG:
                        if (msg.obj != null) {
                            LogDebugger.info(TAG, (String) msg.obj);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };
    /**
     * Wraps the handler, so bound clients send the same message codes as the service uses
     * internally.
     */
    final Messenger mMessenger = new Messenger(mHandler);
    MqttClient mqttClient;
    /**
     * Chats sent while disconnected wait here until doConnectService drains them after a connect
     * attempt.
     */
    final ConcurrentLinkedQueue<PushMsgModel> unsentChats = new ConcurrentLinkedQueue<PushMsgModel>();
    QTPushCallback mGSPushCallback;
    private static final String TAG = "QTPushService";

    protected static void actionStart(Context cxt) {
        LogDebugger.info(TAG, " Service actionStart " + isStop + " package " + cxt.getPackageName());
        cxt.startService(new Intent(cxt, QTPushService.class));
    }

    /**
     * Setting isStop first makes the following onStart treat the service as stopped and run a full
     * doConnect again.
     */
    protected static void actionQuickReStart(Context cxt) {
        LogDebugger.info(TAG, " Service actionQuickReStart " + isStop + " package " + cxt.getPackageName());
        if (!isStop) {
            isStop = true;
            actionStart(cxt);
        }
    }

    protected static void actionStop(Context cxt) {
        LogDebugger.info(TAG, " Service actionStop " + isStop + " package " + cxt.getPackageName());
        cxt.stopService(new Intent(cxt, QTPushService.class));
    }

    protected static void actionReceiverStart(Context cxt, int run) {
        LogDebugger.info(TAG, " Service actionReceiverStart " + run + " package " + cxt.getPackageName());
        // A run of MSG_CHECK_BEAT, for example, makes the next onStart send a heartbeat rather
        // than reconnect.
        alarmMsg = run;
        actionStart(cxt);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return mMessenger.getBinder();
    }

    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        LogDebugger.info(TAG, " Service do start " + isStop + " package" + this.getPackageName());
        // First start connects; later starts only replay alarmMsg, which does nothing when it is
        // 0.
        if (isStop) {
            isStop = false;
            doConnect();
        } else {
            sendMessage(alarmMsg);
        }
    }

    @Override
    public void onDestroy() {
        LogDebugger.info(TAG, " Service onDestroy " + isStop + isStop + " package" + this.getPackageName());
        // Set before clear so messages still queued in the handler also just clear rather than
        // reconnect.
        isStop = true;
        clear();
    }

    public void clear() {
        LogDebugger.info(TAG, " Service clear " + isStop + isStop + " package" + this.getPackageName());
        try {
            if (mqttClient != null) {
                // A zero quiescence timeout disconnects without waiting for in-flight work.
                mqttClient.disconnect(0L);
            }
        } catch (MqttException e) {
            e.printStackTrace();
        } finally {
            // Nulled even when disconnect throws, so the next connect always builds a fresh
            // client.
            mqttClient = null;
        }
    }

    public boolean onUnbind(Intent intent) {
        LogDebugger.info(TAG, " Service onUnbind " + this.getPackageName());
        if (mGSPushCallback != null) {
            mGSPushCallback.setBindTopic("");
        }
        // Returning true asks the system to call onRebind on a later bind.
        return true;
    }

    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    final void sendCheckBeat() {
        boolean result = mqttClient != null && mqttClient.isConnected();
        updateLog("sendCheckBeat  " + result + " time = " + System.currentTimeMillis() / 1000);
        // Only a connected client sends a beat and schedules the next one, so the chain stops
        // while disconnected.
        if (mqttClient != null && mqttClient.isConnected()) {
            String device = Config.getDeviceId(getBaseContext());
            String topics = FileUtil.readFile(Config.FILE_PUSH_TOPICS.getAbsolutePath());
            // Posts the stored topic file contents and the device id to the beat endpoint.
            String params = "data=" + topics + "&device=" + device;
            updateLog("sendCheckBeat  deviceid " + device);
            if (!StringUtils.isNull(params)) {
                QTRequestExecutor.doAsync(new QTPostRequest(RequestConstant.getPushBeatUrl(), params));
            }
            updateLog("sendCheckBeat  CHECK_BEAT_TIME " + CHECK_BEAT_TIME);
            Intent intent = new Intent(QTPushConfig.PUSH_ACTION_CHECK_BEAT);
            intent.putExtra(QTPushConfig.PUSH_TARGET_PACKAGE, "" + getPackageName());
            intent.putExtra(QTPushConfig.PUSH_EXTRA_NAME_ALARM_MSG, QTPushService.MSG_CHECK_BEAT);
            // The delayed broadcast carries MSG_CHECK_BEAT as its alarm message and fires after
            // CHECK_BEAT_TIME.
            BroadcastUtil.sendBroadcastDelayed(getBaseContext(), intent, CHECK_BEAT_TIME);
        }
    }

    public void doReStart() {
        // nextInt(60000) gives 0 to 59999, so the delay is 30,000 to 89,999 ms, spreading restarts
        // out.
        int time = new Random(System.currentTimeMillis()).nextInt(60000) + 30000;
        if (!QTNetChangeReceiver.isConnected) {
            // Without network the restart waits one hour, 3,600,000 ms.
            time = 1000 * 60 * 60;
        }
        updateLog("RestartTime " + time);
        Intent intent = new Intent(QTPushConfig.PUSH_ACTION_QUICK_RESTART);
        intent.putExtra(QTPushConfig.PUSH_TARGET_PACKAGE, getBaseContext().getPackageName());
        // Does not reconnect itself; the quick-restart broadcast fires later.
        BroadcastUtil.sendBroadcastDelayed(getBaseContext(), intent, time);
    }

    final void sendChatMsg(PushMsgModel pushModel) {
        if (pushModel != null) {
            // Queues the chat and starts a reconnect; doConnectService sends it once connected.
            if (mqttClient == null || !mqttClient.isConnected()) {
                unsentChats.add(pushModel);
                doConnect();
                return;
            }
            try {
                String userid = pushModel.getToid();
                String pname = pushModel.getPname();
                String fTopic = QTPushConfig.getUserTopic(pname, userid);
                // The message is dropped when no user topic can be built from pname and toid.
                if (StringUtils.isNull(fTopic)) {
                    LogDebugger.info(TAG, "sendChatMsg fTopic == null");
                    return;
                }
                String msg = QTPushConfig.getSendChatMsg(pushModel);
                LogDebugger.info(TAG, "sendChatMsg fTopic " + fTopic);
                MqttTopic topic = mqttClient.getTopic(fTopic);
                // Any exception while building or publishing is dropped and the chat is not queued
                // again.
                topic.publish(new MqttMessage(msg.getBytes()));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Second stage of connecting, run after doConnect has filled host and port.
     */
    public void doConnectService() {
        LogDebugger.info(TAG, " Service doConnectService " + isStop + " package" + this.getPackageName());
        if (mGSPushCallback == null) {
            mGSPushCallback = new QTPushCallback(this);
        }
        if (StringUtils.isNull(clientId)) {
            clientId = QTPushConfig.getPushClientId(getBaseContext());
        }
        if (StringUtils.isNull(clientId)) {
            updateLog("doConnectService error by (clientId ==null)");
            return;
        }
        // Connecting and subscribing block, so they run off the main thread.
        QTRequestExecutor.doAsync(new Runnable() {
            public void run() {
                try {
                    // Builds a new client when there is none, or when the current one is
                    // disconnected and host and port are known.
                    if (mqttClient == null || !mqttClient.isConnected()
                            && !StringUtils.isNull(SERVICE_URL) && !StringUtils.isNull(SERVICE_PORT)) {
                        LogDebugger.info("doConnectService", "tcp://" + SERVICE_URL + ":" + SERVICE_PORT);
                        mqttClient = new MqttClient("tcp://" + SERVICE_URL + ":" + SERVICE_PORT, clientId, new MemoryPersistence());
                        mqttClient.setCallback(mGSPushCallback);
                        MqttConnectOptions options = new MqttConnectOptions();
                        // A persistent session lets the broker keep subscriptions and queued
                        // messages for this client id.
                        options.setCleanSession(false);
                        mqttClient.connect(options);
                        String[] topics = QTPushConfig.getPushTopics(getBaseContext());
                        if (topics != null && topics.length > 0) {
                            for (int i = 0; i < topics.length; i++) {
                                String topic = topics[i];
                                if (!StringUtils.isNull(topic)) {
                                    updateLog("mqttClient.subscribe " + topic);
                                    // QoS 1 means at-least-once delivery, so the callback may see
                                    // a message twice.
                                    mqttClient.subscribe(topic, 1);
                                }
                            }
                        } else {
                            updateLog(" Service run error allTopics = null");
                        }
                        allTopics = topics;
                        // Starts the heartbeat chain as soon as the subscriptions are in place.
                        sendCheckBeat();
                    }
                    // Uses the size at loop start so chats re-queued by sendChatMsg during a
                    // failed send are not retried in this same loop; poll may return null, which
                    // sendChatMsg ignores.
                    for (int n = unsentChats.size(); n > 0; n--) {
                        sendChatMsg(unsentChats.poll());
                    }
                } catch (MqttException e) {
                    e.printStackTrace();
                } finally {
                    // Any path that leaves no connected client, including an exception, asks the
                    // handler to schedule a restart.
                    if (mqttClient == null || !mqttClient.isConnected()) {
                        sendMessage(MSG_RESTART_CONNECT);
                    }
                }
            }
        });
    }

    /**
     * First stage of connecting: fetches broker settings, then hands off to doConnectService or a
     * restart.
     */
    public void doConnect() {
        if (StringUtils.isNull(clientId)) {
            clientId = QTPushConfig.getPushClientId(getBaseContext());
        }
        if (StringUtils.isNull(clientId)) {
            updateLog("doConnect error by (clientId ==null)");
            return;
        }
        Config.getDeviceId(getBaseContext());
        QTRequestExecutor.doAsync(new QTPostRequest(RequestConstant.getPushInitUrl(), "") {

            @Override
            protected void onSuccess(Map result) {
                // A reply proves the network is up, which keeps doReStart on its short delay.
                QTNetChangeReceiver.isConnected = true;
                String s = (String) result.get("data");
                if (!StringUtils.isNull(s)) {
                    // the response carries three quoted values: host, port and beat interval in seconds
                    int startIndex = s.indexOf("\"");
                    int nextStart = s.indexOf("\"", startIndex + 1);
                    // For s = "a","1883","600" the first pair is at indexes 0 and 2, giving host
                    // a; the next search starts at 3 and finds 4 and 9, giving port 1883; then 11
                    // and 15 give 600. A missing quote gives -1 and the field keeps its old value.
                    if (startIndex < nextStart && startIndex >= 0) {
                        SERVICE_URL = s.substring(startIndex + 1, nextStart);
                    }
                    nextStart++;
                    startIndex = s.indexOf("\"", nextStart);
                    nextStart = s.indexOf("\"", startIndex + 1);
                    if (startIndex < nextStart && startIndex >= 0) {
                        SERVICE_PORT = s.substring(startIndex + 1, nextStart);
                    }
                    nextStart++;
                    startIndex = s.indexOf("\"", nextStart);
                    nextStart = s.indexOf("\"", startIndex + 1);
                    if (startIndex < nextStart && startIndex >= 0) {
                        // Seconds converted to ms, so 600 becomes 600,000; 3600 is passed as the
                        // fallback when the text does not parse.
                        CHECK_BEAT_TIME = StringUtils.str2Long(s.substring(startIndex + 1, nextStart), 60 * 60l) * 1000;
                    }
                    if (!StringUtils.isNull(SERVICE_URL) && !StringUtils.isNull(SERVICE_PORT)) {
                        sendMessage(MSG_CONNECT_SERVICE);
                    } else {
                        // Host or port still empty means the reply was unusable, so only a delayed
                        // retry is scheduled.
                        sendMessage(MSG_RESTART_CONNECT);
                    }
                } else {
                    sendMessage(MSG_RESTART_CONNECT);
                }
            }

            @Override
            protected void onFailure(Map result) {
                sendMessage(MSG_RESTART_CONNECT);
            }
        });
    }

    protected final void sendMessage(int action) {
        // Posts through the main handler, so callers on worker threads still have the action run
        // on the main thread.
        mHandler.sendMessage(mHandler.obtainMessage(action));
    }

    protected final void sendMessage(int action, Object obj) {
        mHandler.sendMessage(mHandler.obtainMessage(action, obj));
    }

    /**
     * Logging goes through the handler, so like any message it turns into clear() once isStop is
     * set.
     */
    public void updateLog(String msg) {
        sendMessage(MSG_UPDATE_LOG, msg);
    }

    public void updateTopic() {
        // Without a live client or a known topic list, a full reconnect is done, which also
        // subscribes.
        if (mqttClient == null || !mqttClient.isConnected() || allTopics == null || allTopics.length <= 0) {
            doConnect();
            return;
        }
        try {
            if (allTopics != null) {
                // Old topics are removed first so topics dropped from the config stop arriving.
                mqttClient.unsubscribe(allTopics);
            }
            String[] topics = QTPushConfig.getPushTopics(getBaseContext());
            if (topics != null && topics.length > 0) {
                for (int i = 0; i < topics.length; i++) {
                    String topic = topics[i];
                    if (!StringUtils.isNull(topic)) {
                        updateLog("mqttClient.subscribe " + topic);
                        mqttClient.subscribe(topic, 1);
                    }
                }
            }
            // Reached only when no MqttException was thrown, so allTopics keeps the old list if a
            // subscribe fails.
            allTopics = topics;
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels pending handler messages with this code, such as a queued restart.
     */
    protected final void removeMessages(int what) {
        mHandler.removeMessages(what);
    }
}
