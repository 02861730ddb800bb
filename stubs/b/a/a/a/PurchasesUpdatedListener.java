// Stand-in for Play Billing (not served here), written from its callers in Achats and PurchaseHistoryListener:
// the listener told of purchase updates.
package b.a.a.a;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);
}
