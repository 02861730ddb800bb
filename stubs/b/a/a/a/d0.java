// Stand-in for Play Billing (not served here), written from its callers in Achats and PurchaseHistoryListener:
// what an acknowledge request does on time-out.
package b.a.a.a;

public class d0 implements Runnable {
    private final AcknowledgePurchaseResponseListener listener;

    public d0(AcknowledgePurchaseResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onAcknowledgePurchaseResponse(s.m);
    }
}
