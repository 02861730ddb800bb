// Stand-in for Play Billing (not served here), written from its callers in Achats and PurchaseHistoryListener:
// the acknowledge request. It answers "billing unavailable".
package b.a.a.a;

import java.util.concurrent.Callable;

public class c0 implements Callable<Void> {
    private final AcknowledgePurchaseResponseListener listener;

    public c0(BillingClientImpl client, AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public Void call() {
        listener.onAcknowledgePurchaseResponse(s.c);
        return null;
    }
}
