/*
 * Main game activity: it loads the native "game" library, then on create sets up the siminfo
 * instance, sns_bridge, the WeChat API and Umeng, and schedules a delayed ObtaVan registration.
 * Lifecycle callbacks pair analytics sessions, Flurry in onStart and onStop and Umeng in onResume
 * and onPause. WeChat responses are shown as toasts, and executeHttpPost returns a URL's response
 * body as a string.
 */
package com.zenvevan.parkour;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.pay.base.PayActivityBase;
import com.obtavan.gamesdk.ObtaVan;
import com.sdk.sns_bridge;
import com.sdk.wechat.wechat;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.umeng.analytics.game.UMGameAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class parkour extends PayActivityBase implements IWXAPIEventHandler{
    static {
        // The static initializer runs when the class loads, before any instance method, so the
        // native library is linked first; if the library is missing, UnsatisfiedLinkError makes
        // the class fail to load.
        System.loadLibrary("game");
    }
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must come first, because it creates Pay_Connection.Instance and sets
        // tocpp.mainActivity.
        super.onCreate(savedInstanceState);
        siminfo.instance = new siminfo(this);
        Runtime rt = Runtime.getRuntime();
        final long maxMemory = rt.maxMemory();
        Log.v("onCreate", "maxMemory:" + Long.toString(maxMemory));
        sns_bridge.init(this);
        
        // Hands the activity's intent (the newest one when recreated) to the WeChat API, with this
        // activity as the handler for its callbacks.
        wechat.instance().getAPI().handleIntent(getIntent(), this);
        
        UMGameAgent.init(this);

        // register with ObtaVan after a short delay
        handler.postDelayed(runnable, 3000);
    }

    protected void onStart() {
        super.onStart();

        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    /**
     * The Handler binds to the looper of the thread that constructs the activity, the main thread,
     * so the runnable posted with a 3000 ms delay runs there.
     */
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
              try {
                  // runOnUiThread runs the block at once when already on the UI thread, as it is
                  // here, so the catch only sees exceptions thrown synchronously by this call.
                  runOnUiThread(new Runnable() {
                        public void run() {
                            ObtaVan.registerGame(parkour.this,"YOUR_OBTAVAN_GAME_ID" , "landscape", false);
                            ObtaVan.qt_setMIInitTab("tab3");
                        }
                    });
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("exception...");
            }
        }
    };

    protected void onResume() {
        super.onResume();
        UMGameAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        UMGameAgent.onPause(this);
    }

    protected void onStop() {
        super.onStop();

        FlurryAgent.onEndSession(this);
    }

    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newer intent instead of the launch
        // intent.
        setIntent(intent);
        wechat.instance().getAPI().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req)
    {
        switch (req.getType())
        {
        default:
            break;
        }
    }

    @Override
    public void onResp(BaseResp resp)
    {
        // Maps the WeChat error code to a string resource id; any code other than success, user
        // cancel or auth denied falls through to the unknown message.
        int result = 0;

        switch (resp.errCode) {
        case BaseResp.ErrCode.ERR_OK:
            result = R.string.wx_errcode_success;
            break;
        case BaseResp.ErrCode.ERR_USER_CANCEL:
            result = R.string.wx_errcode_cancel;
            break;
        case BaseResp.ErrCode.ERR_AUTH_DENIED:
            result = R.string.wx_errcode_deny;
            break;
        default:
            result = R.string.wx_errcode_unknown;
            break;
        }

        // makeText with an int treats it as a string resource id, so every switch branch must
        // assign a valid id and the initial 0 must never reach here.
        Toast.makeText(this, result, Toast.LENGTH_LONG).show();
    }

    /**
     * Opens a connection to netaddr, reads the whole response line by line and joins the lines
     * with their line breaks dropped. Returns null on any exception, including a malformed URL or
     * an HTTP error status, where getInputStream throws.
     */
    public String executeHttpPost(String netaddr) {
        URL url = null;
        String result = null;
        HttpURLConnection connection = null;
        InputStreamReader in = null;
        try {
            url = new URL(netaddr);
            connection = (HttpURLConnection) url.openConnection();
            in = new InputStreamReader(connection.getInputStream());
            BufferedReader bufferedReader = new BufferedReader(in);
            StringBuffer strBuffer = new StringBuffer();
            String line = null;
            while((line = bufferedReader.readLine()) != null){
                strBuffer.append(line);
            }
            result = strBuffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(connection!=null){
                connection.disconnect();
            }
            if(in!=null){
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
