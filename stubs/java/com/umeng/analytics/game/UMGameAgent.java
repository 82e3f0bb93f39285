// Stand-in for the Umeng game analytics SDK: it keeps no data and sends nothing.
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

public final class UMGameAgent {
    public static void init(Context context) {
        Log.i("UMGameAgent", "init");
    }

    public static void onResume(Context context) {
        Log.i("UMGameAgent", "resume");
    }

    public static void onPause(Context context) {
        Log.i("UMGameAgent", "pause");
    }
}
