// Stand-in for Play Billing (not served here), written from its callers in Achats and PurchaseHistoryListener:
// the billing client, as PurchaseHistoryListener names it (b() = is ready).
package b.a.a.a;

public interface c_2 {
    boolean b();
}
