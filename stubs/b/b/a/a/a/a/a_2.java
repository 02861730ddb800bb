// Stand-in for Play Billing's internal helper (not served here), written from its callers in Achats
// and PurchaseHistoryListener: a = verbose log, b = warning log, d/e = response code and debug
// message of a response bundle.
package b.b.a.a.a.a;

import android.os.Bundle;
import android.util.Log;

public final class a_2 {
    public static void a(String tag, String message) {
        Log.v(tag, message);
    }

    public static void b(String tag, String message) {
        Log.w(tag, message);
    }

    public static int d(Bundle bundle, String tag) {
        return bundle == null ? 6 : bundle.getInt("RESPONSE_CODE", 6);
    }

    public static String e(Bundle bundle, String tag) {
        return bundle == null ? "" : bundle.getString("DEBUG_MESSAGE", "");
    }
}
