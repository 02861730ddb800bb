// Stand-in for Play Billing (not served here), written from its callers in Achats and PurchaseHistoryListener:
// the screen that would show the store's buy intent (extra BUY_INTENT). Never reached here: no
// product details are served.
package com.android.billingclient.api;

import android.app.Activity;

public class ProxyBillingActivity extends Activity {
}
