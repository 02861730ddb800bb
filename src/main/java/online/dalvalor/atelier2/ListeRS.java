/*
 * Lists the rs rows for one user and returns the chosen id with result code 14. The new_rev bar
 * item returns -1 and sets the info_age extra to "NewRS". onCreate reads the extras, including the
 * year passed to RsAdapter, and may disable new_rev. onResume reloads the list each time the
 * screen is shown. query_revolutions gathers the ids first, then loads each row with a separate
 * query.
 */
package online.dalvalor.atelier2;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ListView;

import app.calendar.RsAdapter;
import app.calendar.RsDatabaseHelper;
import app.calendar.RsEntry;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;

public class ListeRS extends AppCompatActivity {

    /**
     * Rebuilt on every onResume. Click positions index into this list.
     */
    public ArrayList <RsEntry> rsList ;
    public ListView revListView ;

    public long userId;
    /**
     * Comes from the An extra, 0 if it is absent, and is handed to every RsAdapter built in
     * onResume.
     */
    public int year;

    public final BottomNavigationView.OnNavigationItemSelectedListener navListener =
            item -> {
                switch (item.getItemId()) {
                    case R.id.new_rev:
                        returnRsResult(ListeRS.this,-1L);
                        return true;
                }
                return false;
            };

    public static void returnRsResult(ListeRS liste_rs, long recordId) {

        Intent returnIntent = new Intent();
        // "NewRS" is sent only for -1. Any real record id gets an empty string.
        String info = ( recordId == -1) ? "NewRS" : "" ;
        returnIntent.putExtra("info_age", info);
        returnIntent.putExtra("id_rs", recordId);
        // Result code 14 is used for both the new-item path and the row-tap path. The extras are
        // what tell them apart.
        liste_rs.setResult(14, returnIntent);
        liste_rs.finish();
    }

    @Override
    public void onResume() {
        super.onResume();

        rsList = query_revolutions(userId);
        // The year is passed on every reload, so the adapter always sees the value read in
        // onCreate.
        RsAdapter adapter = new RsAdapter(this, rsList, year);
        revListView.setAdapter(adapter);
    }

    private ArrayList<RsEntry> query_revolutions (long id_user) {

        ArrayList<RsEntry> listRev = new ArrayList<>();

        // get data from the table
        RsDatabaseHelper mDbHelper = new RsDatabaseHelper(this);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        /*--- récupération des RS du natif  ---*/

        String selection = "id_user = " + id_user;
        String order = null ;
        String[] selectionArgs = null ;
        String table_rs = "rs" ;
        // id_user is fetched here only so it can be written to the log below.
        String[] firstcolumn = {"id", "id_user"};           // id des revolutions de l'utilisateur

        Cursor ci = db.query(table_rs, firstcolumn, selection,
                selectionArgs, null , null, order);


        long myRegs[] = new long[0] ;

        if (ci != null && (ci.getCount() != 0)) {

            myRegs = new long[ci.getCount()] ;

            int idColumn = ci.getColumnIndex("id") ;
            int userIdColumn = ci.getColumnIndex("id_user") ;

            int i = 0;
            while (ci.moveToNext()) {
                String id_rs = ci.getString(idColumn);
                // The id is stored with getLong. The text copy in id_rs is used only for the log
                // line.
                myRegs[i++] = ci.getLong(idColumn) ;
                long id_user2 = ci.getLong(userIdColumn) ;
                // Writes one log line per row, comparing the stored user id with the requested
                // one.
                Log.i("REVS", "id = " + id_rs + " id_u " + id_user2 + " id_user " + id_user );
            }
        }

        if (ci != null) {
            ci.close();
            db.close();
            mDbHelper.close();
        }

        // One helper, connection and query per collected id. For example, two ids give three
        // queries in total.
        for (long recordId : myRegs) {

            RsEntry myNewRS = null ;

            mDbHelper = new RsDatabaseHelper(this);
            db = mDbHelper.getReadableDatabase();

            selection = "id_user = " + id_user + " AND id = " + recordId ;
            order = null ;
            selectionArgs = null ;

            String [] columns = {
                    "id_user",
                    "date_rs",
                    "heure_rs",
                    "pays",
                    "etat",
                    "ville",
                    "id",
            };


            Cursor c = db.query("rs",
                    columns,
                    selection,
                    selectionArgs,
                    null ,
                    null,
                    order);

            // A missing row leaves myNewRS null. It is added anyway, so positions match the id
            // array.
            if (c != null && c.moveToFirst()) {
                myNewRS = new RsEntry(c);
            }

            if (c != null) {
                c.close();
                db.close();
                mDbHelper.close();
            }

            listRev.add(myNewRS);
        }
        return listRev ;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();

        setContentView(R.layout.liste_revolutions);

        BottomNavigationView nav = findViewById(R.id.new_rev);
        nav.setOnNavigationItemSelectedListener(navListener);
        Application app = getApplication();

        Intent intent = getIntent();
        // Read with getLongExtra, so a missing extra gives 0 and there is no need to check for
        // null extras.
        userId = intent.getLongExtra("id_user", 0);
        boolean achat = intent.getBooleanExtra("achat", false);
        year = intent.getIntExtra("An", 0);
        int nombrePersonnes = intent.getIntExtra("nb_rs", 0);
        int type_natif = intent.getIntExtra("type_natif", 1);
        String prenom = intent.getStringExtra("prenom");

        // With achat false and nb_rs at 3 or more, new_rev is disabled. For example, nb_rs 2 keeps
        // it enabled.
        if (!achat && (nombrePersonnes >= 3)) {
            MenuItem item = nav.getMenu().findItem(R.id.new_rev);
            item.setEnabled(false);
        }

        setTitle(prenom);

        // get data from the table by the ListAdapter
        revListView = (ListView) this.findViewById(R.id.old_rev);

        revListView.setOnItemClickListener((parent, v, position, id) -> {

            // Reads recordId from the entry at the tapped position in rsList.
            long recordId = rsList.get(position).recordId;                                            // id de la revolution a charger
            returnRsResult(ListeRS.this, recordId);
        });
    }
}
