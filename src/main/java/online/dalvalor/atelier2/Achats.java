/*
 * Shows a purchase screen for a single product, connects to the Google Play billing service,
 * launches a buy flow and reacts to its result by consuming or acknowledging purchases. onCreate
 * builds a BillingClientImpl with this activity, binds it to the Play Store billing service and
 * reports setup outcomes to a PurchaseHistoryListener. The buy button calls purchase, which
 * matches the product against skuDetailsList, builds a request Bundle, waits up to five seconds
 * for a buy intent and hands it to ProxyBillingActivity. Results come back through
 * onPurchasesUpdated or handlePurchases, whose listeners set purchased, persist it in
 * SharedPreferences and rewrite the screen. The flags purchaseInProgress, purchaseRequested and
 * purchased are shared across these steps, and the close and back paths return purchased to the
 * caller with result code 50.
 */
package online.dalvalor.atelier2;

import androidx.appcompat.app.AppCompatActivity;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.astro.ui.PurchaseHistoryListener;

import b.a.a.a.AcknowledgePurchaseParams;
import b.a.a.a.AcknowledgePurchaseResponseListener;
import b.a.a.a.BillingClient;
import b.a.a.a.BillingClientImpl;
import b.a.a.a.BillingFlowParams;
import b.a.a.a.BillingResult;
import b.a.a.a.ConsumeParams;
import b.a.a.a.ConsumeResponseListener;
import b.a.a.a.PurchasesUpdatedListener;
import b.a.a.a.c0;
import b.a.a.a.d0;
import b.a.a.a.j0;
import b.a.a.a.k;
import b.a.a.a.k0;
import b.a.a.a.r;
import b.a.a.a.s;
import b.a.a.a.v;
import b.a.a.a.w;
import b.b.a.a.a.a.a_2;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as both PurchasesUpdatedListener and AcknowledgePurchaseResponseListener, but
 * acknowledgements started from handlePurchases report to the acknowledgeListener field rather
 * than to the override below.
 */
public class Achats extends AppCompatActivity implements PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {

    /**
     * Log tag for this activity's own messages; messages written through a_2 pass the separate tag
     * "BillingClient".
     */
    private static final String TAG = "ACHETER";
    // cette variable indique que l'on est en cours d'achat ...
    public boolean purchaseInProgress;
    // cette variable indique que l'on a demandé un achat
    public boolean purchaseRequested;
    // cette variable indique que l'utilisateur possède déjé l'achat
    public boolean alreadyOwned;
    // cette variable indique que l'achat a été effectuée
    public boolean purchased;

    // identifiants des produits à acheter
    public final List<String> productIds = new ArrayList<>();
    // la couche access au client Billing
    public BillingClient billingClient;
    // instant du dernier clic sur le bouton d'achat
    public long lastClickTime = 0L;
    /**
     * Products received from Google Play.
     */
    public List<SkuDetails> skuDetailsList = new ArrayList<>();

