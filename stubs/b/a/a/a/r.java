// Stand-in for Play Billing (not served here), written from its callers in Achats and PurchaseHistoryListener:
// the connection to the store's billing service. The stand-in speaks no billing protocol: a
// connection still ends in "billing unavailable".
package b.a.a.a;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class r implements ServiceConnection {
    private final BillingClientImpl client;
    private final e listener;

    public r(BillingClientImpl client, e listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        client.a = 0;
        listener.a(s.c);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        client.a = 0;
    }
}
