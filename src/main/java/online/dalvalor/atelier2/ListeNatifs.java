/*
 * Shows the stored persons from the local users table and returns the one the user picks to the
 * calling activity. Tapping a row records that person in shared preferences and returns their
 * name, birth date and id under result code 2. The bottom "new" item instead returns id -1 under
 * code 2, and Back returns id -100 under the caller's type_retour code. Unless the "achat" extra
 * is true, the "new" item is removed once there are six or more persons.
 */
package online.dalvalor.atelier2;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.astro.ui.PersonAdapter;

import app.userdata.Person;
import app.userdata.UserDatabase;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;

public class ListeNatifs extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * The result code sent on Back, taken from the "type_retour" extra, with 0 when it is absent.
     */
    public int returnType;
    public int natifCount;
    public ListView listView;

    /**
     * Navigation selon le menu bottom
     */
    public final BottomNavigationView.OnNavigationItemSelectedListener navListener =
            new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem item) {
                    switch (item.getItemId()) {
                        // Returns a fresh Intent carrying only id -1 under result code 2, with no
                        // person details.
                        case R.id.id_coord1:
                            Intent result = new Intent();
                            result.putExtra("id", -1L);
                            setResult(2, result);
                            finish();
                            return true;
                    }
                    return false;
                }
            };

    @Override
    public void onBackPressed() {
        // Reuses the incoming Intent, so the caller gets its own extras back plus id -100.
        Intent result = getIntent();
        result.putExtra("id", -100L);
        setResult(returnType, result);
        finish();
        ActivityTransitions.afterFinish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.liste_natifs);
        BottomNavigationView bnv = this.findViewById(R.id.new_natifs);
        bnv.setOnNavigationItemSelectedListener(navListener);
        bnv.setItemIconTintList(null);
        Intent inIntent = getIntent();
        String title = inIntent.getStringExtra("title");
        long id_user = inIntent.getLongExtra("id_user", 0);
        boolean achat = inIntent.getBooleanExtra("achat", false);
        returnType = inIntent.getIntExtra("type_retour", 0);
        listView = (ListView) findViewById(R.id.listNatif);
        List<Person> itemList = loadNatifs();
        natifCount = itemList.size();
        // With achat false and six or more rows, the "new" item is removed, so only existing
        // persons can be chosen.
        if (!achat && natifCount >= 6) {
            bnv.getMenu().removeItem(R.id.id_coord1);
        }
        PersonAdapter adapter = new PersonAdapter(this, itemList, R.layout.row_natifs);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View v, int arg2, long arg3) {
        // The person is read from the adapter at the clicked position, not from the clicked view.
        Person p = (Person) listView.getAdapter().getItem(arg2);
        String nom = p.lastName;
        String prenom = p.firstName;
        String jour_naissance = p.birthDate;
        long id = p.userId;
        v.setSelected(true);
        // Stores the choice as one colon-joined string, last name:first name:birth date:id, plus
        // type_natif 1.
        SharedPreferences.Editor ed = getSharedPreferences("online.dalvalor.atelier2.prefs", MODE_PRIVATE).edit();
        ed.putString("natif", nom + ":" + prenom + ":" + jour_naissance + ":" + id);
        ed.putInt("type_natif", 1);
        ed.apply();
        // Returns the incoming Intent with the person's details added under result code 2, the
        // same code the "new" item uses.
        Intent result = getIntent();
        result.putExtra("nom", nom);
        result.putExtra("prenom", prenom);
        result.putExtra("date_naissance", jour_naissance);
        result.putExtra("id", id);
        result.putExtra("type_natif", 1);
        setResult(2, result);
        finish();
    }

    /**
     * Reads the ten listed columns of every row, building one Person from each cursor position,
     * then closes the cursor, the database and the helper. An empty table gives an empty list.
     */
    public final List<Person> loadNatifs() {
        List<Person> result = new ArrayList<>();
        UserDatabase userDB = new UserDatabase(this);
        SQLiteDatabase db = userDB.getReadableDatabase();
        Cursor c = db.query("users",
                new String[]{"id", "nom", "prenom", "date_naissance", "heure_naissance", "pasdheure", "sexe", "pays",
                        "etat", "ville"},
                null, null, null, null,
                "id DESC");
        while (c.moveToNext()) {
            result.add(new Person(c));
        }
        c.close();
        db.close();
        userDB.close();
        // le tri se fait dans la requête
        return result;
    }
}
