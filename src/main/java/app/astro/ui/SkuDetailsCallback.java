package app.astro.ui;

import android.util.Log;

import java.util.List;

import online.dalvalor.atelier2.Achats;

public final class SkuDetailsCallback {
    public final Achats achats;

    public SkuDetailsCallback(Achats output) {
        achats = output;
    }

    /**
     * Called to notify that an SKU details query has finished
     * @param billingResult A {@link b.a.a.a.g} holding the response code
     * @param skuDetailsList the SKU details returned by the query
     */
    public final void onSkuDetailsResponse(b.a.a.a.g billingResult, List skuDetailsList) {
        // Process the result.
        if (billingResult.a == 0) {
            // Stored only when a equals 0; any other value keeps the previous list, and a null
            // list with a of 0 would fail at size().
            achats.skuDetailsList = skuDetailsList;
            Log.i("ACHETER", "sku detail liste ok = " + skuDetailsList.size());
        }

    }
}
