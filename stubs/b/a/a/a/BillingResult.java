// Stand-in for Play Billing (not served here), written from its callers in Achats and PurchaseHistoryListener:
// the billing result, as Achats names it.
package b.a.a.a;

public class BillingResult extends g {
}
