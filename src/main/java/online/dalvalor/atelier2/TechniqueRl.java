/*
 * Builds and shows a technical report comparing a lunar revolution chart with a person's natal
 * chart. onCreate either loads a saved revolution row from the "rl" table or takes the place and
 * target date from the launching Intent. It then computes the natal and revolution charts, places
 * each chart's bodies and cusps in the other chart's sectors, and writes the result as HTML into
 * the html field. A WebView page loaded from the assets pulls that HTML and the screen width
 * through JsBridge. The options menu prints the page or opens ZoomRS with both charts packed into
 * colon-separated strings, and a newly computed revolution is stored only for a natal record of
 * type 1.
 */
package online.dalvalor.atelier2;

import androidx.appcompat.app.AppCompatActivity;
import core.astro.math.helpers.AstroUtils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import app.astro.notoriety.Notoriety;
import app.astro.ui.ChartBuilder;
import app.astro.ui.ChartData;
import app.calendar.CalendarDate;
import app.rl.DateConverter;
import app.rl.RlDbHelper;
import app.rl.RlDetail;
import app.userdata.UserInfo;

import java.util.Locale;

/**
 * All state is filled once in onCreate and read afterwards by the menu handlers and by JsBridge,
 * so each field below is either set during onCreate or keeps its default value.
 */
public class TechniqueRl  extends AppCompatActivity {

    /**
     * For each revolution body, the index of the natal sector that holds it; filled for bodies 0
     * to 12, while the report reads bodies 0 to 9.
     */
    public int[] natalPlanetSector;
    /**
     * For each revolution cusp, the index of the natal sector containing it.
     */
    public int[] natalSectorIndex;
    /**
     * Starts empty, receives place and time, then is replaced by the data object computed for the
     * revolution.
     */
    public ChartData revolutionChart = new ChartData();
    /**
     * Replaced by the stored row when one is loaded; otherwise filled from revolutionChart just
     * before saving.
     */
    public RlDetail revolutionRecord = new RlDetail();
    public ChartData natalChart = new ChartData();
    /**
     * natalRecord is set only when natifType is 1 and personRecord otherwise; the menu handlers
     * choose between them by the same test.
     */
    public UserInfo natalRecord;
    public Notoriety personRecord;
    /**
     * 0 for a new revolution, the row id when loaded or after insertion, and -1 after a
     * computation that is not stored.
     */
    public long revolutionId;
    /**
     * Width in density-independent pixels, used to pick the page layout and handed to the page
     * through getWidth.
     */
    public int screenWidth;
    /**
     * 1 selects a UserInfo record; any other value selects a Notoriety record.
     */
    public int natifType;
    public int domificationType;
    /**
     * Id of the natal record in whichever store natifType selects; it is also written to the
     * id_user column.
     */
    public long userId;
    /**
     * Report HTML. It stays null when no natal record is found, which makes the menu handlers
     * return false and getHtml return null.
     */
    public String html;
    public String[] planetNames, signNames, houseNames, aspectNames;
    public String country, state, city, dstRule, countryCode, stateCode;
    /**
     * Only the new-revolution path sets these; they are the target date passed to computeDate.
     */
    public int day, month, year; // Date de la RL
    /**
     * Holds the application context, which is used for resources and for both chart builders.
     */
    public Context context;

