// Stand-in for Play Billing (not served here), written from its callers in Achats and PurchaseHistoryListener:
// the preset billing results.
package b.a.a.a;

/**
 * Holds fixed billing results, each built by of from a code and message; callers share these
 * instances, so editing one affects all.
 */
public final class s {
    public static final BillingResult b = of(-2, "Acknowledge is not supported.");
    public static final BillingResult c = of(3, "Billing service unavailable on device.");
    public static final BillingResult d = of(5, "Client is already connecting.");
    public static final BillingResult f = of(5, "SKU type can't be empty.");
    public static final BillingResult g = of(-2, "Extra params are not supported.");
    public static final BillingResult h = of(-2, "Offer id token is not supported.");
    public static final BillingResult i = of(5, "Invalid purchase token.");
    public static final BillingResult j = of(6, "Internal error.");
    public static final BillingResult k = of(0, "");
    public static final BillingResult l = of(-1, "Service disconnected.");
    public static final BillingResult m = of(-3, "Timeout.");
    public static final BillingResult n = of(-2, "Subscriptions are not supported.");
    public static final BillingResult o = of(-2, "Subscriptions update is not supported.");
    public static final BillingResult p = of(-2, "Multi-item purchases are not supported.");

    private static BillingResult of(int code, String message) {
        BillingResult result = new BillingResult();
        result.a = code;
        result.b = message;
        return result;
    }
}
