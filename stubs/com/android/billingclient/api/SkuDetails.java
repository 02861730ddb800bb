// Stand-in for Play Billing (not served here), written from its callers in Achats and PurchaseHistoryListener:
// a product's details, from its JSON (a raw, b parsed). None are served here.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    public final String a;
    public final JSONObject b;

    public SkuDetails(String json) throws JSONException {
        a = json;
        b = new JSONObject(json);
    }

    public String getSku() {
        return b.optString("sku");
    }

    public String getType() {
        return b.optString("type");
    }

    public String c() {
        return b.optString("packageName");
    }
}
