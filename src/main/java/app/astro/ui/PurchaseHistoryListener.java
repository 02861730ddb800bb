/*
 * Runs once billing setup reports a result. When the result's a field is 0 and the client's b() is
 * true, it builds a request from every id in achats.productIds for "inapp" and submits it through
 * f() with a 30000 ms limit. The answer goes to a SkuDetailsCallback, which stores the list on
 * achats when its own code is 0. It then submits a second "inapp" call, waits up to 5000 ms, and
 * sets achats.alreadyOwned when any returned purchase's c() equals "achat_atelier2".
 * onBillingSetupFinished only forwards to a().
 */
package app.astro.ui;

import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import online.dalvalor.atelier2.Achats;

public class PurchaseHistoryListener  implements b.a.a.a.e {

    public final Achats achats;

    public PurchaseHistoryListener(Achats output){
        achats = output;
    }


    /**
     * Forwards to a(), so both entry points behave identically.
     */
    public void onBillingSetupFinished(b.a.a.a.g billingResult) {
        a(billingResult);
    }

    /**
     * Called to notify that setup is complete.
     * <p>
     *
     * @param billingResult The billing result of the setup process
     *                      in the form of a {@link b.a.a.a.g}.
     */
    public void a(b.a.a.a.g billingResult) {

        // Any nonzero code skips both queries and leaves purchased and alreadyOwned untouched.
        if (billingResult.a ==  0) {
            if (achats.billingClient.b()) {
                List<String> prods = achats.productIds;
                ArrayList<String> skuList = new ArrayList<>(prods);
                b.a.a.a.c_2 billingClient = achats.billingClient;
                SkuDetailsCallback skudetails = new SkuDetailsCallback(achats);
                b.a.a.a.g billingResult1;

                if (!billingClient.b()) {
                    billingResult1 = b.a.a.a.s.l;
                    skudetails.onSkuDetailsResponse(billingResult1, null);
                } else if (TextUtils.isEmpty("inapp")) {
                    b.b.a.a.a.a.a_2.b("BillingClient", "Please fix the input params. SKU type can't be empty.");
                    billingResult1 = b.a.a.a.s.f;
                    skudetails.onSkuDetailsResponse(billingResult1, null);
                } else {
                    ArrayList<b.a.a.a.u> masc = new ArrayList<>();
                    // An empty or null id throws IllegalArgumentException out of this method
                    // before anything is submitted, so the purchase check below never runs.
                    for (String sku : skuList) {
                        if (TextUtils.isEmpty(sku)) {
                            throw new IllegalArgumentException("SKU must be set.");
                        }
                        masc.add(new b.a.a.a.u(sku));
                    }
                    b.a.a.a.n tdr = new b.a.a.a.n((b.a.a.a.d) billingClient,"inapp",masc,skudetails);
                    Future futureSD = ((b.a.a.a.d) billingClient).f(tdr, 30000L, new b.a.a.a.x(skudetails));
                    // When f() returns null, the callback is invoked at once with d()'s result and
                    // a null list.
                    if (futureSD == null)skudetails.onSkuDetailsResponse(((b.a.a.a.d) billingClient).d(), null);
                }
            }
            // Check for purchase for the non-consumable IAP
            b.a.a.a.c_2 bc = achats.billingClient;
            Purchase.a_2 aa;
            if (!bc.b()) {
                aa = new Purchase.a_2(b.a.a.a.s.l, null);
            } else if (TextUtils.isEmpty("inapp")) {
                b.b.a.a.a.a.a_2.b("BillingClient", "Please provide a valid SKU type.");
                aa = new Purchase.a_2(b.a.a.a.s.f, null);
            } else {

                b.a.a.a.l callable =  new b.a.a.a.l((b.a.a.a.d) bc, "inapp");
                Future ff = ((b.a.a.a.d) bc).f(callable, 5000L, null);
                // Blocks the calling thread for up to 5000 ms. A timeout or cancellation builds
                // the result from s.m, and any other exception builds it from s.j; both pass null
                // as the second argument.
                try {
                    aa = (Purchase.a_2) ff.get(5000L, TimeUnit.MILLISECONDS);
                } catch (TimeoutException | CancellationException e) {
                    aa = new Purchase.a_2(b.a.a.a.s.m, null);
                } catch (Exception e) {
                    aa = new Purchase.a_2(b.a.a.a.s.j, null);
                }
            }

            // purchased is reset here on every successful setup. This method only ever sets
            // alreadyOwned to true, so a value from an earlier run stays.
            achats.purchased = false;
            if (aa.a != null) {
                Log.i("ACHETER",  "getPutchasesList().size() = " + aa.a.size());
                for(Purchase purchase : aa.a) {
                    if(purchase.c().equals("achat_atelier2"))achats.alreadyOwned = true;
                }

            }

        }

    }
}
