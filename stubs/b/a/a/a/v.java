// Stand-in for Play Billing (not served here), written from its callers in Achats and PurchaseHistoryListener:
// the purchase-update receiver (a = listener, b_4 = registered, c = its manager). It passes on
// the broadcast's response code with no purchase.
package b.a.a.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import b.b.a.a.a.a.a_2;

public class v extends BroadcastReceiver {
    public final PurchasesUpdatedListener a;
    public boolean b_4;
    public final w c;

    public v(PurchasesUpdatedListener listener, w manager) {
        a = listener;
        c = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        BillingResult result = new BillingResult();
        result.a = a_2.d(intent.getExtras(), "BillingClient");
        result.b = a_2.e(intent.getExtras(), "BillingClient");
        a.onPurchasesUpdated(result, null);
    }
}
