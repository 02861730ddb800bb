// Stand-in for Play Billing (not served here), written from its callers in Achats and PurchaseHistoryListener:
// the billing result (response code a, debug message b), as PurchaseHistoryListener names it.
package b.a.a.a;

public class g {
    public int a;
    public String b;
}
