// Stand-in for the UU pay SDK's fee callback.
package com.blocks.thirdpay;

public interface FeeCallBack {
    void onStart();

    void onOrderSuccess();

    void onOrderError(int code, String message);

    void onEnd();
}
