/*
 * Holds the broadcast actions, extra keys and topic prefixes shared by the push code, along with
 * static helpers. These helpers manage a JSON topic list in Config.FILE_PUSH_TOPICS and a client
 * id in Config.FILE_PUSH_ID. The topic helpers read and parse the whole file into PushTopicModel
 * entries, where t is the topic and p the owning package. Those that modify the list rewrite the
 * file only when something changed. init ties these together: it writes a fresh push id,
 * broadcasts a prepare request, registers the global and game topics, then broadcasts a delayed
 * topic update.
 */
package com.obtavan.gamesdk.push;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.model.PushMsgModel;
import com.obtavan.gamesdk.model.PushTopicModel;
import com.obtavan.gamesdk.push.callback.QTPushIdUpdateCB;
import com.obtavan.gamesdk.util.BroadcastUtil;
import com.obtavan.gamesdk.util.FileUtil;
import com.obtavan.gamesdk.util.IMEIUtil;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.LogDebugger;
import com.obtavan.gamesdk.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**推送长链接需要的配置信息与方法 */
public class QTPushConfig {
	public static final String PUSH_BIND_ACTION = "com.obtavan.gamesdk.push.bind.bindService";
	final static String PUSH_EXTRA_NAME_ALARM_MSG = "PUSH_ALARM_MSG";

	public static final String PUSH_RECEIVE_MSG = "com.obtavan.gamesdk.push.intent.action.PUSH_RECEIVE_MSG";
	public final static String PUSH_MSG_TOPIC = "qt_push_msg_topic";
	public final static String PUSH_MSG_CONTENT = "qt_push_msg_content";
	public final static String PUSH_MSG_NOTIFY_CANCEL = "qt_push_msg_notify_cancel";//是否取消之前存在的通知

	
	/**
	 * Topic prefixes: game topics are "game/" plus the app id, and user topics are "user/" plus
	 * the app id, "/" and the user id, as built by getGameTopic and getUserTopic.
	 */
	public static final String TOPIC_GLOBAL = "global/obtavan";
	public static final String TOPIC_GAME_START = "game/";
	public static final String TOPIC_USER_START = "user/";


	public final static String PUSH_EXTRA_MESSAGE = "PUSH_EXTRA_MESSAGE";

	final static String TAG = "QTPushConfig";
	final static String POWER_ON_ACTION = "android.intent.action.BOOT_COMPLETED";
	public final static String PUSH_ACTION_PREPARE = "com.obtavan.gamesdk.push.intent.action.PUSH_PREPARE";
	final static String PUSH_ACTION_START = "com.obtavan.gamesdk.push.intent.action.PUSH_START";
	final static String PUSH_ACTION_CHECK_BEAT = "com.obtavan.gamesdk.push.intent.action.CHECK_BEAT";
	final static String PUSH_ACTION_DO_COMMAND = "com.obtavan.gamesdk.push.intent.action.PUSH_DO_COMMAND";
	public final static String PUSH_ACTION_QUICK_RESTART = "com.obtavan.gamesdk.push.intent.action.PUSH_QUICK_RESTART";
	final static String PUSH_ACTION_ALARM = "com.obtavan.gamesdk.push.intent.action.PUSH_ALARM";
	final static String PUSH_ACTION_SHOW_NOTIFICATION = "com.obtavan.gamesdk.push.intent.action.PUSH_SHOW_NOTIFICATION";
	final static String PUSH_ACTION_CLEAR = "com.obtavan.gamesdk.push.intent.action.PUSH_CLEAR";

	
	final static String PUSH_ACTION_UPDATE_TOPIC= "com.obtavan.gamesdk.push.intent.action.PUSH_ACTION_UPDATE_TOPIC";
	
	/** 推送服务 ： 停止 */
	public static final int PUSH_SERVICE_STOP = 0;

	/** 推送服务 ： 启动 */
	public static final int PUSH_SERVICE_START = 1;

