// Stand-in for the VMAX ads SDK's wallet update listener.
package com.vmax.android.ads.wallet;

public interface WalletListener {

    void onUpdateVirtualCurrency(long value);

    void onUpdateFailedVirtualCurrency(String error);
}
