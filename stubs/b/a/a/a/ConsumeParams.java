// Stand-in for Play Billing (not served here), written from its callers in Achats and PurchaseHistoryListener:
// the consume request (a = purchase token).
package b.a.a.a;

public class ConsumeParams {
    public String a;
}
