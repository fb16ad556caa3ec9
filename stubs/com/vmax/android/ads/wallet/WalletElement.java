// Stand-in for one currency in the VMAX ads SDK's wallet.
package com.vmax.android.ads.wallet;

public class WalletElement {

    private final String currencyName;
    private WalletListener listener;

    WalletElement(String currencyName) {
        this.currencyName = currencyName;
    }

    public void setWalletListener(WalletListener listener) {
        this.listener = listener;
    }
}
