// Stand-in for the VMAX ads SDK's ad event listener.
package com.vmax.android.ads.common;

import com.vmax.android.ads.api.VmaxAdView;

/**
 * Callbacks an ad view reports to; only willLeaveApp has a default.
 */
public abstract class VmaxAdListener {

    public abstract VmaxAdView didFailedToLoadAd(String errorMessage);

    public abstract VmaxAdView didFailedToCacheAd(String errorMessage);

    public abstract void adViewDidLoadAd(VmaxAdView adView);

    public abstract void adViewDidCacheAd(VmaxAdView adView);

    public abstract void didInteractWithAd(VmaxAdView adView);

    public abstract void willDismissAd(VmaxAdView adView);

    public abstract void willPresentAd(VmaxAdView adView);

    public void willLeaveApp(VmaxAdView adView) {
    }

    public abstract void onVideoView(boolean completed, int position, int duration);

    public abstract void onAdExpand();

    public abstract void onAdCollapsed();
}
