// Stand-in for the Reliance Games analytics plugin: events are written to the log.
package com.reliancegames.plugins.rga;

import android.content.Context;
import android.util.Log;

public class RGAManager {

    private static final String TAG = "RGA";

    private static Context context;

    public static void initilize(Context appContext) {
        context = appContext;
    }

    public static void destroy() {
        context = null;
    }

    public static void sendEvent(RGAEvent event) {
        Log.i(TAG, "event " + event);
    }
}
