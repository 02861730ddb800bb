// Stand-in for Play Billing (not served here), written from its callers in Achats and PurchaseHistoryListener:
// the acknowledge request (a = purchase token).
package b.a.a.a;

public class AcknowledgePurchaseParams {
    public String a;
}
