/*
 * Static helpers that pass SDK payment and score events to a host game built on GSPlayerActivity.
 * paySuccess takes a parsed QTPayModel, parses values returned by GSPlayerActivity.a.a(), then
 * finishes that activity and starts a new instance of its class from the caller. qt_updateScore
 * pulls two comma-separated fields from an app-private XML file and compares them with the values
 * last stored under SAVE_KEY. It submits them through ObtaVan.qt_updateScore only when one has
 * changed. Both methods return early unless the class com.gamesalad.player.GSGameWrapperActivity
 * can be loaded, and destroy uses a flag so the process exits only on the second call.
 */
package com.obtavan.gamesdk.a.extend.gs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.gamesalad.common.GSPlayerActivity;
import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.a.extend.QTOutActivity;
import com.obtavan.gamesdk.a.extend.QTPayModel;
import com.obtavan.gamesdk.util.JsonUtils;
import com.obtavan.gamesdk.util.LogDebugger;
import com.obtavan.gamesdk.util.SPUtil;
import com.obtavan.gamesdk.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;

public class ObtaVan4GSUtils {
	static final String TAG = "QTPlay4GSUtils";
	/**
	 * Prefix for the two SPUtil keys, SAVE_KEY + "2" and SAVE_KEY + "4", which hold the values
	 * sent by the last score submission.
	 */
	static final String SAVE_KEY = "ObtaVan4GS_SAVE_KEY";
	static Dialog dialog;
	/**
	 * Public and mutable: if a caller sets it back to false, the next destroy only marks again
	 * instead of exiting.
	 */
	public static boolean isDestroy = false;

