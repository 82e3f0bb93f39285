/*
 * Keeps chat messages and message-link lists as JSON array text in cache files, and formats byte
 * counts for display. Every write goes through writerFile and every read through readFile. Both
 * are static synchronized, so they share one class-wide lock, and a read made through them never
 * runs alongside a write made through them. The append methods splice a new JSON object into the
 * stored array text, while the save methods rebuild the whole array and overwrite the file.
 * updateMsgLink first runs fixMsgLink, which merges entries that share a userid. Each link save
 * ends in saveMsgLinks, which also stores the summed num count in preferences.
 */
package com.obtavan.gamesdk.util;

import android.content.Context;

import com.obtavan.gamesdk.config.Config;
import com.obtavan.gamesdk.model.MsgLinkModel;
import com.obtavan.gamesdk.model.PushMsgModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件操作工具类
 * 
 * @category util
 */
public class FileUtil {
	private static final String TAG = FileUtil.class.getName();

	/**
	 * 文件格式化大小
	 * 
	 * @param size
	 *            字节
	 * @return 格式化后的结果
	 */
	public static String formatFileSize(long size) {
		String fileSizeString = "";
		// Sizes are divided by 1024, 1024² or 1024³ and shown with two decimals, but "#" drops a
		// zero integer part: 1536 gives "1.50K" and 0 gives ".00B".
		DecimalFormat df = new DecimalFormat("#.00");
		if (size < 1024)
			fileSizeString = df.format((double) size) + "B";
		else if (size < 1048576)
			fileSizeString = df.format((double) size / 1024) + "K";
		else if (size < 1073741824)
			fileSizeString = df.format((double) size / 1048576) + "M";
		else
			fileSizeString = df.format((double) size / 1073741824) + "G";

		return fileSizeString;
	}

