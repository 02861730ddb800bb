// Stand-in for Play Billing (not served here), written from its callers in Achats and PurchaseHistoryListener:
// the request for a buy intent replacing an old product. It answers "billing unavailable".
package b.a.a.a;

import android.os.Bundle;

import com.android.billingclient.api.SkuDetails;

import java.util.concurrent.Callable;

public class k0 implements Callable<Bundle> {
    public k0(BillingClientImpl client, BillingFlowParams params, SkuDetails sku) {
    }

    @Override
    public Bundle call() {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", s.c.a);
        return bundle;
    }
}
