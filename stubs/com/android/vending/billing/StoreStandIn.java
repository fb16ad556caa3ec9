// Stand-in for the Play Store's billing service: it knows the game's products but takes no
// payment. No purchase goes through, so none is ever pending and getBuyIntent gives no BUY_INTENT.
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Prices every requested sku and settles consumption against pendingPurchases, ignoring
 * apiVersion, packageName and type.
 */
public class StoreStandIn extends IInAppBillingService.Stub {

    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_ITEM_NOT_OWNED = 8;
    private static final String PRICE = "$0.99";

    // Paid purchases not yet consumed: purchase token -> sku. Nothing here adds to it.
    protected final Map<String, String> pendingPurchases = new ConcurrentHashMap<String, String>();

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            Map<String, String> detail = new HashMap<String, String>();
            detail.put("productId", sku);
            // Every sku gets this one fixed price and only productId and price, unlike the Play
            // Store, which also gives title, description and type.
            detail.put("price", PRICE);
            details.add(new JSONObject(detail).toString());
        }
        Bundle response = new Bundle();
        response.putInt("RESPONSE_CODE", RESULT_OK);
        response.putStringArrayList("DETAILS_LIST", details);
        return response;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Bundle response = new Bundle();
        response.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
        return response;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<String>();
        ArrayList<String> purchases = new ArrayList<String>();
        for (Map.Entry<String, String> pending : pendingPurchases.entrySet()) {
            Map<String, String> purchase = new HashMap<String, String>();
            purchase.put("productId", pending.getValue());
            purchase.put("purchaseToken", pending.getKey());
            skus.add(pending.getValue());
            purchases.add(new JSONObject(purchase).toString());
        }
        Bundle response = new Bundle();
        response.putInt("RESPONSE_CODE", RESULT_OK);
        response.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        // No INAPP_DATA_SIGNATURE_LIST is added and continuationToken is ignored, unlike the Play
        // Store.
        response.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchases);
        return response;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return pendingPurchases.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
    }
}
