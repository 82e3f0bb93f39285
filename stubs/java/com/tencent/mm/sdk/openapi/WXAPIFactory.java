// Stand-in for the WeChat SDK, standing in for the WeChat app as well: the requests sent to it are
// kept in SENT so that a run can read them, whether WeChat is installed and the API level it
// supports are settings a run can change, and an intent that carries an "errCode" extra is handed
// to the handler's onResp as WeChat's answer.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class WXAPIFactory {
    public static final String EXTRA_ERR_CODE = "errCode";
    public static final List<BaseReq> SENT = new ArrayList<BaseReq>();
    public static boolean installed = true;
    public static int supportApi = 0x21020001;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, true);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            public boolean registerApp(String id) {
                return installed;
            }

            public boolean openWXApp() {
                return installed;
            }

            public boolean isWXAppInstalled() {
                return installed;
            }

            public boolean isWXAppSupportAPI() {
                return supportApi > 0;
            }

            public int getWXAppSupportAPI() {
                return installed ? supportApi : 0;
            }

            public boolean sendReq(BaseReq req) {
                if (!installed) {
                    return false;
                }
                SENT.add(req);
                return true;
            }

            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
