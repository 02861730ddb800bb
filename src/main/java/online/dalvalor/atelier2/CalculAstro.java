/*
 * Builds, for one year, an HTML table of either the sun's 30-degree ingresses (mode 1) or the
 * year's new moons (mode 2), and shows it in a WebView. onCreate reads the year, mode,
 * domificationType and language from the launching Intent and calls refreshTable. refreshTable
 * computes the rows into the shared html field, sets the title, reloads a bundled page and
 * registers AstroJsBridge under the name Android. The bottom navigation moves year by one and the
 * options menu switches mode, and each of them rebuilds the table. The bridge's Carte method packs
 * a date into a colon-separated string and starts ZoomCarte with it.
 */
package online.dalvalor.atelier2;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.icu.text.DateFormat;
import android.icu.text.SimpleDateFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import app.astro.ui.AstroCalc;
import app.astro.ui.JulianCalc;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

public class CalculAstro extends AppCompatActivity {
    /**
     * Markup of the last built table. It is reset to empty at the start of each refreshTable and
     * returned to page script by AstroJsBridge.getHtml.
     */
    public String html;
    public int year;
    /**
     * 1 selects the solar ingress table and 2 the new-moon table. With any other value
     * refreshTable builds no rows and leaves html empty.
     */
    public int mode;
    public WebView webView;
    /**
     * Written unchanged into the data string built by AstroJsBridge.Carte, after the H field.
     */
    public int domificationType;
    public int language;
    /**
     * Display width in density-independent pixels, set in onCreate and handed to the page by
     * getWidth.
     */
    public int screenWidth;
    /**
     * Year buttons: each one shifts year by one and rebuilds the whole table. Returning false for
     * any other item leaves that item unselected.
     */
    public BottomNavigationView.OnNavigationItemSelectedListener navListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.action_back:
                    year = year - 1;
                    refreshTable();
                    break;

