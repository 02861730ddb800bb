/*
 * Shows a report on a solar revolution for one person, as an HTML page inside a WebView. onCreate
 * gets the revolution's place and time from one of two sources: the "rs" SQLite row named by the
 * "id_rs" extra, or the intent extras when no row exists yet. It then calls genereData, which
 * builds the natal chart from a user or a Notoriety record. For a new revolution, genereData also
 * searches for the revolution moment, then builds the revolution chart and assigns houses before
 * writing the report into htmlData. Because genereData runs before loadUrl, the page script can
 * read htmlData and the screen width through ChartJsBridge. The options menu prints the WebView or
 * opens ZoomRS with both charts packed into colon-separated strings.
 */
package online.dalvalor.atelier2;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import app.astro.ui.ChartBuilder;
import app.astro.ui.ChartData;
import app.astro.notoriety.Notoriety;
import app.calendar.CalendarDate;
import app.calendar.JulianCalculator;
import app.calendar.RsDatabaseHelper;
import app.calendar.RsRecord;
import app.userdata.UserInfo;
import core.astro.math.helpers.AstroUtils;

import java.util.Locale;

/**
 * Activité affichant les données techniques d'une révolution solaire dans une WebView.
 */
public class TechniqueRs extends AppCompatActivity {

    /**
     * Application context, set in onCreate. genereData passes it to each ChartBuilder.
     */
    public Context contextA;
    /**
     * Revolution chart. onCreate fills in the place and, for a stored row, the time; genereData
     * then replaces it with the builder's full result.
     */
    public ChartData oRS = new ChartData();
    public ChartData oNatal = new ChartData();
    /**
     * Record of the revolution. A stored row replaces it in onCreate. For a new revolution
     * genereData fills it and, for users, inserts it.
     */
    public RsRecord rsData = new RsRecord();
    /**
     * idRS is 0 for a revolution not yet stored, a database id after an insert, and -1 after a
     * Notoriety run. idUser selects the natal person.
     */
    public long idRS, idUser;
    /**
     * typeNatif 1 reads the natal person from UserInfo. Any other value reads from Notoriety.
     * typeZodiac is passed to the natal ChartBuilder as its house-system argument.
     */
    public int typeZodiac, typeNatif;
    /**
     * anneeRS is the target year of the revolution search. For new revolutions, ageUser comes from
     * the intent. genereData recomputes it for stored ones.
     */
    public int anneeRS, ageUser;
    public Notoriety fUser;
    public UserInfo uData;
    public String dst,countryCode,stateCode;
    public String pays,etat,ville;
    public String htmlData;
    /**
     * For each revolution planet index 0–12, the natal house (0–11) that holds its longitude.
     */
    public int natalPlanetSector[];
    /**
     * For each revolution house cusp 0–11, the natal house that contains it.
     */
    public int natalSectorIndex[];
    /**
     * Labels loaded from string-array resources. The report indexes them by planet, sign, house
     * and aspect number.
     */
    public String[] planetes;
    public String[] signes;
    public String[] domifications;
    public String[] aspects;
    /**
     * Set when the interface is added to the WebView. The page reaches it under the name
     * "Android".
     */
    public ChartJsBridge jsBridge;

    /**
     * Screen width in density-independent pixels. It chooses the page and is reported to the page
     * script.
     */
    public int screenWidth;

    /**
     * Methods the page's JavaScript may call. Each one reads a field that onCreate has already
     * filled before the page loads.
     */
    public class ChartJsBridge {
        @JavascriptInterface
        public String getHtml() {
            // Holds the report built by genereData. It stays null when genereData returned early
            // because no natal user was found.
            return htmlData;
        }

