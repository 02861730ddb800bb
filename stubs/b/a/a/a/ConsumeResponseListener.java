// Stand-in for Play Billing (not served here), written from its callers in Achats and PurchaseHistoryListener:
// the listener told when a consume ends.
package b.a.a.a;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult result, String purchaseToken);
}
