// Stand-in for Play Billing (not served here), written from its callers in Achats and PurchaseHistoryListener:
// the owned-purchases query. It answers "billing unavailable" with no purchase.
package b.a.a.a;

import com.android.billingclient.api.Purchase;

import java.util.concurrent.Callable;

public class l implements Callable<Purchase.a_2> {
    public l(d client, String skuType) {
    }

    @Override
    public Purchase.a_2 call() {
        return new Purchase.a_2(s.c, null);
    }
}
