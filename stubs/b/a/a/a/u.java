// Stand-in for Play Billing (not served here), written from its callers in Achats and PurchaseHistoryListener:
// one product of a details query.
package b.a.a.a;

public class u {
    public final String a;

    public u(String sku) {
        a = sku;
    }
}