                case R.id.action_next :
                    year = year + 1;
                    refreshTable();
                    break;
                default:
                    return false;
            }return true;
        }
    };

    /**
     * Registered as a field initialiser, so it exists before the activity starts, as the activity
     * result API requires. Carte uses it to open ZoomCarte.
     */
    public ActivityResultLauncher<Intent> zoomLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                Intent data = result.getData();
            });

    @Override
    public void onBackPressed() {
        // Hands the launching Intent back with the extra bye = 1 under result code 1. setResult
        // must come before finish for the result to be delivered.
        Intent data = getIntent();
        data.putExtra("bye", 1);
        setResult(1, data);
        finish();
        ActivityTransitions.afterFinish();
    }

    /**
     * Methods annotated with JavascriptInterface are reachable from page script under the name
     * Android once refreshTable registers an instance and the page reloads.
     */
    public class AstroJsBridge {
        @JavascriptInterface
        public int getWidth() {
            return screenWidth;
        }

        @JavascriptInterface
        public String getHtml() { return html; }

        @Deprecated
        @JavascriptInterface
        public void Carte(int day,int month,int year,int hour,int min,int sec){
            // Indexed by mode - 1, so mode must be 1 or 2 when Carte runs.
            String[] types = new String[]{"Solar ingres", "New Moon"};
            // The int parameter year shadows the field. With mode 1, domificationType 1 and
            // Carte(21,3,2024,9,6,0) this yields 21:3:2024:9:6:0:::::Solar ingres:H:1:0. The
            // seconds slot is always the literal 0, and sec does not enter the string.
            String data = String.format(Locale.ENGLISH,"%d:%d:%d:%d:%d:0:::::%s:H:%d:0",day,month,year,hour,min ,types[mode-1],domificationType);
            Intent intent = new Intent(CalculAstro.this , ZoomCarte.class);
            intent.putExtra("type_carte",1);
            intent.putExtra("data",data);
            zoomLauncher.launch(intent,null);
        }
    }
    public CalculAstro.AstroJsBridge bridge;

    @SuppressLint("SetJavaScriptEnabled")
    public final void refreshTable() {
        html = "";
        if (mode == 1) {
            // Main calculating logic
            AstroCalc astroCalc = new AstroCalc(this);
            int y = year;
            String table =  "<table cellspacing='0' cellpadding='6' border='1' borderColor='lightblue' align='center'>";
            String caption = String.format(
                    Locale.ENGLISH,
                    "<caption style='font-size:150%%; font-weight:600; padding-bottom:20px'>%s %s %d</caption>",
                    astroCalc.context.getResources().getString(R.string.ingres),
                    astroCalc.context.getResources().getString(R.string.en),
                    y
            );
            String lines = table + caption;
            String sep = astroCalc.context.getText(R.string.sep).toString();
            // A fresh State is made on each rebuild. Each found ingress overwrites its fields
            // before its row is formatted.
            astroCalc.state = astroCalc.new State();
            // Find the 13 solar ingresses from December of the previous year to December of this year
            int number = 12 + 1;
            // Each pass searches for one ingress. It picks a start month and a target longitude,
            // then iterates from the 18th of that month until the sun's longitude is within unit
            // degrees of the target.
            for (int i = 0; i < number; i++) {
                double unit = 0.00015;
                int month, Y, target;
                // After the decrement below, the targets are 270, 300 and 330 degrees for passes 0
                // to 2, (i - 3) × 30 for passes 3 to 11, and 270 again for pass 12. That gives 13
                // rows, from the previous December's 270-degree crossing to this December's. For
                // example, pass 3 starts on 18 April with target 0; a longitude of 28.4 there
                // gives deltaDegree -28.4, and the day jump moves D back 28 days.
                if (i == 0) {
                    Y = y - 1;
                    month = 12;
                    target = 10;
                } else if (i == 1) {
                    Y = y;
                    month = 1;
                    target = 11;
                } else if (i == 2) {
                    Y = y;
                    month = 2;
                    target = 12;
                } else if (i != 12) {
                    target = i - 2;
                    month = i + 1;
                    Y = y;
                } else {
                    Y = y;
                    month = 12;
                    target = 10;
                }
                target--;
                double tmpTarget = target * 30.0;
                int type = astroCalc.isLeapYear(Y);
                double startDegree = astroCalc.eclipticLongitude(astroCalc.julianMillennia(18, month, Y, 0, 0, 0));
                if (startDegree < 0.0)
                    startDegree += 360.0;
                int startSign = (int) startDegree / 30;

                // Each search starts on the 18th of the month at 00:00:00
                int D = 18;
                int itmpHour = 0;
                int itmpMin = 0;
                int itmpSec = 0;

                // Each branch below moves the date toward the target by a step scaled to the
                // remaining gap: days above 1 degree, hours above 1/24, minutes down to just above
                // 0.01, and seconds at or below 0.01. This repeats until the gap is under unit.
                while (true) {
                    // Ecliptic longitude of the sun at the current date
                    double degree = astroCalc.eclipticLongitude(astroCalc.julianMillennia(D, month, Y, itmpHour, itmpMin, itmpSec));
                    // Signed gap in degrees. A positive gap means the target lies ahead, so the
                    // date moves forward.
                    double deltaDegree = tmpTarget - degree;
                    // Handles the wrap at 0/360 for the low targets: target 0 with a longitude of
                    // 359.5 gives -359.5, corrected to +0.5.
                    if ((tmpTarget <= (60.0)) && (degree > (300.0)))
                        deltaDegree = deltaDegree + 360;

                    // Acceptance test. unit is 0.00015 degree, and matching only hours and minutes
                    // are kept in the row.
                    if (Math.abs(deltaDegree) < unit) {
                        // The sun is at the target degree (within the unit)
                        AstroCalc.State state = astroCalc.state;
                        state.day = D;
                        state.month = month;
                        state.year = Y;
                        state.hour = itmpHour;
                        state.minute = itmpMin;
                        // Rounding up places a longitude just short of the boundary in the sign
                        // being entered. 29.99995 gives 30 and sign 1, and 359.99992 gives 360,
                        // folded to 0 and sign 0.
                        int deg = (int) Math.ceil(degree);
                        if (deg >= 360) deg -= 360;
                        state.sign = deg / 30;

                        // The android.icu date classes exist only from API 24, so older devices
                        // keep the dd/MM/yyyy text. On newer ones the text is re-parsed and shown
                        // in the locale's long date form, with the numeric text kept if parsing
                        // fails.
                        String lastDy = String.format(Locale.getDefault(), "%02d/%02d/%d", state.day, state.month, state.year);
                        if (Build.VERSION.SDK_INT >= 24) {
                            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                            try {
                                Date res =  sdf.parse(lastDy);
                                lastDy = DateFormat.getDateInstance(DateFormat.LONG).format(res);
                            } catch (ParseException e) {
                                // keep the numeric date
                            }
                        }
                        int signIndex = state.sign;
                        // The row's onclick passes the found date and the sign index to a page
                        // function named Carte. The bracketed letter is the character at the sign
                        // index, which stays inside the 13-letter string because sign is 0 to 11.
                        lines = lines + String.format(
                                Locale.getDefault(),
                                "<tr class='lnk' onclick=\"Carte(%d,%d,%d,%d,%d,%d)\"><td>0\u00b0 %s <span class='astro'>(0\u00b0%s)</span></td><td>%s - %02dH%02d'</td></tr>",
                                state.day, state.month, state.year, state.hour, state.minute, state.sign,
                                astroCalc.signNames[signIndex],
                                "ABCDEFGHIJKLM".substring(signIndex, signIndex + 1), lastDy, state.hour, state.minute
                        );
                        break;
                    } else if (Math.abs(deltaDegree) > 1.0) {
                        // Far from the target: jump by whole days
                        D = D + (int) deltaDegree;
                        while (D > AstroCalc.monthDays[type][month]) {
                            D -= AstroCalc.monthDays[type][month];
                            month++;
                            if (month > 12) {
                                month -= 12;
                                Y++;
                                type = astroCalc.isLeapYear(Y);
                            }
                        }
                        while (D < 1) {
                            D += AstroCalc.monthDays[type][month];
                            month--;
                            if (month < 1) {
                                month += 12;
                                Y--;
                                type = astroCalc.isLeapYear(Y);
                            }
                        }
                    } else if ((Math.abs(deltaDegree) < 1.0) && (Math.abs(deltaDegree) > (1 / 24.0))) {
                        // Below one degree, int(delta × 24) is at most 23 in size; for example 0.5
                        // gives +12 hours. A single carry of one day either way therefore keeps
                        // the hour in 0 to 23.
                        itmpHour = itmpHour + (int) (deltaDegree * 24.0);
                        if (itmpHour < 0) {
                            itmpHour += 24;
                            D--;
                            if (D < 1) {
                                month--;
                                if (month < 1) {
                                    month += 12;
                                    Y--;
                                    type = astroCalc.isLeapYear(Y);
                                }
                                D += AstroCalc.monthDays[type][month];
                            }
                        } else if (itmpHour >= 24) {
                            itmpHour -= 24;
                            D++;
                            if (D > AstroCalc.monthDays[type][month]) {
                                D -= AstroCalc.monthDays[type][month];
                                month++;
                                if (month > 12) {
                                    month -= 12;
                                    Y++;
                                    type = astroCalc.isLeapYear(Y);
                                }
                            }
                        }
                    } else if (Math.abs(deltaDegree) <= 0.01) {
                        // The seconds step is int(delta × 72000), up to 720 for a gap of 0.01; for
                        // example 0.005 gives 360 seconds. The while loops carry that into
                        // minutes, hours, days, months and years one unit at a time.
                        itmpSec += (int) (deltaDegree * 24.0 * 3000.0);
                        while (itmpSec >= 60) {
                            itmpSec -= 60;
                            itmpMin++;
                            if (itmpMin >= 60) {
                                itmpMin -= 60;
                                itmpHour++;
                                if (itmpHour >= 24) {
                                    itmpHour -= 24;
                                    D++;
                                    if (D > AstroCalc.monthDays[type][month]) {
                                        D -= AstroCalc.monthDays[type][month];
                                        month++;
                                        if (month > 12) {
                                            month -= 12;
                                            Y++;
                                            type = astroCalc.isLeapYear(Y);
                                        }
                                    }
                                }
                            }
                        }
                        while (itmpSec < 0) {
                            itmpSec += 60;
                            itmpMin--;
                            if (itmpMin < 0) {
                                itmpMin += 60;
                                itmpHour--;
                                if (itmpHour < 0) {
                                    itmpHour += 24;
                                    D--;
                                    if (D < 1) {
                                        month--;
                                        if (month < 1) {
                                            month += 12;
                                            Y--;
                                            type = astroCalc.isLeapYear(Y);
                                        }
                                        D += AstroCalc.monthDays[type][month];
                                    }
                                }
                            }
                        }
                    } else if (Math.abs(deltaDegree) <= (1 / 24.0)) {
                        // int(delta × 1440) is at most 60 in size because the gap is at most 1/24;
                        // for example 0.03 gives 43 minutes. One carry each way is therefore
                        // enough.
                        itmpMin += (int) (deltaDegree * 24.0 * 60.0);
                        if (itmpMin >= 60) {
                            itmpMin -= 60;
                            itmpHour++;
                            if (itmpHour >= 24) {
                                D++;
                                itmpHour -= 24;
                                if (D > AstroCalc.monthDays[type][month]) {
                                    D -= AstroCalc.monthDays[type][month];
                                    month++;
                                    if (month > 12) {
                                        month -= 12;
                                        Y++;
                                        type = astroCalc.isLeapYear(Y);
                                    }
                                }
                            }
                        }
                        if (itmpMin < 0) {
                            itmpMin += 60;
                            itmpHour--;
                            if (itmpHour < 0) {
                                itmpHour += 24;
                                D--;
                                if (D < 1) {
                                    D += AstroCalc.monthDays[type][month];
                                    month--;
                                    if (month < 1) {
                                        month += 12;
                                        Y--;
                                        type = astroCalc.isLeapYear(Y);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Closes the table. The title uses the field year, which equals y here.
            html = lines + "</table>";
            String str = String.format(Locale.ENGLISH, "%s %d",getResources().getString(R.string.ingres), year);
            setTitle(str);
        } else if (mode == 2) {
            // The new-moon search computes sun and moon longitudes inline from t. JulianCalc
            // supplies julianDay, isLeapYear, the sign names, a month-length table and the State
            // holder.
            JulianCalc astroCalc = new JulianCalc(this, language);
            int annee = year;
            // Month lengths indexed by the isLeapYear result, with row 1 for leap years. This
            // table is used only to advance the restart date 20 days after a find.
            int[][] moisJour = {
                {0, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31},
                {0, 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31}
            };
            astroCalc.state = astroCalc.new State();
            String sep = getResources().getString(R.string.sep);
            String table = "<table cellspacing='0' cellpadding='6' border='1' borderColor='lightblue' align='center'>";
            String caption = String.format(
                    Locale.ENGLISH,
                    "<caption style='font-size:150%%; font-weight:600; padding-bottom:20px'>%s %s %d</caption>",
                    astroCalc.context.getResources().getString(R.string.nl),
                    astroCalc.context.getResources().getString(R.string.en),
                    annee
            );
            String lines = table + caption;
            // Leap type for moisJour, updated only when the restart date rolls into a new year.
            int type = astroCalc.isLeapYear(annee);
            int jour = 1;
            int mois_trans = 1;
            int newMoons = 0;
            int annee_trans = annee;
            // Find the new moons of the year, starting on January 1st
            search:
            while (newMoons < 15) {
                // Each outer pass restarts the clock at 00:00:00 on jour/mois_trans/annee_trans.
                // At most 15 rows are made, and the search also ends when a find or a restart date
                // falls past annee.
                int typeTrans = astroCalc.isLeapYear(annee_trans);
                int minute = 0;
                int hour = 0;
                int second = 0;
                // The inner loop only steps forward in time, until the moon is within 0.0025
                // degree of the sun. t is Julian millennia from 1 January 2000 at 12:00 as counted
                // by julianDay, since the 365 added to both terms cancels. The time of day enters
                // as (hours + minutes/60 + seconds/3600)/24, so 06:30:00 adds 0.2708 day.
                while (true) {
                    // Julian millennia since J2000
                    double t = (astroCalc.julianDay(jour, mois_trans, annee_trans) + 365.0 + (second / 3600.0 + (minute / 60.0 + hour)) / 24.0
                            - (astroCalc.julianDay(1, 1, 2000) + 365.0 + 0.5)) / 365250.0;

                    // Sun: orbital elements of the Earth (radians)
                    double obliquity = 0.4090928041454 - 0.0022696552 * t - t * 2.8604007e-07 * t + t * 8.789672e-06 * t * t;
                    // The sun terms are polynomials in t, in radians. perihelion comes from atan
                    // of k/h, and the eccentricity from k over its sine, made positive because
                    // atan returns an angle in (-π/2, π/2) whose sine may differ in sign from k.
                    double meanLongitude = 6283.319663 * t + 4.89506296759 + t * 0.00053001819 * t + t * 3.6942802e-07 * t * t;
                    double perihelionH = -0.003740816 - 0.004793106 * t + t * 0.000281128 * t + t * 7.3831e-05 * t * t;
                    double perihelionK = 0.016284477 - 0.001532379 * t - t * 0.000720171 * t + t * 3.2299e-05 * t * t;
                    double perihelion = Math.atan(perihelionK / perihelionH);
                    double eccentricity = perihelionK / Math.sin(perihelion);
                    if (eccentricity < 0.0) {
                        eccentricity = -eccentricity;
                    }
                    double meanAnomaly = meanLongitude - perihelion;
                    double eccentricAnomaly = meanAnomaly;
                    // Kepler's equation, 5 iterations
                    for (int k = 1; k <= 5; k++) {
                        // Fixed-point iteration of Kepler's equation E = M + e sin E, five passes
                        // starting from E = M.
                        eccentricAnomaly = Math.sin(eccentricAnomaly) * eccentricity + meanAnomaly;
                    }
                    // Standard conversion from eccentric to true anomaly, tan(v/2) =
                    // sqrt((1+e)/(1-e)) tan(E/2). Adding the perihelion gives the longitude in
                    // radians.
                    double factor = Math.sqrt((eccentricity + 1.0) / (1.0 - eccentricity));
                    double sunLongitude = Math.atan(Math.tan(eccentricAnomaly / 2.0) * factor) * 2.0 + perihelion;
                    double declination = Math.asin(Math.sin(sunLongitude) * Math.sin(obliquity));
                    double rightAscension = Math.atan(Math.tan(sunLongitude) * Math.cos(obliquity));
                    // 2·atan lies in (-π, π), so after adding the perihelion the longitude can
                    // fall below zero. These two steps bring it into 0 to 2π before conversion to
                    // degrees.
                    if (sunLongitude < 0.0) {
                        sunLongitude += 2 * Math.PI;
                    }
                    if (sunLongitude > 2 * Math.PI) {
                        sunLongitude -= 2 * Math.PI;
                    }
                    double sunDegrees = sunLongitude * 180.0 / Math.PI;

                    // Moon: fundamental arguments (radians), in Julian centuries
                    double centuries = t * 10.0;
                    // Moon arguments use Julian centuries, ten per millennium.
                    double centuries2 = centuries * centuries;
                    double elongation = 7771.377144 * centuries + 5.19846674 - 2.8509468e-05 * centuries2;
                    double latitudeArg = 8433.466157 * centuries + 1.627905233 - 5.9453671e-05 * centuries2;
                    double moonAnomaly = 0.00015696909 * centuries2 + (8328.691424 * centuries + 2.355555898);
                    double sunAnomaly = 628.3019549 * centuries + 6.240060126 - 2.7198047e-06 * centuries2;
                    double moonMeanLongitude = 8399.709112 * centuries + 3.810344426 - centuries2 * 2.3209485e-05;

                    // Lunar apogee (degrees)
                    double apogee = moonMeanLongitude - moonAnomaly
                            - Math.sin((413335.0 * centuries + 101.0) * Math.PI / 180.0) * 0.27052603405912107
                            - Math.sin((326.0 - 63864.0 * centuries) * Math.PI / 180.0) * 0.16755160819145562
                            - Math.sin((477199.0 * centuries + 135.0) * Math.PI / 180.0) * 0.047123889803846894;
                    apogee = Math.sin((349472.0 * centuries + 67.0) * Math.PI / 180.0) * 0.04537856055185257 + apogee;
                    apogee = Math.sin((826671.0 * centuries + 201.0) * Math.PI / 180.0) * 0.03665191429188092 + apogee;
                    apogee = (Math.sin((centuries * 1.367733E06 + 11.0) * Math.PI / 180.0) * 0.02617993877991494 + apogee)
                            * 180.0 / Math.PI - 180.0;
                    while (apogee > 360.0) {
                        apogee -= 360.0;
                    }
                    while (apogee < 0.0) {
                        apogee += 360.0;
                    }

                    // Periodic terms of the moon's longitude
                    double twoM = moonAnomaly * 2.0;
                    double threeM = moonAnomaly * 3.0;
                    double twoD = elongation * 2.0;
                    double twoDMinusM = twoD - moonAnomaly;
                    double twoF = latitudeArg * 2.0;
                    double twoDPlusM = twoD + moonAnomaly;
                    double twoFPlusM = twoF + moonAnomaly;
                    double fourD = 4.0 * elongation;
                    // Mean longitude plus a series of periodic sine terms, all in radians.
                    double moonLongitude = Math.sin(moonAnomaly) * 0.10975981 + moonMeanLongitude;
                    moonLongitude += Math.sin(twoM) * 0.003728314;
                    moonLongitude += Math.sin(threeM) * 0.0001751147;
                    moonLongitude += Math.sin(twoD) * 0.0114895994;
                    moonLongitude -= Math.sin(sunAnomaly) * 0.0032390886;
                    moonLongitude -= Math.sin(elongation) * 0.00060674432;
                    moonLongitude += Math.sin(twoDMinusM) * 0.02223564;
                    moonLongitude -= Math.sin(twoF) * 0.0019955415;
                    moonLongitude += Math.sin(twoD - twoM) * 0.0010261566;
                    moonLongitude += Math.sin(twoDMinusM - sunAnomaly) * 0.00099852225;
                    moonLongitude += Math.sin(twoDPlusM) * 0.00093059986;
                    moonLongitude += Math.sin(twoD - sunAnomaly) * 0.00080066979;
                    moonLongitude += Math.sin(moonAnomaly - sunAnomaly) * 0.00071602132;
                    moonLongitude -= Math.sin(moonAnomaly + sunAnomaly) * 0.00053169516;
                    moonLongitude += Math.sin(twoD - twoF) * 0.0002674717;
                    moonLongitude -= Math.sin(twoFPlusM) * 0.00021865097;
                    moonLongitude -= Math.sin(twoF - moonAnomaly) * 0.00019164684;
                    moonLongitude += Math.sin(fourD - moonAnomaly) * 0.00018631389;
                    moonLongitude += Math.sin(fourD - twoM) * 0.00014917716;
                    moonLongitude -= Math.sin(twoDMinusM + sunAnomaly) * 0.00013802645;
                    moonLongitude -= Math.sin(twoD + sunAnomaly) * 0.0001183915;
                    moonLongitude -= Math.sin(elongation - moonAnomaly) * 9.0223826e-05;
                    moonLongitude += Math.sin(elongation + moonAnomaly) * 8.7363425e-05;
                    moonLongitude += Math.sin(twoDPlusM - sunAnomaly) * 7.0685834e-05;
                    moonLongitude += Math.sin(twoD + twoM) * 6.9764688e-05;
                    moonLongitude += Math.sin(fourD) * 6.7389101e-05;
                    // Java's % keeps the sign of the dividend, so a negative sum stays negative
                    // after the modulo. The loops below lift it into 0 to 360.
                    double moonDegrees = (Math.sin(twoD - threeM) * 6.394692e-05 - Math.sin(twoD - twoFPlusM) * 4.5427041e-05 + moonLongitude)
                            % (2 * Math.PI) * 180.0 / Math.PI;
                    while (moonDegrees > 360.0) {
                        moonDegrees -= 360.0;
                    }
                    while (moonDegrees < 0.0) {
                        moonDegrees += 360.0;
                    }

                    // Angular distance between moon and sun
                    double deltaG = moonDegrees - sunDegrees;
                    // Corrects the wrap when the moon has just passed 0 and the sun is near 360:
                    // moon 2 and sun 358 give -356, corrected to 4.
                    if (moonDegrees < 15.0 && sunDegrees > 340.0) {
                        deltaG += 360.0;
                    }
                    // Sun just past 0 and moon near 360: sun 1 and moon 359 give 358, which is
                    // replaced by 360 - 358 = 2.
                    if (sunDegrees < 10.0 && moonDegrees > 340.0) {
                        deltaG = 360.0 - deltaG;
                    }

                    // A gap under 0.0025 degree counts as the new moon. The stored time keeps
                    // hours and minutes only.
                    if (Math.abs(deltaG) < 0.0025) {
                        // New moon found
                        JulianCalc.State state = astroCalc.state;
                        state.day = jour;
                        state.month = mois_trans;
                        state.year = annee_trans;
                        state.hour = hour;
                        state.minute = minute;
                        state.longitude = sunDegrees;
                        // Sign and position within it come from the sun's longitude: 284.75 gives
                        // sign 9, 14 degrees and 45 arc-minutes.
                        state.sign = (int) (sunDegrees / 30.0);
                        int degInSign = (int) (sunDegrees % 30.0);
                        int arcMinutes = (int) ((sunDegrees - Math.floor(sunDegrees)) * 60.0);

                        String lastDy = String.format(Locale.getDefault(), "%02d/%02d/%d", state.day, state.month, state.year);
                        if (Build.VERSION.SDK_INT >= 24) {
                            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                            try {
                                Date res = sdf.parse(lastDy);
                                lastDy = DateFormat.getDateInstance(DateFormat.LONG).format(res);
                            } catch (ParseException e) {
                                // keep the numeric date
                            }
                        }
                        // A find dated after annee belongs to the next year, so the search stops
                        // without a row.
                        if (state.year > annee) {
                            break search;
                        }
                        // `newMoons` is incremented before the row is built, so rows are numbered
                        // from 1. The number is passed as the sixth `Carte` value, and at most 15
                        // rows are produced.
                        newMoons++;
                        int signIndex = state.sign;
                        lines = lines + String.format(
                                Locale.getDefault(),
                                "<tr class='lnk' onclick=\"Carte(%d,%d,%d,%d,%d,%d)\"><td>%02d\u00b0%02d' %s <span class='astro'>(%02d\u00b0%02d'%s)</span></td><td>%s - %02d%s%02d'</td></tr>",
                                state.day, state.month, state.year, state.hour, state.minute, newMoons,
                                degInSign, arcMinutes, astroCalc.signNames[state.sign], degInSign, arcMinutes,
                                "ABCDEFGHIJKLMNOP".substring(signIndex, signIndex + 1),
                                lastDy, state.hour, sep, state.minute
                        );

                        // Continue the search 20 days later
                        mois_trans = state.month;
                        // Restarting 20 days later puts the clock past the conjunction just found,
                        // which the forward-only search would otherwise match again. It is still
                        // short of the next one, about 29.5 days on. The month walk uses moisJour
                        // with the current leap type.
                        annee_trans = state.year;
                        jour = state.day + 20;
                        while (jour > moisJour[type][mois_trans]) {
                            jour = jour - moisJour[type][mois_trans];
                            mois_trans = mois_trans + 1;
                            if (mois_trans == 13) {
                                annee_trans = annee_trans + 1;
                                type = astroCalc.isLeapYear(annee_trans);
                                mois_trans = 1;
                            }
                        }
                        // If the restart date has already crossed into the next year, no further
                        // new moon of annee can follow.
                        if (annee_trans > annee) {
                            break search;
                        }
                        // continue resets hour, minute and second to zero for the next pass.
                        continue search;
                    }

                    // Step forward according to the remaining distance
                    if (Math.abs(deltaG) > 15.0) {
                        // Step sizes shrink with the gap and never go backward. The moon gains on
                        // the sun by roughly half a degree an hour, so the final 5-second step is
                        // far finer than the 0.005-degree width of the acceptance window.
                        jour++;
                    } else if (Math.abs(deltaG) > 6.0) {
                        hour += 4;
                    } else if (Math.abs(deltaG) > 1.0) {
                        minute += 20;
                    } else if (Math.abs(deltaG) > 0.5) {
                        minute += 4;
                    } else if (Math.abs(deltaG) > 0.01) {
                        second += 30;
                    } else if (Math.abs(deltaG) > 0.0025) {
                        second += 5;
                    }
                    // Each step adds at most 30 seconds, 20 minutes or 4 hours to a value already
                    // below its limit, so one carry per unit is enough. Day overflow uses
                    // JulianCalc.monthDays indexed by typeTrans.
                    if (second >= 60) {
                        second -= 60;
                        minute++;
                    }
                    if (minute >= 60) {
                        minute -= 60;
                        hour++;
                    }
                    if (hour >= 24) {
                        hour -= 24;
                        jour++;
                    }
                    if (jour > JulianCalc.monthDays[typeTrans][mois_trans]) {
                        jour -= JulianCalc.monthDays[typeTrans][mois_trans];
                        mois_trans++;
                        if (mois_trans > 12) {
                            mois_trans -= 12;
                            annee_trans++;
                            typeTrans = astroCalc.isLeapYear(annee_trans);
                        }
                    }
                }
            }

            // Closes the table and titles the screen with the new-moon label and the year.
            html = lines + "</table>";
            String str = String.format(Locale.ENGLISH, "%s %d",getResources().getString(R.string.nl), year);
            setTitle(str);
        }
        // Common to both modes: the WebView cache and history are cleared, JavaScript is enabled,
        // and a bridge is registered before the page is reloaded.
        webView.clearCache(true);
        webView.clearHistory();


        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(bridge, "Android");
        // A new bridge object replaces any earlier one under the name Android. Interfaces added
        // this way become visible to script only after the next page load, which happens below.
        bridge = new CalculAstro.AstroJsBridge();
        webView.addJavascriptInterface(bridge, "Android");
        webView.setVisibility(View.VISIBLE);

        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.loadUrl("file:///android_asset/ingres_nl.html");
        Toast.makeText(this, "Double click on date to see the corresponding graphics card", Toast.LENGTH_LONG).show();
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
        // Width in dp: 1080 pixels at density 2.75 gives 392, because the cast truncates.
        screenWidth = (int) (metrics.widthPixels / metrics.density);
        setContentView(R.layout.ingres);
        getApplicationContext();

        BottomNavigationView nav = findViewById(R.id.nav_annees);
        nav.setOnNavigationItemSelectedListener(navListener);

        Intent intent = getIntent();
        // Intent extras: Ac is the year and type the mode, both 0 when missing; type_domification
        // defaults to 1 and lg to 0.
        year = intent.getIntExtra("Ac", 0);
        mode = intent.getIntExtra("type", 0);
        domificationType = intent.getIntExtra("type_domification", 1);
        language = intent.getIntExtra("lg", 0);

        String str = getResources().getString(R.string.last_year);
        nav.getMenu().findItem(R.id.action_back).setTitle(str);

        str = getResources().getString(R.string.next_year);
        nav.getMenu().findItem(R.id.action_next).setTitle(str);
        webView = findViewById(R.id.web_ephe);
        String res2 = getFilesDir().getAbsolutePath();


        // webView has to be assigned before this call, since refreshTable uses it at the end of
        // every rebuild.
        refreshTable();


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the options menu from XML
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.ingres_nl, menu);

        // Any mode other than 1 checks the new-moon item.
        if (mode == 1){
            menu.findItem(R.id.ingres).setChecked(true);
        } else menu.findItem(R.id.nl).setChecked(true);

        String str = getResources().getString(R.string.ingres);
        menu.findItem(R.id.ingres).setTitle(str);

        str = getResources().getString(R.string.nl);
        menu.findItem(R.id.nl).setTitle(str);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.ingres:
                mode = 1;
                refreshTable();
                break;
            case R.id.nl:
                mode = 2;
                refreshTable();
                break;
        }
        invalidateOptionsMenu(); // re-checks the item of the current mode
        // The value returned by super is what the caller receives for every item, including the
        // two handled above.
        return super.onOptionsItemSelected(item);
    }
}