	public static boolean addChatMsg(PushMsgModel model, String appName, String uin) {
		boolean result = false;
		if (model != null && appName != null && uin != null) {
			try {
				JSONObject obj = new JSONObject();
				// Each field is stored as a string, so a null value becomes the text "null".
				obj.put("fromid", "" + model.getFromid());
				obj.put("c", "" + model.getC());
				obj.put("time", "" + model.getTime());

				String filename = Config.getChatCacheFileName(model.getPname(), appName, uin);
				String json = obj.toString();
				String data = readFile(filename);
				// Requiring more than two characters keeps "[]" from becoming "[,{...}]". Stored
				// "[{a}]" plus a new {b} becomes "[{a},{b}]" by dropping the last bracket. Any
				// other stored text is discarded and replaced by a one-element array.
				if (data != null && data.length() > 2 && data.startsWith("[") && data.endsWith("]")) {
					json = data.substring(0, data.length() - 1) + "," + json + "]";
				} else {
					json = "[" + json + "]";
				}
				writerFile(filename, json);
				result = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static boolean addMsgLink(MsgLinkModel link, String appName, String uin) {
		boolean result = false;
		if (link != null && uin != null) {
			try {
				String json = ObjectMapper.bindJson(link);
				String filename = Config.getMsgLinksCacheFileName(appName, uin);
				String data = readFile(filename);
				// Same splice as addChatMsg: the link's JSON replaces the closing bracket of the
				// stored array.
				if (data != null && data.length() > 2 && data.startsWith("[") && data.endsWith("]")) {
					json = data.substring(0, data.length() - 1) + "," + json + "]";
				} else {
					json = "[" + json + "]";
				}
				writerFile(filename, json);
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static boolean fixMsgLink(Context context, String appName, String uin) {
		boolean result = true;
		if (appName != null && uin != null) {
			try {
				String data = FileUtil.readFile(Config.getMsgLinksCacheFileName(appName, uin));
				ArrayList links = (ArrayList) JsonUtils.bindDataList(data, MsgLinkModel.class);

				// Result list with at most one entry per userid, kept in the order in which each
				// userid first appears.
				ArrayList fixMsgLinks = new ArrayList(1);
				if (links != null && links.size() > 0) {
					for (int i = 0; i < links.size(); i++) {
						MsgLinkModel link = (MsgLinkModel) links.get(i);

						String temp_uin = link.getUserid();
						boolean isAdd = false;
						for (int j = 0; j < fixMsgLinks.size() && !isAdd; j++) {
							MsgLinkModel fix_link = (MsgLinkModel) fixMsgLinks.get(j);
							if (temp_uin.equals(fix_link.getUserid())) {
								String icon_url = fix_link.getIcon_url();
								if (StringUtils.isNull(link.getIcon_url()) && !StringUtils.isNull(icon_url))
									link.setIcon_url(icon_url);

								String name = fix_link.getTitle();
								if (StringUtils.isNull(link.getTitle()) && !StringUtils.isNull(name))
									link.setTitle(name);

								// The newer link replaces the merged entry in place. It takes an
								// empty icon or title from that entry and adds the counts, with 0
								// as the default for the stored count and 1 for the new one.
								// Entries "2" and "3" for one userid merge into one entry with num
								// "5".
								int num = StringUtils.str2Int(fix_link.getNum(), 0) + StringUtils.str2Int(link.getNum(), 1);
								link.setNum("" + num);
								fixMsgLinks.set(j, link);
								isAdd = true;
							}
						}
						if (!isAdd) {
							fixMsgLinks.add(link);
						}
					}
				}

				// Saved even when the file held no links, which rewrites it as "[]" and sets the
				// stored total to 0.
				saveMsgLinks(context, appName, uin, fixMsgLinks);
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}
		} else {
			result = false;
		}
		return result;
	}

	public static synchronized String readFile(String filename) {
		// Returns "" when the file is absent or reading fails, so callers never receive null.
		String result = "";
		File file = new File(filename);
		if (!file.exists()) {
			return result;
		}
		FileInputStream fin = null;
		try {
			try {
				fin = new FileInputStream(file);
				byte[] buffer = new byte[1024];
				int len;
				// The bytes are decoded once they are all read, so a character that spans two reads
				// stays whole.
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				while ((len = fin.read(buffer)) != -1) {
					bytes.write(buffer, 0, len);
				}
				result = EncodingUtils.getString(bytes.toByteArray(), "UTF-8");
			} catch (Exception e) {
				result = "";
				e.printStackTrace();
			} finally {
				if (fin != null) {
					// A failure while closing is logged separately, and the content already read
					// is still returned.
					fin.close();
				}
			}
		} catch (Exception el) {
			LogDebugger.error(TAG, "get " + el.toString());
		}
		return result;
	}

	public static boolean saveChatMsg(ArrayList msgs, String appName, String uin, String to_uin) {
		boolean result;
		if (msgs == null || uin == null || to_uin == null) {
			result = false;
		} else {
			try {
				// Rebuilds the whole array from msgs and overwrites the file; an empty list writes
				// "[]".
				String json = "[";
				for (int i = 0; i < msgs.size(); i++) {
					if (i != 0)
						json += ",";
					PushMsgModel msg = (PushMsgModel) msgs.get(i);
					JSONObject obj = new JSONObject();
					obj.put("fromid", "" + msg.getFromid());
					obj.put("c", "" + msg.getC());
					obj.put("time", "" + msg.getTime());
					json += obj.toString();
				}
				json += "]";

				String filename = Config.getChatCacheFileName(appName, uin, to_uin);
				writerFile(filename, json);
				result = true;
			} catch (JSONException e) {
				result = false;
				e.printStackTrace();
			}
		}
		return result;
	}

	public static boolean saveMsgLinks(Context context, String appName, String uin, ArrayList links) {
		boolean result = false;
		if (appName != null && uin != null && links != null) {
			String filename = Config.getMsgLinksCacheFileName(appName, uin);
			String json = "[";
			// Running total of every link's num, with 0 as the str2Int default, stored under
			// "qt_m_link_n" before the file is written.
			int num = 0;
			for (int i = 0; i < links.size(); i++) {
				if (i != 0)
					json += ",";
				MsgLinkModel link = (MsgLinkModel) links.get(i);
				// bindJson writes only non-null fields, each one as a string.
				json += ObjectMapper.bindJson(link);

				num += StringUtils.str2Int(link.getNum(), 0);
			}
			json += "]";

			SPUtil.setSP(context, "qt_m_link_n", num);

			writerFile(filename, json);
			// True once the arguments are non-null, whatever writerFile returns.
			result = true;
		}
		return result;
	}

	/**
	 * Merges duplicates first, then rereads the file, so the search below sees at most one entry
	 * per userid. A matching entry is replaced by the new link, whose own num is kept. Only an
	 * empty icon_url or title is taken from the stored entry. With no match the link is appended.
	 * If fixMsgLink returns false, nothing is saved and false is returned.
	 */
	public static boolean updateMsgLink(Context context, MsgLinkModel link, String appName, String uin) {
		boolean result = true;
		if (appName != null && uin != null && link != null) {
			try {
				result = fixMsgLink(context, appName, uin);
				if (result) {
					String data = FileUtil.readFile(Config.getMsgLinksCacheFileName(appName, uin));
					String temp_uin = link.getUserid();
					// When the file is empty or not a JSON array, links is null and the new link
					// becomes the only entry.
					ArrayList links = (ArrayList) JsonUtils.bindDataList(data, MsgLinkModel.class);
					boolean isHas = false;
					if (links != null && links.size() > 0) {
						// 替换本地已有的同一用户数据
						for (int i = 0; i < links.size() && !isHas; i++) {
							MsgLinkModel temp = (MsgLinkModel) links.get(i);
							if (temp_uin.equals(temp.getUserid())) {
								String icon_url = temp.getIcon_url();
								if (StringUtils.isNull(link.getIcon_url()) && !StringUtils.isNull(icon_url))
									link.setIcon_url(icon_url);

								String name = temp.getTitle();
								if (StringUtils.isNull(link.getTitle()) && !StringUtils.isNull(name))
									link.setTitle(name);

								links.set(i, link);
								isHas = true;
							}
						}
					}

					if (!isHas) {
						if (links == null)
							links = new ArrayList(1);
						links.add(link);
					}

					saveMsgLinks(context, appName, uin, links);
				}
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * 保存文件
	 * 
	 * @param filename
	 *            文件名（含路径）
	 * @param content
	 *            内容
	 * @return 文件是否保存成功
	 */
	public static synchronized boolean writerFile(String filename, String content) {
		boolean result = true;// 写入结果 true 成功，false 失败
		// Null content writes nothing and still returns true.
		if (content != null) {
			FileWriter fw = null;
			try {
				try {
					File file = new File(filename);
					File parentFile = file.getParentFile();
					// Creates missing parent directories. A path without a parent makes
					// getParentFile null, the call fails into the catch, and the method returns
					// false.
					parentFile.mkdirs();
					// FileWriter replaces any existing content rather than appending to it.
					fw = new FileWriter(file);
					fw.write(content);
				} catch (Exception e) {
					result = false;
					e.printStackTrace();
				} finally {
					if (fw != null)
						fw.close();
				}
			} catch (Exception el) {
				LogDebugger.error(TAG, "put " + el.toString());
				result = false;
			}
		}
		return result;
	}

}
