// Stand-in for Play Billing (not served here), written from its callers in Achats and PurchaseHistoryListener:
// the purchase-update broadcast manager (a = context, b = its receiver).
package b.a.a.a;

import android.content.Context;

public class w {
    public final Context a;
    public final v b;

    public w(Context context, PurchasesUpdatedListener listener) {
        a = context;
        b = new v(listener, this);
    }
}
