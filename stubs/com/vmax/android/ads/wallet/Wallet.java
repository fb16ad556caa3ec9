// Stand-in for the VMAX ads SDK's virtual currency wallet.
package com.vmax.android.ads.wallet;

import android.content.Context;

public class Wallet {

    private static final Wallet instance = new Wallet();

    public static Wallet getInstance(Context context) {
        return instance;
    }

    public WalletElement addWalletElement(String currencyName) {
        return new WalletElement(currencyName);
    }
}
