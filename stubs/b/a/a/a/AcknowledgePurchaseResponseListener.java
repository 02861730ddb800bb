// Stand-in for Play Billing (not served here), written from its callers in Achats and PurchaseHistoryListener:
// the listener told when an acknowledge ends.
package b.a.a.a;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult result);
}