        @JavascriptInterface
        public int getWidth() {
            return screenWidth;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Resources resources = this.getApplicationContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Converts pixels to dp. For example, 1080 px at density 2.625 gives 411 dp, which later
        // selects the narrow page.
        screenWidth = (int) (metrics.widthPixels / metrics.density);
        this.setContentView(R.layout.technique_rs);
        this.contextA = this.getApplication();

        //Charge Liste Planètes, Signes, Maisons, Aspects
        Intent callingIntent = this.getIntent();

        // The four arrays must be loaded before genereData, which indexes them while writing the
        // report.
        this.planetes = this.contextA.getResources().getStringArray(R.array.planetes);
        this.signes = this.contextA.getResources().getStringArray(R.array.signes);
        this.domifications = this.contextA.getResources().getStringArray(R.array.maisons);
        this.aspects = this.contextA.getResources().getStringArray(R.array.aspects_planetes);

        // A missing extra gives 0, which takes the intent-extras branch below.
        this.idRS = callingIntent.getLongExtra("id_rs", 0);
        this.typeZodiac =callingIntent.getIntExtra("type_domification", 1);
        this.typeNatif=callingIntent.getIntExtra("type_natif", 1);

        if (this.idRS > 0) {
            RsDatabaseHelper rsDatabaseHelper = new RsDatabaseHelper(this);
            SQLiteDatabase rsDatabase = rsDatabaseHelper.getReadableDatabase();
            // The id is a long, so the clause holds only digits and an optional minus sign.
            String whereClause = "id = " + this.idRS;
            Cursor rsCursor = rsDatabase.query(
                "rs",
                new String[]{
                    "id_user","date_rs","heure_rs","pays", "etat",
                    "ville", "dst", "code_pays", "code_etat",
                    "latitude", "longitude", "dtu", "ete", "id"
                }, whereClause,
                null,null, null, null
            );

            RsRecord rsRecord = null;

            if (rsCursor != null) {

                // Only the first matching row is read. An empty cursor leaves rsRecord null.
                if (rsCursor.moveToFirst()) {
                    rsRecord = new RsRecord(rsCursor);
                }

                // The cursor, database and helper are closed here, before the fields are parsed.
                // Later steps read only rsRecord.
                rsCursor.close();
                rsDatabase.close();
                rsDatabaseHelper.close();

                if (rsRecord != null) {
                    //DATE RS
                    if (rsRecord.dateText.length() >= 10) {
                        // Expects the stored text as yyyy-MM-dd. For example, "2023-04-17" gives
                        // year 2023, month 4 and day 17.
                        String d[] = rsRecord.dateText.split("-");// yyyy-MM-dd => yyyy, MM, dd
                        rsRecord.year = RsRecord.parseIntSafely(d[0]);
                        rsRecord.day = RsRecord.parseIntSafely(d[2]);
                        rsRecord.month = RsRecord.parseIntSafely(d[1]);
                    }
                    //HEURE RS
                    if (rsRecord.timeText.length() >= 8) {
                        // Expects hh:mm:ss. For example, "14:05:30" gives hour 14, minute 5 and
                        // second 30.
                        String d[] = rsRecord.timeText.split(":");
                        rsRecord.hour = RsRecord.parseIntSafely(d[0]);
                        rsRecord.minute = RsRecord.parseIntSafely(d[1]);
                        rsRecord.second = RsRecord.parseIntSafely(d[2]);
                        if (rsRecord.second > 59) {
                            rsRecord.second = rsRecord.second % 59;
                        }
                    }
                }

                StringBuilder logBuilder = new StringBuilder();
                if (rsRecord != null) {
                    logBuilder.append("getRS(").append(this.idRS).append(") ==> ")
                            .append(rsRecord.day).append("/").append(rsRecord.month).append("/").append(rsRecord.year)
                            .append(" ").append(rsRecord.hour).append("H").append(rsRecord.minute)
                            .append(" geo ").append(rsRecord.country).append(", ").append(rsRecord.state).append(", ").append(rsRecord.city);
                } else {
                    logBuilder.append("Pas de données rs à l'id ").append(this.idRS);
                }
                Log.i("RsData", logBuilder.toString());
            }

            this.rsData = rsRecord;
            // A row deleted since the list was shown leaves nothing to report: the screen closes as back does.
            if (rsRecord == null) {
                this.onBackPressed();
                return;
            }
            // The stored time is copied into oRS. Because idRS is nonzero, genereData then skips
            // the search for the revolution moment.
            this.oRS.latitude = rsRecord.latitude;
            this.oRS.longitude = rsRecord.longitude;
            this.oRS.dtuHours = rsRecord.dtu;
            this.oRS.eteHours = rsRecord.ete;
            this.oRS.year = rsRecord.year;
            this.oRS.month = rsRecord.month;
            this.oRS.day = rsRecord.day;
            this.oRS.hour = rsRecord.hour;
            this.oRS.minute = rsRecord.minute;
            this.pays=rsRecord.country;
            this.etat=rsRecord.state;
            this.ville=rsRecord.city;
            this.dst=rsRecord.dst;
            this.countryCode=rsRecord.countryCode;
            this.stateCode=rsRecord.stateCode ;
            // genereData replaces this 0 with an age computed from the revolution date and the
            // user's birth date.
            this.ageUser=0;
            this.anneeRS=rsRecord.year;

        }else{
            // New revolution: only the place, the offsets, the year and the age come from the
            // intent. genereData finds the date and time.
            this.idRS = 0;
            double lat = callingIntent.getDoubleExtra("latitude_rs", 0);
            double lng = callingIntent.getDoubleExtra("longitude_rs", 0);
            double dtu = callingIntent.getDoubleExtra("dtu_rs", 0);
            double ete = callingIntent.getDoubleExtra("ete_rs", 0);
            this.anneeRS = callingIntent.getIntExtra("annee_rs", 0);
            this.ageUser = callingIntent.getIntExtra("age_rs", 0);

            this.pays = callingIntent.getStringExtra("pays_rs");
            this.etat = callingIntent.getStringExtra("etat_rs");
            this.ville = callingIntent.getStringExtra("ville_rs");
            this.dst = callingIntent.getStringExtra("dst_rs");
            this.countryCode = callingIntent.getStringExtra("code_pays");
            this.stateCode= callingIntent.getStringExtra("code_etat");

            // oRS's date and time fields are left untouched here. genereData sets them from the
            // search result.
            this.oRS.latitude = lat;this.oRS.longitude = lng;this.oRS.dtuHours = dtu;this.oRS.eteHours = ete;
        }

        // Read after both branches because genereData needs it to load the natal person.
        this.idUser = callingIntent.getLongExtra("id_user", 1);

        // générer les données
        this.genereData();
        getFilesDir().getAbsolutePath();

        WebView wv= findViewById(R.id.web_tech);
        // The cache and history are cleared so the page loads the asset again and shows the
        // current htmlData.
        wv.clearCache(true);
        wv.clearHistory();
        WebSettings webSetting = wv.getSettings();
        // JavaScript is needed because the page reads its content through the bridge.
        webSetting.setJavaScriptEnabled(true);

        String pg="file:///android_asset/technique_rs.html";
        // Screens narrower than 730 dp get the second asset page.
        if (this.screenWidth <730) pg="file:///android_asset/technique_rs1.html";

        // The interface is registered before loadUrl so that it is present when the page script
        // first runs.
        wv.addJavascriptInterface(this.jsBridge= new ChartJsBridge(), "Android");
        wv.loadUrl(pg);

        wv.setVisibility(View.VISIBLE);// important d'abord montrer puis animation
        wv.setAlpha(0.0f);// disparaitre
        // Fades the page in over 1500 ms, starting from the alpha of 0 set just above.
        wv.animate().alpha(1.0f).setDuration(1500).setListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
            }
        });// apparaitre
    }

    // Retour : renvoie le code résultat 16 et ferme l'activité
    @Override
    public void onBackPressed() {
        // Returns result code 16 with the intent this activity was started with. onCreate also
        // comes through here when the stored row is missing.
        this.setResult(16, this.getIntent());
        this.finish();
        ActivityTransitions.afterFinish();
    }

    /**
     * Registered as a field initializer so that registration happens before the activity starts,
     * as the Activity Result API requires.
     */
    public ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        // Gérer le retour
        Intent intent = result.getData();
    });

    /**
     * Ajoute le menu de l'Activité
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_rs, menu);
        // Returning true shows the menu inflated from menu_rs.
        return true;
    }

    /**
     * EVENEMENT ON CLICK MENU
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Without a natal record genereData built no report: nothing to print or chart.
        if (this.htmlData == null) return false;

        if (itemId == R.id.print) {

            WebView webView = findViewById(R.id.web_tech);
            // The overload of createPrintDocumentAdapter that takes a job name exists from API 21.
            int sdk = android.os.Build.VERSION.SDK_INT;
            PrintManager printManager = (PrintManager) this.getSystemService(Context.PRINT_SERVICE);
            // The name comes from the same natal source that genereData used, chosen again by
            // typeNatif.
            String jobName ="Chart of the Solar revolution of "
                    + (this.typeNatif==1 ? this.uData.firstName : this.fUser.firstName);
            PrintDocumentAdapter printAdapter ;
            if(sdk>=21) {
                printAdapter =webView.createPrintDocumentAdapter(jobName);
            } else {
                printAdapter =webView.createPrintDocumentAdapter();
            }
            PrintAttributes attributes = new PrintAttributes.Builder().build();
            // Default print attributes let the system print dialog choose the paper and the
            // margins.
            printManager.print(jobName, printAdapter, attributes);
            return true;
        } else if (itemId == R.id.carte_rs) {

            WebView webView = findViewById(R.id.web_tech);
            // The WebView found here is not passed to ZoomRS. Only the packed strings below are
            // sent.
            Toast.makeText(getBaseContext(),"Solar revolution chart",Toast.LENGTH_LONG).show();
            Intent intent = new Intent(this, ZoomRS.class);
            String perso;
            if(this.typeNatif==1){
                // Packs the natal data as
                // day:month:year:hour:minute:0:lat:lng:utOffset:summer:name:gender. Locale.ENGLISH
                // keeps the decimal point as ".". For example, this gives
                // "5:3:1980:14:30:0:48.8566:2.3522:-1.00:0.00:X:F".
                perso= String.format(Locale.ENGLISH, "%d:%d:%d:%d:%d:%d:%.4f:%.4f:%.2f:%.2f:%s:%s",
                    this.uData.birthDay,this.uData.birthMonth,this.uData.birthYear,
                    this.uData.birthHour,this.uData.birthMinute,0,
                    this.uData.latitude,this.uData.longitude,this.uData.utOffset,this.uData.summerOffset,
                    this.uData.firstName,this.uData.gender);
            }else{
                // Same layout as the user branch, but the fields come from the Notoriety record
                // (dtu, ete, sex).
                perso= String.format(Locale.ENGLISH, "%d:%d:%d:%d:%d:%d:%.4f:%.4f:%.2f:%.2f:%s:%s",
                this.fUser.birthDay,this.fUser.birthMonth,this.fUser.birthYear,
                this.fUser.birthHour,this.fUser.birthMinute,0,
                this.fUser.latitude,this.fUser.longitude,this.fUser.dtu,this.fUser.ete,
                this.fUser.firstName,this.fUser.sex);
            }
            intent.putExtra("perso", perso);

            // This uses the same layout as perso. The position fields carry latitude, longitude,
            // UT offset and summer offset.
            String persoRs= String.format(Locale.ENGLISH, "%d:%d:%d:%d:%d:0:%.4f:%.4f:%.2f:%.2f:%s:%s",
                this.oRS.day,this.oRS.month,this.oRS.year,
                this.oRS.hour,this.oRS.minute,
                this.oRS.latitude,this.oRS.longitude,this.oRS.dtuHours,this.oRS.eteHours,this.oRS.comment, this.oRS.country);
            // The comment and country fields of oRS come from the revolution ChartBuilder's data,
            // not from the pays or ville fields.
            intent.putExtra("perso_rs", persoRs);

            intent.putExtra("title", "Carte du Ciel");
            // Chart-type flags read by ZoomRS, along with the house-system choice from the intent.
            intent.putExtra("type_carte", 1);
            intent.putExtra("type_rev", 1);
            intent.putExtra("type_domification", this.typeZodiac);

            // Starts ZoomRS through the launcher registered above. No launch options are passed.
            resultLauncher.launch(intent,null);
            return true;
        }
        return false;
    }

    /**
     * CALCULE LES DONNÉES DE LA REVOLUTION SOLAIRE
     * Retourne false si l'utilisateur natal est introuvable.
     */
    public final boolean genereData() {

        // The natal chart is built with aspects, planets and houses. Its house cusps are used
        // later to place revolution planets and cusps.
        ChartBuilder pC = new ChartBuilder(this.contextA);
        pC.withAspects = true;// données natales
        pC.withPlanets = true;
        pC.withHouses = true;

		/*calcule natal*/
        if(this.typeNatif==1) {
            // A missing user ends the method before any report is built, so htmlData stays null
            // and the menu does nothing.
            this.uData = UserInfo.loadById(this, this.idUser);
            if (this.uData != null) {
                pC.compute(this.uData.birthDay, this.uData.birthMonth, this.uData.birthYear,this.uData.birthHour, this.uData.birthMinute,this.uData.latitude,
                        this.uData.longitude, this.uData.utOffset, this.uData.summerOffset, this.typeZodiac, this.uData.noTime);
                // oNatal now refers to the builder's data. Its comment field carries the first
                // name shown in the report heading.
                this.oNatal =pC.data;
                this.oNatal.comment=this.uData.firstName;
            } else {
                return false;
            }
        }else {
            // The Notoriety branch has no null check, unlike the user branch.
            this.fUser = Notoriety.findById(this, this.idUser);
            pC.compute(this.fUser.birthDay, this.fUser.birthMonth, this.fUser.birthYear, this.fUser.birthHour, this.fUser.birthMinute, this.fUser.latitude,
                    this.fUser.longitude, this.fUser.dtu,this.fUser.ete, this.typeZodiac, this.fUser.unknown_time);
            this.oNatal =pC.data;
            this.oNatal.comment=this.fUser.firstName;
        }

        // calcul de la RS
        JulianCalculator hJ = new JulianCalculator();//relevé de l'heure du retour solaire
        // Only an unsaved revolution searches for its moment. A stored one already has the date in
        // oRS from onCreate.
        if(this.idRS==0){
            double rg = this.oNatal.planetLongitudes[0]; // longitude Natal
            // hJ.second holds the age here only as a flag. A positive age runs the search, and
            // otherwise hJ's own date fields go into oRS.
            hJ.second=ageUser;
            if (hJ.second > 0){
                // The search starts at the natal day and month in the target year at 0 h. dA is in
                // the units returned by julianMillennia.
                double dA = hJ.julianMillennia(this.oNatal.day, this.oNatal.month, this.anneeRS, 0, 0, 0);
                // itère jusqu'à ce que la longitude calculée rejoigne la longitude natale
                do {
                    // Evaluates, at time dA, the polynomial terms that lead to longitude rh. The
                    // result is compared with the natal longitude at index 0.
                    double A1 = AstroUtils.addProduct3(dA, 0.00053001819, dA, 6283.319663 * dA + 4.89506296759);
                    double Kk = AstroUtils.addProduct4(dA, 3.6942802e-07, dA, dA, A1);
                    double Sk = AstroUtils.addProduct4(dA, 0.000073831, dA, dA,(AstroUtils
                            .addProduct3(dA, 0.000281128, dA, -0.003740816 - 0.004793106 * dA)));
                    double ik = AstroUtils.addProduct4(dA, 0.000032299, dA, dA,(AstroUtils
                            .subProduct3(dA, 0.000720171, dA, 0.016284477 - 0.001532379 * dA)));
                    // atan gives Nk in (-π/2, π/2), so sin(Nk) can be negative. That is why ii is
                    // made positive just below.
                    double Nk = Math.atan(ik / Sk);
                    double ii = ik / Math.sin(Nk);
                    if (ii < 0) {
                        ii = -ii;
                    }
                    double Ii = Kk - Nk;
                    double E0 = Ii;
                    // Runs exactly five keplerStep refinements, starting from E0 = Ii.
                    for (int s = 1; s <= 5; s++) {
                        E0 = AstroUtils.keplerStep(E0,ii, Ii);
                    }
                    double An = 1;
                    double Tg = (Math.sqrt((1 + ii) / (1 - ii)));
                    double Ev = (Math.atan(Tg * Math.tan(E0 / 2)));
                    double rh = 2 * Ev + Nk;
                    // ramener entre 0 et 2 Pi
                    if (rh < 0) {
                        rh = rh + (2 * Math.PI);
                    }
                    if (rh > (2 * Math.PI)) {
                        rh = rh - 2 * Math.PI;
                    }
                    rh = rh * 180 / Math.PI; // radians en degrés
                    while (rh < 0) {
                        rh = rh + 360;
                    }
                    while (rh > 360) {
                        rh = rh - 360;
                    }
                    double irx = 0;
                    // The difference is folded into -180..180 so irx stays small across the
                    // 0°/360° seam. For example, rg = 355 and rh = 2 give irx = -7 rather than 353.
                    irx = rg - rh;
                    if (irx > 180) {
                        irx = irx - 360;
                    } else if (irx < -180) {
                        irx = irx + 360;
                    }
                    // The loop has no iteration limit. It ends only when the gap to the natal
                    // longitude is under 0.0002°.
                    if (Math.abs(irx) < 0.0002) {
                        break;
                    }
                    if (irx < 0) {
                        An = (Math.abs(irx) / 0.84) / 365250;
                        An = -1 * An;
                    } else {
                        An = (irx / 0.84) / 365250;
                    }
                    dA = dA + An;
                } while (true);

                // jours par mois et jours cumulés : [0] année normale, [1] année bissextile
                int joursMois[][] = new int[][]{
                        {0, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31},
                        {0, 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31}};
                int joursCumul[][] = new int[][]{
                        {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334, 365},
                        {0, 31, 60, 91, 121, 152, 182, 213, 244, 274, 305, 335, 366}};
                double anJ = 365250 * dA + 0.5;// jours depuis 2000
                double signe = 1;
                int iY = 2000;
                if (anJ < 0) {
                    signe = -1;
                }
                int b = 0;// 1 si bissextile
                double tJ = anJ;
                do { // ==> trouver année
                    // Gregorian leap rule: divisible by 4 but not by 100, or divisible by 400.
                    if (iY % 4 == 0 && iY % 100 != 0 || iY % 400 == 0) {
                        b = 1;
                    } else {
                        b = 0;
                    }// si bissextile
                    // Takes whole years off tJ, starting in 2000, until the rest fits in one year.
                    // For example, tJ = 400.3 in 2000 (366 days) gives tJ = 34.3 and iY = 2001.
                    if (tJ > 0) {
                        if (tJ > (joursCumul[b][12])) {
                            tJ = tJ - (joursCumul[b][12]);
                            iY = iY + 1;
                        } else {
                            break;
                        }
                    } else {
                        if (tJ < (joursCumul[b][12])) {
                            // Before 2000, whole years are added back to the negative tJ while
                            // stepping iY down.
                            tJ = tJ + (joursCumul[b][12]);
                            iY = iY - 1;
                        } else {
                            break;
                        }
                    }
                } while (true);
                // recherche le mois
                int localMonth = 0, localDay = 0, localHour = 0, localMinute = 0, localSecond = 0;
                int dataJulian[] = new int[6];
                if (signe > 0) {
                    // Scans from December down to the first month whose cumulative total tJ
                    // exceeds. For example, tJ = 34.3 in a common year passes 31, which gives
                    // month 2 and day 34 - 31 + 1 = 4.
                    for (int im = 12; im > 0; im--) {
                        if (tJ > (joursCumul[b][im])) {
                            localMonth = im + 1;
                            localDay = (int) tJ - (joursCumul[b][im]) + 1;
                            break;
                        }
                    }
                } else {
                    // b is tested again because the year loop may have changed iY since b was last
                    // set.
                    if (iY % 4 == 0 && iY % 100 != 0 || iY % 400 == 0) {
                        b = 1; // retester car changement année
                    } else {
                        b = 0;
                    }
                    for (int im = 12; im > 0; im--) {
                        if (tJ > (joursCumul[b][im])) {
                            localMonth = im + 1;
                            // The negative branch computes the day without the +1 of the positive
                            // branch and adjusts only in leap years.
                            localDay = (int) (tJ) - (joursCumul[b][im]);
                            if (b > 0) {
                                localDay = localDay + 1;
                                if (localDay == (joursCumul[b][im])) {
                                    localDay = 1;
                                    localMonth = localMonth + 1;
                                    if (localMonth == 12) {
                                        iY = iY + 1;
                                        localMonth = 1;
                                    }
                                }
                            } else {
                                if (localDay == 0) {
                                    localMonth = localMonth - 1;
                                    localDay = joursMois[b][localMonth];
                                }
                            }
                            break;
                        }
                    }
                } // break recherche mois
                // No month was found when tJ lies within January's first 31 days. For example, tJ
                // = 10.6 after 2000 gives January 11.
                if (localMonth <= 0 || localDay <= 0) {
                    if(signe<0) {
                        // For dates before 2000, the start of year iY decides between December 31
                        // of the year before and a day in January.
                        double ds2000 = hJ.julianMillennia(1, 1, iY, 0, 0, 0);
                        if (dA < ds2000) {// antérieur au 1er janvier
                            iY = iY - 1;
                            localDay = 31;
                            localMonth = 12;
                        } else {
                            localDay = b + (int) (tJ);
                            localMonth = 1;
                        }
                    }else {
                        localDay = 1 + (int) (tJ);
                        localMonth = 1;
                    }
                }
                // The fractional day becomes hours, minutes and rounded seconds. For example, a
                // fraction of 0.75 gives 18:00:00.
                double anJa = 24 * (anJ - Math.floor(anJ));
                localHour = (int) anJa;
                localMinute = (int) (60 * (anJa - localHour));
                localSecond = (int) ((anJa - localHour - localMinute / 60.0) * 3600 + 0.5);
                // Rounding with +0.5 can make seconds reach 60. Only values above 60 carry into
                // the minute, hour, day, month and year.
                while (localSecond > 60) {
                    localMinute = localMinute + 1;
                    localSecond = localSecond - 60;
                    if (localMinute == 60) {
                        localMinute = 0;
                        localHour = localHour + 1;
                        if (localHour == 24) {
                            localHour = 0;
                            localDay = localDay + 1;
                            if (iY % 4 == 0 && iY % 100 != 0 || iY % 400 == 0) {
                                b = 1;
                            } else {
                                b = 0;
                            }
                            if (localDay > joursMois[b][localMonth]) {
                                localDay = localDay - joursMois[b][localMonth];
                                localMonth = localMonth + 1;
                                if (localMonth > 12) {
                                    localMonth = 1;
                                    iY = iY + 1;
                                }
                            }
                        }
                    }
                }
                // Seconds are computed but not copied into hJ. The revolution time keeps hour and
                // minute only.
                dataJulian = new int[]{localDay, localMonth, iY, localHour, localMinute, localSecond};
                hJ.day = dataJulian[0];
                hJ.month = dataJulian[1];
                hJ.year = dataJulian[2];
                hJ.hour = dataJulian[3];
                hJ.minute = dataJulian[4];

            }
            this.oRS.day=hJ.day;
            this.oRS.month=hJ.month;
            this.oRS.year=hJ.year;
            this.oRS.hour=hJ.hour;
            this.oRS.minute=hJ.minute;
        }else {
            // Age is the difference in years, plus one from the birth month onward, counting from
            // the day before the birthday. For example, birth on 15 June 1990 and a revolution on
            // 14 June 2024 gives 34 + 1 = 35.
            this.ageUser=this.oRS.year-this.uData.birthYear;
            if(this.oRS.month>this.uData.birthMonth || this.oRS.month==this.uData.birthMonth && this.oRS.day>=this.uData.birthDay-1 ){
                this.ageUser=this.ageUser+1;
            }
        }//if idRS=0
        // The revolution chart is computed at the found or stored moment. It always uses
        // house-system argument 1 and a known birth time.
        ChartBuilder pRS = new ChartBuilder(this.contextA);
        pRS.withAspects = true;
        pRS.withPlanets = true;
        pRS.withHouses = false;
        pRS.natalChart = false;
        pRS.compute(this.oRS.day, this.oRS.month, this.oRS.year, this.oRS.hour, this.oRS.minute, this.oRS.latitude,this.oRS.longitude, this.oRS.dtuHours, this.oRS.eteHours, 1, false);
        // oRS is replaced by the builder's data. Later code reads cusps, longitudes and offsets
        // from this object.
        this.oRS=pRS.data;

        // heure locale déduite de l'heure UT
        int vHeure=this.oRS.hour-(int)(this.oRS.dtuHours+this.oRS.eteHours);
        // floorDiv rounds toward minus infinity, so -4 gives vJour = -1 and vHeure = 20. A value
        // of 25 gives vJour = 1 and vHeure = 1.
        int vJour=Math.floorDiv(vHeure, 24);// la date locale suit l'heure ramenée entre 0 et 23
        vHeure=vHeure-24*vJour;

        // Planet arrays have 15 slots and house arrays have 12. Java starts new int arrays at
        // zero, and the loop sets the first 12 entries again.
        int revolutionSectorOfNatal[]=new int[15];
        int natalPlanetsPerSector[]=new int[12];
        this.natalSectorIndex=new int[12];
        int planetsPerNatalSector[]=new int[12];
        this.natalPlanetSector=new int[15];

        for (int ir = 0; ir <= 11; ir++) {this.natalSectorIndex[ir] = 0;revolutionSectorOfNatal[ir] = 0;natalPlanetsPerSector[ir] = 0;planetsPerNatalSector[ir] = 0;this.natalPlanetSector[ir] = 0;}
        // This places natal longitudes 0–12 into the intervals between revolution cusps. The
        // results go only to revolutionSectorOfNatal and natalPlanetsPerSector.
        for (int i = 0; i <= 12; i++) {// TOUTES LES PLANETES PLUS LA TETE
            double deg_long =  this.oNatal.planetLongitudes[i];
            for(int j=0;j<=11;j ++) {// TOUTES LES MAISONS
                double deg_mais_j1= this.oRS.houseCusps[j];
                double deg_mais_j2= (j == 11 )
                        ? (this.oRS.houseCusps[0])   // loop: if last house check 1st house
                        : (this.oRS.houseCusps[j + 1]);

                // When the next cusp is higher, the house is the half-open range [j1, j2).
                // Otherwise it wraps past 0°. For example, cusps 350 and 20 take longitude 5
                // because 5 < 20. Equal cusps match nothing.
                if(deg_mais_j2>deg_mais_j1) {
                    if(deg_long>= deg_mais_j1 && deg_long< deg_mais_j2){
                        revolutionSectorOfNatal[i] = j;
                        natalPlanetsPerSector[j] = natalPlanetsPerSector[j] + 1;
                    }
                }else if(deg_mais_j2<deg_mais_j1) {
                    if(deg_long< deg_mais_j2 || deg_long>= deg_mais_j1){
                        revolutionSectorOfNatal[i] = j;
                        natalPlanetsPerSector[j] = natalPlanetsPerSector[j] + 1;
                    }
                }
            }// j
        }// i

        // For each revolution planet, this finds its house among the revolution cusps
        // (planetHouses) and its house among the natal cusps (natalPlanetSector). planetDegrees[j] is used as a
        // counter and is added to whatever value the chart already holds there.
        for (int k = 0; k <= 12; k++) {   // TOUTES LES PLANETES PLUS LA TETE
            // Reset for each planet, so this local count never holds more than one planet.
            for (int j = 0; j <= 11; j++) { planetsPerNatalSector[j] = 0;}
            double deg_long =  this.oRS.planetLongitudes[k];
            for (int j = 0; j <= 11; j++) { // TOUTES LES MAISONS

                double deg_mais_j1= this.oRS.houseCusps[j];
                double deg_mais_j2= (j == 11 )
                        ? (this.oRS.houseCusps[0])   // loop: if last house check 1st house
                        : (this.oRS.houseCusps[j + 1]);

                double deg_maisR_j1= this.oNatal.houseCusps[j];
                double deg_maisR_j2= (j == 11 )
                        ? (this.oNatal.houseCusps[0])   // loop: if last house check 1st house
                        : (this.oNatal.houseCusps[j + 1]);

                if(deg_mais_j2>deg_mais_j1) {
                    if (deg_long >= deg_mais_j1 && deg_long < deg_mais_j2) {
                        this.oRS.planetHouses[k] = j;
                        // planetHouses[k] keeps the last matching house. If no interval matches,
                        // the value the builder left is kept.
                        this.oRS.planetDegrees[j] = this.oRS.planetDegrees[j] + 1;
                    }
                }else if(deg_mais_j2<deg_mais_j1) {
                    if (deg_long < deg_mais_j2 || deg_long >= deg_mais_j1) {
                        this.oRS.planetHouses[k] = j;
                        this.oRS.planetDegrees[j] = this.oRS.planetDegrees[j] + 1;
                    }
                }

                if(deg_maisR_j2>deg_maisR_j1) {
                    if (deg_long >= deg_maisR_j1 && deg_long < deg_maisR_j2) {
                        // Same wrap-around test, but against the natal cusps. The result is used
                        // in the planet lines of the report.
                        this.natalPlanetSector[k] = j;
                        planetsPerNatalSector[j] = planetsPerNatalSector[j] + 1;
                    }
                }else if(deg_maisR_j2<deg_maisR_j1) {
                    if (deg_long < deg_maisR_j2 || deg_long >= deg_maisR_j1) {
                        this.natalPlanetSector[k] = j;
                        planetsPerNatalSector[j] = planetsPerNatalSector[j] + 1;
                    }
                }
            }// j
        }// k

        for (int i = 0; i <= 11; i++) {// Détermine pour chaque maison le signe en cours
            // Sign index = cusp / 30, truncated. For example, 95.2° gives 3.
            this.oRS.houseSigns[i] = (int)(this.oRS.houseCusps[i]/30);
        }
        // on détermine la maison natale dans laquelle se situe chaque maison de la RS
        for(int i =0;i<=11;i++) {
            for (int j = 0; j <= 11; j++) {
                double deg_maisR_j1= this.oNatal.houseCusps[j];

                double deg_maisR_j2= (j == 11 )
                        ? (this.oNatal.houseCusps[0])   // loop: if last house check 1st house
                        : (this.oNatal.houseCusps[j + 1]);

                double deg_mais_i= this.oRS.houseCusps[i];
                // Places each revolution cusp among the natal cusps with the same wrap rule. An
                // entry keeps 0 when nothing matches.
                if (deg_maisR_j1 < deg_maisR_j2) {
                    if (deg_mais_i >= deg_maisR_j1 && deg_mais_i < deg_maisR_j2) {
                        this.natalSectorIndex[i] = j;
                    }
                } else if (deg_maisR_j1 > deg_maisR_j2) {
                    if (deg_mais_i >= deg_maisR_j1 || deg_mais_i < deg_maisR_j2) {
                        this.natalSectorIndex[i] = j;
                    }
                }
            }
        }

        // For indices 0–10, planetSigns receives the sign index 0–11 of each longitude.
        // planetMinutes counts how many planets fall in each sign.
        for (int i = 0; i <= 10; i++) {

            // Negative longitudes are made positive before the index is used to fill planetSigns
            // and planetMinutes.
            int iX = (int)(this.oRS.planetLongitudes[i]/30);//int du signe
            if (iX < 0) {
                iX = -iX;
            }
            this.oRS.planetSigns[i] = iX;

            this.oRS.planetMinutes[iX] = this.oRS.planetMinutes[iX] + 1;
        }

        StringBuilder sb = new StringBuilder("");
        sb.append("<h1>Technical data of the solar Revolution</h1>");
        CalendarDate aJ = new CalendarDate();
        // The natal heading gives the date in aJ.format(0) and a zero-padded time. For example, 7
        // h 5 min gives "07H05'".
        aJ.setDate(this.oNatal.day, this.oNatal.month, this.oNatal.year);
        String hr_affich = "";
        if (this.oNatal.hour < 10) {
            hr_affich = hr_affich + "0" + (this.oNatal.hour);
        } else {
            hr_affich = hr_affich + (this.oNatal.hour);
        }
        hr_affich= hr_affich + "H";
        // minutes
        if (this.oNatal.minute < 10) {
            hr_affich = hr_affich + "0" + (this.oNatal.minute);
        } else {
            hr_affich = hr_affich + (this.oNatal.minute);
        }
        hr_affich=hr_affich+ "'";
        sb.append("<h4 class='info_natif'>").append("<b>").append(this.oNatal.comment).append(" born on ")
                .append(aJ.format(0)).append(" at ").append(hr_affich).append("</b>").append("</h4>");
        sb.append("<blockquote>");
        // Format 10 labels the latitude N or S, and format 11 labels the longitude E or O, by
        // sign.
        sb.append("Latitude: ").append(this.formatCoordinate(this.oNatal.latitude, 10));
        sb.append("<br/>").append("Longitude: ").append(this.formatCoordinate(this.oNatal.longitude, 11));
        // 1 selects the natal offsets and 2 selects the revolution offsets in timeZoneInfo.
        sb.append("<br/>").append(this.timeZoneInfo(1));
        sb.append("</blockquote>");

        // DATA RS
        aJ.setDate(this.oRS.day, this.oRS.month, this.oRS.year);
        aJ.addDays(vJour);
        // The minute is the same for local time and UT, since only whole hours are shifted.
        String m = String.format(Locale.ENGLISH, "%02d:%02d' (local time) or %02d:%02d' (UT)",
                vHeure,
                this.oRS.minute,
                this.oRS.hour,
                this.oRS.minute);
        sb.append("<b>Solar revolution dated ").append(aJ.format(0)).append(" at ").append(m).append("</b>");
        sb.append("<blockquote>");
        sb.append("Latitude: ").append(this.formatCoordinate(this.oRS.latitude, 10));
        sb.append("<br/>").append("Longitude: ").append(this.formatCoordinate(this.oRS.longitude, 11));
        sb.append("<br/>").append(this.timeZoneInfo(2));
        sb.append("</blockquote>");


        sb.append("<h3>").append("Planets positions").append("</h3>");
        sb.append("<ul>");
        // Lists revolution planets 0–9. A symbol letter is taken by index from the string, inside
        // the 'astro' span, followed by the position within the sign.
        for (int i = 0; i <= 9; i++) {
            double dplanete, template;
            int iDegreplanete, iSign;//entier du degré

            dplanete = this.oRS.planetLongitudes[i];
            if (dplanete < 0) {dplanete = -dplanete;}
            iDegreplanete = ((int) dplanete);
            iSign=iDegreplanete/30;
            // Degrees within the sign. For example, 95.5° gives sign 3 and template 5.5, shown as
            // "05°30'".
            template = dplanete - iSign*30;
            sb.append("<li class='li1'>");sb.append("<span class='astro'>");
            AstroUtils.appendLetterAt("abcdefghijklm", i, sb, " ");
            sb.append(this.formatCoordinate(template, 3)).append(" ");
            sb.append("ABCDEFGHIJKL".charAt(iSign));
            // Shows the revolution house and the natal house of the planet, with both house
            // numbers taken as indexes into domifications.
            sb.append("</span> ").append(this.domifications[this.oRS.planetHouses[i]]).append("/").append(this.domifications[this.natalPlanetSector[i]]);
            sb.append(" → ").append(this.planetes[i]);
            sb.append(" at ").append(this.formatCoordinate(template, 3)).append(" in ").append(this.signes[iSign]);
            sb.append(" in sector ").append(this.domifications[this.oRS.planetHouses[i]]);
            sb.append(" (natal sector ").append(this.domifications[this.natalPlanetSector[i]]).append(")");
            sb.append("</li>");
        }
        sb.append("</ul>");

        sb.append("<h3>").append("Astrological sectors positions").append("</h3>");
        sb.append("<ul>");
        for (int i = 0; i <= 11; i++) {
            double dplanete = this.oRS.houseCusps[i];
            int iDegreplanete = ((int) dplanete);
            int iSign=iDegreplanete/30;
            double dplaneteA = (this.oRS.houseCusps[i]-iSign*30);//degminsec
            sb.append("<li class='li2'>");sb.append("House ").append(this.domifications[i])
                .append(" <span class='astro'>").append(this.formatCoordinate(dplaneteA, 3));
            sb.append("ABCDEFGHIJKL".charAt(iSign));
            sb.append("</span> [").append(this.signes[iSign]).append("]");
            sb.append(" in natal sector ").append(this.domifications[this.natalSectorIndex[i]]).append("</li>");
        }
        sb.append("</ul>");

        sb.append("<h3>").append("Angular relationships of the planets of the Solar Revolution").append("</h3>");
        sb.append("<ul>");
        // Each unordered pair of revolution planets 0–9 is tested once, which makes 45 pairs. An
        // aspect number n selects aspect label n-1 and symbol letter n-1.
        for (int i = 0; i < 9; i++) {
            for (int j = i + 1; j <= 9; j++) {
                double g1 = this.oRS.planetLongitudes[i];
                double g2 = this.oRS.planetLongitudes[j];
                int numAsp = this.aspectType(g1, g2);
                if (numAsp > 0) {
                    sb.append("<li class='li2'>");sb.append("<span class='astro'>");
                    sb.append("abcdefghijklm".charAt(i)).append(" ");
                    AstroUtils.appendLetterAt("rstuvwxyz{|}", numAsp - 1, sb, " ");
                    AstroUtils.appendLetterAt("abcdefghijklm", j, sb, "</span> (");
                    sb.append(this.planetes[i]).append(" ").append(this.aspects[numAsp - 1]).append(" ").append(this.planetes[j]).append(" [SR])");
                    sb.append("</li>");
                }
            }
        }
        sb.append("</ul>");

        sb.append("<h3>").append("Angular relationships of planets of radix").append("</h3>");
        sb.append("<ul>");
        for (int i = 0; i <= 9; i++) {
            for (int j = 0; j <= 9; j++) {
                // Compares each revolution planet with each natal planet, skipping only the pair
                // of index 0 with itself.
                if (!(i == 0 && j == i)) {
                    double g1 = this.oRS.planetLongitudes[i];
                    double g2 = this.oNatal.planetLongitudes[j];
                    int numAsp = this.aspectType(g1, g2);
                    if (numAsp > 0) {
                        double delta = 0;
                        // δ is the revolution longitude minus the natal longitude, moved into
                        // 0..360 when negative.
                        delta = this.oRS.planetLongitudes[i] - this.oNatal.planetLongitudes[j];
                        if (delta < 0) {
                            delta = delta + 360;
                        }
                        sb.append("<li class='li2'>");sb.append("<span class='astro'>");
                        sb.append("abcdefghijklm".charAt(i)).append(" ");
                        AstroUtils.appendLetterAt("rstuvwxyz{|}", numAsp - 1, sb, " ");
                        AstroUtils.appendLetterAt("abcdefghijklm", j, sb, "</span> (");
                        sb.append(this.planetes[i]).append(" ").append(this.aspects[numAsp - 1]).append(" ").append(this.planetes[j]).append(")")
                                .append("&nbsp;&nbsp; [δ=").append(this.formatCoordinate(delta, 3)).append("]");
                        sb.append("</li>");
                    }
                }
            }
        }
        sb.append("</ul>");

        // Set only when the natal data was found. The bridge and the menu both depend on it being
        // non-null.
        this.htmlData = sb.toString();

        // = PREMIERE CREATION D'UNE REVOLUTION SOLAIRE ====
        if(this.idRS==0){
            this.rsData.day=this.oRS.day;
            this.rsData.month=this.oRS.month;
            this.rsData.year=this.oRS.year;
            this.rsData.hour=this.oRS.hour;
            this.rsData.minute=this.oRS.minute;
            this.rsData.latitude=this.oRS.latitude;
            this.rsData.longitude=this.oRS.longitude;
            this.rsData.dtu=this.oRS.dtuHours;
            this.rsData.ete=this.oRS.eteHours;
            this.rsData.countryCode=this.countryCode;
            this.rsData.stateCode=this.stateCode;
            this.rsData.country=this.pays;
            this.rsData.state=this.etat;
            this.rsData.city=this.ville;
            this.rsData.dst=this.dst;
            this.rsData.userId=this.idUser;
            if(this.typeNatif==1){
                // Users get a database row, and idRS takes the id returned by insert. Notoriety
                // runs are not stored.
                this.idRS= this.rsData.insert(this);// enregistre la RS
            }
            else
            {
                this.idRS=-1;
                // For Notoriety runs, a "test_rs" count in private preferences goes up by one.
                SharedPreferences prefs = this.getSharedPreferences("online.dalvalor.atelier2.prefs", MODE_PRIVATE);
                int tix= prefs.getInt("test_rs", 0);
                SharedPreferences.Editor editor = prefs.edit();
                tix=tix+1;
                editor.putInt("test_rs", tix);
                editor.apply();
                editor.commit();
            }
        }
        return true;
    }

    /**
     * Returns an aspect code, or 0, from the angle d1 - d2 moved up into [0, 360). The tests run
     * in order, and the first match wins. For example, 118° and 242° both give 4, 2° gives 1 and
     * 100° gives 0.
     */
    public final int aspectType(double d1, double d2) {
        // Écart angulaire (deg) -> type d'aspect
        double diff = d1 - d2;
        while (diff < 0)diff=diff+360;
        // Tolerances differ by aspect: ±4° around 0 and 180, ±1° around 60 and 300, ±3° around 90
        // and 120, and open bands for the others.
        if (diff <= 4 || diff >= 356) return 1;
        else if ((diff >= 59 && diff <= 61 )||(diff >= 299 && diff <= 301)) return 2;
        else if (diff >= 176 && diff <= 184 ) return 6;
        else if (diff >= 87 && diff <= 93|| diff >= 267 && diff <= 273) return 3;
        else if ( (diff >= 117&&diff<=123) ||  (diff >= 237&&diff<=243) )return 4;
        else if ((diff >  29 && diff < 31) ||( diff > 329&&diff<331) ) {return 10;}
        else if ((diff >  44 && diff < 46 )||( diff > 314&&diff<316) ) {return 11;}
        else if ((diff >  148 && diff < 152 )||( diff > 208&&diff<212) ) {return 5;}
        else if ((diff > 134 && diff <136 )||( diff >224&&diff<226) ) {return 9;}
        else if ((diff >  71 && diff < 73 )||( diff >287&&diff<289) ) {return 7;}
        else if ((diff >  143 && diff < 145)||( diff >215&&diff<217) ) {return 8;}
        return 0;
    }

    /**
     * Fuseau horaire et heure d'été : 1 = thème natal, 2 = révolution solaire
     */
    public final String timeZoneInfo(int data) {
        // Stays null when data is neither 1 nor 2.
        String dataResult = null;
        String[] zones_mondiales = new String[]{
                "GMT (UTC+0)", "CET (UTC+1)", "ETT (UTC+2)", "MSK (UTC+3)",
                "SAMT (UTC+4)","YKT (UTC+5)", "OMST (UTC+6)", "KRAT (UTC+7)",
                "AWST (UTC+8)", "YAKT (UTC+9)", "AEST (UTC+10)","SRET (UTC+11)","PETT (UTC+12)","UTC + 13","UTC + 14"
        };
        String[] zones_usa = new String[]{
                "SST (Somoa Standard Time) - UTC - 11", "HST (Hawaii-Aleutian Standard Time) UTC - 10", "AKST (Alaska Standard Time) - UTC-9",
                "PST - Pacific Standard Time (UTC-8)", "MST - Mountain Standard Time (UTC-7)", "CST - Central Standard Time (UTC-6)",
                "EST - Eastern Standard Time (UTC-5)", "AST - Atlantic Standard Time (UTC-4)", "UTC - 3", "UTC - 2",
                "CVT (Cap Vert Time) CVT - 1"
        };

        // A UT offset of 0 or below indexes zones_mondiales by its negation. For example, -1 gives
        // "CET (UTC+1)". Positive values index zones_usa from its end (5 gives EST). The fractional part is
        // truncated. Any other value of data returns null.
        if (data == 1) {
            if (this.oNatal.dtuHours <= 0) {
                dataResult = "<ul class='comp'><li>Time zone: " + zones_mondiales[(int) (-this.oNatal.dtuHours)];
            } else {
                dataResult = "<ul class='comp'><li>Time zone: " + zones_usa[11 - (int) (this.oNatal.dtuHours)];
            }
            // The summer offset is printed as a raw double, for example "1.0".
            dataResult=dataResult+"</li><li>Summer time : " + this.oNatal.eteHours + "</li></ul>";
        }
        else if (data == 2) {
            if (this.oRS.dtuHours <= 0) {
                dataResult="<ul class='comp'><li>Time zone: "+zones_mondiales[(int)(-this.oRS.dtuHours)];
            } else {
                dataResult ="<ul class='comp'><li>Time zone: "+zones_usa[11 - (int)(this.oRS.dtuHours)];
            }
            dataResult=dataResult+"</li><li>Summer time : "+this.oRS.eteHours+"</li></ul>";
        }

        return dataResult;
    }

    /**
     * Met la coordonnée en latitude, longitude, degrés/minutes ou heures/minutes/secondes */
    public final String formatCoordinate(double coordinate, int dataFormatter) {

        // Stays null in no case, because the last branch covers every other dataFormatter value.
        String dataResult = null;
        String[] posLatitude = new String[]{"N", "S"};
        String[] posLongitude = new String[]{"E", "O"};
        int dec = 0, ideg = 0, min = 0, sec = 0;
        // dec records a negative sign and selects "S" or "O". The value itself is then formatted
        // as positive.
        if (coordinate < 0) { // Neg
            dec = 1;
            coordinate = -coordinate;
        }
        // Degrees, minutes and seconds are each truncated. For example, 48.8566 gives 48°51’23”:
        // 0.8566 × 60 = 51.4, and (0.8566 − 0.85) × 3600 = 23.8.
        ideg = (int) (coordinate);
        min = (int) (60 * (coordinate - ideg));
        sec = (int) ((coordinate - ideg - min / 60.0) * 3600);
        if (dataFormatter == 10) {
            dataResult = String.format(Locale.ENGLISH,"%02d" + "°" + "%02d" + "’" + "%02d" + "”" + "(" + "%s"+")", ideg, min, sec, posLatitude[dec]);
        }
        else if (dataFormatter == 11) {
            dataResult = String.format(Locale.ENGLISH,"%02d" + "°" + "%02d" + "’" + "%02d" + "”" + "(" + "%s"+")", ideg, min, sec, posLongitude[dec]);
        }
        else if (dataFormatter == 2) {
            dataResult = String.format(Locale.ENGLISH,"%02d" + ":" + "%02d" + ":" + "%02d", ideg, min, sec);
        }

        else if (dataFormatter == 3) {
            // Format 3 shows degrees and minutes only, with no sign and no direction letter.
            dataResult = String.format(Locale.ENGLISH,"%02d" + "°" + "%02d" + "'", ideg, min);
        }else {
            // Any code other than 10, 11, 2 or 3 gives the unsigned form in degrees, minutes and
            // seconds.
            dataResult = String.format(Locale.ENGLISH,"%02d" + "°" + "%02d" + "’" + "%02d" + "”", ideg, min, sec);
        }
        return dataResult;
    }

}
