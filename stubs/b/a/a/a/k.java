// Stand-in for Play Billing (not served here), written from its callers in Achats and PurchaseHistoryListener:
// the request for a buy intent. It answers "billing unavailable".
package b.a.a.a;

import android.os.Bundle;

import com.android.billingclient.api.SkuDetails;

import java.util.concurrent.Callable;

public class k implements Callable<Bundle> {
    public k(BillingClientImpl client, SkuDetails sku, String skuType) {
    }

    @Override
    public Bundle call() {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", s.c.a);
        return bundle;
    }
}
