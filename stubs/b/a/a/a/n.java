// Stand-in for Play Billing (not served here), written from its callers in Achats and PurchaseHistoryListener:
// the product details query. It answers "billing unavailable" with no details.
package b.a.a.a;

import app.astro.ui.SkuDetailsCallback;

import java.util.List;
import java.util.concurrent.Callable;

public class n implements Callable<Void> {
    private final SkuDetailsCallback callback;

    public n(d client, String skuType, List<u> skus, SkuDetailsCallback callback) {
        this.callback = callback;
    }

    @Override
    public Void call() {
        callback.onSkuDetailsResponse(s.c, null);
        return null;
    }
}
