/*
 * Shows rows of the notorietes table in a list and returns the tapped row to the activity that
 * started it. onCreate loads every row, ordered by nom, into the notorietes field and binds it to
 * a DetailedPersonAdapter. The options menu can narrow the list to one qualite by querying again
 * and swapping in a new adapter. A tap saves the person to the shared preferences file and returns
 * them with result code 3. Back returns the same code with id -1.
 */
package online.dalvalor.atelier2;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.astro.notoriety.NotorieteDbHelper;
import app.astro.notoriety.Person;
import app.astro.ui.DetailedPersonAdapter;

import java.util.ArrayList;
import java.util.List;

public class ListeNotorietes extends AppCompatActivity implements AdapterView.OnItemClickListener {

    public ListView lv ;
    public List<Person> notorietes ;
    public int rowLayout ;

    @Override
    public void onBackPressed()
    {
        // Reuses the launching intent as the result, so any extras it already carries go back too.
        // id -1 stands in place of a row id, and type_natif 2 still marks the list kind.
        Intent returnIntent = getIntent();
        returnIntent.putExtra("id", -1);
        returnIntent.putExtra("type_natif", 2);
        setResult(3, returnIntent);
        finish();
        ActivityTransitions.afterFinish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();

        setContentView(R.layout.liste_notorietes);

        int screenWidth = metrics.widthPixels;
        Resources res = getApplicationContext().getResources();

        // Kept in a field so that the menu filter below builds its adapter with the same row
        // layout.
        rowLayout = R.layout.row_notoriete;

        String listTitle = res.getString(R.string.notorietes) ;

        TextView titleList = findViewById(R.id.title_liste);
        titleList.setText(listTitle);

        // get data from the table by the ListAdapter
        lv = findViewById(R.id.listNatif);

        // No selection and no arguments, so every row is read, sorted by nom ascending.
        List<Person> notoAll = new ArrayList<>();

        NotorieteDbHelper mDbHelper = new NotorieteDbHelper(this);
        SQLiteDatabase  db = mDbHelper.getReadableDatabase();

        String selection = null ;
        String order = "nom ASC" ;
        String[] selectionArgs = null ;
        String [] columns = {"id",
                "qualite",
                "nom",
                "prenom",
                "date_naissance",
                "sexe",
        };

        Cursor c = db.query("notorietes",
                columns, selection,
                selectionArgs, null , null, order);

        while (c.moveToNext()) {
            // Each Person is built from the cursor's current row, so it can only use these six
            // columns.
            notoAll.add(new Person(c));
        }

        // The cursor is closed before the database it reads from.
        c.close();

        db.close();
        mDbHelper.close();

        // The menu filter replaces this list, and the adapter is then rebuilt from the new one.
        notorietes = notoAll;

        int n = notorietes.size();

        DetailedPersonAdapter adapter = new DetailedPersonAdapter(this, notorietes, rowLayout);

        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
    {
        // The item is taken from the adapter in use, so positions still match after the menu has
        // filtered the list.
        ListAdapter adapter = lv.getAdapter();
        Person myPerson = (Person) adapter.getItem(position);

        String nom = myPerson.lastName ;
        String prenom = myPerson.firstName ;
        String date_naissance = myPerson.birthDate ;
        long noto_id = myPerson.id;

        view.setSelected(true);

        SharedPreferences.Editor editor = getSharedPreferences("online.dalvalor.atelier2.prefs", MODE_PRIVATE).edit();
        // Joins the fields with colons. For example, nom "A", prenom "B", date "D" and id 7 give
        // "A:B:D:7". A colon inside a field would make the stored string ambiguous when it is
        // split.
        editor.putString("natif", nom + ":" + prenom + ":" + date_naissance + ":" + noto_id);
        editor.putInt("type_natif", 2); //Notorietes

        // apply writes in the background, so the activity can finish straight away.
        editor.apply();

        Intent returnIntent = getIntent();
        returnIntent.putExtra("nom", nom);
        returnIntent.putExtra("prenom", prenom);
        returnIntent.putExtra("date_naissance", date_naissance);
        returnIntent.putExtra("id", noto_id);
        returnIntent.putExtra("type_natif", 2);
        // Result code 3 is the same one that back uses, so the caller tells the two apart by the
        // id extra.
        setResult(3, returnIntent);

        finish();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_notorietes, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only item ids above 0 trigger filtering. The item's title is used as the qualite value,
        // so it must match the stored text exactly.
        int qualite_id = item.getItemId();

        String msg = new StringBuilder("Sélection : ").append(item.getTitle()).toString();

        if (qualite_id > 0) {

            List<Person> listMyPerson = new ArrayList <>();

            String qualite = item.getTitle().toString() ;

            NotorieteDbHelper mDbHelper = new NotorieteDbHelper(this);
            SQLiteDatabase db = mDbHelper.getReadableDatabase();

            String selection = "qualite=?" ;

            String[] selectionArgs = {qualite} ;
            String order = "nom ASC" ;
            String [] columns = {"id",
                    "qualite",
                    "nom",
                    "prenom",
                    "date_naissance",
                    "sexe",
            };

            Cursor c = db.query("notorietes",
                    columns,
                    selection,
                    selectionArgs,
                    null ,
                    null,
                    order);

            while (c.moveToNext()) {
                listMyPerson.add(new Person(c));
            }

            c.close();
            db.close();
            mDbHelper.close();

            // The filtered list replaces the field, so the next tap indexes into this subset.
            notorietes = listMyPerson;
            DetailedPersonAdapter adapter = new DetailedPersonAdapter(this, notorietes, rowLayout);

            lv.setAdapter(adapter);
        }

        int duree = Toast.LENGTH_LONG;
        // The toast appears for every menu choice, including ids of 0 or less, which leave the
        // list unchanged.
        Toast.makeText(getBaseContext(), msg, duree).show();

        return true;
    }
}
