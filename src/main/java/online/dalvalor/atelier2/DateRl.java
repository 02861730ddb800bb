/*
 * Lists, for one year, dates computed by DateConverter from a birth chart, showing them on up to
 * 14 buttons. onCreate reads the year, a user id and a user type from the intent, gathers the
 * dates already saved in the "rl" table for that user and year, creating the table if it is
 * missing, and builds the chart from either a UserInfo or a Notoriety record. It then searches the
 * year starting mid-January, stepping the search date onward, and gives each new result a button.
 * Results already stored get a hidden, disabled button; the others get a DateClickListener, and
 * buttonDates and buttonTimes keep the shown values in button order.
 */
package online.dalvalor.atelier2;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.astro.ui.ChartBuilder;
import app.astro.ui.ChartData;
import app.astro.ui.DateClickListener;
import app.calendar.CalendarDate;
import app.astro.notoriety.Notoriety;
import app.rl.DateConverter;
import app.rl.RlDbHelper;
import app.rl.RlDetail;
import app.userdata.UserInfo;

import java.util.Locale;

public class DateRl extends AppCompatActivity {

    /**
     * Button n shows the n-th date found; buttons left unused are hidden after the search loop.
     */
    public static int rlButtonIds[] = {
            R.id.rl1, R.id.rl2, R.id.rl3, R.id.rl4, R.id.rl5, R.id.rl6, R.id.rl7,
            R.id.rl8, R.id.rl9, R.id.rl10, R.id.rl11, R.id.rl12, R.id.rl13, R.id.rl14
    };

    public ChartData astroData;
    /**
     * Stored dates for the year as yyyymmdd strings, or null when none exist or the table had to
     * be created.
     */
    public String[] existingDates;
    /**
     * buttonDates and buttonTimes share indexes with rlButtonIds, holding "yyyymmdd" and "hhmm"
     * strings.
     */
    public String[] buttonDates;
    public String[] buttonTimes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;

        setContentView(R.layout.liste_rl);
        Context cx = getApplicationContext();

        // Recuperation des donnees passees via l intent
        Intent intent = getIntent();
        int annee = intent.getIntExtra("annee_rl", 0);
        // Missing extras give year 0, user 1 and type 1.
        long userId = intent.getLongExtra("no_user",1);
        int userType = intent.getIntExtra("type_natif",1);

        // Liste des rl déjà existant pour cette année
        SQLiteOpenHelper dbHelper = new RlDbHelper(this);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String items[] = {"date_rl"};
        // %% in the format becomes a literal %, so the LIKE matches any date_rl beginning with the
        // year's digits for that user id.
        String where = String.format(Locale.FRANCE,"id_user='%d' AND date_rl like '%d%%'",userId, annee);

        try {
            Cursor cursor = db.query("rl", items, where, null, null, null, null);
            if( cursor != null ) {
                int nb = cursor.getCount();
                if (nb != 0) {
                    int j = 0, i;
                    String date;
                    String[] parts;

                    existingDates = new String[nb];
                    // Each stored "y-m-d" date is rebuilt as yyyymmdd with month and day padded,
                    // so "1999-3-7" gives "19990307", the same form as dateTest below.
                    while (cursor.moveToNext()) {
                        date = cursor.getString(cursor.getColumnIndex("date_rl"));
                        parts = date.split("-");
                        i = RlDetail.parseIntSafe(parts[0]);
                        date = String.format(Locale.FRANCE, "%d", i);
                        i = RlDetail.parseIntSafe(parts[1]);
                        date += String.format(Locale.FRANCE, "%02d", i);
                        i = RlDetail.parseIntSafe(parts[2]);
                        date += String.format(Locale.FRANCE, "%02d", i);
                        existingDates[j++] = date;
                    }
                }
                else
                    existingDates = null;
                cursor.close();
            }
        }
        catch(SQLiteException e) {
            Log.i( "RLData", "Pb [" + e.getMessage() + "]");
            // The first 17 characters of the message are compared with "no such table: rl"
            // ignoring case; on a match the table is created with the listed columns and
            // existingDates stays null.
            if( e.getMessage().substring(0,17).compareToIgnoreCase("no such table: rl") == 0 ) {
                // On doit créer la table
                SQLiteOpenHelper dbHelper2 = new RlDbHelper(this);
                SQLiteDatabase db2 = dbHelper2.getReadableDatabase();

                String crea = "CREATE TABLE `rl` ( `id_user` INTEGER, " +
                        "`date_rl` VARCHAR(10), " +
                        "`heure_rl` VARCHAR(4), " +
                        "`max_days` INTEGER(2), " +
                        "`pays` VARCHAR(32), " +
                        "`etat` VARCHAR(32), " +
                        "`ville` VARCHAR(32), " +
                        "`code_pays` VARCHAR(3), " +
                        "`code_etat` VARCHAR(3), " +
                        "`dst` VARCHAR(7), " +
                        "`latitude` REAL, " +
                        "`longitude` REAL, " +
                        "`dtu` REAL, " +
                        "`ete` REAL, " +
                        "`id` INTEGER PRIMARY KEY AUTOINCREMENT);";
                db2.execSQL(crea);
                db2.close();
                dbHelper2.close();
            }
        }
        // The first connection is closed whichever path the query took.
        db.close();
        dbHelper.close();

