package online.dalvalor.atelier2;

import androidx.appcompat.app.AppCompatActivity;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import app.astro.ui.ChartBuilder;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.Calendar;

/**
 * Shows the ephemerides of one month in a WebView. The back and next items of the bottom bar step
 * one month at a time and rebuild the HTML for the new month.
 */
public class Ephemerides extends AppCompatActivity {

    /**
     * variables contenant le année,mois du natif ,choisi pour le calcul
     * ou le l'année,mois en cours ( éphémérides )
     */
    public int year = Calendar.getInstance().get(Calendar.YEAR), month = Calendar.getInstance().get(Calendar.MONTH) + 1;
    public int screenWidth;
    public int language=0;
    public ChartBuilder ephemerisHelper;

    public String html;
    public WebView web;
    public AndroidBridge bridge;

    public BottomNavigationView.OnNavigationItemSelectedListener navListener =
            new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem item) {
                    switch (item.getItemId()) {

                        case R.id.action_back:
                            // Stepping back from January wraps to December of the year before,
                            // e.g. month 1 of 2000 becomes month 12 of 1999. This keeps month in
                            // 1..12, which refresh needs to pick the month name.
                            month--;
                            if (month < 1) {
                                month = 12;
                                year--;
                            }
                            // The HTML must be rebuilt before refresh, because the page reads the
                            // html field through the bridge after it loads.
                            html = ephemerisHelper.buildHtml(month, year, screenWidth);
                            refresh();
                            return true;
                        case R.id.action_next:
                            // Stepping forward from December wraps to January of the next year,
                            // e.g. month 13 becomes 1 and the year goes up by one.
                            month++;
                            if (month > 12) {
                                month -= 12;
                                year++;
                            }
                            html = ephemerisHelper.buildHtml(month, year, screenWidth);
                            refresh();
                            return true;

                    }
                    return false;
                }
            };

    @Override
    public void onBackPressed() {
        // Returns the calling intent with extra "bye" set to 1 and result code 1 before finishing.
        Intent result = getIntent();
        result.putExtra("bye", 1);
        setResult(1, result);

        finish();
        ActivityTransitions.afterFinish();
        return;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources r = getApplicationContext().getResources();   // dimensions utilisees pour /gerer les tailles des dessins
        DisplayMetrics em = r.getDisplayMetrics();
        // Width in dp is pixels divided by density, e.g. 1080 px at density 3.0 gives 360. It goes
        // to buildHtml and is handed back to the page by getWidth.
        screenWidth = (int) (em.widthPixels / em.density);  // largeur de l'écran en dp
        setContentView(R.layout.ephemerides);
        Application thisApp = getApplication();
        BottomNavigationView bnv = this.findViewById(R.id.navigation);
        bnv.setOnNavigationItemSelectedListener(navListener);
        language=0;

        Intent inIntent = getIntent();
        // A value from "A", "M" or "lg" replaces the field only when it is positive. A missing
        // extra reads as 0 and is ignored, which leaves the current year and month.
        if (inIntent.getIntExtra("A", 0) > 0) {
            year = inIntent.getIntExtra("A", 0);
        }
        if (inIntent.getIntExtra("M", 0) > 0) {
            month = inIntent.getIntExtra("M", 0);
        }
        if (inIntent.getIntExtra("lg", 0) > 0) {
            language = inIntent.getIntExtra("lg", 0);
        }
        ephemerisHelper = new ChartBuilder(thisApp);

        /**
         * diagramme vectorielle (webview) , re/créé à chaque fois
         */
        web = (WebView) this.findViewById(R.id.web_ephe);

        html = ephemerisHelper.buildHtml(month, year, screenWidth);

        String path = this.getFilesDir().getAbsolutePath();

        String debut = getResources().getString(R.string.action_back);
        bnv.getMenu().findItem(R.id.action_back).setTitle(debut);
        // changer le texte du bouton Suivant
        String etape = getString(R.string.action_next);
        bnv.getMenu().findItem(R.id.action_next).setTitle(etape);
        refresh();
        return;
    }

    /**
     * affichage des éphémérides dans un webview ,liant leur le fichier html
     * 'ephemerides.html' et la chaine de caractères produit par ephemerisHelper
     */
    @SuppressLint("SetJavaScriptEnabled")
    public final void refresh() {
        String[] months = getResources().getStringArray(R.array.mois);
        // month indexes the name array from 0, so it must stay in 1..12.
        setTitle(months[month - 1] + " " + year);
        web.clearCache(true);
        web.clearHistory();
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setJavaScriptEnabled(true);
        web.addJavascriptInterface(bridge, "Android");
        bridge = new AndroidBridge();
        // The page's script reaches getWidth and getHtml through the name "Android".
        web.addJavascriptInterface(bridge, "Android");
        web.setVisibility(View.VISIBLE);
        web.getSettings().setSupportZoom(true);
        web.getSettings().setBuiltInZoomControls(true);
        web.getSettings().setDisplayZoomControls(false);
        // The asset page is reloaded on every refresh. It gets its content from the bridge, not
        // from this call.
        web.loadUrl("file:///android_asset/ephemerides.html");

        return;
    }

    /**
     * lien entre l'activité et le Javascript de la page html :
     * ces fonctions sont appelables depuis le fichier html
     */
    public class AndroidBridge {

        /**
         * Only methods with this annotation can be called from the page's script.
         */
        @JavascriptInterface
        public int getWidth() {
            return screenWidth;
        }

        // respecter la casse des tedfxts webview
        @JavascriptInterface
        public String getHtml() {
            return html;
        }
    }
}
