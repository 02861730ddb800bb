// Stand-in for Play Billing (not served here), written from its callers in Achats and PurchaseHistoryListener:
// the billing client's request runner, as PurchaseHistoryListener names it.
package b.a.a.a;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public interface d {
    Future f(Callable callable, long timeoutMillis, Runnable onTimeout);

    BillingResult d();
}