	/** 推送服务 ： 是属于自己应用的 */
	public static final int PUSH_SERVICE_MINE = 2;
	
	/**广播推送Action的目标包名*/
	public static final String PUSH_TARGET_PACKAGE = "PUSH_TARGET_PACKAGE";
	
	/**
	 * 广播 更新推送的topic
	 */
	public static void BroadcastPushUpdateTopic(Context ctx){
		// This broadcast carries no PUSH_TARGET_PACKAGE extra, unlike the other actions sent here,
		// and goes out with a 2000 delay.
		Intent i = new Intent(
				QTPushConfig.PUSH_ACTION_UPDATE_TOPIC);
		BroadcastUtil.sendBroadcastDelayed(ctx,
				i, 2000);
	}


	/**
	 * 添加一个推送的 topic 如果是 已存在 不重复添加
	 * 
	 * @param topic
	 * @return true 表示添加成功
	 */
	public static boolean addPushTopic(Context context, String topic,
			String packageName) {
		// A null context or empty topic returns false without reading the file. A null or empty
		// package becomes "", so the comparisons below never see null.
		if (context != null && !StringUtils.isNull(topic)) {
			if (StringUtils.isNull(packageName)) {
				packageName = "";
			}
			boolean b = true;
			String json = FileUtil
					.readFile(Config.FILE_PUSH_TOPICS.getAbsolutePath());
			LogDebugger.info(TAG, "addPushTopic " + json);
			// A null parse result is replaced by an empty list, so the topic can still be added
			// and written.
			ArrayList<PushTopicModel> list = (ArrayList<PushTopicModel>) JsonUtils.bindDataList(json,
					PushTopicModel.class);
			if (list == null) {
				list = new ArrayList<PushTopicModel>(1);
			}
			boolean needAdd = true;
			boolean needUpdate = false;
			if (list != null && list.size() > 0) {
				int size = list.size();

				// The loop stops at the first match. An exact topic and package pair needs no
				// change. Otherwise, for a non-empty package, that package's existing "user/"
				// topic is replaced in place. For example, with {p:"a.b", t:"user/9/1"} stored,
				// adding "user/9/2" for "a.b" rewrites that entry instead of appending a second
				// one.
				for (int i = 0; i < size && needAdd && !needUpdate; i++) {
					String t = list.get(i).getT();
					String p = list.get(i).getP();
					if (packageName.equals(p) && topic.equals(t)) {
						needUpdate = false;
						needAdd = false;
					} else if (!StringUtils.isNull(packageName)
							&& packageName.equals(p)
							&& topic.startsWith(QTPushConfig.TOPIC_USER_START)
							&& t.startsWith(QTPushConfig.TOPIC_USER_START)) {
						list.get(i).setT(topic);
						needUpdate = true;
						needAdd = false;
					}
				}

			}
			LogDebugger.info(TAG, "addPushTopic needAdd " + needAdd
					+ " needUpdate " + needUpdate);
			// New entries are appended and force a write. b stays true when no write happens, so
			// true also covers a topic that was already stored.
			if (needAdd) {
				PushTopicModel m = new PushTopicModel();
				m.setT(topic);
				m.setP(packageName);
				list.add(m);
				needUpdate = true;
			}
			if (needUpdate) {
				String str = getPushTopics2Json(list);
				LogDebugger.info(TAG, "addPushTopic " + "needUpdate " + str);
				b = FileUtil.writerFile(
						Config.FILE_PUSH_TOPICS.getAbsolutePath(), str);
			}
			return b;
		} else {
			return false;
		}
	}