    /**
     * Resets the four flags, records the product id, creates the client, starts the billing
     * connection and wires the two buttons; the labeled block lets a successful bind jump past the
     * setup callback at its end.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.achats);

        purchaseInProgress = false;
        purchaseRequested = false;
        alreadyOwned = false;
        purchased = false;

        // The buy button passes this same literal to purchase rather than reading productIds.
        productIds.add("achat_atelier2");

        // Kept in the billingClient field; purchase and handlePurchases cast it back to
        // BillingClientImpl to reach its fields directly.
        BillingClientImpl client = new BillingClientImpl(null, this, this);
        billingClient = client;
        // Receives this activity and is the only object told the setup result in the paths that
        // don't bind.
        PurchaseHistoryListener purchaseHistoryListener = new PurchaseHistoryListener(this);
        // connexion au service de facturation Google Play
        connection:
        {
            BillingResult setupResult;
            // Three cases avoid a new bind: the client is already ready, client.a is 1 (logged as
            // already connecting) or client.a is 3 (logged as closed and not reusable); each picks
            // its own BillingResult for the callback.
            if (client.isReady()) {
                a_2.a("BillingClient", "Service connection is valid. No need to re-initialize.");
                setupResult = s.k;
            } else {
                int state = client.a;
                if (state == 1) {
                    a_2.b("BillingClient", "Client is already in the process of connecting to billing service.");
                    setupResult = s.d;
                } else if (state == 3) {
                    a_2.b("BillingClient",
                            "Client was already closed and can't be reused. Please create another instance.");
                    setupResult = s.l;
                } else {
                    // The state is set to 1 before any work so that a second call during this
                    // attempt takes the "already connecting" branch instead of binding twice.
                    client.a = 1;
                    w broadcastManager = client.d;
                    v receiver = broadcastManager.b;
                    Context context = broadcastManager.a;
                    IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                    // receiver.b_4 records that the receiver is registered, so registerReceiver
                    // runs at most once for this receiver however often setup is retried.
                    if (!receiver.b_4) {
                        context.registerReceiver(receiver.c.b, filter);
                        receiver.b_4 = true;
                    }
                    a_2.a("BillingClient", "Starting in-app billing setup.");
                    // client.h is built with the same purchaseHistoryListener and is the
                    // connection object handed to bindService below.
                    client.h = new r(client, purchaseHistoryListener);
                    // The implicit intent is limited to the Play Store package; only the first
                    // resolved service is considered.
                    Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                    intent.setPackage("com.android.vending");
                    List<ResolveInfo> services = client.f.getPackageManager().queryIntentServices(intent, 0);
                    if (services != null && !services.isEmpty()) {
                        ServiceInfo serviceInfo = services.get(0).serviceInfo;
                        if (serviceInfo != null) {
                            String packageName = serviceInfo.packageName;
                            String className = serviceInfo.name;
                            String warning;
                            // Binds only when the resolved service belongs to com.android.vending
                            // and names a class; the explicit copy carries client.b_4 under
                            // "playBillingLibraryVersion", and flag 1 is Context.BIND_AUTO_CREATE.
                            if ("com.android.vending".equals(packageName) && className != null) {
                                ComponentName component = new ComponentName(packageName, className);
                                Intent explicitIntent = new Intent(intent);
                                explicitIntent.setComponent(component);
                                explicitIntent.putExtra("playBillingLibraryVersion", client.b_4);
                                if (client.f.bindService(explicitIntent, client.h, 1)) {
                                    a_2.a("BillingClient", "Service was bonded successfully.");
                                    // On a successful bind the block is left here, so
                                    // onBillingSetupFinished at the end of the block is not called
                                    // from onCreate.
                                    break connection;
                                }
                                warning = "Connection to Billing service is blocked.";
                            } else {
                                warning = "The device doesn't have valid Play Store.";
                            }
                            a_2.b("BillingClient", warning);
                        }
                    }
                    // Every failed path (no service found, wrong package, bind refused) lands
                    // here; resetting the state to 0 lets a later setup attempt start over instead
                    // of being seen as still connecting.
                    client.a = 0;
                    a_2.a("BillingClient", "Billing service unavailable on device.");
                    setupResult = s.c;
                }
            }
            // Reached for the already-ready, already-connecting, closed and failed cases, each
            // with the result chosen above.
            purchaseHistoryListener.onBillingSetupFinished(setupResult);
        }


        final Button buy_button = findViewById(R.id.achat1);
        // Both flags are set before purchase runs; purchaseInProgress makes onBackPressed ignore
        // the back key, and only the failure paths in purchase and handlePurchases clear it.
        buy_button.setOnClickListener(v -> {
            Log.i(TAG, "btClicked(" + v.getId() + ")");
            // on lance l'achat
            purchaseInProgress = true;
            purchaseRequested = true;
            Log.i(TAG, "On lance purchase(achat_atelier2)");
            purchase("achat_atelier2");
        });

        final Button fermer = findViewById(R.id.id_ok);
        // Returns purchased under the key "mAchats" on the launching intent, while onBackPressed
        // returns it under "achat" on a fresh Intent; both use result code 50.
        fermer.setOnClickListener(v -> {
            Log.i(TAG, "btClicked fermer(" + v.getId() + ")");
            Intent intent = getIntent();
            intent.putExtra("mAchats", purchased);
            setResult(50, intent);
            // on peut refermer
            finish();
        });
    }

    @Override
    public void onBackPressed() {
        // While a purchase is in progress the back key does nothing, so the screen can only be
        // left through the close button.
        if (purchaseInProgress) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("achat", purchased);
        setResult(50, intent);
        finish();
        ActivityTransitions.afterFinish();
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult responseCode) {
        if (responseCode.a == 0) {
            Log.d(TAG, "onAcknowledgePurchaseResponse() OK");
            purchased = purchaseRequested;
            showMessage(getApplication().getResources().getText(R.string.info_achat).toString());
            savePurchaseState();
        }
    }

    /**
     * Rejects clicks closer than 3000 ms apart, then searches skuDetailsList for the product;
     * every matching path returns from inside the loop, so at most one buy flow starts per call.
     * Example: a click at elapsedRealtime 10000 stores 10000; a click at 11500 differs by 1500 and
     * is refused with error_achat; one at 13000 passes.
     */
    private void purchase(String product) {
        Log.i(TAG, "dans purchase(" + product + ")");
        if (SystemClock.elapsedRealtime() - lastClickTime < 3000) {
            Log.d(TAG, "Purchase click cancelled !!!!!! time = " + (SystemClock.elapsedRealtime() - lastClickTime));
            showMessage(getText(R.string.error_achat).toString());
            return;
        }
        // Stored before the search, so even a click that finds no product starts a new 3-second
        // window.
        lastClickTime = SystemClock.elapsedRealtime();

        // On peut enfin appeler launchBillingFlow()
        for (SkuDetails td : skuDetailsList) {
            // The first entry whose getSku equals the product wins; later duplicates are never
            // reached.
            Log.i(TAG, "verif [" + product + "] == [" + td.getSku() + "] ????");
            if (product.equals(td.getSku())) {
                Log.i(TAG, "SKU trouvé ["+ product + "] - " +
                        "On lance mBillingClient.launchBillingFlow()");

                // This local list shadows the skuDetailsList field and always holds exactly the
                // one matched entry, so the empty and null checks pass and the size > 1 block is
                // skipped.
                ArrayList<SkuDetails> skuDetailsList = new ArrayList<>();
                skuDetailsList.add(td);
                // validation des produits de la demande
                if (skuDetailsList.isEmpty()) {
                    throw new IllegalArgumentException("SkuDetails must be provided.");
                }
                for (SkuDetails details : skuDetailsList) {
                    if (details == null) {
                        throw new IllegalArgumentException("SKU cannot be null.");
                    }
                }
                if (skuDetailsList.size() > 1) {
                    SkuDetails first = skuDetailsList.get(0);
                    String type = first.getType();
                    for (SkuDetails details : skuDetailsList) {
                        if (!type.equals(details.getType())) {
                            throw new IllegalArgumentException("SKUs should have the same type.");
                        }
                    }
                    String packageName = first.c();
                    for (SkuDetails details : skuDetailsList) {
                        if (!packageName.equals(details.c())) {
                            throw new IllegalArgumentException("All SKUs must have the same package name.");
                        }
                    }
                }
                // Only a and g receive data; b, c, d, e, f and h are cleared, so of the conditions
                // at the extra-params check only a can require client.l.
                BillingFlowParams billingFlowParams = new BillingFlowParams();
                billingFlowParams.a = !skuDetailsList.get(0).c().isEmpty();
                billingFlowParams.b = null;
                billingFlowParams.e = null;
                billingFlowParams.c = null;
                billingFlowParams.d = null;
                billingFlowParams.f = 0;
                billingFlowParams.g = skuDetailsList;
                billingFlowParams.h = false;

                BillingClientImpl client = (BillingClientImpl) billingClient;
                BillingResult br;
                // Checks run in a fixed order and the first failure picks the BillingResult handed
                // to handlePurchases at the end: readiness, subscriptions via client.i,
                // replacement SKU via client.j, extra params via client.l, then several items via
                // client.o.
                if (!client.isReady()) {
                    br = s.l;
                } else {
                    ArrayList<SkuDetails> skus = new ArrayList<>();
                    skus.addAll(billingFlowParams.g);
                    SkuDetails firstSku = skus.get(0);
                    String skuType = firstSku.getType();
                    if (skuType.equals("subs") && !client.i) {
                        a_2.b("BillingClient", "Current client doesn't support subscriptions.");
                        br = s.n;
                    } else {
                        String oldSku = billingFlowParams.c;
                        if (oldSku != null && !client.j) {
                            a_2.b("BillingClient", "Current client doesn't support subscriptions update.");
                            br = s.o;
                        } else if ((billingFlowParams.h || billingFlowParams.b != null || billingFlowParams.e != null
                                || billingFlowParams.f != 0 || billingFlowParams.a) && !client.l) {
                            a_2.b("BillingClient", "Current client doesn't support extra params for buy intent.");
                            br = s.g;
                        } else if (skus.size() > 1 && !client.o) {
                            a_2.b("BillingClient", "Current client doesn't support multi-item purchases.");
                            br = s.p;
                        } else {
                            // Joins the SKUs' string forms with ", " between them; with the single
                            // SKU used here no separator is added.
                            String skuList = "";
                            for (int i = 0; i < skus.size(); i++) {
                                skuList = skuList + skus.get(i);
                                if (i < skus.size() - 1) {
                                    skuList = skuList.concat(", ");
                                }
                            }
                            a_2.a("BillingClient",
                                    "Constructing buy intent for " + skuList + ", item type: " + skuType);
                            Callable callable;
                            // client.l chooses between j0, which gets the full extras Bundle built
                            // below, and k or k0, which get no Bundle; since c is null here the
                            // fallback is k.
                            if (client.l) {
                                // construction des paramètres de la demande d'achat
                                Bundle extraParams = new Bundle();
                                extraParams.putString("playBillingLibraryVersion", client.b_4);
                                if (billingFlowParams.f != 0) {
                                    extraParams.putInt("prorationMode", billingFlowParams.f);
                                }
                                if (!TextUtils.isEmpty(billingFlowParams.b)) {
                                    extraParams.putString("accountId", billingFlowParams.b);
                                }
                                if (!TextUtils.isEmpty(billingFlowParams.e)) {
                                    extraParams.putString("obfuscatedProfileId", billingFlowParams.e);
                                }
                                if (billingFlowParams.h) {
                                    extraParams.putBoolean("vr", true);
                                }
                                if (!TextUtils.isEmpty(billingFlowParams.c)) {
                                    extraParams.putStringArrayList("skusToReplace",
                                            new ArrayList<>(Arrays.asList(new String[]{billingFlowParams.c})));
                                }
                                if (!TextUtils.isEmpty(billingFlowParams.d)) {
                                    extraParams.putString("oldSkuPurchaseToken", billingFlowParams.d);
                                }
                                if (!TextUtils.isEmpty(null)) {
                                    extraParams.putString("oldSkuPurchaseId", null);
                                }
                                if (!TextUtils.isEmpty(null)) {
                                    extraParams.putString("paymentsSessionData", null);
                                }
                                // Pending purchases are enabled in the request only when both
                                // client.m and client.q are true.
                                if (client.m && client.q) {
                                    extraParams.putBoolean("enablePendingPurchases", true);
                                }
                                ArrayList<String> skuDetailsTokens = new ArrayList<>();
                                ArrayList<String> offerIdTokens = new ArrayList<>();
                                ArrayList<String> offerIds = new ArrayList<>();
                                ArrayList<Integer> offerTypes = new ArrayList<>();
                                boolean hasOfferIdToken = false;
                                boolean hasOfferId = false;
                                boolean hasOfferType = false;
                                // Builds parallel lists with one entry per SKU, using empty
                                // strings or 0 when a value is absent; the has flags record
                                // whether any entry is non-empty so each list is only sent when it
                                // carries something. A raw details.a that fails to parse leaves
                                // that SKU's offer token empty.
                                for (SkuDetails details : skus) {
                                    if (!details.b.optString("skuDetailsToken").isEmpty()) {
                                        skuDetailsTokens.add(details.b.optString("skuDetailsToken"));
                                    }
                                    String offerIdToken = "";
                                    try {
                                        offerIdToken = new JSONObject(details.a).optString("offer_id_token");
                                    } catch (JSONException e) {
                                        // pas de jeton d'offre
                                    }
                                    String offerId = details.b.optString("offer_id");
                                    int offerType = details.b.optInt("offer_type");
                                    offerIdTokens.add(offerIdToken);
                                    hasOfferIdToken |= !TextUtils.isEmpty(offerIdToken);
                                    offerIds.add(offerId);
                                    hasOfferId |= !TextUtils.isEmpty(offerId);
                                    offerTypes.add(Integer.valueOf(offerType));
                                    hasOfferType |= offerType != 0;
                                }
                                if (!skuDetailsTokens.isEmpty()) {
                                    extraParams.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                                }
                                if (hasOfferIdToken) {
                                    // An offer token without client.o support ends the purchase
                                    // before any request is sent, reporting s.h with null
                                    // purchases.
                                    if (!client.o) {
                                        ((Achats) client.d.b.a).handlePurchases(s.h, null);
                                        return;
                                    }
                                    extraParams.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
                                }
                                if (hasOfferId) {
                                    extraParams.putStringArrayList("SKU_OFFER_ID_LIST", offerIds);
                                }
                                if (hasOfferType) {
                                    extraParams.putIntegerArrayList("SKU_OFFER_TYPE_LIST", offerTypes);
                                }
                                boolean hasSkuPackage;
                                // hasSkuPackage later decides whether API version 15 can be
                                // chosen.
                                if (!TextUtils.isEmpty(firstSku.c())) {
                                    extraParams.putString("skuPackageName", firstSku.c());
                                    hasSkuPackage = true;
                                } else {
                                    hasSkuPackage = false;
                                }
                                if (!TextUtils.isEmpty(null)) {
                                    extraParams.putString("accountName", null);
                                }
                                if (skus.size() > 1) {
                                    ArrayList<String> additionalSkus = new ArrayList<>(skus.size() - 1);
                                    for (int i = 1; i < skus.size(); i++) {
                                        additionalSkus.add(skus.get(i).getSku());
                                    }
                                    extraParams.putStringArrayList("additionalSkus", additionalSkus);
                                }
                                // The proxy package comes from the launching intent's
                                // PROXY_PACKAGE extra; if client.e's package manager can't find
                                // it, the literal "package not found" is sent as its version.
                                if (!TextUtils.isEmpty(getIntent().getStringExtra("PROXY_PACKAGE"))) {
                                    String proxyPackage = getIntent().getStringExtra("PROXY_PACKAGE");
                                    extraParams.putString("proxyPackage", proxyPackage);
                                    try {
                                        extraParams.putString("proxyPackageVersion",
                                                client.e.getPackageManager().getPackageInfo(proxyPackage, 0).versionName);
                                    } catch (PackageManager.NameNotFoundException e) {
                                        extraParams.putString("proxyPackageVersion", "package not found");
                                    }
                                }
                                // Picks the first match of client.p with a package (15), client.m
                                // (9), h (7), else 6. Since h is false here, the outcome is 15, 9
                                // or 6; for example client.p true without a SKU package and
                                // client.m true gives 9.
                                int apiVersion = client.p && hasSkuPackage ? 15 : client.m ? 9 : billingFlowParams.h ? 7 : 6;
                                callable = new j0(client, apiVersion, firstSku, skuType, billingFlowParams, extraParams);
                            } else {
                                callable = oldSku != null
                                        ? new k0(client, billingFlowParams, firstSku)
                                        : new k(client, firstSku, skuType);
                            }
                            // Both the submission and future.get use 5000 ms; a timeout or
                            // cancellation reports s.m, any other exception reports s.l, each
                            // through handlePurchases with null purchases, which always lands in
                            // its error branch and clears purchaseInProgress.
                            Future future = client.f(callable, 5000L, null);
                            try {
                                Bundle buyIntentBundle = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                                // A non-zero code from the returned Bundle is wrapped in a new
                                // BillingResult with the debug text and passed to client.e; no
                                // billing screen is started in that case.
                                int responseCode = a_2.d(buyIntentBundle, "BillingClient");
                                String debugMessage = a_2.e(buyIntentBundle, "BillingClient");
                                if (responseCode != 0) {
                                    a_2.b("BillingClient", "Unable to buy item, Error response code: " + responseCode);
                                    BillingResult error = new BillingResult();
                                    error.a = responseCode;
                                    error.b = debugMessage;
                                    client.e(error);
                                    return;
                                }
                                // Launches the buy screen with the returned PendingIntent; the
                                // purchase outcome is not read here, and purchase returns right
                                // after.
                                Intent intent = new Intent(this, ProxyBillingActivity.class);
                                intent.putExtra("BUY_INTENT", (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT"));
                                startActivity(intent);
                            } catch (TimeoutException | CancellationException e) {
                                a_2.b("BillingClient", "Time out while launching billing flow: ; for sku: " + skuList
                                        + "; try to reconnect");
                                ((Achats) client.d.b.a).handlePurchases(s.m, null);
                                return;
                            } catch (Exception e) {
                                a_2.b("BillingClient", "Exception while launching billing flow: ; for sku: " + skuList
                                        + "; try to reconnect");
                                ((Achats) client.d.b.a).handlePurchases(s.l, null);
                                return;
                            }
                            return;
                        }
                    }
                }
                ((Achats) client.d.b.a).handlePurchases(br, null);
                return;
            }
        }
        // aucun produit trouvé : l'achat s'arrête
        purchaseInProgress = false;
        showMessage(getText(R.string.error_achat).toString());
    }


    /**
     * Writes purchased to the private prefs file under "achat"; apply queues an asynchronous write
     * and commit then writes the same value synchronously.
     */
    public void savePurchaseState() {
        SharedPreferences sharedPref = getSharedPreferences("online.dalvalor.atelier2.prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("achat", purchased);
        editor.apply();
        editor.commit();
    }

    /**
     * Besides showing the text, hides the must_buy view and the buy button and reveals the close
     * button, so any message, success or error, ends the buy option for this screen.
     */
    public void showMessage(String message) {
        TextView info = findViewById(R.id.info);
        info.setText(message);
        info.setVisibility(View.VISIBLE);
        TextView mustBuy = findViewById(R.id.must_buy);
        mustBuy.setVisibility(View.GONE);
        TextView achat = findViewById(R.id.achat1);
        achat.setVisibility(View.GONE);

        TextView closeButton = findViewById(R.id.id_ok);
        closeButton.setVisibility(View.VISIBLE);
    }


    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        handlePurchases(result, purchases);
    }

    /**
     * Handler to billing updates
     */
    public void handlePurchases(BillingResult result, List<Purchase> purchases) {
        // Three outcomes: code 0 with a list handles each purchase by state, code 7 with a list
        // consumes each one, and anything else, including 0 or 7 with a null list, shows the
        // error.
        final int responseCode = result.a;
        Log.i(TAG, "onPurchasesUpdated() responseCode " + responseCode);
        Log.i(TAG, "already_owned: 7");
        Log.i(TAG, "user_canceled: 1");

        if (responseCode == 0 && purchases != null) {
            Log.i(TAG, "onPurchasesUpdated OK");
            for (Purchase pa : purchases) {
                Log.i(TAG, "on lance handlePurchase(" + pa.getSku() + ")");
                Log.i(TAG, "on entre dans handlePurchase(" + pa.getSku() + ") purchaseState = " + pa.getPurchaseState() + " (purchased = 1)");
                // cas purchased
                if (pa.getPurchaseState() == 1) {
                    Log.i(TAG, "purchase.state = " + pa.getPurchaseState());
                    // A missing "acknowledged" key defaults to true, so only purchases whose JSON
                    // says false are processed; for example {"acknowledged":false} is handled and
                    // {} is skipped.
                    if (!pa.c.optBoolean("acknowledged", true)) {
                        Log.i(TAG, "purchase.isAcknowledged() = false");
                        // on a pas encore consommé l'achat consumeAsync (ou acknowledgePurchase)
                        // on lance le consumeAsync pour valider la consommation de l'achat
                        if (pa.getSku().equals("no_ads")) {
                            Log.i(TAG, "purchase.getSku = [" + pa.getSku() + "] == 'no_ads'");

                            // Get the token and acknowledge the purchase
                            String purchaseToken = pa.getPurchaseToken();
                            if (purchaseToken == null) {
                                throw new IllegalArgumentException("Purchase token must be set");
                            }
                            AcknowledgePurchaseParams acknowledgeParams = new AcknowledgePurchaseParams();
                            acknowledgeParams.a = purchaseToken;
                            BillingClientImpl client = (BillingClientImpl) billingClient;
                            AcknowledgePurchaseResponseListener listener = acknowledgeListener;
                            BillingResult ackResult;
                            // Checked in order: client ready, token non-empty, client.m; otherwise
                            // c0 is submitted with a 30000 ms limit and a d0 wrapping the same
                            // listener.
                            if (!client.isReady()) {
                                ackResult = s.l;
                            } else if (TextUtils.isEmpty(acknowledgeParams.a)) {
                                a_2.b("BillingClient", "Please provide a valid purchase token.");
                                ackResult = s.i;
                            } else if (!client.m) {
                                ackResult = s.b;
                            } else {
                                // la réponse arrive au listener une fois la requête lancée
                                if ((Future) client.f(new c0(client, acknowledgeParams, listener), 30000L,
                                        new d0(listener)) != null) {
                                    // A non-null future means the request is running and will
                                    // answer the listener itself, so the loop moves to the next
                                    // purchase without the synchronous call below.
                                    continue;
                                }
                                ackResult = client.d();
                            }
                            // Failures found before submission are delivered at once, so
                            // acknowledgeListener shows error_achat unless the result code is 0.
                            listener.onAcknowledgePurchaseResponse(ackResult);
                        } else {
                            Log.i(TAG, "Il n'a pas été consommé! " +
                                    "On va lancer consumeAsync() getPurchaseToken = [" + pa.getPurchaseToken() + "]");

                            // Get the token and consume the purchase
                            String purchaseToken = pa.getPurchaseToken();
                            if (purchaseToken == null) {
                                throw new IllegalArgumentException("Purchase token must be set");
                            }
                            ConsumeParams consumeParams = new ConsumeParams();
                            consumeParams.a = purchaseToken;
                            // The outcome arrives in consumeListener, which sets purchased and
                            // updates the screen.
                            billingClient.consumeAsync(consumeParams, consumeListener);
                        }
                    }
                    // cas 2 = pending
                } else if (pa.getPurchaseState() == 2) {
                    showMessage(getApplication().getResources().getText(R.string.pb_achat).toString());
                }
            }
        } else if (responseCode == 7 && purchases != null) {
            // Every purchase reported as already owned is shown in a long toast with its orderId
            // and purchaseTime and then consumed, whatever its SKU.
            for (Purchase pa : purchases) {
                Log.i(TAG, "on lance handle(" + pa.getSku() + ")");

                Toast.makeText(this,
                        "already_owned " + pa.getSku() + "] " +
                                "orderId [" + pa.c.optString("orderId") + "] " +
                                "time [" + pa.c.optLong("purchaseTime") + "]"
                        , Toast.LENGTH_LONG).show();

                String purchaseToken = pa.getPurchaseToken();
                if (purchaseToken == null) {
                    throw new IllegalArgumentException("Purchase token must be set");
                }
                ConsumeParams consumeParams = new ConsumeParams();
                consumeParams.a = purchaseToken;
                billingClient.consumeAsync(consumeParams, consumeListener);
            }
        } else {
            // Clearing purchaseInProgress lets the back key leave the screen again after a failed
            // or cancelled flow.
            Log.i(TAG, "responseCode() != OK !!!  = " + responseCode + " (ok devrait être = 0)");
            purchaseInProgress = false;
            Log.i(TAG, "on affiche le message d'erreur ");
            showMessage(getText(R.string.error_achat).toString());
        }
    }

    /**
     * Listener to the result of in-app billing consume request from Google Play.
     */
    public final ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult result, String token) {
            // Log the debug message. It might contain useful information about why a purchase/consumption failed.
            int responseCode = result.a;
            Log.i(TAG, "onConsumeResponse() - debugMesage[" + result.b + "]");

            if (responseCode == 0) {
                // If the consumption succeeded, flash the changes to the inventory item on the screen
                purchased = true;
                savePurchaseState();
                AchatOk(alreadyOwned);
            } else {
                // If the flow is aborted
                showMessage("The Google Play service is inaccessible. Please make the necessary connections and / or start " +
                        "again in a moment. " + "(" + getText(R.string.error_achat).toString() + ")");
            }
        }
    };

