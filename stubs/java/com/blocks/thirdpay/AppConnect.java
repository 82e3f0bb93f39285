// Stand-in for the UU pay SDK (a billing service, not rebuilt): it takes every order and, as no
// payment can be made here, answers it unpaid through onOrderError.
package com.blocks.thirdpay;

import android.content.Context;
import android.util.Log;

public class AppConnect {
    public static final int ERROR_UNPAID = -1;
    private static AppConnect instance;

    public static AppConnect getInstance(Context context) {
        if (instance == null) {
            instance = new AppConnect();
        }
        return instance;
    }

    public void initSdk(String appKey, String channelId) {
        Log.i("AppConnect", "initSdk " + appKey + " " + channelId);
    }

    public void pay(String uid, String appKey, String encryptKey, String money, String merUrl, String bgRetUrl,
            int gameServerId, String roleName, String productName, int count, String orderNo, String orderTime,
            String ext, FeeCallBack callback) {
        Log.i("AppConnect", "pay " + orderNo + " " + productName + " " + money);
        callback.onStart();
        callback.onOrderError(ERROR_UNPAID, "未支付");
        callback.onEnd();
    }

    @Override
    public void finalize() {
        instance = null;
    }
}
