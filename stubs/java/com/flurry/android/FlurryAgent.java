// Stand-in for the Flurry analytics SDK: it keeps no data and sends nothing.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
    public static void onStartSession(Context context, String apiKey) {
        Log.i("FlurryAgent", "session start");
    }

    public static void onEndSession(Context context) {
        Log.i("FlurryAgent", "session end");
    }
}
