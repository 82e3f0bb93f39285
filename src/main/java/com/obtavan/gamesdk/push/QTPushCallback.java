/*
 * Turns MQTT client events into app broadcasts tagged with the owning package name. A lost
 * connection triggers a delayed start request, and each arrived message is forwarded with its
 * topic, its content and a notify-cancel flag. The topic set through setBindTopic decides that
 * flag.
 */
package com.obtavan.gamesdk.push;

import android.content.ContextWrapper;
import android.content.Intent;

import com.obtavan.gamesdk.util.BroadcastUtil;
import com.obtavan.gamesdk.util.LogDebugger;
import com.obtavan.gamesdk.util.StringUtils;

import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class QTPushCallback implements MqttCallback {
	private final String TAG = "QTPushCallback";
	private ContextWrapper context;
	/**
	 * Empty string means no bound topic; setBindTopic stores "" instead of null.
	 */
	private String bindTopic="";

	public QTPushCallback(ContextWrapper context) {
		super();
		this.context = context;
	}

	public void connectionLost(Throwable cause) {
		LogDebugger.info(TAG,
				"connectionLost " + cause.getMessage() + " isStop "
						+ QTPushService.isStop);
		// Reconnection is not attempted here; a start request is broadcast with a 2000 delay and
		// left to whatever handles PUSH_ACTION_START.
		Intent i = new Intent(QTPushConfig.PUSH_ACTION_START);
		i.putExtra(QTPushConfig.PUSH_TARGET_PACKAGE, context.getPackageName());
		BroadcastUtil.sendBroadcastDelayed(context, i, 2000);
	}

	public void deliveryComplete(IMqttDeliveryToken token) {
	}

	public void messageArrived(String topic, MqttMessage message)
			throws MqttException {
		LogDebugger.info(TAG, " messageArrived  package "
				+ context.getPackageName());
		if (topic != null && message != null) {
			int notify=0;
			Intent i = new Intent(QTPushConfig.PUSH_RECEIVE_MSG);
			i.putExtra(QTPushConfig.PUSH_TARGET_PACKAGE,
					context.getPackageName());
			i.putExtra(QTPushConfig.PUSH_MSG_TOPIC, topic);
			// The flag is "1" only when a bound topic is set and equals the incoming topic, for
			// example bindTopic "user/5/7" with topic "user/5/7"; every other topic gives "0".
			if(!StringUtils.isNull(bindTopic)&&bindTopic.equals(topic)){
				notify=1;
			}
			i.putExtra(QTPushConfig.PUSH_MSG_NOTIFY_CANCEL,notify + "");
			// new String(byte[]) decodes the payload with the platform default charset.
			i.putExtra(QTPushConfig.PUSH_MSG_CONTENT, new String(message.getPayload()));
			BroadcastUtil.sendBroadcast(context, i);
			LogDebugger.info(TAG, " messageArrived topic.getName() "
					+ topic + " msg " + new String(message.getPayload()));
		} else {
			LogDebugger.info(TAG, " messageArrived topic==null || message==null");
		}

	}

	/**
	 * Null or empty input, as judged by StringUtils.isNull, clears the binding to "".
	 */
	public void setBindTopic(String topic) {
		
		if(StringUtils.isNull(topic)){
			bindTopic="";
		}else{
			this.bindTopic =topic;
		}
		LogDebugger.info(TAG, " Service setBindTopic "+ bindTopic);
	}
}