	/**
	 * 检测服务的的存在和运行情况
	 * 
	 * @param context
	 * @param className
	 *            类的全名 例如 a.b.c.MainActivity
	 * @param packageName
	 *            包名
	 * @return 0 表示 没有服务 1 表示有 是其他应用的 2 表示有 是自己应用的
	 */
	public static  int checkServiceState(Context context,
			String className, String packageName) {
		if (context != null && className != null && packageName != null) {
			ActivityManager am = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			// Integer.MAX_VALUE asks for every running service the platform will report.
			List<ActivityManager.RunningServiceInfo> services = am
					.getRunningServices(Integer.MAX_VALUE);
			LogDebugger.info("isServiceRunning", "services size "
					+ services.size() + " "
					+ QTPushService.class.getName());
			// Only the first service with a matching class name decides the result. If several
			// apps run the same class, the answer depends on the order of the list.
			for (ActivityManager.RunningServiceInfo info : services) {
				if (info.service.getClassName().equals(className)) {
					if (info.service.getPackageName().equals(packageName)) {
						return PUSH_SERVICE_MINE;
					} else {
						return PUSH_SERVICE_START;
					}
				}
			}
		}
		return PUSH_SERVICE_STOP;
	}

	/**
	 * 删除推送的Topic
	 * 
	 * @param context
	 * @param topic
	 * @param packageName
	 * @return
	 */
	public static boolean deletePushTopic(Context context, String topic,
			String packageName) {
		// Unlike addPushTopic, packageName is not normalized, so it must equal the stored p
		// exactly; "" matches the global topic entry. Only the first matching entry is removed.
		// True is returned after a successful write and also when nothing matched.
		if (context != null && !StringUtils.isNull(topic)) {
			boolean b = true;
			LogDebugger.info(TAG, "deletePushTopic t " + topic + " p " + packageName);
			String json = FileUtil.readFile(Config.FILE_PUSH_TOPICS
					.getAbsolutePath());
			LogDebugger.info(TAG, "deletePushTopic" + json);
			ArrayList<PushTopicModel> list = (ArrayList<PushTopicModel>) JsonUtils.bindDataList(json,
					PushTopicModel.class);
			if (list == null) {
				list = new ArrayList<PushTopicModel>(1);
			}
			int index = -1;
			if (list != null && list.size() > 0) {
				int size = list.size();
				String t, p;

				for (int i = 0; i < size && index < 0; i++) {
					t = list.get(i).getT();
					p = list.get(i).getP();
					if (t.equals(topic) && p.equals(packageName)) {
						index = i;
					}
				}
			}
			if (index >= 0) {
				list.remove(index);
				String str = getPushTopics2Json(list);
				LogDebugger.info(TAG, "deletePushTopic " + index + str);
				b = FileUtil.writerFile(
						Config.FILE_PUSH_TOPICS.getAbsolutePath(), str);
			}
			return b;
		} else {
			return false;
		}
	}

	/**
	 * Prunes topics whose owning app is no longer installed. A missing or empty list returns true
	 * without writing.
	 */
	public static boolean fixTopic(Context context) {
		if (context == null) {
			return false;
		} else {
			String json = FileUtil.readFile(Config.FILE_PUSH_TOPICS
					.getAbsolutePath());
			ArrayList<PushTopicModel> list = (ArrayList<PushTopicModel>) JsonUtils.bindDataList(json,
					PushTopicModel.class);
			if (list == null || list.size() <= 0) {
				return true;
			}
			boolean b = true;
			int size = list.size();
			String p = null;
			for (int i = 0; i < size; i++) {
				p = list.get(i).getP();
				// 标记所属应用已不存在的 topic
				boolean isError = false;
				// Entries with an empty package, such as the global topic, or with this app's
				// package are never marked. Any other package is marked unless the PackageManager
				// can find it.
				if (!StringUtils.isNull(p) && !context.getPackageName().equals(p)) {
					isError=true;
					// If getPackageInfo throws, for example because the package is not installed,
					// isError stays true and the entry is marked.
					try {
						context.getPackageManager()
								.getPackageInfo(p, PackageManager.GET_ACTIVITIES);
						isError=false;
					} catch (Exception e) {
					}
				}
				if (isError) {
					list.get(i).setNeedDel(true);
				}
			}
			boolean change = false;
			// Removal walks backwards so that deleting an entry does not shift entries still to be
			// checked.
			for (int i = size - 1; i >= 0; i--) {
				PushTopicModel m = list.get(i);
				if (m.isNeedDel()) {
					list.remove(m);
					change = true;
				}
			}
			if (change) {
				String str = getPushTopics2Json(list);
				LogDebugger.info(TAG, "fixTopic " + str);
				b = FileUtil.writerFile(
						Config.FILE_PUSH_TOPICS.getAbsolutePath(), str);
			}

			return b;
		}
	}