	/**
	 * 第一次调用只做标记，第二次调用时退出进程
	 */
	public static void destroy() {
		LogDebugger.info(TAG, "destroy " + isDestroy);
		if (isDestroy) {
			try {
				// Cleared before exiting, so the mark does not stay set if System.exit throws, for
				// example a SecurityException caught below.
				isDestroy = false;
				System.exit(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			isDestroy = true;
		}
	}

	/**
	 * Deletes only the direct children of directory and keeps the directory itself. A child
	 * directory that still has contents stays, because File.delete fails on non-empty directories.
	 */
	private static void deleteFilesByDirectory(File directory) {
		if (directory != null && directory.exists() && directory.isDirectory()) {
			for (File item : directory.listFiles()) {
				try {
					item.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void cleanFile(Context mContext) {
	}

	/**
	 * Does nothing unless both arguments are non-null and the wrapper class loads; every exception
	 * on the way is printed and swallowed.
	 */
	public static void paySuccess(Activity act, QTPayModel payModel) {
		LogDebugger.info(TAG, "act " + (act == null) + " obj " + (payModel == null));
		if (act != null && payModel != null) {
			try {
				// Probe for the host game's wrapper class: if it cannot be loaded, the method
				// returns without touching the game.
				Class.forName("com.gamesalad.player.GSGameWrapperActivity");
			} catch (ClassNotFoundException notFoundE) {
				return;
			}

			String ext = payModel.getExt();
			String money = payModel.getMoney();
			LogDebugger.info(TAG, "money " + (money) + " ext " + ext);

			String oldScore = GSPlayerActivity.a.a();
			// Both strings are parsed with a fallback of 0, so a missing or non-numeric value adds
			// nothing. For example, "12.5" plus money "6" gives 18.5.
			float old = StringUtils.str2Float(oldScore, 0);
			float now = old + StringUtils.str2Float(money, 0);
			String xml = String.valueOf(now);

			if (now < 50) {// 0-49
			} else if (now < 150) {// 50-149
			} else if (now < 350) {// 150-349
			} else {// 350及以上

			}

			// ext may be a JSON array of objects with name and add, or a single such object. If
			// parsing fails, arr stays null and the else branch reads name and add straight from
			// ext.
			JSONArray arr = null;
			try {
				arr = new JSONArray(ext);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (arr != null) {
				for (int i = 0; i < arr.length(); i++) {
					try {
						String obj = arr.get(i).toString();
						String name = JsonUtils.getValue(obj, "name");
						String sadd = JsonUtils.getValue(obj, "add");
						LogDebugger.info(TAG, "name " + name + " add " + sadd);
						// An entry without name or add is skipped. Failures are caught per
						// element, so later entries still run.
						if (!StringUtils.isNull(name) && !StringUtils.isNull(sadd)) {
							String old_ = GSPlayerActivity.a.a();
							// Integer parse with a 0 fallback: an old value of "40" and an add of
							// "25" give 65.
							int iold = StringUtils.str2Int(old_, 0);
							LogDebugger.info(TAG, "name " + name + " old " + iold);
							int inow = iold + StringUtils.str2Int(sadd, 0);
							LogDebugger.info(TAG, "name " + name + " now " + inow);
							String now_ = String.valueOf(inow);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				String name = JsonUtils.getValue(ext, "name");
				String sadd = JsonUtils.getValue(ext, "add");
				LogDebugger.info(TAG, "name " + name + " add " + sadd);
				if (!StringUtils.isNull(name) && !StringUtils.isNull(sadd)) {
					String old_ = GSPlayerActivity.a.a();
					int iold = StringUtils.str2Int(old_, 0);
					LogDebugger.info(TAG, "name " + name + " old " + iold);
					int inow = iold + StringUtils.str2Int(sadd, 0);
					LogDebugger.info(TAG, "name " + name + " now " + inow);
					String now_ = String.valueOf(inow);
				}
			}

			try {
				// Finishes the current GSPlayerActivity.a, starts a fresh instance of the same
				// class from act, then finishes act, so the game activity is recreated.
				GSPlayerActivity.a.finish();
				Intent intent = new Intent();
				if (act == null) {
					System.exit(0);
				} else {
					intent.setClass(act, GSPlayerActivity.a.getClass());
					act.startActivity(intent);
					act.finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends nothing if the file cannot be read or is empty, because xml is then left empty.
	 */
	public static void qt_updateScore(Activity act) {
		if (act != null) {
			try {
				Class.forName("com.gamesalad.player.GSGameWrapperActivity");
			} catch (ClassNotFoundException nfe) {
				return;
			}

			String xml = "";
			try (FileInputStream fin = act.openFileInput("id655594.xml")) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = fin.read(buffer)) != -1) {
					bytes.write(buffer, 0, len);
				}
				xml = EncodingUtils.getString(bytes.toByteArray(), "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
				xml = "";
			}
			LogDebugger.info(TAG, "qt_updateScore " + xml);
			if (!StringUtils.isNull(xml)) {
				// hscore is the text between the first '>' after the name="完成数量" marker and the
				// next comma, so for ">12,3," it reads "12". Without the marker, index stays -1
				// and hscore stays -1.
				int end = xml.indexOf("name=\"完成数量\"");
				int index = end;
				if (index >= 0) {
					index = xml.indexOf(">", index);
				}
				if (index >= 0) {
					end = xml.indexOf(",", index);
				}
				LogDebugger.info(TAG, "index " + index + " end " + end);
				String hscoreStr = "";
				int hscore = -1;
				if (index >= 0 && end > index) {
					hscoreStr = xml.substring(index + 1, end);
				}
				LogDebugger.info(TAG, "hscoreStr " + hscoreStr);
				if (!StringUtils.isNull(hscoreStr)) {
					hscore = StringUtils.str2Int(hscoreStr, -1);
				}
				LogDebugger.info(TAG, "hscore " + hscore);

				// 跳到第二个分数所在的字段
				for (int i = 0; i < 7 && index >= 0; i++) {
					// Steps past seven commas after the '>' and stops early if one is missing, so
					// score2 is the field between the seventh and eighth commas. If any search
					// fails, index becomes -1 and score2 stays -1.
					index = xml.indexOf(",", ++index);
				}
				end = xml.indexOf(",", index + 1);
				LogDebugger.info(TAG, "index2 " + index + " end2 " + end);
				String score2Str = "";
				int score2 = -1;
				if (index >= 0 && end > index) {
					score2Str = xml.substring(index + 1, end);
				}
				if (!StringUtils.isNull(score2Str)) {
					score2 = StringUtils.str2Int(score2Str, -1);
				}
				LogDebugger.info(TAG, "score2 " + score2);

				String scoreStr = GSPlayerActivity.a.a();
				// Fallback here is -1, unlike paySuccess, so a non-numeric value never passes the
				// "> 0" change test below.
				int score = StringUtils.str2Int(scoreStr, -1);
				LogDebugger.info(TAG, "score " + score);
				LogDebugger.info(TAG, "score2 " + score2);

				// Values stored by the previous submission, or 0 if nothing has been stored yet.
				int osc2 = SPUtil.getSP(act, SAVE_KEY + "2", 0);
				int osc4 = SPUtil.getSP(act, SAVE_KEY + "4", 0);
				// 分数有变化时才提交
				if ((score > 0 && osc2 != score) || (score2 > 0 && osc4 != score2)) {
					// A submission happens when either value is positive and differs from its
					// stored copy, and a negative value is then stored and sent as 0. For example,
					// score 30 and score2 -1 with stored 20/0 submits 30 and 0.
					if (score < 0) {
						score = 0;
					}
					int saveScore2;
					if (score2 < 0) {
						saveScore2 = 0;
					} else {
						saveScore2 = score2;
					}

					// The stored values are updated before the request is sent, whatever its
					// result.
					SPUtil.setSP(act, SAVE_KEY + "2", score);
					SPUtil.setSP(act, SAVE_KEY + "4", saveScore2);
					// Keys "2" and "4" line up by position with the next two arrays. The last
					// array carries hscore and the unclamped score2, which may be -1.
					ObtaVan.qt_updateScore(act, new ScoreCallback(), new String[] { "2", "4" }, new String[] { String.valueOf(score), String.valueOf(saveScore2) }, new String[] { String.valueOf(hscore), String.valueOf(score2) });
				}
			}
		}
	}

	/**
	 * Starts QTOutActivity from the given activity, which must be non-null.
	 */
	public static void showOut(Activity mContext) {
		Intent intent = new Intent(mContext, QTOutActivity.class);
		mContext.startActivity(intent);
	}

}
