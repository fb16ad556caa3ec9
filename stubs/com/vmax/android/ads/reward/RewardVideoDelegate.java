// Stand-in for the VMAX ads SDK's rewarded video callbacks. It is made while the activity is still
// being constructed, so the constructor only keeps the context.
package com.vmax.android.ads.reward;

import android.content.Context;

public abstract class RewardVideoDelegate {

    private final Context context;

    public RewardVideoDelegate(Context context) {
        this.context = context;
    }

    public abstract void onRewardVideoCompleted(long reward);

    public abstract void onRewardVideoInterrupted(String message);

    public abstract void onRewardVideoPlaybackError(String message);

    public boolean handleImpressionCapPopup() {
        return false;
    }

    public boolean handleShowPrePopup(String message, String header) {
        return false;
    }

    public boolean handleShowPostPopup(String message, String header) {
        return false;
    }

    public boolean handleAdInterruptedPopup(String message, String header) {
        return false;
    }

    public boolean handleNoFillPopup(String message, String header) {
        return false;
    }
}