	public static String getGameTopic(Context context) {
		if (context == null) {
			return "";
		} else {
			// For example, an app id of 123 gives "game/123"; a null context gives "".
			return TOPIC_GAME_START + Config.getAPPID(context);
		}
	}

	/**
	 * 得到推送的ClientId
	 * 
	 * @param ctx
	 * @return 推送的ClientId
	 */
	public static String getPushClientId(Context ctx) {
		LogDebugger.print("GSPush.getPushClientId() ");

		// Unlike most helpers here, a null context throws instead of returning a default. The id
		// is whatever initPushId last wrote to the file.
		if (ctx == null) {
			throw new IllegalArgumentException("Parameter is null.");
		}
		String id = FileUtil
				.readFile(Config.FILE_PUSH_ID.getAbsolutePath());
		LogDebugger.println(id);
		return id;
	}

	public static String[] getPushTopics(Context context) {
		// Stays null when the context is null or the stored list is empty, so callers get null
		// rather than an empty array.
		String[] array = null;
		if (context == null) {
			return array;
		}
		String json = FileUtil.readFile(Config.FILE_PUSH_TOPICS
				.getAbsolutePath());
		LogDebugger.info(TAG, "getPushTopics " + json);
		ArrayList<PushTopicModel> list = (ArrayList<PushTopicModel>) JsonUtils.bindDataList(json,
				PushTopicModel.class);

		if (list == null) {
			list = new ArrayList<PushTopicModel>(1);
		}
		if (list != null && list.size() > 0) {
			int size = list.size();
			array = new String[size];
			for (int i = 0; i < size; i++) {
				array[i] = list.get(i).getT();
			}
		}
		return array;
	}