    /**
     * Receives acknowledgements started from handlePurchases; success mirrors the activity's own
     * override, and any other code shows error_achat through showMessage.
     */
    public final AcknowledgePurchaseResponseListener acknowledgeListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            // Log the debug message. It might contain useful information about why a purchase/consumption failed.
            int responseCode = billingResult.a;
            Log.i(TAG, "onAcknowledgePurchaseResponse() debugMessage [" + billingResult.b + "]");

            if (responseCode == 0) {
                purchased = purchaseRequested;
                showMessage(getApplication().getResources().getText(R.string.info_achat).toString());
                savePurchaseState();
            } else {
                // If the flow is aborted
                showMessage(getText(R.string.error_achat).toString());
            }
        }
    };

    /**
     * The parameter shadows the field of the same name; the info view becomes visible in both
     * cases, and its text is replaced with old_achat only when alreadyOwned is true, otherwise it
     * keeps whatever text it already had.
     */
    private void AchatOk(boolean alreadyOwned) {
        Log.i(TAG, "AchatOk()");

        // On passe la vue décor en invisible
        View mustBuy = findViewById(R.id.must_buy);
        mustBuy.setVisibility(View.GONE);

        // On retire le best achat
        View achat1 = findViewById(R.id.achat1);
        achat1.setVisibility(View.GONE);

        // On passe la vue id_ok en visible
        View ok = findViewById(R.id.id_ok);
        ok.setVisibility(View.VISIBLE);

        if (alreadyOwned) {
            TextView info = findViewById(R.id.info);
            info.setText(getApplication().getResources().getText(R.string.old_achat).toString());
        }

        View info = findViewById(R.id.info);
        info.setVisibility(View.VISIBLE);
    }
}
