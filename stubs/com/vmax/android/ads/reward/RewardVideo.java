// Stand-in for the VMAX ads SDK's rewarded video, which marks an ad view as rewarded.
package com.vmax.android.ads.reward;

import android.content.Context;

import com.vmax.android.ads.wallet.WalletElement;

public class RewardVideo {

    private RewardVideoDelegate delegate;

    public RewardVideo(Context context, WalletElement walletElement) {
    }

    public void setDelegate(RewardVideoDelegate delegate) {
        this.delegate = delegate;
    }
}
