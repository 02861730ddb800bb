// Stand-in for Play Billing (not served here), written from its callers in Achats and PurchaseHistoryListener:
// the buy request, its fields as Achats sets them.
package b.a.a.a;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;

public class BillingFlowParams {
    public boolean a;
    public String b;
    public String c;
    public String d;
    public String e;
    public int f;
    public ArrayList<SkuDetails> g;
    public boolean h;
}
