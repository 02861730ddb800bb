/*
 * Lists the years after a birth year given by the launching intent, each labelled with its age,
 * and returns the picked age and year as the activity result. onCreate reads the birth date, mode
 * and user id and, in mode 1, loads years already recorded in the rs table. onResume rebuilds the
 * list each time, dropping those years and moving to the current year. Clicks and the back key
 * both finish with a result code that depends on the mode.
 */
package online.dalvalor.atelier2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.astro.ui.AgeAdapter;
import app.astro.ui.AgeEntry;
import app.calendar.RsDatabaseHelper;
import app.calendar.RsRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class AgeActivity extends Activity {
    public int annee;
    public int[] annees;
    public int jour;
    public ListView liste;
    public int mois;
    public long userId;
    public static int selectedPosition = 0;
    public int smallScreen;
    public int type;
    public int currentYear;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.liste_age);

        Resources r = getApplicationContext().getResources();
        DisplayMetrics m = r.getDisplayMetrics();
        int w = m.widthPixels;
        // Screens narrower than 800 pixels set smallScreen to 1, which onResume passes to
        // AgeAdapter.
        this.smallScreen = w < 800 ? 1 : 0;

        Intent iIntent = getIntent();

        this.jour = iIntent.getIntExtra("jour", 0);
        this.mois = iIntent.getIntExtra("mois", 0);
        this.annee = iIntent.getIntExtra("annee", 0);
        this.type = iIntent.getIntExtra("type", 1);

        this.userId = iIntent.getLongExtra("id_user", 1L);


        // prenom must be present in the intent because its length is read; empty text leaves the
        // info line unchanged.
        String prenom = iIntent.getStringExtra("prenom");
        Context context = getApplicationContext();
        if (prenom.length() > 0) {
            TextView tv = (TextView) findViewById(R.id.info_age);
            String message = context.getResources().getString(R.string.info_liste_age);
            // Month comes before day: mois 5, jour 17 and annee 1980 append "born on 05-17-1980"
            // after the name.
            message = message + String.format(Locale.ENGLISH, " de %s born on %02d-%02d-%d", prenom, mois, jour, annee);
            tv.setText(message);
        }

        Calendar cal = Calendar.getInstance();
        this.currentYear = cal.get(Calendar.YEAR);


        // Revolutions déjà prises en compte. Le tableau est à null si le mode nouvelle RS n'est pas sélectionné.
        if (type == 1) { // rs
            this.annees = getAnnees(this.userId);
        }

        this.liste = (ListView) findViewById(R.id.liste_ages);
        this.liste.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The clicked id is matched against counter i, which pairs with age i+1 and year
                // annee+i; for example, annee 1980 and id 5 give age 6 and year 1985. The loop covers
                // the listed years annee+1 to annee+83.
                int i = 1;
                // num stays at i+1 throughout, the same age numbering onResume shows for each
                // year.
                int num = 2;

                int dernierAge = annee + 84;
                int year = annee + i;
                while (year < dernierAge) {
                    if (i == id) {
                        AgeActivity.this.finishWithAgeAndYear(num, year);
                        return;
                    }
                    i++;
                    num++;
                    year++;
                }
                // An id matching none of 1 to 83 leaves the loop with num 85 and year annee+84,
                // one past the last listed year, and finishes with those.
                AgeActivity.this.finishWithAgeAndYear(num, year);
            }
        });
    }

    @Override
    public void onResume() {
        String message;
        super.onResume();

        int anneeDebut = this.annee;

        ArrayList<AgeEntry> ages = new ArrayList<AgeEntry>();
        int num = 2;
        int position = 1;
        // Walks years annee+1 to annee+83. num and position advance for every year, skipped or
        // not, so year annee+k always carries age k+1 and position k; with annee 1980, 1981 is "2°
        // year" at position 1.
        int dernAge = anneeDebut + 84;

        for (int i = anneeDebut + 1; i < dernAge; i++) {
            int j = 1;
            // In mode 1, a year already present in annees is left out of the list.
            if (type == 1 && annees != null) {
                for (int y : annees) {
                    if (y == i) {
                        j = 0;
                        break;
                    }
                }

            }
            if (j != 0) {
                if (type == 1) {
                    message = String.format(Locale.ENGLISH, "%d° year - %02d-%02d-%d", num, mois, jour, i);
                } else {
                    message = String.format(Locale.ENGLISH, "%d° year - %d", num, i);
                }
                ages.add(new AgeEntry(num, message, position));
            }
            // selectedPosition is static and is set only when the current year falls in the range;
            // otherwise it keeps the value from an earlier run, which starts at 0.
            if (i == currentYear) {
                selectedPosition = position;
            }
            num++;
            position++;
        }
        this.liste.setAdapter(new AgeAdapter(this, ages, this.smallScreen));
        this.liste.setSelection(selectedPosition);
    }

    /**
     * Returns one year per rs row of this user, taken from the first four characters of date_rs,
     * or null when there are no rows; onResume treats null as no years to skip.
     */
    int[] getAnnees(long userId) {
        int[] annees = null;

        SQLiteOpenHelper helper = new RsDatabaseHelper(this);
        SQLiteDatabase database = helper.getReadableDatabase();
        String selection = "id_user = " + userId;

        Cursor cursor = database.query("rs", new String[]{"id", "date_rs"}, selection, null, null, null, null);
        if (cursor != null) {
            int count = cursor.getCount();
            if (count != 0) {
                annees = new int[count];
                int i = 0;
                while (cursor.moveToNext()) {
                    String dateRs = cursor.getString(cursor.getColumnIndex("date_rs"));
                    annees[i] = RsRecord.parseIntSafely(dateRs.substring(0, 4));
                    Log.i("AGES", "getAnnees(" + userId + ") annees[" + i + "] = " + annees[i]);
                    i++;
                }
            }
            cursor.close();
            database.close();
            helper.close();
        }
        return annees;
    }

    public final void finishWithAgeAndYear(int age, int year) {
        // The result code follows the mode, 7 for type 1 and 8 otherwise, matching onBackPressed.
        int resultCode = this.type == 1 ? 7 : 8;
        Intent intent = new Intent();
        intent.putExtra("age", age);
        intent.putExtra("annee", year);
        intent.putExtra("id_user", this.userId);
        setResult(resultCode, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Back press returns -1 for age and year, values the list never produces because ages
        // start at 2.
        intent.putExtra("age", -1);
        intent.putExtra("annee", -1);
        intent.putExtra("id_user", this.userId);
        setResult(this.type == 1 ? 7 : 8, intent);
        finish();
    }
}