        String title = String.format(cx.getString(R.string.title_liste_rl), annee);
        TextView titreMAjour = findViewById(R.id.title_liste);
        titreMAjour.setText(title);

        ChartBuilder cb;
        cb = new ChartBuilder(cx);
        cb.withAspects = true;
        cb.withHouses = true;
        cb.withTransits = true;
        // Type 1 loads a UserInfo record and any other value a Notoriety record; both fill the
        // same chart fields and use chart type 0.
        if( userType == 1 ) {
            UserInfo userInfo = UserInfo.loadById(this,userId);
            cb.compute(userInfo.birthDay, userInfo.birthMonth, userInfo.birthYear,
                    userInfo.birthHour, userInfo.birthMinute, userInfo.latitude, userInfo.longitude,
                    userInfo.utOffset, userInfo.summerOffset, 0, userInfo.noTime );
            cb.data.comment = userInfo.firstName;
            cb.data.place = userInfo.country;
            cb.data.name = userInfo.city;
            cb.data.country = userInfo.gender;
        }
        else {
            Notoriety noto = Notoriety.findById(this, userId);
            cb.compute(noto.birthDay, noto.birthMonth, noto.birthYear,
                    noto.birthHour, noto.birthMinute, noto.latitude, noto.longitude,
                    noto.dtu, noto.ete, 0, noto.unknown_time );
            cb.data.comment = noto.firstName;
            cb.data.place = noto.country;
            cb.data.name = noto.city;
            cb.data.country = noto.sex;
        }
        this.astroData = cb.data;

        int day = 15;
        int month = 0;
        int n = 0;
        boolean exists;
        DateConverter converter;
        CalendarDate calDate = new CalendarDate();

        // Affichage des dates des rl
        month = 1;
        day = 15;
        // The search starts on day 15 of month 1 of annee; calDate tracks the search date, not the
        // results.
        calDate.setDate(15, 1, annee);
        buttonDates = new String[15];
        buttonTimes = new String[15];
        converter = new DateConverter();
        // y follows the search date, and the loop ends once a result falls after annee. A result that
        // falls before annee moves the search 28 days on and retries.
        for (int y = annee; y < annee+2;) {
            // computeDate takes the chart and a search date and leaves the resulting date and time
            // in the converter's fields.
            converter.computeDate(astroData,y,month,day);
            if( converter.year > annee )
                break;
            // A result before annee moves the search date 28 days on and retries without using a
            // button.
            if( converter.year < annee ) {
                calDate.addDays(28);
                month = calDate.month;
                day = calDate.day;
                y = calDate.year;
                continue;
            }
            String dateTest = String.format(Locale.ENGLISH, "%d%02d%02d", converter.year, converter.month, converter.day);
            exists = false;
            // Date deja affichee : on passe a la suivante
            if( n > 0 ) {
                for( int i=0 ; i<n ; i++ ) {
                    if( dateTest.compareTo(buttonDates[i]) == 0 ) {
                        exists = true;
                        break;
                    }
                }
                if( exists ) {
                    calDate.setDate(converter.day, converter.month, converter.year);
                    calDate.addDays(27);
                    month = calDate.month;
                    day = calDate.day;
                    y = calDate.year;
                    if( y == annee )
                        continue;
                    break;
                }
            }
            exists = false;
            // A date already stored still uses a button index, labelled but hidden and disabled,
            // so it counts toward the 14.
            if( existingDates != null ) {
                for (String dd : existingDates) {
                    if (dateTest.compareTo(dd) == 0) {
                        exists = true;
                        break;
                    }
                }
            }
            Button button = (Button) findViewById(rlButtonIds[n]);
            // Day 7, month 3, hour 9 and minute 5 give "07/03/" followed by the year and " -
            // 09H05".
            button.setText(String.format(Locale.ENGLISH, "%02d/%02d/%d - %02dH%02d",
                    converter.day, converter.month, converter.year, converter.hour, converter.minute));
            if( exists ) {
                button.setEnabled(false);
                button.setVisibility(View.GONE);
            }
            else
                button.setOnClickListener(new DateClickListener(this));

            buttonDates[n] = String.format(Locale.ENGLISH, "%d%02d%02d", converter.year, converter.month, converter.day);
            buttonTimes[n] = String.format(Locale.ENGLISH, "%02d%02d", converter.hour, converter.minute);
            n++;
            // The next search date is 27 days after the current search date held in calDate.
            calDate.addDays(27);
            month = calDate.month;
            day = calDate.day;
            y = calDate.year;
        }
        // Buttons from index n up to 13 had no date and are hidden.
        for (int i=n ; i<14 ; i++) {
            Button button = (Button) findViewById(rlButtonIds[i]);
            button.setVisibility(View.GONE);
        }

    }


    /**
     * Any exception from Integer.parseInt gives 0, so "08" gives 8 and "x" gives 0.
     */
    public final int parseIntOrZero(final String str) {
        int n;
        try {
            n = Integer.parseInt(str);
        }
        catch (Exception ee) {
            n = 0;
        }
        return n;
    }
}
