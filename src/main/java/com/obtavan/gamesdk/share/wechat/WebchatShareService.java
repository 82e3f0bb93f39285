/*
 * Builds and sends one WeChat share request. share wraps doShare and turns any exception into a
 * false result. doShare picks a source image, with a local file ahead of a passed bitmap, and
 * turns it into thumbnail bytes. It then chooses the media type: a web page when a URL is given,
 * text when there is no image, and an image otherwise. Finally it recycles the working image,
 * fills in the message and sends it to the chat or timeline scene.
 */
package com.obtavan.gamesdk.share.wechat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obtavan.gamesdk.util.BitmapUtils;
import com.obtavan.gamesdk.util.EncoderUtil;
import com.obtavan.gamesdk.util.LogDebugger;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.StringUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

/**
 * 微信分享
 * 
 */
public class WebchatShareService {

	private static final String TAG = "WebchatShareService";

	private static boolean doShare(Context ctx, IWXAPI wxApi,String title, String description, String localUrl, Bitmap bitmap, String url, boolean isTimeLine)
			throws Exception {
		Bitmap image = null;
		LogDebugger.info(TAG, " webchat share"+(bitmap==null));
		if (!StringUtils.isNull(localUrl)) {
			image = BitmapUtils.readFromFile(localUrl);
		} else if (bitmap != null) {
			try {
				// The bitmap is copied so that the recycle near the end frees only this copy and
				// never the caller's bitmap.
				image = bitmap.copy(bitmap.getConfig(), false);
			} catch (Exception e) {
				image = null;
				e.printStackTrace();
			}
		}
		byte[] bytes = null;
		if(image!=null){
			bytes = BitmapUtils.makeThumbByteArray(image);
		}
		LogDebugger.info(TAG, " webchat share"+(image==null));
		WXMediaMessage.IMediaObject mediaObject = null;
		if (!StringUtils.isNull(url)) {
			mediaObject = new WXWebpageObject();
			// A web page share always gets a thumbnail: the app icon first, then the qt_main_logo
			// drawable. If both decode to null, makeThumb throws and share returns false.
			if (image == null) {
				try {
					image = BitmapFactory.decodeResource(ctx.getResources(), ctx.getApplicationInfo().icon);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (image == null)
					image = BitmapFactory.decodeResource(ctx.getResources(), ResourceUtil.getDrawableId(ctx, "qt_main_logo"));
				bytes = BitmapUtils.makeThumbByteArray(image);
			}
			if(!StringUtils.isNull(description)){
				LogDebugger.println("share " + description);
				try{
					if(!StringUtils.isNull(description)){
						if (url.indexOf("?") >= 0) {
							url += "&title=" + EncoderUtil.encode(description);
						} else {
							url += "?title=" + EncoderUtil.encode(description);
						}
					}
					LogDebugger.println("share url " + url);
				} catch (Exception e) {
				}
			}
			((WXWebpageObject) mediaObject).webpageUrl = url;
			LogDebugger.info(TAG, "share web url "+url);
		} else if (image == null) {
			// No URL and no image gives a plain text share of the description.
			mediaObject = new WXTextObject();
			((WXTextObject) mediaObject).text = description;
		} else {
			mediaObject = new WXImageObject(image);
		}
		// This recycles whichever image was used: one decoded from the file, the copy, or the
		// fallback icon.
		BitmapUtils.recycle(image);
		WXMediaMessage msg = new WXMediaMessage();
		msg.description = description;
		// Timeline posts show the description as their title, while chat shares use the given
		// title.
		if (isTimeLine) {
			msg.title = description;
		} else {
			msg.title = title;
		}
		msg.mediaObject = mediaObject;
		if (bytes != null) {
			msg.thumbData = bytes;
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the transaction id.
		req.transaction = System.currentTimeMillis() + "";
		req.message = msg;
		req.scene = isTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		return wxApi.sendReq(req);
	}

	public static boolean share(Context ctx, IWXAPI wxApi,String title, String description, String localUrl, Bitmap bitmap, String url, boolean isTimeLine) {
		boolean result = false;
		try {
			LogDebugger.info(TAG, " webchat share title:"+title+" description:"+description+" istimeline:"+isTimeLine);
			result = doShare(ctx, wxApi,title, description, localUrl, bitmap, url, isTimeLine);
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
}
