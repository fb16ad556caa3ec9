// Stand-in for the Reliance Games pricing tool. The price server can't be reached here, so no
// item collection is ever delivered and the game keeps its default prices.
package com.reliancegames.plugins.pricingtool;

import android.content.Context;

public class PricingToolManager {

    public static void GetAllItems(Context context, int connectTimeoutMs, int readTimeoutMs,
            OnItemCollectionReceiveListener listener) {
    }
}