    @Override
    public void onBackPressed() {
        // Returns result code 20 with the launching Intent to the caller; onCreate also calls this
        // to close the screen when the stored row is absent.
        this.setResult(20, getIntent());
        finish();
        ActivityTransitions.afterFinish();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        double longitude, latitude, dtuHours, eteHours; // Valeurs géo

        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
        // Pixels divided by density give dp: 1080 px at density 2.625 gives 411, which selects the
        // narrower page because it is below 730.
        screenWidth = (int) (((float) metrics.widthPixels) / metrics.density);
        setContentView(R.layout.technique_rl);
        context = getApplication();

        Intent intent = getIntent();
        // The report indexes these arrays by body, by sign, by sector and by aspect code minus
        // one, so their order must match those indices.
        planetNames = context.getResources().getStringArray(R.array.planetes);
        signNames = context.getResources().getStringArray(R.array.signes);
        houseNames = context.getResources().getStringArray(R.array.maisons);
        aspectNames = context.getResources().getStringArray(R.array.aspects_planetes);

        // Extras defaults: no id means a new revolution, and the defaults are user 1, record type
        // 0 (Notoriety) and house system 1.
        revolutionId = intent.getLongExtra("id_rl", 0); // 0 si nouvelle révolution
        userId = intent.getLongExtra("id_user", 1);
        natifType = intent.getIntExtra("type_natif", 0);
        domificationType = intent.getIntExtra("type_domification", 1);
        if (revolutionId > 0) {
            // Lecture de la RL enregistrée
            SQLiteOpenHelper readHelper = new RlDbHelper(this);
            SQLiteDatabase readDb = readHelper.getReadableDatabase();
            // The numeric id is concatenated into the selection; only the first row of the result
            // is read.
            String selection = "id = " + revolutionId;
            Cursor cursor = readDb.query("rl",
                    new String[]{"id_user", "date_rl", "heure_rl", "pays", "etat", "ville", "dst", "code_pays",
                    "code_etat", "latitude", "longitude", "dtu", "ete", "id"}, selection, null, null, null, null);
            RlDetail record;
            if (cursor == null) {
                record = null;
            } else {
                // An empty result leaves record null, which the check further down turns into
                // closing the screen.
                if (cursor.moveToFirst()) record = new RlDetail(cursor);
                else record = null;
                cursor.close();
                readDb.close();
                readHelper.close();
                if (record != null) {
                    // Stored dates are year-month-day separated by dashes, the form written by the
                    // insert below; shorter text is skipped and leaves the date fields untouched.
                    if (record.dateText.length() >= 10) {
                        String[] dateParts = record.dateText.split("-");
                        record.year = record.parseNumber(dateParts[0]);
                        record.day = record.parseNumber(dateParts[2]);
                        record.month = record.parseNumber(dateParts[1]);
                    }
                    // Stored times are hour:minute:second, the form written on insert; shorter
                    // text leaves the time fields untouched.
                    if (record.timeText.length() >= 8) {
                        String[] timeParts = record.timeText.split(":");
                        record.hour = record.parseNumber(timeParts[0]);
                        record.minute = record.parseNumber(timeParts[1]);
                        int second = record.parseNumber(timeParts[2]);
                        record.second = second;
                        if (second > 59) record.second = second % 59;
                    }
                }
                StringBuilder logText = new StringBuilder();
                if (record != null) {
                    logText.append("getRL(");
                    logText.append(revolutionId);
                    logText.append(") ==> ");
                    logText.append(record.day);
                    logText.append("/");
                    logText.append(record.month);
                    logText.append("/");
                    logText.append(record.year);
                    logText.append(" ");
                    logText.append(record.hour);
                    logText.append("H");
                    logText.append(record.minute);
                    logText.append(" geo ");
                    logText.append(record.country);
                    logText.append(", ");
                    logText.append(record.state);
                    logText.append(", ");
                    logText.append(record.city);
                } else {
                    logText.append("Pas de donn\u00e9es rs \u00e0 l'id ");
                    logText.append(revolutionId);
                }
                Log.i("RlData", logText.toString());
            }
            revolutionRecord = record;
            // A row deleted since the list was shown leaves nothing to report: the screen closes as back does.
            if (revolutionRecord == null) {
                onBackPressed();
                return;
            }
            // Date et heure de la révolution
            revolutionChart.latitude = revolutionRecord.latitude;
            revolutionChart.longitude = revolutionRecord.longitude;
            revolutionChart.dtuHours = revolutionRecord.dtuHours;
            revolutionChart.eteHours = revolutionRecord.eteHours;

            revolutionChart.year = revolutionRecord.year;
            revolutionChart.month = revolutionRecord.month;
            revolutionChart.day = revolutionRecord.day;
            revolutionChart.hour = revolutionRecord.hour;
            revolutionChart.minute = revolutionRecord.minute;
            country = revolutionRecord.country;
            state = revolutionRecord.state;
            city = revolutionRecord.city;
            dstRule = revolutionRecord.dst;
            countryCode = revolutionRecord.countryCode;
            stateCode = revolutionRecord.stateCode;
        }
        else {
            // New revolution: place and offsets come from the Intent, while the date and time are
            // left for computeDate below.
            revolutionId = 0;

            // Date et heure de la révolution
            latitude = intent.getDoubleExtra("latitude_rl", 0.0);
            longitude = intent.getDoubleExtra("longitude_rl", 0.0);
            dtuHours = intent.getDoubleExtra("dtu_rl", 0.0);
            eteHours = intent.getDoubleExtra("ete_rl", 0.0);

            // J, M and A carry the target day, month and year from which computeDate derives the
            // revolution moment.
            day = intent.getIntExtra("J", 0);
            month = intent.getIntExtra("M", 0);
            year = intent.getIntExtra("A", 0);
            country = intent.getStringExtra("pays_rl");
            state = intent.getStringExtra("etat_rl");
            city = intent.getStringExtra("ville_rl");
            dstRule = intent.getStringExtra("dst_rl");
            countryCode = intent.getStringExtra("code_pays");
            stateCode = intent.getStringExtra("code_etat");

            revolutionChart.latitude = latitude;
            revolutionChart.longitude = longitude;
            revolutionChart.dtuHours = dtuHours;
            revolutionChart.eteHours = eteHours;
        }
        // This first builder computes the natal chart with the house system from the Intent, and
        // its result is read back from data.
        ChartBuilder cb = new ChartBuilder(context);
        cb.withHouses = true;
        cb.withAspects = true;
        cb.natalChart = true;

        // Sans fiche natale, seule la page est affichée
        chartComputation: {
            // The label lets an absent UserInfo record skip every computation and the report,
            // leaving html null.
            if (natifType == 1) {
                natalRecord = UserInfo.loadById(this, userId);
                if (natalRecord == null) break chartComputation;
                cb.compute(natalRecord.birthDay, natalRecord.birthMonth,
                        natalRecord.birthYear, natalRecord.birthHour, natalRecord.birthMinute,
                        natalRecord.latitude, natalRecord.longitude, natalRecord.utOffset,
                        natalRecord.summerOffset, this.domificationType,
                        natalRecord.noTime);
                // natalChart takes the builder's data, and comment carries the first name printed
                // in the report header.
                natalChart = cb.data;
                natalChart.comment = natalRecord.firstName;
            } else {
                personRecord = Notoriety.findById(this, userId);
                cb.compute(personRecord.birthDay, personRecord.birthMonth, personRecord.birthYear,
                        personRecord.birthHour, personRecord.birthMinute,
                        personRecord.latitude, personRecord.longitude, personRecord.dtu,
                        personRecord.ete, this.domificationType, personRecord.unknown_time);
                natalChart = cb.data;
                natalChart.comment = personRecord.firstName;
            }
            // Lecture de la RL ou calcul de la date
            DateConverter cd = new DateConverter();
            // Only a new revolution needs its moment derived from the natal chart and the target
            // date; a loaded one already has its date and time.
            if (revolutionId == 0) {
                cd.computeDate(natalChart, year, month, day);
                // Date et heure de la RL
                revolutionChart.day = cd.day;
                revolutionChart.month = cd.month;
                revolutionChart.year = cd.year;
                revolutionChart.hour = cd.hour;
                revolutionChart.minute = cd.minute;
            }
            // Données de la carte de la RL seule
            ChartBuilder cbRS = new ChartBuilder(context);
            cbRS.withHouses = true;
            cbRS.withAspects = true;
            cbRS.natalChart = false;
            cbRS.compute(revolutionChart.day, revolutionChart.month, revolutionChart.year,
                    revolutionChart.hour, revolutionChart.minute,
                    revolutionChart.latitude, revolutionChart.longitude, revolutionChart.dtuHours,
                    revolutionChart.eteHours, 1, false);
            // From here revolutionChart refers to the computed data, so every place and time field
            // read below comes from the builder.
            revolutionChart = cbRS.data;
            // The local hour is the UT hour minus both offsets: UT 14 with dtu −1 and summer −1
            // gives 16, wrapped into 0-23 with the local date. The report prints this value as local
            // time and revolutionChart.hour as UT.
            // A negative dtu is east of Greenwich, matching the labels in timeZoneText.
            int timeZoneHour = revolutionChart.hour - ((int) (revolutionChart.dtuHours + revolutionChart.eteHours));
            // floorDiv rounds toward minus infinity: a sum of -2 gives localDay -1 and hour 22 of
            // the previous day, and 25 gives hour 1 of the next day. The int cast truncates
            // half-hour offsets, so -5.5 counts as -5.
            int localDay = Math.floorDiv(timeZoneHour, 24);
            timeZoneHour -= 24 * localDay;

            // One array holds the revolution sector of each natal body, 0 to 12; the other counts
            // natal bodies per revolution sector.
            int[] revolutionSectorOfNatal = new int[15];
            int[] natalPlanetsPerSector = new int[12];

            natalSectorIndex = new int[12];
            int[] planetsPerNatalSector = new int[12];
            natalPlanetSector = new int[15];

            for (int i = 0; i <= 11; i++) {
                natalSectorIndex[i] = 0;
                revolutionSectorOfNatal[i] = 0;
                natalPlanetsPerSector[i] = 0;
                planetsPerNatalSector[i] = 0;
                natalPlanetSector[i] = 0;
            }
            // Secteurs de la RL où se trouvent les planètes de la CN
            for (int q = 0; q <= 12; q++) {
                double planetLongitude = natalChart.planetLongitudes[q];
                for (int h = 0; h <= 11; h++) {
                    double sectorBegin = revolutionChart.houseCusps[h];
                    double sectorEnd;
                    if (h == 11) sectorEnd = revolutionChart.houseCusps[0];
                    else sectorEnd = revolutionChart.houseCusps[h + 1];

                    if (sectorEnd > sectorBegin) {
                        if (planetLongitude >= sectorBegin && planetLongitude < sectorEnd) {
                            revolutionSectorOfNatal[q] = h;
                            natalPlanetsPerSector[h]++;
                        }
                    } else if (sectorEnd < sectorBegin) {
                        if (planetLongitude < sectorEnd || planetLongitude >= sectorBegin) {
                            revolutionSectorOfNatal[q] = h;
                            natalPlanetsPerSector[h]++;
                        }
                    }
                }
            }
            // Détermination des secteurs astrologiques où se trouvent les planètes de la RL
            // Par rapport aux secteurs de la RL et de la CN
            for (int q = 0; q <= 12; q++) {
                for (int h = 0; h <= 11; h++) {
                    // The per-sector count for natal houses is cleared before each revolution
                    // body.
                    planetsPerNatalSector[h] = 0;
                }
                double planetLongitude = revolutionChart.planetLongitudes[q];
                for (int h = 0; h <= 11; h++) {
                    double sectorBegin = revolutionChart.houseCusps[h];
                    double sectorBeginNatal = natalChart.houseCusps[h];
                    double sectorEnd, sectorEndNatal;

                    if (h == 11) {
                        sectorEnd = revolutionChart.houseCusps[0];
                        sectorEndNatal = natalChart.houseCusps[0];
                    } else {
                        sectorEnd = revolutionChart.houseCusps[h + 1];
                        sectorEndNatal = natalChart.houseCusps[h + 1];
                    }
                    // The same wrap rule runs twice for each revolution body. Against the
                    // revolution cusps it fills planetHouses and counts in planetDegrees. Against
                    // the natal cusps it fills natalPlanetSector and counts in planetsPerNatalSector.
                    if (sectorEnd > sectorBegin) {
                        if (planetLongitude >= sectorBegin && planetLongitude < sectorEnd) {
                            revolutionChart.planetHouses[q] = h;
                            revolutionChart.planetDegrees[h]++;
                        }
                    } else if (sectorEnd < sectorBegin) {
                        if (planetLongitude < sectorEnd || planetLongitude >= sectorBegin) {
                                revolutionChart.planetHouses[q] = h;
                                revolutionChart.planetDegrees[h]++;
                        }
                    }
                    if (sectorEndNatal > sectorBeginNatal) {
                        if (planetLongitude >= sectorBeginNatal && planetLongitude < sectorEndNatal) {
                            natalPlanetSector[q] = h; // Maison natale de domification
                            planetsPerNatalSector[h]++; // Quantité par maison natale
                        }
                    } else if (sectorEndNatal < sectorBeginNatal) {
                        if (planetLongitude < sectorEndNatal || planetLongitude >= sectorBeginNatal) {
                            natalPlanetSector[q] = h;
                            planetsPerNatalSector[h]++;
                        }
                    }
                }
            }
            // Tabeau des signes où commencent les maisons RS
            for (int h = 0; h <= 11; h++) {
                // Truncating cusp/30 gives the sign index: 125.5° is sign 4 and 359.9° is sign 11.
                revolutionChart.houseSigns[h] = (int) (revolutionChart.houseCusps[h] / 30.0);
            }

            // Tableau des secteurs de la RS pour les maisons natales secteurs
            double sectorBegin, sectorEnd;
            // For each revolution cusp this finds the natal sector containing it by the same wrap
            // rule: natal cusps at 340° and 10° put a revolution cusp at 355° in that sector. A
            // cusp matching no sector keeps index 0.
            for (int q = 0; q <= 11; q++) {
                for (int h = 0; h <= 11; h++) {
                    sectorBegin = natalChart.houseCusps[h];
                    if (h == 11) sectorEnd = natalChart.houseCusps[0];
                    else sectorEnd = natalChart.houseCusps[h + 1];

                    double cusp = revolutionChart.houseCusps[q];
                    if (sectorBegin < sectorEnd) { // Normal
                        if (cusp >= sectorBegin && cusp < sectorEnd) natalSectorIndex[q] = h;
                    } else if (sectorBegin > sectorEnd) {
                        if (cusp >= sectorBegin || cusp < sectorEnd) natalSectorIndex[q] = h;
                    }
                }
            }
            // Tableau des maisons de la révolution
            for (int q = 0; q <= 10; q++) {
                // planetSigns receives the sign index of each of the first eleven bodies, and
                // planetMinutes counts them per sign.
                int sign = (int) (revolutionChart.planetLongitudes[q] / 30.0);
                // A negative longitude truncates to a non-positive index, and negating it keeps it
                // usable as an index into planetMinutes.
                if (sign < 0) sign = -sign;
                revolutionChart.planetSigns[q] = sign;
                revolutionChart.planetMinutes[sign]++;
            }
            StringBuilder sb1 = new StringBuilder();
            sb1.append("<h1>Technical data of the Lunar Revolution</h1>");
            CalendarDate cal = new CalendarDate();
            // The natal date and time print as stored, and the UT offsets are shown separately by
            // timeZoneText(1).
            cal.setDate(natalChart.day, natalChart.month, natalChart.year);
            String currentDate = cal.format(0);
            String hourFormat = "%02d:%02d'";
            // Hour 9 and minute 5 print as 09:05'.
            String timeNatif = String.format(Locale.ENGLISH, hourFormat, natalChart.hour, natalChart.minute);
            sb1.append("<h4 class='info_natif'><b>");
            sb1.append(natalChart.comment);
            sb1.append(" born on ");
            sb1.append(currentDate);
            sb1.append(" at ");
            sb1.append(timeNatif);
            sb1.append("</b></h4>");

            sb1.append("<blockquote>Latitude: ");
            // Type 10 appends N or S from the sign of the latitude, and type 11 appends E or O
            // from the sign of the longitude.
            sb1.append(formatAngle(natalChart.latitude, 10));
            sb1.append("<br/>");
            sb1.append("Longitude: ");
            sb1.append(formatAngle(natalChart.longitude, 11));

            sb1.append("<br/>");
            sb1.append(timeZoneText(1));
            sb1.append("</blockquote>");

            cal.setDate(revolutionChart.day, revolutionChart.month, revolutionChart.year);
            // addDays(localDay) moves the printed date to the local day found above, so it agrees
            // with the local hour while the UT hour keeps the chart date.
            cal.addDays(localDay);
            currentDate = cal.format(0);
            hourFormat = "%02d:%02d' (local time) or %02d:%02d' (UT)";
            timeNatif = String.format(Locale.ENGLISH, hourFormat, timeZoneHour, revolutionChart.minute, revolutionChart.hour,revolutionChart.minute);
            sb1.append("<b>Lunar Revolution dated ");
            sb1.append(currentDate);
            sb1.append(" at ");
            sb1.append(timeNatif);
            sb1.append("</b>");
            sb1.append("<blockquote>Latitude: ");
            sb1.append(formatAngle(revolutionChart.latitude, 10));
            sb1.append("<br/>");

            sb1.append("Longitude: ");
            sb1.append(formatAngle(revolutionChart.longitude, 11));
            sb1.append("<br/>");
            sb1.append(timeZoneText(2));
            sb1.append("</blockquote>");
            sb1.append("<h3>Planets positions</h3>"); // Positions des planètes de la RL
            sb1.append("<ul>");
            double planetDegree, signPart;
            int signe;
            String planetGlyphs = "abcdefghijklm", signGlyphs = "ABCDEFGHIJKL";
            // The sign index and the degree within the sign come from the absolute longitude. For
            // example, 125.5° gives sign 4 and 5.5°, shown as 05°30'. planetGlyphs is indexed by
            // body and signGlyphs by sign for the 'astro' span.
            for (int q = 0; q <= 9; q++) {
                double planetLongitude = revolutionChart.planetLongitudes[q];
                if (planetLongitude < 0) planetLongitude = -planetLongitude;
                signe = (int) (planetLongitude / 30.0);
                signPart = signe * 30.0;
                planetDegree = planetLongitude - signPart;
                sb1.append("<li class='li1'><span class='astro'>");
                sb1.append(planetGlyphs.charAt(q));
                sb1.append(" ");
                sb1.append(formatAngle(planetDegree, 3));
                sb1.append(" ");
                sb1.append(signGlyphs.charAt(signe));
                sb1.append("</span> ");
                // Each item gives the revolution sector and the natal sector twice: once beside
                // the glyphs and once in words.
                sb1.append(houseNames[revolutionChart.planetHouses[q]]);
                sb1.append("/");
                sb1.append(houseNames[natalPlanetSector[q]]);
                sb1.append(" → ");
                sb1.append(planetNames[q]);
                sb1.append(" at ");
                sb1.append(formatAngle(planetDegree, 3));
                sb1.append(" in ");
                sb1.append(signNames[signe]);
                sb1.append(" in secteur ");
                sb1.append(houseNames[revolutionChart.planetHouses[q]]);
                sb1.append(" (natal sector ");
                sb1.append(houseNames[natalPlanetSector[q]]);
                sb1.append(")");
                sb1.append("</li>");
            }
            sb1.append("</ul>");
            sb1.append("<h3>Astrological sectors positions</h3>"); // Secteurs astrologiques de la RL
            sb1.append("<ul>");

            for (int q = 0; q <= 11; q++) {
                // The cusp's place within its sign: 247.25° gives sign 8 and 7.25°, printed as
                // 07°15' before the sign glyph.
                signe = (int) (revolutionChart.houseCusps[q] / 30.0);
                signPart = revolutionChart.houseCusps[q];
                double signPart2 = signe * 30.0;
                double deg2 = signPart - signPart2;
                sb1.append("<li class='li2'>Sector ");
                sb1.append(houseNames[q]);
                sb1.append(" <span class='astro'>");
                sb1.append(formatAngle(deg2, 3));
                sb1.append(signGlyphs.charAt(signe));
                sb1.append("</span> (");
                sb1.append(signNames[signe]);
                sb1.append(") in natal sector ");
                sb1.append(houseNames[natalSectorIndex[q]]);
                sb1.append("</li>");
            }
            sb1.append("</ul>");
            // Liste les aspects entre les planètes de la RL
            sb1.append("<h3>Angular relationships of the planets of the Lunar Revolution</h3>");
            sb1.append("<ul>");
            // Each unordered pair of bodies 0 to 9 is tested once, which makes 45 pairs.
            for (int q = 0; q < 9; q++) {
                for (int h = q + 1; h <= 9; h++) {
                    int code = aspectCode(revolutionChart.planetLongitudes[q], revolutionChart.planetLongitudes[h]);

                    if (code > 0) {
                        sb1.append("<li class='li2'><span class='astro'>");
                        sb1.append(planetGlyphs.charAt(q));
                        sb1.append(" ");
                        // Aspect codes run from 1 to 11, so code minus one indexes both this glyph
                        // string and aspectNames.
                        sb1.append("rstuvwxyz{|}".charAt(code - 1));
                        sb1.append(" ");
                        sb1.append(planetGlyphs.charAt(h));
                        sb1.append("</span> (");
                        sb1.append(planetNames[q]);
                        sb1.append(" ");
                        sb1.append(aspectNames[code - 1]);
                        sb1.append(" ");
                        sb1.append(planetNames[h]);
                        sb1.append(" [LR])");
                        sb1.append("</li>");
                    }
                }
            }

            sb1.append("</ul>");
            // La révolution par rapport à la radix
            sb1.append("<h3>Angular relationships of planets of radix</h3>");
            sb1.append("<ul>");
            // All 100 ordered pairs of a revolution body with a natal body are tested, except
            // revolution body 1 against natal body 1.
            for (int q = 0; q <= 9; q++) {
                for (int h = 0; h <= 9; h++) {
                    if (q == 1 && h == 1) continue;
                    int code = aspectCode(revolutionChart.planetLongitudes[q], natalChart.planetLongitudes[h]);
                    if (code > 0) {
                        double delta = revolutionChart.planetLongitudes[q] - natalChart.planetLongitudes[h];
                        // A single correction of 360 brings delta into 0-360: revolution 10°
                        // against natal 350° gives -340°, shown as 20°.
                        if (delta < 0.0) delta += 360.0;
                        sb1.append("<li class='li2'><span class='astro'>");
                        sb1.append(planetGlyphs.charAt(q));
                        sb1.append(" ");
                        sb1.append("rstuvwxyz{|}".charAt(code - 1));
                        sb1.append(" ");
                        sb1.append(planetGlyphs.charAt(h));
                        sb1.append("</span> (");
                        sb1.append(planetNames[q]);
                        sb1.append(" ");
                        sb1.append(aspectNames[code - 1]);
                        sb1.append(" ");
                        sb1.append(planetNames[h]);
                        sb1.append(")");
                        sb1.append("&nbsp;&nbsp; [δ=");
                        sb1.append(formatAngle(delta, 3));
                        sb1.append("]");
                        sb1.append("</li>");
                    }
                }
            }
            sb1.append("</ul>");
            html = sb1.toString();
            // Mémorisation de la révolution
            if (revolutionId == 0) {
                revolutionRecord.day = revolutionChart.day;
                revolutionRecord.month = revolutionChart.month;
                revolutionRecord.year = revolutionChart.year;
                revolutionRecord.hour = revolutionChart.hour;
                revolutionRecord.minute = revolutionChart.minute;

                revolutionRecord.latitude = revolutionChart.latitude;
                revolutionRecord.longitude = revolutionChart.longitude;
                revolutionRecord.dtuHours = revolutionChart.dtuHours;
                revolutionRecord.eteHours = revolutionChart.eteHours;
                revolutionRecord.countryCode = countryCode;
                revolutionRecord.stateCode = stateCode;
                revolutionRecord.country = country;
                revolutionRecord.state = state;
                revolutionRecord.city = city;
                revolutionRecord.dst = dstRule;
                revolutionRecord.userId = userId;
                // Only type 1 natal records get a stored row; the other type only increments a
                // counter in preferences.
                if (natifType == 1) { // Carte du natif
                    RlDbHelper helper = new RlDbHelper(this);
                    SQLiteDatabase db = helper.getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("id_user", revolutionRecord.userId);
                    // The year is unpadded and the month and day take two digits, matching the
                    // dash split used on load; the length check there needs a four-digit year.
                    revolutionRecord.dateText = String.format(Locale.FRANCE, "%d-%02d-%02d", revolutionRecord.year, revolutionRecord.month, revolutionRecord.day);
                    values.put("date_rl", revolutionRecord.dateText);
                    revolutionRecord.timeText = String.format(Locale.FRANCE, "%02d:%02d:%02d", revolutionRecord.hour, revolutionRecord.minute, revolutionRecord.second);
                    values.put("heure_rl", revolutionRecord.timeText);
                    values.put("max_days", 0);
                    values.put("pays", revolutionRecord.country);
                    values.put("etat", revolutionRecord.state);
                    values.put("ville", revolutionRecord.city);
                    values.put("code_pays", revolutionRecord.countryCode);
                    values.put("code_etat", revolutionRecord.stateCode);
                    values.put("dst", revolutionRecord.dst);
                    values.put("latitude", revolutionRecord.latitude);

                    values.put("longitude", revolutionRecord.longitude);
                    values.put("dtu", revolutionRecord.dtuHours);
                    values.put("ete", revolutionRecord.eteHours);

                    // Insert the new row, returning the primary key value of the new row
                    revolutionRecord.id = db.insert("rl", null, values);
                    db.close();
                    helper.close();
                    Log.i("RlData:", "insert id_user " + revolutionRecord.userId + " date " + revolutionRecord.day + "/" + revolutionRecord.month + "/" + revolutionRecord.year + " " + revolutionRecord.hour + "h" + revolutionRecord.minute + "'" + revolutionRecord.second + " geo " + revolutionRecord.country + ", " + revolutionRecord.state + ", " + revolutionRecord.city + ", " + revolutionRecord.latitude + ", " + revolutionRecord.longitude + " dif " + revolutionRecord.dtuHours + ", " + revolutionRecord.eteHours + " Dst " + revolutionRecord.dst + " date_rl [" + revolutionRecord.dateText + "] heure_rl [" + revolutionRecord.timeText + "]");
                    // revolutionId now holds the inserted id instead of 0.
                    revolutionId = revolutionRecord.id;
                }
                else {
                        // -1 marks a revolution computed but not stored, and test_rl in private
                        // preferences counts such computations.
                        revolutionId = -1;
                        SharedPreferences settings = getSharedPreferences("online.dalvalor.atelier2.prefs", Context.MODE_PRIVATE);
                        int countTest = settings.getInt("test_rl", 0);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putInt("test_rl", countTest + 1);
                        editor.apply();
                        editor.commit();
                    }
                }
        }

        // Affiche le template
        getFilesDir().getAbsolutePath();
        WebView techWebView;
        techWebView = (WebView) this.findViewById(R.id.web_tech);
        // Cache and history are cleared so that the asset page is loaded afresh on each opening.
        techWebView.clearCache(true);
        techWebView.clearHistory();
        android.webkit.WebSettings webSettings = techWebView.getSettings();
        // JavaScript is needed so that the page can call the bridge methods.
        webSettings.setJavaScriptEnabled(true);
        String theUrl = "file:///android_asset/technique_rl.html";
        // Below 730 dp the alternative page is loaded.
        if (screenWidth < 730) theUrl = "file:///android_asset/technique_rl1.html";
        // The bridge is registered under the name Android before loadUrl, so page scripts find it
        // on the first load; the field keeps a reference to it.
        techWebView.addJavascriptInterface(jsBridge = new JsBridge(), "Android");
        techWebView.loadUrl(theUrl);
        techWebView.setVisibility(View.VISIBLE);
        // The view is visible but transparent, then fades to full opacity over 1500 ms; the end
        // listener does nothing.
        techWebView.setAlpha(0.0f);
        // Animate the fading in of the (hidden) WebView.
        techWebView.animate()
                .alpha(1f)
                .setDuration(1500) // In ms
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }
                });
    }

    // Gère les retours de sous-fenêtre soit déja ouverte soit à ouvrir
    public ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                // Registered in a field initializer, before the activity starts, as
                // registerForActivityResult requires; the callback reads the returned Intent and
                // acts on none of it.
                @Override
                public void onActivityResult(ActivityResult result) {
                    // There are no request codes
                    Intent data = result.getData();
                }
            });

    /**
     * Set in onCreate at the same moment it is handed to the WebView.
     */
    public TechniqueRl.JsBridge jsBridge;

    public class JsBridge {
        @JavascriptInterface

        public String getHtml() {
            return html;
        }

        @JavascriptInterface

        public int getWidth() {
            // Returns the dp width so the page script can adapt its own layout.
            return screenWidth;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_rl, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    // Appels des menus
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection. Without a natal record no report was built: nothing to print or chart.
        if (html == null) return false;
        if (item.getItemId() == R.id.print) {
            // From API 21 the adapter takes the job name; older versions use the form without
            // arguments.
            int versionNumber = Build.VERSION.SDK_INT;
            WebView mWebView = (WebView) this.findViewById(R.id.web_tech);
            PrintManager printManager = (PrintManager) this.getSystemService(Context.PRINT_SERVICE);
            // The job name ends with the first name from whichever record natifType selects.
            String jobName = AstroUtils.newBuilder("Chart of the lunar revolution of ").append(natifType == 1 ? natalRecord.firstName : personRecord.firstName).toString();
            if (versionNumber >= 21) printManager.print(jobName, mWebView.createPrintDocumentAdapter(jobName), new android.print.PrintAttributes.Builder().build());
            else {
                printManager.print(jobName, mWebView.createPrintDocumentAdapter(), new android.print.PrintAttributes.Builder().build());
            }
            return true;
        } else if (item.getItemId() == R.id.carte_rl) {
            WebView mWebView = (WebView) this.findViewById(R.id.web_tech);
            Toast.makeText(getBaseContext(), "Lunar revolution chart", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(TechniqueRl.this, ZoomRS.class);
            String natalData;
            if (natifType == 1) {
                // Fields are separated by colons: day, month, year, hour, minute, 0, latitude and
                // longitude with four decimals, UT and summer offsets with two, then first name
                // and gender. Locale.ENGLISH keeps the dot as decimal separator in the numbers.
                natalData = String.format(Locale.ENGLISH, "%d:%d:%d:%d:%d:%d:%.4f:%.4f:%.2f:%.2f:%s:%s", natalRecord.birthDay, natalRecord.birthMonth, natalRecord.birthYear, natalRecord.birthHour, natalRecord.birthMinute, 0, natalRecord.latitude, natalRecord.longitude, natalRecord.utOffset, natalRecord.summerOffset, natalRecord.firstName, natalRecord.gender);
            } else {
                natalData = String.format(Locale.ENGLISH, "%d:%d:%d:%d:%d:%d:%.4f:%.4f:%.2f:%.2f:%s:%s", personRecord.birthDay, personRecord.birthMonth, personRecord.birthYear, personRecord.birthHour, personRecord.birthMinute, 0, personRecord.latitude, personRecord.longitude, personRecord.dtu, personRecord.ete, personRecord.firstName, personRecord.sex);
            }
            intent.putExtra("perso", natalData);
            // The revolution string has the same layout, with the chart comment and country in
            // place of name and gender.
            String rlData = String.format(Locale.ENGLISH, "%d:%d:%d:%d:%d:0:%.4f:%.4f:%.2f:%.2f:%s:%s", revolutionChart.day, revolutionChart.month, revolutionChart.year, revolutionChart.hour, revolutionChart.minute, revolutionChart.latitude, revolutionChart.longitude, revolutionChart.dtuHours, revolutionChart.eteHours, revolutionChart.comment, revolutionChart.country);
            intent.putExtra("perso_rs", rlData);
            // ZoomRS reads these extras to set up its chart.
            intent.putExtra("title", "Carte du Ciel");
            intent.putExtra("type_carte", 1);
            intent.putExtra("type_rev", 2);
            intent.putExtra("type_domification", this.domificationType);
            // Launched through resultLauncher with no options, so its result reaches the callback
            // above.
            resultLauncher.launch(intent,null);
            return true;
        }
        // Any other item is left to the default handling.
        return false;
    }

    // Texte du fuseau horaire et de l'heure d'été (1 : natif, 2 : RL)
    public final String timeZoneText(int chart) {
        String timeZoneAbb;
        // timeZones covers offsets 0 to -14 (east), and timeZones2 covers 11 down to 1 (west) at
        // index 11 minus the offset, so an offset of 1 gives the CVT entry.
        String[] timeZones = new String[] {
                "GMT (UTC+0)", "CET (UTC+1)", "ETT (UTC+2)", "MSK (UTC+3)",
                "SAMT (UTC+4)", "YKT (UTC+5)", "OMST (UTC+6)", "KRAT (UTC+7)", "AWST (UTC+8)",
                "YAKT (UTC+9)", "AEST (UTC+10)", "SRET (UTC+11)", "PETT (UTC+12)",
                "UTC + 13", "UTC + 14"
        };
        String[] timeZones2 = new String[]{
                "SST (Somoa Standard Time) - UTC - 11", "HST (Hawaii-Aleutian Standard Time) UTC - 10",
                "AKST (Alaska Standard Time) - UTC-9", "PST - Pacific Standard Time (UTC-8)",
                "MST - Mountain Standard Time (UTC-7)", "CST - Central Standard Time (UTC-6)",
                "EST - Eastern Standard Time (UTC-5)", "AST - Atlantic Standard Time (UTC-4)",
                "UTC - 3", "UTC - 2", "CVT (Cap Vert Time) CVT - 1"
        };
        StringBuilder builder;
        if (chart == 1)  { // Natal chart
            // A non-positive offset indexes timeZones by its negation, so −3 gives "MSK (UTC+3)".
            // A positive offset indexes timeZones2 from its end, so 5 gives EST. The offset is truncated to an int
            // first, so −5.5 reads as −5, and a value outside either array throws
            // ArrayIndexOutOfBoundsException. Any chart other than 1 or 2 returns null.
            if (natalChart.dtuHours <= 0) builder = AstroUtils.newBuilder("<ul class='comp'><li>Time zone: ").append(timeZones[-(int) natalChart.dtuHours]);
            else builder = AstroUtils.newBuilder("<ul class='comp'><li>Time zone: ").append(timeZones2[11 - (int) natalChart.dtuHours]);
            // The summer offset is appended as a double, for example 1.0.
            timeZoneAbb = builder.append("</li><li>Summer time : ").append(natalChart.eteHours).append("</li></ul>").toString();
        } else if (chart == 2) {
            // The same mapping applies, using the revolution chart's offsets.
            if (revolutionChart.dtuHours <= 0) builder = AstroUtils.newBuilder("<ul class='comp'><li>Time zone: ").append(timeZones[-(int) revolutionChart.dtuHours]);
            else builder = AstroUtils.newBuilder("<ul class='comp'><li>Time zone: ").append(timeZones2[11 - (int) revolutionChart.dtuHours]);
            timeZoneAbb = builder.append("</li><li>Summer time : ").append(revolutionChart.eteHours).append("</li></ul>").toString();
        } else timeZoneAbb = null;
        return timeZoneAbb;
    }

    /**
     * Splits the absolute value into whole degrees, minutes and seconds by truncation: 12.3456
     * gives 12, 20 and 44. Types 10 and 11 add N/S or E/O from the sign. Type 2 prints clock form,
     * type 3 only degrees and minutes, and any other type the full form; those types drop the
     * sign.
     */
    public final String formatAngle(double degrees, int type) {
        double secondes;
        boolean negSign = false;
        int minutes, heures;
        if (degrees < 0) {
            negSign = true;
            degrees = -degrees;
        }
        heures = (int) degrees;
        degrees -= heures;
        minutes = (int) (degrees * 60);
        // Removing the whole minutes leaves the fraction for seconds, which are truncated, so 59.9
        // seconds prints as 59.
        degrees -= minutes / 60.0;
        secondes = (int) (degrees * 3600);
        if (type == 10) {
            final String[] NS_direction = {"N", "S"};
            String quadrant = NS_direction[negSign ? 1 : 0];
            return String.format(Locale.ENGLISH, "%02d°%02d’%02d”(%s)", heures, minutes, (int) secondes, quadrant);
        } else if (type == 11) {
            final String[] EO_direction = {"E", "O"};
            String quadrant = EO_direction[negSign ? 1 : 0];
            return String.format(Locale.ENGLISH, "%02d°%02d’%02d”(%s)", heures, minutes, (int) secondes, quadrant);
        } else  {
            if (type == 2) {
                return String.format(Locale.ENGLISH, "%02d:%02d:%02d", heures, minutes, (int) secondes);
            }
            else if (type == 3) {
                return String.format(Locale.ENGLISH, "%02d°%02d'", heures, minutes);
            }
            else {
                    return String.format(Locale.ENGLISH, "%02d°%02d’%02d”", heures, minutes, (int) secondes);
                }
            }
        }

    /**
     * Détermine l'aspect entre deux longitudes de planètes
     */
    public final int aspectCode(double longitude1, double longitude2) {
        // arc is the first longitude minus the second, raised by 360 until it is non-negative. For
        // longitudes between 0° and 360°, swapping them gives 360 minus the arc, and each band
        // below has its mirror, so the code does not change. Example: 10° and 250° give -240, then
        // 120, which is code 4.
        double arc = longitude1 - longitude2;
        while (arc < 0.0) arc = arc + 360.0;

        // Orbs: 4° for conjunction and opposition, 3° for square and trine, 1° inclusive for
        // sextile, then open 1° bands, or 2° for code 5. The bands do not overlap, so order of
        // tests does not change the result. 0 means no aspect, and callers skip it.
        if ((arc <= 4) || (arc >= 356)) return 1; // Conjonction
        if ((arc >= 59 && arc <= 61) || (arc >= 299 && arc <= 301)) return 2; // Sextile
        if (arc >= 176 && arc <= 184) return 6; // Opposition
        if ((arc >= 87 && arc <= 93) || (arc >= 267 && arc <= 273)) return 3; // Carré
        if ((arc >= 117 && arc <= 123) || (arc >= 237 && arc <= 243)) return 4; // Trigone
        if ((arc > 29 && arc < 31) || (arc > 329 && arc < 331)) return 10;
        if ((arc > 44 && arc < 46) || (arc > 314 && arc < 316)) return 11;
        if ((arc > 148 && arc < 152) || (arc > 208 && arc < 212)) return 5;
        if ((arc > 134 && arc < 136) || (arc > 224 && arc < 226)) return 9;
        if ((arc > 71 && arc < 73) || (arc > 287 && arc < 289)) return 7; // Quintile
        if ((arc > 143 && arc < 145) || (arc > 215 && arc < 217)) return 8;
        return 0;
    }
}
