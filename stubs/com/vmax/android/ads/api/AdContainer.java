// Stand-in for the VMAX ads SDK's registry of ad views by spot id.
package com.vmax.android.ads.api;

import java.util.HashMap;
import java.util.Map;

public class AdContainer {

    private static final AdContainer instance = new AdContainer();

    private final Map<String, VmaxAdView> adViews = new HashMap<String, VmaxAdView>();

    public static AdContainer getInstance() {
        return instance;
    }

    public VmaxAdView getAdView(String adSpotId) {
        return adViews.get(adSpotId);
    }

    void putAdView(String adSpotId, VmaxAdView view) {
        adViews.put(adSpotId, view);
    }
}
