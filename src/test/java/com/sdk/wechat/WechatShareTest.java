/*
 * Drives the game's three WeChat share calls through sns_bridge and reads back the request each
 * one leaves in WXAPIFactory.SENT. It also feeds answer intents to the running activity. Each test
 * empties SENT and then starts a fresh parkour activity. lastSent idles the main looper before it
 * takes the newest request, so sends queued on that looper are counted.
 */
package com.sdk.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.sdk.sns_bridge;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.zenvevan.parkour.R;
import com.zenvevan.parkour.parkour;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The game's WeChat shares (engine → sns_bridge → wechat → WeChat) and WeChat's answer. */
@RunWith(RobolectricTestRunner.class)
public class WechatShareTest {
    private ActivityController<parkour> controller;
    private parkour game;

    @Before
    public void startGame() {
        // SENT is static and outlives each test, so it is emptied first; otherwise the size check
        // in the image test would also count earlier tests' sends.
        WXAPIFactory.SENT.clear();
        // setup() takes the activity through create, start and resume, so the game is running
        // before any share call.
        controller = Robolectric.buildActivity(parkour.class).setup();
        game = controller.get();
    }

    private SendMessageToWX.Req lastSent() {
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the newest request; if nothing was sent, get(-1) throws and the test fails instead
        // of reading a stale request.
        return (SendMessageToWX.Req) WXAPIFactory.SENT.get(WXAPIFactory.SENT.size() - 1);
    }

    @Test
    public void textIsSentToTimelineAsPromoPage() {
        sns_bridge.wxsendTextContent("跑了1000米");
        SendMessageToWX.Req req = lastSent();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("跑了1000米", req.message.title);
        assertEquals("跑了1000米", req.message.description);
        assertEquals("http://www.parkour-promo.example/ds_intr.php", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // A text share still carries a thumbnail, though the call passes no image.
        assertNotNull(req.message.thumbData);
    }

    @Test
    public void imageIsSentOrMissingFileIsToasted() throws Exception {
        File png = new File(game.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // Writes a real 300×200 PNG so that the first send has a file that decodes.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        sns_bridge.wxsendImageContent(png.getPath());
        SendMessageToWX.Req req = lastSent();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertTrue(req.message.mediaObject instanceof WXImageObject);

        sns_bridge.wxsendImageContent("/no/such/shot.png");
        shadowOf(Looper.getMainLooper()).idle();
        // Still one request: the send for the missing path added nothing and toasted the string
        // resource followed by the path instead.
        assertEquals(1, WXAPIFactory.SENT.size());
        assertEquals(game.getString(R.string.send_img_file_not_exist) + " path = /no/such/shot.png", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void linkIsSentEvenWhenItsImageDoesNotDecode() {
        sns_bridge.wxsendLinkContent("新纪录", "来挑战我", "/no/such/thumb.png", "http://127.0.0.1/p");
        SendMessageToWX.Req req = lastSent();
        assertEquals("新纪录", req.message.title);
        assertEquals("来挑战我", req.message.description);
        assertEquals("http://127.0.0.1/p", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // The thumb path does not decode, which leaves thumbData null while the link itself still
        // goes out.
        assertNull(req.message.thumbData);
    }

    @Test
    public void wechatAnswerReachingTheRunningGameIsToastedAndKeptAsItsIntent() {
        // -2 is BaseResp.ErrCode.ERR_USER_CANCEL; WXAPIFactory's handleIntent turns an intent with
        // the errCode extra into an onResp call.
        controller.newIntent(new Intent().putExtra(WXAPIFactory.EXTRA_ERR_CODE, -2));
        assertEquals(game.getString(R.string.wx_errcode_cancel), ShadowToast.getTextOfLatestToast());
        controller.newIntent(new Intent().putExtra(WXAPIFactory.EXTRA_ERR_CODE, 0));
        assertEquals(game.getString(R.string.wx_errcode_success), ShadowToast.getTextOfLatestToast());
        // The default -1 tells a missing extra apart from the 0 of the last intent, which the
        // activity keeps as its own.
        assertEquals(0, game.getIntent().getIntExtra(WXAPIFactory.EXTRA_ERR_CODE, -1));
    }
}
