// Stand-in for Play Billing (not served here), written from its callers in Achats and PurchaseHistoryListener:
// the billing client, as Achats names it.
package b.a.a.a;

public abstract class BillingClient implements c_2 {
    public abstract void consumeAsync(ConsumeParams params, ConsumeResponseListener listener);
}
