// Stand-in for Play Billing (not served here), written from its callers in Achats and PurchaseHistoryListener:
// the listener told when billing setup ends.
package b.a.a.a;

public interface e {
    void a(g billingResult);
}
