// Stand-in for Play Billing (not served here), written from its callers in Achats and PurchaseHistoryListener:
// the billing client. a: 0 disconnected, 1 connecting, 2 connected, 3 closed; the flags i..q tell
// the features the store's service supports. No store service is found on this host, so it never
// connects, runs no request and answers every one with "service disconnected": nothing is bought.
package b.a.a.a;

import android.content.Context;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public class BillingClientImpl extends BillingClient implements d {
    public int a;
    public final String b_4;
    public final w d;
    public final Context e;
    public final Context f;
    public r h;
    public boolean i, j, l, m, o, p, q;

    public BillingClientImpl(String version, Context context, PurchasesUpdatedListener listener) {
        b_4 = version;
        e = context;
        f = context;
        d = new w(context, listener);
    }

    public boolean isReady() {
        return a == 2;
    }

    @Override
    public boolean b() {
        return isReady();
    }

    /**
     * Runs nothing and returns null, whereas Play Billing submits the callable to its own executor
     * and returns that Future.
     */
    @Override
    public Future f(Callable callable, long timeoutMillis, Runnable onTimeout) {
        return null;
    }

    @Override
    public BillingResult d() {
        return s.l;
    }

    public void e(BillingResult result) {
        d.b.a.onPurchasesUpdated(result, null);
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        listener.onConsumeResponse(d(), params.a);
    }
}
