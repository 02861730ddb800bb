// Stand-in for Play Billing (not served here), written from its callers in Achats and PurchaseHistoryListener:
// the request for a buy intent with extra params. It answers "billing unavailable".
package b.a.a.a;

import android.os.Bundle;

import com.android.billingclient.api.SkuDetails;

import java.util.concurrent.Callable;

public class j0 implements Callable<Bundle> {
    public j0(BillingClientImpl client, int apiVersion, SkuDetails sku, String skuType, BillingFlowParams params, Bundle extraParams) {
    }

    @Override
    public Bundle call() {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", s.c.a);
        return bundle;
    }
}
