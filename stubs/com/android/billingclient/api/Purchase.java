// Stand-in for Play Billing (not served here), written from its callers in Achats and PurchaseHistoryListener:
// a purchase, read from its JSON (c). Nothing here makes one: only a test's own call can.
// a_2 = a query's result, with its purchase list a.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import b.a.a.a.g;

public class Purchase {
    public final JSONObject c;

    public Purchase(String json) throws JSONException {
        c = new JSONObject(json);
    }

    public String getSku() {
        return c.optString("sku");
    }

    public String c() {
        return getSku();
    }

    /**
     * Gives the raw JSON purchaseState, 0 if absent, whereas Play Billing returns 2 for a stored 4
     * and otherwise 1.
     */
    public int getPurchaseState() {
        return c.optInt("purchaseState");
    }

    public String getPurchaseToken() {
        return c.optString("purchaseToken", null);
    }

    public static class a_2 {
        public final List<Purchase> a;

        public a_2(g result, List<Purchase> purchases) {
            a = purchases;
        }
    }
}
