/*
 * Hosts a WebView that loads one of three local asset pages, chosen by the type extra, and exposes
 * OrbesJsBridge to those pages as "Android". The bridge reports the screen size in dp. It reads
 * and writes sector values and per-aspect orb strings in the shared preferences file, and reads
 * and updates rows of the orbes table. setSecteur saves its values and closes the screen with
 * result 1 and the type. Back also returns result 1.
 */
package online.dalvalor.atelier2;

import androidx.appcompat.app.AppCompatActivity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import app.db.OrbDbHelper;

import java.util.Locale;

public class Orbes extends AppCompatActivity {

    /**
     * Both are set in onCreate before the page loads and are shared by every bridge method.
     */
    public SharedPreferences prefs ;
    public SharedPreferences.Editor prefsEditor ;
    public OrbesJsBridge jsBridge;

    /**
     * Measured in dp. For example, 1080 pixels at density 3.0 gives 360.
     */
    public int screenWidth ;
    public int screenHeight ;

    /**
     * 1 selects an orbes page, 2 selects secteur.html, and any other value selects
     * orbes_previsions.html. setSecteur sends this value back.
     */
    public int type ;

    @Override
    public void onBackPressed() {

        // Returns result 1 with the launching intent.
        setResult(1, getIntent());
        finish();
        ActivityTransitions.afterFinish();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        DisplayMetrics dm ;

        String url = "file:///android_asset/";

        super.onCreate(savedInstanceState);

        dm = getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = (int) (dm.widthPixels / dm.density) ;
        screenHeight = (int) (dm.heightPixels / dm.density) ;

        setContentView(R.layout.orbes);

        Context mContext = getApplicationContext();

        type = getIntent().getIntExtra("type", 1);

        // Restore preferences
        prefs = mContext.getSharedPreferences("online.dalvalor.atelier2.prefs", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        prefsEditor.apply();
        prefsEditor.commit();

        WebView wv = findViewById(R.id.web_orbes);

        // Drops cached files and history, so the page is fetched again from the assets.
        wv.clearCache(true);
        wv.clearHistory();
        wv.getSettings().setJavaScriptEnabled(true);                                // activate JavaScript

        if (type == 1) {
            // A width under 400 dp picks orbes2.html. For example, 360 dp gets orbes2.html and 411
            // dp gets orbes.html.
            url += screenWidth < 400 ? "orbes2.html" : "orbes.html";
        } else if (type == 2) {
            url += "secteur.html";
        } else {
            url += "orbes_previsions.html";
        }

        // Registered before loadUrl, so the page's scripts can find Android as soon as it loads.
        jsBridge = new OrbesJsBridge(this);
        wv.addJavascriptInterface(jsBridge, "Android");
        wv.loadUrl(url);

    }

    /*** Javascript interface exposed to the pages as "Android" ***/

    public class OrbesJsBridge {

        public Context context;

        public OrbesJsBridge(final Context context) {
            this.context = context;
        }

        /**
         * Bridge methods are called from page JavaScript on a WebView background thread, not the
         * UI thread.
         */
        @JavascriptInterface
        public int getWidth() {
            return screenWidth ;
        }

        @JavascriptInterface
        public int getHeight() {
            return screenHeight ;
        }

        @JavascriptInterface
        public int getValSecteur() {

            // Returns 0 when nothing has been saved yet.
            return prefs.getInt("val_secteur", 0);
        }

        @JavascriptInterface
        public int getTypeSecteur() {

            // Returns 1 when nothing has been saved yet.
            return prefs.getInt("type_secteur", 1);
        }

        @JavascriptInterface
        public void setSecteur(int type_secteur, String val_secteur) {

            prefsEditor.putInt("type_secteur", type_secteur);
            // Text that is not a number is stored as 0. For example, "12" is stored as 12 and ""
            // as 0.
            int val = 0 ;

            try {
                val = Integer.parseInt(val_secteur);
            } catch (Exception e) {
            }

            prefsEditor.putInt("val_secteur", val);
            prefsEditor.apply();
            prefsEditor.commit();

            Intent returnIntent = new Intent();
            returnIntent.putExtra("type", type);
            // A fresh intent carries only type, under the same result code 1 that back uses.
            setResult(1, returnIntent);
            finish();
        }

        @JavascriptInterface
        public void saveTechOrbes(int aspect, String jsArray) {

            // Locale.ENGLISH keeps the digits ASCII. For example, aspect 3 gives the key "orbes3".
            String key = String.format(Locale.ENGLISH, "orbes%d", aspect);
            // Stored exactly as the page sends it, without being parsed.
            prefsEditor.putString(key, jsArray);
            prefsEditor.apply();
            prefsEditor.commit();
        }

        @JavascriptInterface
        public String getTechOrbes(int aspect) {

            String key = String.format(Locale.ENGLISH, "orbes%d", aspect);

            // Returns 1° for each of the 11 aspects when nothing has been saved.
            return prefs.getString(key, "1:1:1:1:1:1:1:1:1:1:1");
        }

        @JavascriptInterface
        public String getOrbes(int aspect)  {

            // i counts the rows written, so the bar separator goes before every row except the
            // first.
            int p1, p2, orbe, i = 0;

            OrbDbHelper dbHelper = new OrbDbHelper(context);

            SQLiteDatabase db = dbHelper.getReadableDatabase();
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

            String[] columns = {"p1", "p2", "orbe"};
            // The int aspect is placed in quotes inside the SQL text.
            String selection = "aspect='" + aspect + "'";

            builder.setTables("orbes");
            StringBuilder res = new StringBuilder() ;

            Cursor c = builder.query(db, columns, selection, null, null,null, null);

            while (c.moveToNext()) {

                p1 = c.getInt(c.getColumnIndex("p1"));
                p2 = c.getInt(c.getColumnIndex("p2"));
                orbe = c.getInt(c.getColumnIndex("orbe"));

                String orb ;

                if (i > 0) {
                    // Rows (1,2,8) and (1,3,6) give "1:2:8|1:3:6". With no rows, the result is an
                    // empty string.
                    orb = String.format(Locale.ENGLISH, "|%d:%d:%d", p1, p2, orbe);
                }
                else {
                    orb = String.format(Locale.ENGLISH, "%d:%d:%d", p1, p2, orbe);
                }

                res.append(orb);
                i = i + 1 ;
            }

            c.close();
            db.close();

            return res.toString();
        }

        @JavascriptInterface
        public void setOrbes(int aspect, String orbArray)  {

            int orbe;

            OrbDbHelper dbHelper = new OrbDbHelper(context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            // Expects the same layout that getOrbes produces, with groups split on '|' and fields
            // on ':'.
            String[] orbeTables = orbArray.split("\\|");

            for (String orbe_table : orbeTables) {
                // The -1 limit keeps trailing empty fields. So "1:2:" gives items[2] as "", which
                // is then stored as 0.
                String[] items = orbe_table.split(":", -1);

                String  selection = "aspect=? AND p1=? AND p2=?";
                String[] selectionArgs = {String.valueOf(aspect), items[0], items[1]};

                ContentValues value = new ContentValues();

                try {
                    orbe = Integer.parseInt(items[2]);
                } catch (Exception e) {
                    Log.i("TableOrbes", new StringBuilder("Erreur [").append(items[2]).append("] = ").append(0).append(" !!!!").toString());
                    orbe = 0 ;
                }

                value.put("orbe", orbe);

                Log.i("TableOrbes", "saveSringOrbes() value [" + value + "] where [" + selection + "]");
                // Only rows already matching aspect, p1 and p2 change. No row is inserted when
                // nothing matches.
                db.update("orbes", value, selection, selectionArgs);
            }
            db.close();
        }
    }
}
