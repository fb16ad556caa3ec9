// Stand-in for the VMAX ads SDK's ad view. There is no ad network here: an ad is cached at once
// and, when shown, plays through to the end.
package com.vmax.android.ads.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.vmax.android.ads.common.VmaxAdListener;
import com.vmax.android.ads.reward.RewardVideo;

import java.util.Map;

public class VmaxAdView extends View {

    public static final int UX_INTERSTITIAL = 1;

    private VmaxAdListener listener;
    private RewardVideo rewardedVideo;
    private Map<String, String> adSettings;

    private VmaxAdView(Context context) {
        super(context);
    }

    // One view per spot id (and context), so a rewarded video set on it stays with it.
    public static VmaxAdView getMutableInstance(Context context, String adSpotId, int uxType) {
        VmaxAdView view = AdContainer.getInstance().getAdView(adSpotId);
        if (view == null || view.getContext() != context) {
            view = new VmaxAdView(context);
            AdContainer.getInstance().putAdView(adSpotId, view);
        }
        return view;
    }

    public void setAdListener(VmaxAdListener listener) {
        this.listener = listener;
    }

    public void setAdSettings(Map<String, String> adSettings) {
        this.adSettings = adSettings;
    }

    public void initRewardedVideo(RewardVideo rewardedVideo) {
        this.rewardedVideo = rewardedVideo;
    }

    public void cacheAd() {
        final VmaxAdListener cacheListener = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                cacheListener.adViewDidCacheAd(VmaxAdView.this);
            }
        });
    }

    public void showAd() {
        VmaxAdListener showListener = listener;
        showListener.willPresentAd(this);
        if (rewardedVideo != null) {
            showListener.onVideoView(true, 0, 0);
        }
        showListener.willDismissAd(this);
    }
}
