/*
 * Keeps per-topic message counts and notification ids as small text files under
 * Config.FILE_PUSH_CONTENT, each holding a decimal number. Each file is named by the MD5 of the
 * topic, or of the topic plus "push_nid" for ids. A shared push_nid file records the highest id
 * stored, and topics without an id are offered the next number above it.
 */
package com.obtavan.gamesdk.push;

import android.content.Context;

import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.util.FileUtil;
import com.obtavan.gamesdk.util.MD5Util;
import com.obtavan.gamesdk.util.StringUtils;

import java.io.File;

public class QTPushFileUtil {

	public static int getCurrentPushNId(Context ctx) {
		String s =FileUtil
				.readFile(Config.FILE_PUSH_CONTENT
						+ File.separator + "push_nid");
		// A missing or non-numeric file falls back to 10, so the first id offered to a new topic
		// is 11.
		int id = 10;
		try {
			id = Integer.parseInt(s);
		} catch (Exception e) {
		}
		return id;
	}

	public static int getPushMsgCount(Context ctx, String topic) {
		int count = 0;
		if (!StringUtils.isNull(topic)) {
			String fileName = MD5Util
					.md5(topic);
			String s =FileUtil
					.readFile(Config.FILE_PUSH_CONTENT
							+ File.separator + fileName);
			// Unreadable or non-numeric content leaves the count at 0.
			try {
				count = Integer.parseInt(s);
			} catch (Exception e) {
			}

		}
		return count;
	}

	public static int getPushMsgNId(Context ctx, String topic) {
		if (StringUtils.isNull(topic)) {
			return 10;
		} else {
			String fileName = MD5Util
					.md5(topic + "push_nid");
			String s =FileUtil
					.readFile(Config.FILE_PUSH_CONTENT
							+ File.separator + fileName);
			// -1 marks "no stored id", so the topic is offered current + 1; for example, current
			// 10 gives 11. The value is not saved here, so until setPushMsgNId stores it, repeated
			// calls return the same number.
			int notifyId = -1;
			try {
				notifyId = Integer.parseInt(s);
			} catch (Exception e) {
			}
			if (notifyId < 0) {
				int last = getCurrentPushNId(ctx);
				notifyId = last + 1;
			}
			return notifyId;
		}
	}

	/**
	 * A null topic is ignored; an empty one passes this check but is skipped by setPushMsgCount.
	 */
	public static void resetMsgCount(Context ctx, String topic) {
		if (topic != null) {
			setPushMsgCount(ctx, topic, 0);
		}
	}

	public static void setCurrentPushNId(Context ctx, int notifyId) {
		FileUtil.writerFile(
				Config.FILE_PUSH_CONTENT + File.separator
						+ "push_nid", notifyId + "");
	}

	public static void setPushMsgCount(Context ctx, String topic, int count) {
		if (!StringUtils.isNull(topic)) {
			String fileName = MD5Util
					.md5(topic);
			FileUtil.writerFile(Config.FILE_PUSH_CONTENT
					+ File.separator + fileName, count + "");
		}

	}

	public static void setPushMsgNId(Context ctx, String topic,
			int notifyId) {
		if (!StringUtils.isNull(topic)) {
			String fileName = MD5Util
					.md5(topic + "push_nid");
			FileUtil.writerFile(Config.FILE_PUSH_CONTENT
					+ File.separator + fileName, notifyId + "");

			// 存放当前
			int last = getCurrentPushNId(ctx);
			// The shared counter only moves upward, so ids later derived from it stay above every
			// stored one.
			if (last < notifyId) {
				setCurrentPushNId(ctx, notifyId);
			}
		}

	}

}
