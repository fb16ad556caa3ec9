// Stand-in for the VMAX ads SDK's entry point; there is nothing to set up.
package com.vmax.android.ads.api;

import android.content.Context;

public class VmaxSdk {

    public static void init(Context context) {
    }

    public static String getSDKVersion() {
        return "stand-in";
    }
}
