/*
 * Builds a chart screen from a colon-separated record passed in the launching intent, computes the
 * chart with ChartBuilder, and hands the results to a page shown in a WebView through a JavaScript
 * bridge registered as "Android". onCreate parses the record into the shared fields, packs the
 * aspects into one string and loads the page, which then pulls screen size, positions, house
 * cusps, aspects and identity through the WebBridge getters. Three bottom navigation bars swap
 * visibility to switch between chart, transit and progression modes, and each switch or step calls
 * a JavaScript function in the page. The transit date fields and progressionYear are shared by the
 * menu listeners and the bridge, and both sides can read and change them.
 */
package online.dalvalor.atelier2;

import androidx.appcompat.app.AppCompatActivity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import app.astro.ui.ChartBuilder;
import app.astro.ui.DateSetListener;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.Calendar;
import java.util.Locale;

public class CarteActive extends AppCompatActivity {

    /**
     * Birth date and time from fields 0 to 4 of the record; getPerso sends them back to the page
     * unchanged.
     */
    public int day, month, year, hour, minute;
    /**
     * Transit date with a one-based month; it starts at today and is moved by the transit bar, by
     * the date dialog listener and by setDateTransit from the page.
     */
    public int currentDay, currentMonth, currentYear;
    /**
     * Year offset shown by the progression bar; it starts at 0, and the back and next labels show
     * it minus and plus one.
     */
    public int progressionYear;
    /**
     * aspects holds the pipe-separated list of "a:b:c" triples built in onCreate and returned as
     * is by getAspects.
     */
    public String name, lastName, aspects;
    public BottomNavigationView carteNav, transitNav, progNav;
    public ChartBuilder chart;
    /**
     * Keeps the hint toast in message() to a single showing per activity instance.
     */
    public boolean messageShown;
    public WebView webView;
    /**
     * UT and summer offsets from fields 8 and 9; they go into compute and are echoed by getPerso.
     */
    public double utOffset, summerOffset;
    /**
     * Screen size in density-independent pixels, not physical pixels, as read by the page through
     * getWidth and getHeight.
     */
    public int screenWidth, screenHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.carte_active);
        Application app = this.getApplication();

        // Recuperation des donnees passees via l intent
        Intent intent = getIntent();
        final String dataString = intent.getStringExtra("data");
        // The "data" extra is a colon-separated record: fields 0-4 are the date and time, 6-9 are
        // latitude, longitude, UT offset and summer offset, 10 is the name, 11 the last name, 12 the
        // chart type and 13 the no-time flag; field 5 is not read. Commas become dots so that
        // decimal commas parse; the name and last name are read unchanged. A colon inside the
        // name shifts every later field, and fewer than 14 fields throws
        // ArrayIndexOutOfBoundsException.
        final String[] dataTable = dataString.replaceAll(",",".").split(":");
        // Empty or non-numeric date fields become 0 instead of throwing.
        day = parseIntOrZero(dataTable[0]);
        month = parseIntOrZero(dataTable[1]);
        year = parseIntOrZero(dataTable[2]);
        hour = parseIntOrZero(dataTable[3]);
        minute = parseIntOrZero(dataTable[4]);
        messageShown = false;

        // Initialise les date courantes
        Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12, the form the transit title and
        // getCurrentDate use.
        currentMonth = calendar.get(Calendar.MONTH)+1;
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);

        double latitude, longitude;

        // An empty coordinate or offset field defaults to 0; a non-empty field that is not a
        // number throws NumberFormatException, unlike the fields read with parseIntOrZero.
        if( dataTable[6].length() > 0 )
            latitude = Double.parseDouble(dataTable[6]);
        else
            latitude = 0.0;
        if( dataTable[7].length() > 0 )
            longitude = Double.parseDouble(dataTable[7]);
        else
            longitude = 0.0;
        if( dataTable[8].length() > 0 )
            utOffset = Double.parseDouble(dataTable[8]);
        else
            utOffset= 0;
        if( dataTable[9].length() > 0 )
            summerOffset = Double.parseDouble(dataTable[9]);
        else
            summerOffset = 0;
        final String[] sentFields = dataString.split(":");
        name = sentFields[10];
        lastName = sentFields[11];
        int chartType = parseIntOrZero(dataTable[12]);
        // noTime is true only when field 13 parses to a value above zero; "0", an empty field or
        // non-numeric text give false.
        boolean noTime = ( parseIntOrZero(dataTable[13]) > 0 );

        carteNav = findViewById(R.id.nav_carte);
        carteNav.setOnNavigationItemSelectedListener(carteMenuListener);
        transitNav = findViewById(R.id.nav_transit);
        transitNav.setOnNavigationItemSelectedListener(transitMenuListener);
        progNav = findViewById(R.id.nav_annees);
        progNav.setOnNavigationItemSelectedListener(progMenuListener);

        DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
        // Dividing by density converts pixels to dp; for example 1080 px wide at density 3.0 gives
        // 360.
        screenWidth = (int) (displayMetrics.widthPixels / displayMetrics.density);
        screenHeight = (int) (displayMetrics.heightPixels / displayMetrics.density);

        chart = new ChartBuilder(app);
        // The flags are set before compute, so the computed data includes aspects and houses but
        // no transits.
        chart.withAspects = true;
        chart.withHouses = true;
        chart.withTransits = false;
        chart.compute(day, month, year, hour, minute, latitude, longitude, utOffset, summerOffset, chartType, noTime);
        // The chart data's comment and place fields carry the name and last name; getPrenom reads
        // comment back for the page.
        chart.data.comment = name;
        chart.data.place = lastName;

        // Construction des valeurs des aspects
        aspects = "";
        // Each angle index yields either an aspect triple or null; nulls are skipped and the rest
        // are joined, so triples {1,2,3} and {4,5,6} give "1:2:3|4:5:6".
        for( int i=0 ; i<chart.data.angles.count ; i++ ) {
            int aspectInfo[] = chart.data.angles.getAspect(i);
            if( aspectInfo != null ) {
                // The separator goes only between entries, so the string has no leading or
                // trailing pipe and stays empty when no aspect exists.
                if( aspects.length() > 0 )
                    aspects += "|";
                aspects += String.format(Locale.ENGLISH, "%d:%d:%d",
                        aspectInfo[0], aspectInfo[1], aspectInfo[2] );
            }
        }

        webView = findViewById(R.id.web_transits);
        webView.clearCache(true);
        webView.clearHistory();
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be enabled both for the page script and for the javascript: URLs the
        // menu listeners load.
        webSettings.setJavaScriptEnabled(true);
        // Page scripts reach the bridge as window.Android; only its methods marked
        // @JavascriptInterface are callable from the page.
        webView.addJavascriptInterface(new WebBridge( this), "Android");
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        webSettings.setDisplayZoomControls(false);
        webView.loadUrl("file:///android_asset/Cartes/index.html");
        webView.setVisibility(View.VISIBLE);

        // The view starts fully transparent and fades in over 1.5 seconds; the listener's
        // onAnimationEnd does nothing.
        webView.setAlpha(0f);
        webView.animate().alpha(1f).setDuration(1500).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.carte_active, menu);
        // Returning true lets the inflated options menu be shown.
        return true;
    }

    // Gestion du menu
    public BottomNavigationView.OnNavigationItemSelectedListener carteMenuListener =
            new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem item) {
                    // Chart bar: each recognised item hides this bar, shows the transit or
                    // progression bar and calls the matching page function; any other id returns
                    // false, so the item is not marked as selected.
                    int id = item.getItemId();
                    if ( id == R.id.action_transit ) {
                        carteNav.setVisibility(View.GONE);
                        transitNav.setVisibility(View.VISIBLE);
                        webView.loadUrl("javascript:Transits()");
                        // The date title reads month-day-year; currentMonth 5 and currentDay 3
                        // give "05-03-" followed by the year.
                        transitNav.getMenu().findItem(R.id.action_date).setTitle(String.format(Locale.ENGLISH, "%02d-%02d-%d",
                                currentMonth, currentDay, currentYear) );
                        Toast.makeText(getBaseContext(), "Planets transits", Toast.LENGTH_SHORT).show();
                    }
                    else if( id == R.id.action_prog ) {
                        carteNav.setVisibility(View.GONE);
                        // Progressions(1) and Progressions(2) pick secondary and symbolic
                        // progressions in the page, as the toasts say; both modes share the same
                        // progression bar.
                        webView.loadUrl("javascript:Progressions(1)");
                        Toast.makeText(getBaseContext(), "Secondary progressions", Toast.LENGTH_SHORT).show();
                        progNav.setVisibility(View.VISIBLE);
                    }
                    else if( id == R.id.action_symb ) {
                        carteNav.setVisibility(View.GONE);
                        progNav.setVisibility(View.VISIBLE);
                        webView.loadUrl("javascript:Progressions(2)");
                        Toast.makeText(getBaseContext(), "Symbolic progressions", Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    else {
                        return false;
                    }
                    return true;
                }
            };

    // Gestion du menu
    public BottomNavigationView.OnNavigationItemSelectedListener progMenuListener =
            new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem item) {
                    // Progression bar: returning reloads the chart page from its file instead of
                    // calling a page function; progressionYear itself is not reset here.
                    int id = item.getItemId();
                    if ( id == R.id.action_retour ) {
                        progNav.setVisibility(View.GONE);
                        carteNav.setVisibility(View.VISIBLE);
                        webView.loadUrl("file:///android_asset/Cartes/index.html");
                    }
                    else if( id == R.id.action_next ) {
                        // With progressionYear at 4, next makes it 5, labels itself "6 years" and
                        // the back item "4 years", then tells the page to step one year forward.
                        progressionYear += 1;
                        item.setTitle(String.format(Locale.ENGLISH,"%d years", progressionYear+1));
                        progNav.getMenu().findItem(R.id.action_back).setTitle(String.format(Locale.ENGLISH,"%d years",
                            progressionYear-1));
                        webView.loadUrl("javascript:UpdateProgressions(+1)");
                    }
                    else if( id == R.id.action_back ) {
                        // Mirror of next: from 5 it becomes 4, labels itself "3 years" and the
                        // next item "5 years", then tells the page to step one year back.
                        progressionYear -= 1;
                        item.setTitle(String.format(Locale.ENGLISH,"%d years", progressionYear-1));
                        progNav.getMenu().findItem(R.id.action_next).setTitle(String.format(Locale.ENGLISH,"%d years",
                                progressionYear+1));
                        webView.loadUrl("javascript:UpdateProgressions(-1)");
                    }
                    else {
                        return false;
                    }
                    return true;
                }
            };

    // Gestion du menu transit
    public BottomNavigationView.OnNavigationItemSelectedListener transitMenuListener =
            new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem item) {
                    // Month lengths of a common year; February's extra day is added separately
                    // through isLeapYear.
                    final int monthsize[] = { 31,28,31,30,31,30,31,31,30,31,30,31 };
                    int id = item.getItemId();

                    if ( id == R.id.action_retour ) {
                        transitNav.setVisibility(View.GONE);
                        carteNav.setVisibility(View.VISIBLE);
                        webView.loadUrl("file:///android_asset/Cartes/index.html");
                        // Returning here ends the call before any date change, so no UpdateTransit
                        // is sent.
                        return true;
                    }

                    boolean isLeapYear;
                    // Gregorian rule: divisible by 4 except century years not divisible by 400, so
                    // 2000 is a leap year and 1900 is not; it uses currentYear before any step
                    // moves it.
                    isLeapYear = ( (currentYear % 4) == 0 && (currentYear % 100 != 0 || currentYear % 400 == 0));

                    if( id == R.id.action_back ) {
                        // Back steps one day; day 0 rolls to the last day of the previous month,
                        // and from January to December of the year before, so day 1 of March in a
                        // leap year becomes day 29 of February.
                        currentDay -= 1;
                        if( currentDay < 1 ) {
                            currentMonth -= 1;
                            if( currentMonth < 1 ) {
                                currentMonth = 12;
                                currentYear -= 1;
                            }
                            if( currentMonth == 2 )
                                currentDay = monthsize[currentMonth - 1]+(isLeapYear?1:0);
                            else
                                currentDay = monthsize[currentMonth - 1];
                        }
                    }
                    else if( id == R.id.action_date ) {
                        // setDateTransit can store any values; an all-zero date is replaced by
                        // today's date before the dialog opens.
                        if( currentDay == 0 && currentMonth == 0 && currentYear == 0 ) {
                            final Calendar cal = Calendar.getInstance();
                            currentDay = cal.get(Calendar.DAY_OF_MONTH);
                            currentMonth = cal.get(Calendar.MONTH)+1;
                            currentYear = cal.get(Calendar.YEAR);
                        }
                        // DatePickerDialog takes a zero-based month, hence the -1; the chosen date
                        // is handled later by DateSetListener.
                        DatePickerDialog dialog = new DatePickerDialog( CarteActive.this, new DateSetListener(CarteActive.this), currentYear, currentMonth-1, currentDay);
                        Calendar calendar = Calendar.getInstance();
                        dialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
                        calendar = Calendar.getInstance();
                        // calendar.set changes only year, month and day, keeping the time of day
                        // taken from getInstance; the limits are passed as milliseconds.
                        calendar.set(1600, 0, 1);
                        dialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
                        calendar.set(2100, 0, 1);
                        dialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
                        // A positive date is shown in the picker as is; otherwise the picker opens
                        // on today.
                        if( currentDay > 0 && currentMonth > 0 && currentYear > 0 )
                            dialog.getDatePicker().updateDate(currentYear, currentMonth - 1, currentDay);
                        else {
                            final Calendar cal = Calendar.getInstance();
                            int year = cal.get(Calendar.YEAR);
                            int month = cal.get(Calendar.MONTH)+1;
                            int day = cal.get(Calendar.DAY_OF_MONTH);
                            dialog.getDatePicker().updateDate(year, month-1, day);
                        }
                        dialog.show();
                        // The title is refreshed with the values held before the user picks; this
                        // branch returns without sending UpdateTransit.
                        transitNav.getMenu().findItem(R.id.action_date).setTitle(String.format(Locale.ENGLISH, "%02d-%02d-%d",
                                currentMonth, currentDay, currentYear));
                        return true;
                    }
                    else if( id == R.id.action_next ) {
                        // Next steps one day; months other than February roll over after their
                        // monthsize length, February after 28 or 29, so day 31 of December becomes
                        // day 1 of January of the following year.
                        currentDay += 1;
                        if( (currentMonth != 2) && (currentDay > monthsize[currentMonth - 1])) {
                            currentDay = 1 ;
                            currentMonth++;
                            if( currentMonth > 12 ) {
                                currentMonth = 1;
                                currentYear += 1;
                            }
                        }
                        else if( (currentMonth == 2) && (currentDay > monthsize[currentMonth - 1]+(isLeapYear?1:0))) {
                            currentDay = 1 ;
                            currentMonth++;
                            if( currentMonth > 12 ) {
                                currentMonth = 1;
                                currentYear += 1;
                            }
                        }
                    }
                    else {
                        return false;
                    }

                    // After a back or next step the title is refreshed and the page is asked to
                    // update, reading the new date through getCurrentDate if it needs it.
                    transitNav.getMenu().findItem(R.id.action_date).setTitle(String.format(Locale.ENGLISH, "%02d-%02d-%d",
                            currentMonth, currentDay, currentYear));
                    webView.loadUrl("javascript:UpdateTransit()");
                    return true;
                }
            };

    /** Convertit une string en entier et en cas d erreur retourne 0 */
    public final int parseIntOrZero(String str) {
        int n;
        try {
            n = Integer.parseInt(str);
        }
        catch (Exception ee) {
            n = 0;
        }
        return n;
    }

    /** Objet qui assure le lien vers la partie javascript de la map */
    public class WebBridge {
        @JavascriptInterface
        public int getWidth() {
            // Width and height are the dp values computed once in onCreate.
            return screenWidth;
        }

        @JavascriptInterface
        public int getHeight() {
            return screenHeight;
        }

        @JavascriptInterface
        public String getPrenom() {
            // Returns the name placed in chart.data.comment during onCreate.
            return chart.data.comment;
        }

        @JavascriptInterface
        public String getPerso() {
            // Gives "name:last name:d:m:y:h:min:0:0:UT offset:summer offset", with %f writing six
            // decimals, e.g. "N:L:3:5:1990:14:30:0.000000:0.000000:1.000000:1.000000".
            return name + ":" + lastName + String.format( Locale.ENGLISH, ":%d:%d:%d:%d:%d:%f:%f:%f:%f",
                    day, month, year, hour, minute, 0.0, 0.0, utOffset, summerOffset );
        }

        @JavascriptInterface
        public String getAspects() {
            return aspects;
        }

        @JavascriptInterface
        public String getMS() {
            // House cusps are joined with ":" at four decimals, so 12.3 and 45 give
            // "12.3000:45.0000"; Locale.ENGLISH keeps a dot as decimal mark so colons remain the
            // only separators.
            StringBuilder ms = new StringBuilder();
            for( int i=0 ; i<chart.data.houseCusps.length ; i++ ) {
                if( i > 0 )
                    ms.append(":");
                ms.append(String.format(Locale.ENGLISH, "%.4f", chart.data.houseCusps[i]));
            }
            return ms.toString();
        }

        @JavascriptInterface
        public String getPosition() {
            StringBuilder pos = new StringBuilder();

            // Planet longitudes use the same format, one entry per array element in array order.
            for( int i=0 ; i<chart.data.planetLongitudes.length ; i++ ) {
                if( i > 0 )
                    pos.append(":");
                pos.append(String.format(Locale.ENGLISH, "%.4f", chart.data.planetLongitudes[i]));
            }
            return pos.toString();
        }

        @JavascriptInterface
        public void setProgAnnee( int annee ) {
            // The year is stored at once on the bridge call's thread, while the label changes are
            // posted to the UI thread.
            progressionYear = annee;
            runOnUiThread(new Runnable() { public void run() { // the bridge runs off the UI thread
            progNav.getMenu().findItem(R.id.action_back).setTitle( String.format(Locale.ENGLISH,"%d years", progressionYear-1));
            progNav.getMenu().findItem(R.id.action_next).setTitle( String.format(Locale.ENGLISH,"%d years", progressionYear+1));
            } });
        }

        @JavascriptInterface
        public String getCurrentDate() {
            // Gives day:month:year without zero padding, e.g. "3:5:" followed by the year, unlike
            // the month-first title.
            return String.format(Locale.ENGLISH,"%d:%d:%d", currentDay, currentMonth, currentYear );
        }

        @JavascriptInterface
        public void setDateTransit( int jour, int mois, int annee ) {
            // The values are stored without range checks and the transit title is not refreshed
            // here; the next transit step or dialog uses them.
            currentDay = jour;
            currentMonth = mois;
            currentYear = annee;
        }

        @JavascriptInterface
        public void message() {
            // The flag limits the hint to the first call for this activity instance.
            if( !messageShown ) {
                Toast.makeText(getBaseContext(), "Touch the astrological objects to get all the information about them.", Toast.LENGTH_LONG).show();
                messageShown = true;
            }
        }

        /**
         * The context argument is not kept; the inner class reaches the activity's fields
         * directly.
         */
        public WebBridge(Context context) {
        }
    }
}
