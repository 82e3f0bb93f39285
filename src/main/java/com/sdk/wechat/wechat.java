/*
 * Wraps the WeChat SDK's IWXAPI in a lazily created singleton that builds share messages and posts
 * them to the WeChat timeline. init stores the activity and creates and registers the API object,
 * and the send methods and toast helpers use both, so init must come first. Each send method runs
 * on the UI thread. It builds a WXMediaMessage with a thumbnail encoded by util.bmpToByteArray,
 * tags the request with an id from buildTransaction, and calls sendReq. The result of sendReq is
 * not checked.
 */
package com.sdk.wechat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.zenvevan.parkour.R;
import com.sdk.util;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class wechat {
	private static wechat m_instance;

	public Activity m_Activity;

	/**
	 * @return the api
	 */
	public IWXAPI getAPI() {
		return m_api;
	}

	/**
	 * Null until init runs; every send, launch and version query goes through it.
	 */
	private IWXAPI m_api;

	/**
	 * Edge length in pixels of the square thumbnail that wxsendImageContent scales from the shared
	 * image.
	 */
	private static final int THUMB_SIZE = 150;

	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";

	/**
	 * Returns the same object on every call after the first. Creating it does not initialise it,
	 * so init must still be called before use.
	 */
	public static wechat instance() {

		if (m_instance == null) {

			m_instance = new wechat();
		}

		return m_instance;

	}

	public void init(Activity ctx) {
		m_Activity = ctx;
		m_api = WXAPIFactory.createWXAPI(m_Activity, APP_ID);
		// The registration result is only printed; init finishes the same way whether it is true
		// or false.
		boolean res = m_api.registerApp(APP_ID);
		System.out.println("wxapi registapp:" + res);
	}

	public void openWX() {
		Toast.makeText(m_Activity, "launch result = " + m_api.openWXApp(), Toast.LENGTH_LONG)
				.show();
	}

	public void supportSendToTimeline() {
		int wxSdkVersion = m_api.getWXAppSupportAPI();
		// Compares the installed WeChat's supported API level with the timeline threshold. The
		// outcome is only shown in a toast, and the send methods never consult it.
		if (wxSdkVersion >= TIMELINE_SUPPORTED_VERSION) {
			Toast.makeText(
					m_Activity,
					"wxSdkVersion = "
							+ Integer.toHexString(wxSdkVersion)
							+ "\ntimeline supported", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(
					m_Activity,
					"wxSdkVersion = "
							+ Integer.toHexString(wxSdkVersion)
							+ "\ntimeline not supported", Toast.LENGTH_LONG).show();
		}
	}

	/********************************************************************************
	 * 微信发信接口
	 * 
	 * @param content
	 */
	public void wxsendTextContent(final String content) {
		m_Activity.runOnUiThread(new Runnable() {
			public void run() {
				// The shared item is a fixed web page. content becomes both its title and
				// description, and the thumbnail is the app icon resource.
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = "http://www.parkour-promo.example/ds_intr.php";
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = content;
				msg.description = content;
				Bitmap thumb = BitmapFactory.decodeResource(
						m_Activity.getResources(), R.drawable.icon);
				msg.thumbData = util.bmpToByteArray(thumb, true);

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
				m_api.sendReq(req);

			}
		});
	}

	public void wxsendImageContent(final String image) {
		m_Activity.runOnUiThread(new Runnable() {
			public void run() {
				File file = new File(image);
				// A missing file ends the share with a toast naming the path, and no request is
				// sent.
				if (!file.exists()) {
					String tip = m_Activity
							.getString(R.string.send_img_file_not_exist);
					Toast.makeText(m_Activity,
							tip + " path = " + image, Toast.LENGTH_LONG).show();
					return;
				}

				Bitmap bmp = BitmapFactory.decodeFile(image);
				WXImageObject imgObj = new WXImageObject(bmp);

				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = imgObj;
				msg.title = "我正在玩天天消星星，快来和我一起玩呀！ http://zhushou.360.cn/detail/index/soft_id/1743267";

				// The thumbnail is scaled from the full bitmap before that bitmap is recycled.
				// Recycling first would leave createScaledBitmap with an unusable source.
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,
						THUMB_SIZE, true);
				bmp.recycle();
				msg.thumbData = util.bmpToByteArray(thumbBmp, true);

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// transaction字段用于唯一标识一个请求
				req.transaction = buildTransaction("img");
				req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
				m_api.sendReq(req);
			}
		});
	}
	/**
	 * Copies srFile over dtFile in 4096-byte chunks and reports the outcome in a toast. A missing
	 * file and other I/O errors each give a different message.
	 */
	private void copyfile(String srFile, String dtFile) {
		try {
			File f1 = new File(srFile);
			File f2 = new File(dtFile);
			InputStream in = new FileInputStream(f1);
			// For Overwrite the file.
			OutputStream out = new FileOutputStream(f2);
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
			Toast.makeText(m_Activity, "Export effectué", Toast.LENGTH_SHORT)
					.show();
		} catch (FileNotFoundException ex) {
			Toast.makeText(m_Activity, "File Not found", Toast.LENGTH_SHORT)
					.show();
			Log.d("Carburant", ex.getMessage());
		} catch (IOException e) {
			Toast.makeText(m_Activity, "Echec", Toast.LENGTH_SHORT).show();
		}
	}

	public void wxsendLinkContent(final String title, final String content,
			final String img_path, final String url) {
		m_Activity.runOnUiThread(new Runnable() {
			public void run() {
				WXWebpageObject webpage = new WXWebpageObject();
				// Unlike wxsendTextContent, the URL, title, description and thumbnail all come
				// from the caller. The thumbnail is decoded from img_path at full size, without
				// scaling.
				webpage.webpageUrl = url;
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = title;
				msg.description = content;

				Bitmap thumb = BitmapFactory.decodeFile(img_path);
				msg.thumbData = util.bmpToByteArray(thumb, true);

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
				m_api.sendReq(req);

			}
		});

	}

	/**
	 * Appends the current time in milliseconds to type, e.g. "img" at 1234 ms gives "img1234", and
	 * a null type gives the time alone. Two requests of the same type within one millisecond get
	 * equal ids.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
}
