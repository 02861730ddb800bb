// Stand-in for Play Billing (not served here), written from its callers in Achats and PurchaseHistoryListener:
// what a product details query does on time-out.
package b.a.a.a;

import app.astro.ui.SkuDetailsCallback;

public class x implements Runnable {
    private final SkuDetailsCallback callback;

    public x(SkuDetailsCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.onSkuDetailsResponse(s.m, null);
    }
}