	public static String getPushTopics2Json(ArrayList<PushTopicModel> list) {
		// A null or empty list serializes to "" rather than "[]", so deleting the last topic
		// writes an empty string. Entries whose put throws are skipped.
		if (list == null || list.size() <= 0) {
			return "";
		} else {
			JSONArray array = new JSONArray();
			int size = list.size();
			for (int i = 0; i < size; i++) {
				try {
					JSONObject json = new JSONObject();
					json.put("p", list.get(i).getP());
					json.put("t", list.get(i).getT());
					array.put(json);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return array.toString();
		}
	}

	/** 包装要发送的聊天消息 */
	public static String getSendChatMsg(PushMsgModel model) {
		if (model == null) {
			return null;
		}
		// The type "4", the "n" value "1" and the empty "u" are fixed. JSONObject.quote adds the
		// surrounding quotes and escapes each field, so field text cannot break the JSON
		// structure.
		StringBuffer sb = new StringBuffer();
		// {"t":"4","g":"pname","u":"","m":{"t":"fname","c":"text","n":"1","toid":"","fromid":"","time":""}}
		sb.append("{\"t\":\"4\",\"g\":");
		sb.append(JSONObject.quote(model.getPname()));
		sb.append(",\"u\":\"\",\"m\":{\"t\":");
		sb.append(JSONObject.quote(model.getFname()));
		sb.append(",\"c\":");
		sb.append(JSONObject.quote(model.getC()));
		sb.append(",\"n\":\"1\",\"toid\":");
		sb.append(JSONObject.quote(model.getToid()));
		sb.append(",\"fromid\":");
		sb.append(JSONObject.quote(model.getFromid()));
		sb.append(",\"time\":");
		sb.append(JSONObject.quote(model.getTime()));
		sb.append("}}");
		return sb.toString();
	}

	public static String getUserTopic(Context context, String userId) {
		if (context == null) {
			return "";
		} else {
			// A null userId is concatenated as the text "null".
			return TOPIC_USER_START + Config.getAPPID(context)
					+ "/" + userId;
		}
	}

	public static String getUserTopic(String appName, String userId) {
		if (appName == null || userId == null) {
			return "";
		} else {
			// appName is only null-checked; the app id comes from Config.getAPPID(null), not from
			// appName.
			return TOPIC_USER_START + Config.getAPPID(null)
					+ "/" + userId;
		}
	}

	/**
	 * 初始化推送 ，请在 Application的 OnCreate 调用
	 * 该服务初始化了 （1） 推送Id； （2）启动推送服务，添加两个默认的topic 全局通知topic与游戏的topic；
	 * （3）广播更新推送的topic
	 * 
	 * @param context
	 * @param cb
	 */
	public static void init(Context context, QTPushIdUpdateCB cb) {
		// coverOld is true here, so a newly generated id replaces any stored one on every init.
		// The topic update broadcast is sent after both addPushTopic calls have written the list.
		initPushId(context, true, cb);
		startPushService(context);
		addPushTopic(context, TOPIC_GLOBAL, "");
		addPushTopic(context, TOPIC_GAME_START + Config.getAPPID(context),
				context.getPackageName());
		BroadcastPushUpdateTopic(context);
	}

	/**
	 * 初始化推送Id，推送需要
	 * 
	 * @param cb
	 */
	public static String initPushId(Context context, boolean coverOld,
			QTPushIdUpdateCB cb) {

		String id = "";
		if (context == null) {
			if (cb != null) {
				cb.onError("Context == null");
			}
			return id;
		}

		// With coverOld a new id is always generated and written. Otherwise the stored id is
		// reused with onNoUpdate, and only an empty stored id causes generation. When writing
		// fails, onError fires but the generated id is still returned.
		if (coverOld) {
			id = IMEIUtil.createPushClientId(context);
			boolean b = FileUtil.writerFile(
					Config.FILE_PUSH_ID.getAbsolutePath(), id);
			if (b == true) {
				if (cb != null)
					cb.onHasUpdate(id);
			} else {
				if (cb != null)
					cb.onError("writerFile " + Config.FILE_PUSH_ID + " error!");
			}
		} else {

			id = FileUtil
					.readFile(Config.FILE_PUSH_ID.getAbsolutePath());

			if (StringUtils.isNull(id)) {
				id = IMEIUtil.createPushClientId(context);
				boolean b = FileUtil.writerFile(
						Config.FILE_PUSH_ID.getAbsolutePath(), id);
				if (b == true) {
					if (cb != null)
						cb.onHasUpdate(id);
				} else {
					if (cb != null)
						cb.onError("writerFile " + Config.FILE_PUSH_ID
								+ " error!");
				}
			} else {
				if (cb != null) {
					cb.onNoUpdate(id);
				}
			}
		}
		return id;
	}

	public static boolean isSamePackageName(Context context,
			String packageName) {
		if (context == null || packageName == null) {
			return false;
		} else if (packageName.equals(context.getPackageName())) {
			return true;
		} else {
			return false;
		}
	}

	
	public static void startPushService(Context ctx) {
		if (ctx != null) {
			
			// No service is started directly; PUSH_ACTION_PREPARE is broadcast with this app's
			// package name, and starting is left to the handler of that action.
			Intent i=new Intent(QTPushConfig.PUSH_ACTION_PREPARE);
			i.putExtra(QTPushConfig.PUSH_TARGET_PACKAGE, ""+ctx.getPackageName());
			BroadcastUtil.sendBroadcast(ctx, i);
		} else {
			LogDebugger.info("startPushService", "error ctx == null");
		}
	}

}
