/*
 * Receives the SDK's push broadcasts and either drives QTPushService or handles a delivered
 * message. onReceive first drops broadcasts that have no action or are aimed at another package.
 * It then maps each control action to a start, a quick restart or a message for the service.
 * Delivered messages of type "4" go to keepChatMsg and all others go to notify, which keeps
 * per-topic state in QTPushFileUtil.
 */
package com.obtavan.gamesdk.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.activity.QTMainActivity;
import com.obtavan.gamesdk.model.MsgLinkModel;
import com.obtavan.gamesdk.model.PushMsgModel;
import com.obtavan.gamesdk.model.PushPayloadModel;
import com.obtavan.gamesdk.util.FileUtil;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.LogDebugger;
import com.obtavan.gamesdk.util.PopTrumpetUtil;
import com.obtavan.gamesdk.util.StringUtils;

import org.json.JSONObject;

/** 推送的广播接收器：把本应用的推送动作交给 QTPushService，把收到的消息存为聊天记录或发成通知 */
public class QTPushReceiver extends BroadcastReceiver {
	private static final String TAG = "QTPushReceiver";
	private static final String CHANNEL_ID = "qt_push";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String target = intent.getStringExtra(QTPushConfig.PUSH_TARGET_PACKAGE);
		LogDebugger.info(TAG, "onReceive " + action + " target " + target);
		// A missing target extra lets the broadcast through; only a target that is not this
		// package stops it.
		if (action == null || target != null && !QTPushConfig.isSamePackageName(context, target)) {
			return;
		}
		if (action.equals(QTPushConfig.PUSH_ACTION_PREPARE)) {
			// PREPARE starts the service only when checkServiceState does not report it as
			// started, while START and power-on start it unconditionally.
			if (QTPushConfig.checkServiceState(context, QTPushService.class.getName(), context.getPackageName()) != QTPushConfig.PUSH_SERVICE_START) {
				QTPushService.actionStart(context);
			}
		} else if (action.equals(QTPushConfig.PUSH_ACTION_START) || action.equals(QTPushConfig.POWER_ON_ACTION)) {
			QTPushService.actionStart(context);
		} else if (action.equals(QTPushConfig.PUSH_ACTION_QUICK_RESTART)) {
			QTPushService.actionQuickReStart(context);
		} else if (action.equals(QTPushConfig.PUSH_ACTION_CHECK_BEAT)) {
			// The alarm's extra picks the message the service handles, with MSG_CHECK_BEAT as the
			// default when the extra is absent.
			QTPushService.actionReceiverStart(context,
					intent.getIntExtra(QTPushConfig.PUSH_EXTRA_NAME_ALARM_MSG, QTPushService.MSG_CHECK_BEAT));
		} else if (action.equals(QTPushConfig.PUSH_ACTION_UPDATE_TOPIC)) {
			QTPushService.actionReceiverStart(context, QTPushService.MSG_UPDATE_TOPIC);
		} else if (action.equals(QTPushConfig.PUSH_RECEIVE_MSG)) {
			String topic = intent.getStringExtra(QTPushConfig.PUSH_MSG_TOPIC);
			String content = intent.getStringExtra(QTPushConfig.PUSH_MSG_CONTENT);
			// Content whose "t" is anything but "4", including a missing field, goes to notify,
			// and only the cancel extra "1" makes notify cancel.
			if ("4".equals(JsonUtils.getValue(content, "t"))) {
				keepChatMsg(context, content);
			} else {
				notify(context, topic, content, "1".equals(intent.getStringExtra(QTPushConfig.PUSH_MSG_NOTIFY_CANCEL)));
			}
		}
	}

	/** 聊天消息：存入和发送人的聊天记录，发送人的会话未读数加一 */
	private void keepChatMsg(Context context, String content) {
		// The message body is the content's "m" field. A body that does not bind, or a login
		// without a user id, drops the message, because history is filed under that user.
		PushMsgModel msg = (PushMsgModel) JsonUtils.bindData(JsonUtils.getValue(content, "m"), PushMsgModel.class);
		String uid = ObtaVan.getLoginInfo(context).getUserid();
		if (msg == null || StringUtils.isNull(uid)) {
			return;
		}
		// The sender's name arrives in the body's t field, so it is copied to fname before t is
		// overwritten with "4"; swapping these two lines would lose the name.
		msg.setFname(msg.getT());
		msg.setT("4");
		msg.setPname(JsonUtils.getValue(content, "g"));
		FileUtil.addChatMsg(msg, uid, msg.getFromid());
		try {
			// The link names the sender as userid and title with num "1", and it goes in under the
			// game name from "g"; fixMsgLink then runs on that same game and user.
			JSONObject link = new JSONObject().put("userid", msg.getFromid()).put("title", msg.getFname()).put("num", "1");
			FileUtil.addMsgLink((MsgLinkModel) JsonUtils.bindData(link, MsgLinkModel.class), msg.getPname(), uid);
			FileUtil.fixMsgLink(context, msg.getPname(), uid);
		} catch (Exception e) {
			LogDebugger.exception("keepChatMsg", e);
		}
	}

	/**
	 * 通知消息：每个 topic 一个通知，新消息替换它并计数，点开它的 url 或社区窗口；游戏在前台时也在顶部滚动
	 * 喇叭消息。绑定的 topic 来消息时取消它。
	 */
	private void notify(Context context, String topic, String content, boolean cancel) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		int id = QTPushFileUtil.getPushMsgNId(context, topic);
		if (cancel) {
			nm.cancel(id);
			QTPushFileUtil.resetMsgCount(context, topic);
			return;
		}
		PushPayloadModel payload = (PushPayloadModel) JsonUtils.bindData(content, PushPayloadModel.class);
		if (payload == null) {
			return;
		}
		// The notification id is fixed per topic, so cancelling and replacing both reach one
		// notification, and a topic with 2 stored messages posts 3 as its number.
		int count = QTPushFileUtil.getPushMsgCount(context, topic) + 1;
		QTPushFileUtil.setPushMsgNId(context, topic, id);
		QTPushFileUtil.setPushMsgCount(context, topic, count);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			// From API 26 a notification needs a channel. Creating the same channel id again
			// changes nothing, so this runs on every message.
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getApplicationInfo().loadLabel(context.getPackageManager()),
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		// with no url, the tap opens the SNS window that ObtaVan.qt_openSNS opens: a tap may start an activity only itself
		Intent open = StringUtils.isNull(payload.getUrl()) ? new Intent(context, QTMainActivity.class)
				: new Intent(Intent.ACTION_VIEW, Uri.parse(payload.getUrl()));
		// The intent is started from a receiver, not an activity, so it needs a new task.
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The topic's id is also the PendingIntent request code, so each topic keeps its own tap
		// target, and FLAG_UPDATE_CURRENT refreshes it with the newest payload.
		builder.setSmallIcon(context.getApplicationInfo().icon).setContentTitle(payload.getTit()).setContentText(payload.getMsg())
				.setNumber(count).setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		nm.notify(id, builder.build());
		PopTrumpetUtil.showTrumpet(context, payload.getMsg());
	}
}
