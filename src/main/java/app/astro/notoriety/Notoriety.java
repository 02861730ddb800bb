/*
 * Loads one person's full birth record from the notorietes table. findById opens the database,
 * selects the row by id and passes the cursor to the constructor. The constructor copies each
 * column into public fields and splits the birth date and time text into integer parts, where any
 * unparsable part becomes 0. Coordinates and the dtu and ete offsets are kept as text in the table
 * and parsed to doubles.
 */
package app.astro.notoriety;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

/**
 * Person database information.
 */

public class Notoriety
{
  public long
   id
  ;
  public int
   birthDay
  ,birthMonth
  ,birthYear
  ,birthHour
  ,birthMinute
  ;
  public String
   quality
  ,lastName
  ,firstName
  ,sex
  ,birthDate
  ,birthTime
  ,country
  , state
  ,city
  ,countryCode
  ,stateCode
  ,dst
  ;
  public double
   latitude
  ,longitude
  ,dtu
  ,ete
  ;
  /**
   * True when the pasdheure column is non-zero.
   */
  public boolean unknown_time;

  //region Notoriete(Cursor cursor)
  public Notoriety(Cursor notorieteCursor)
  { Cursor c = notorieteCursor;
    id = c.getLong(c.getColumnIndex("id"));
    quality = c.getString(c.getColumnIndex("qualite"));
    lastName = c.getString(c.getColumnIndex("nom"));
    firstName = c.getString(c.getColumnIndex("prenom"));
    sex = c.getString(c.getColumnIndex("sexe"));
    birthDate = c.getString(c.getColumnIndex("date_naissance"));
    birthTime = c.getString(c.getColumnIndex("heure_naissance"));
    unknown_time = c.getInt(c.getColumnIndex("pasdheure")) == 0 ? false : true;
    country = c.getString(c.getColumnIndex("pays"));
    state = c.getString(c.getColumnIndex("etat"));
    city = c.getString(c.getColumnIndex("ville"));
    countryCode = c.getString(c.getColumnIndex("code_pays"));
    stateCode = c.getString(c.getColumnIndex("code_etat"));
    dst = c.getString(c.getColumnIndex("dst"));
    latitude = Double.parseDouble(c.getString(c.getColumnIndex("latitude")));
    longitude = Double.parseDouble(c.getString(c.getColumnIndex("longitude")));
    dtu = Double.parseDouble(c.getString(c.getColumnIndex("dtu")));
    ete = Double.parseDouble(c.getString(c.getColumnIndex("ete")));
    Log.i("Notoriete()", "id " + id + " " + lastName + ", " + firstName + ", " + country + ", " + countryCode + ", " + state + ", " + stateCode + ", " + city);
    Log.i("Notoriete(cursor):", "date [" + birthDate + "] heure [" + birthTime + "]");
    // Date is read as yyyy-mm-dd, e.g. "1879-03-14" gives 1879, 3 and 14. Shorter text leaves all
    // three at 0, and once the length is 10 or more the inner length checks always pass.
    if (birthDate.length() >= 10)
    { Log.i("Notoriete", "Date [" + birthDate + "]");
      birthYear = toIntProOracle(birthDate.substring(0, 4));
      birthMonth = birthDate.length() >= 7 ? toIntProOracle(birthDate.substring(5, 7)) : 0;
      birthDay = birthDate.length() >= 10 ? toIntProOracle(birthDate.substring(8, 10)) : 0;
    }
    // Time is read only as exactly four digits HHMM, e.g. "1430" gives 14 and 30; any other length
    // leaves hour and minute at 0.
    if (birthTime.length() == 4)
    { if (birthTime.length() > 2) birthHour = toIntProOracle(birthTime.substring(0, 2));
      if (birthTime.length() >= 4) birthMinute = toIntProOracle(birthTime.substring(2, 4));
    }
  }
  //endregion

  /** retourne un int pro oracle(0 if error) */
  public final int toIntProOracle(String param_int)
  { try
    { return Integer.parseInt(param_int);
    } catch (Exception e) { return 0;}
  }

  //region Notoriete findById(long Id)
  /** find a person by unique id. */
  public static Notoriety findById(Context applicationContext, long id)
  { NotorieteDbHelper helper = new NotorieteDbHelper(applicationContext);
    SQLiteDatabase db = helper.getReadableDatabase();
    SQLiteQueryBuilder sqBuilder = new SQLiteQueryBuilder();
    // The id is a long, so the inlined selection holds only digits and an optional sign.
    String sw = "id=" + id;
    sqBuilder.setTables("notorietes");
    String [] clauseObligatoire = new String[]{ "qualite","nom","prenom","sexe","date_naissance","heure_naissance"
                                               ,"pasdheure","pays","etat","ville","dst","code_pays","code_etat","latitude"
                                               ,"longitude","dtu","ete","id"
                                              };
    Cursor cursor = sqBuilder.query(db, clauseObligatoire, sw, null, null,null, null );
    Notoriety notoriety = null;
    // Returns null when no row has this id.
    if (cursor.moveToFirst()) { notoriety = new Notoriety(cursor);}
    cursor.close();
    db.close();
    return notoriety;
  }
}
