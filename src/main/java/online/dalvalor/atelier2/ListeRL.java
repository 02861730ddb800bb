/*
 * Lists the rl rows that belong to one user and returns the chosen row id with result code 18. The
 * bottom bar's new_rev item returns -1 instead. onCreate reads the extras, wires the listeners and
 * may disable that item. onResume reloads the list each time the screen comes to the front.
 * query_revolutions first collects the matching ids, then runs one query per id to build each
 * RlRecord.
 */
package online.dalvalor.atelier2;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.widget.ListView;

import app.rl.RlAdapter;
import app.rl.RlDbHelper;
import app.rl.RlRecord;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;

public class ListeRL extends AppCompatActivity {

    /**
     * Replaced on every onResume. The click handler indexes this same list, which is the one the
     * adapter holds.
     */
    public ArrayList<RlRecord> revs ;
    public ListView revListView ;

    public long userId;

    /**
     * Only new_rev is handled. Any other item returns false and is not shown as selected.
     */
    public final BottomNavigationView.OnNavigationItemSelectedListener navListener =
            item -> {
                switch (item.getItemId()) {
                    case R.id.new_rev:
                        returnRlResult(ListeRL.this,-1L);
                        return true;
                }
                return false;
            };

    /**
     * Builds a fresh intent, so only id_rl is returned. -1L marks the new-item request, and any
     * other value is an existing row id.
     */
    private static void returnRlResult(Activity act, long rl_id) {

        Intent returnIntent = new Intent();
        returnIntent.putExtra("id_rl", rl_id);

        act.setResult(18, returnIntent);
        act.finish();
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume always follows onCreate, so revListView is already set when the list is
        // reloaded here.
        revs = query_revolutions(userId);
        RlAdapter adapter = new RlAdapter(this, revs);
        revListView.setAdapter(adapter);
    }

    private ArrayList<RlRecord> query_revolutions (long id_user) {

        ArrayList<RlRecord> listRev = new ArrayList<>();

        // get data from the table
        RlDbHelper mDbHelper = new RlDbHelper(this);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        /*--- récupération des RL du natif  ---*/

        String selection = "id_user = " + id_user;
        String order = null ;
        String[] selectionArgs = null ;

        String[] firstcolumn = {"id"};           // id des revolutions de l'utilisateur

        Cursor ci = db.query("rl",
                firstcolumn, selection,
                selectionArgs, null , null, order);

        // Starts empty, so the loop below does nothing when the cursor is null or has no rows.
        long myRegs[] = new long[0] ;

        if (ci != null && (ci.getCount() != 0)) {

            // Sized from the row count and filled in cursor order. For example, three matching
            // rows give a three-slot array.
            myRegs = new long[ci.getCount()] ;

            int idColumn = ci.getColumnIndex("id") ;

            int i = 0;
            while (ci.moveToNext()) {
                String id_rl = ci.getString(idColumn);
                // The id is read as text and parsed back into a long.
                myRegs[i++] = Long.parseLong(id_rl);
            }
        }

        if (ci != null) {
            ci.close();
            db.close();
            mDbHelper.close();
        }

        // Each id opens its own helper and connection and runs its own query. Three ids therefore
        // mean four queries in all.
        for (long id_rl : myRegs) {

            RlRecord revRecord = null ;

            mDbHelper = new RlDbHelper(this);
            db = mDbHelper.getReadableDatabase();

            selection = "id_user = " + id_user + " AND id = " + id_rl ;
            order = null ;
            selectionArgs = null ;

            String [] columns = {
                    "id_user",
                    "date_rl",
                    "heure_rl",
                    "pays",
                    "etat",
                    "ville",
                    "dst",
                    "code_pays",
                    "code_etat",
                    "latitude",
                    "longitude",
                    "dtu",
                    "ete",
                    "id",
            };


            Cursor c = db.query("rl", columns, selection,
                    selectionArgs, null , null, order);

            // If the row is not found, revRecord stays null. That null is still added, so list
            // positions stay aligned with myRegs.
            if (c != null && c.moveToFirst()) {
                revRecord = new RlRecord(c);
            }

            if (c != null) {
                c.close();
                db.close();
                mDbHelper.close();
            }

            listRev.add(revRecord);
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

        Bundle extras = getIntent().getExtras();
        // Without an id_user extra, the user id defaults to 0.
        userId = extras.getLong("id_user", 0);
        boolean achat = extras.getBoolean("achat", false);
        int nb_rev = extras.getInt("nb_rl", 0);
        int type_natif = extras.getInt("type_natif", 1);

        // Disables new_rev when achat is false and nb_rl is 3 or more. For example, nb_rl 3 with
        // no achat disables it, while achat true keeps it enabled whatever the count.
        if (!achat && (nb_rev >= 3)) {
            MenuItem item = nav.getMenu().findItem(R.id.new_rev);
            item.setEnabled(false);
        }

        String prenom = extras.getString("prenom");
        setTitle(prenom);

        // get data from the table by the ListAdapter
        revListView = (ListView) this.findViewById(R.id.old_rev);

        revListView.setOnItemClickListener((parent, v, position, id) -> {

            // The position indexes revs, the list behind the current adapter.
            long rl_id = revs.get(position).id;                                            // id de la revolution a charger
            returnRlResult(ListeRL.this, rl_id);
        });
    }
}
