/*
 * Checks ShareApi's share path by reading back the request handed to WXAPIFactory and recorded in
 * its SENT list. The checks cover the scene, the texts, the web page link and the thumbnail, and a
 * lowered supportApi shows a timeline share being refused. Both SENT and supportApi are static, so
 * clear() empties one and restore() resets the other around each test.
 */
package com.obtavan.gamesdk.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.obtavan.gamesdk.util.BitmapUtils;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.zenvevan.parkour.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Shares from the SDK: ShareApi's checks, then the message WebchatShareService builds. */
@RunWith(RobolectricTestRunner.class)
public class ShareApiTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void clear() {
		WXAPIFactory.SENT.clear();
	}

	@After
	public void restore() {
		// Resetting here keeps the lower value set by anOldWechatTakesSessionSharesOnly from
		// reaching later tests.
		WXAPIFactory.supportApi = 0x21020001;
	}

	@Test
	public void timelineShareIsAWebpageWithASmallThumbAndLeavesTheSharedBitmapWhole() {
		// This is an immutable copy of a 300 x 200 picture, and the test checks afterwards that
		// the share did not recycle it.
		Bitmap shot = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, false);
		new ShareApi(context).wxShare("我的名片", "来和我PK", "", shot, "http://127.0.0.1/card?u=7", true);
		assertFalse(shot.isRecycled());

		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.SENT.get(0);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		// For the timeline, both the title and the description are the second argument.
		assertEquals("来和我PK", req.message.title);
		assertEquals("来和我PK", req.message.description);
		// The description, percent-encoded from UTF-8, is added to the link's existing query as a
		// title parameter.
		assertEquals("http://127.0.0.1/card?u=7&title=%E6%9D%A5%E5%92%8C%E6%88%91PK",
				((WXWebpageObject) req.message.mediaObject).webpageUrl);
		Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
		assertEquals(ShareConfig.THUMB_SIZE, thumb.getWidth());
		// A 300 x 200 picture has a 3:2 ratio, so the thumb keeps that ratio at THUMB_SIZE wide,
		// with the height rounded down.
		assertEquals(ShareConfig.THUMB_SIZE * 2 / 3, thumb.getHeight());
	}

	/** A picture already within the thumb size is its own thumb, and stays usable once encoded. */
	@Test
	public void aSmallPictureIsItsOwnThumbAndStaysUsable() {
		Bitmap small = Bitmap.createBitmap(new int[90 * 60], 90, 60, Bitmap.Config.ARGB_8888);
		byte[] thumb = BitmapUtils.makeThumbByteArray(small);
		assertEquals(90, BitmapFactory.decodeByteArray(thumb, 0, thumb.length).getWidth());
		assertFalse(small.isRecycled());
	}

	@Test
	public void anOldWechatTakesSessionSharesOnly() {
		WXAPIFactory.supportApi = 0x21020000;
		ShareApi api = new ShareApi(context);
		api.wxShare("我的名片", "来和我PK", "", "http://127.0.0.1/card", true);
		shadowOf(Looper.getMainLooper()).idle();
		// The toast is posted on the main looper, which idle() runs first.
		assertEquals(context.getString(R.string.qt_string_share_wx_nottimelinesupport), ShadowToast.getTextOfLatestToast());
		api.wxShare("我的名片", "来和我PK", "", "http://127.0.0.1/card", false);
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.SENT.get(0);
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		// A session share takes its title from the first argument.
		assertEquals("我的名片", req.message.title);
		// There is only one request in all, so the refused timeline share sent nothing.
		assertEquals(1, WXAPIFactory.SENT.size());
	}
}
