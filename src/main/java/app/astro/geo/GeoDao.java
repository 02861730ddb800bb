/*
 * Looks up places in a bundled SQLite atlas through GeoDbHelper: country and state codes from
 * names, a city's coordinates, the UTC offsets in force at a date, and lists of country, state and
 * city names. Name lookups and lists return their result directly, while getCountryCode,
 * loadCityCoordinates and loadDifferentielGMT write into the public fields below, which callers
 * read after the call. Each method opens a readable database into the shared db field and closes
 * it before returning, so calls need no set order.
 */
package app.astro.geo;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GeoDao
{ public GeoDbHelper helper;
  /**
   * Holds the connection of the call in progress; each method reassigns it and closes it on its
   * normal return paths.
   */
  public SQLiteDatabase db;
  /**
   * Values in hours or degrees: dtu and ete are set by loadDifferentielGMT, and latitude and
   * longitude by loadCityCoordinates. A failed or unmatched lookup leaves the previous values in
   * place.
   */
  public double
   //@formatter:off
  dtu = 0d
 ,ete = 0d
 ,longitude = 0d
 ,latitude = 0d
   //@formatter:on
  ;
  /**
   * Text of the dst column of the last city found, null until one is loaded.
   */
  public String dst = null;
  /**
   * The etat column of the country found by getCountryCode, or 0 when none matched.
   */
  public int etat = 0;

  public GeoDao(Context context)
  { helper = new GeoDbHelper(context);
  }

  /**
   * From country name get country code and store the country's "etat" value
   */
  public String getCountryCode(String name)
  { db = helper.getReadableDatabase();
    SQLiteQueryBuilder b = new SQLiteQueryBuilder();
    String[] co = new String[]{"code", "etat"};
    String sw = "nom=?";
    b.setTables("pays");
    Cursor c = null;
    String rt = null;
    // Reset first so that an unknown country cannot leave the previous country's value.
    etat = 0;
    c = b.query(db, co, sw, new String[]{String.valueOf(name)}, null, null, null);
    if (c.moveToFirst())
    { rt = c.getString(c.getColumnIndex("code"));
        etat = c.getInt(c.getColumnIndex("etat"));
    }
    if (c != null) c.close();
    db.close();
    return rt;
  }

  /**
   * Get a state code from a country code and a state name
   */
  public String getStateCode(String country, String state)
  { db = helper.getReadableDatabase();
    SQLiteQueryBuilder b = new SQLiteQueryBuilder();
    String[] co = new String[]{"code"};
    String sw = "pays=? AND etat=?";
    b.setTables("etats");
    String rt = null;
    // String.valueOf binds a null argument as the text "null" rather than as SQL NULL, so it
    // matches nothing instead of failing.
    Cursor c = b.query(db, co, sw, new String[]{String.valueOf(country), String.valueOf(state)}, null, null, null);
    if (c.moveToFirst()) rt = c.getString(c.getColumnIndex("code"));
    if (c != null) c.close();
    db.close();
    return rt;
  }

  /**
   * From city name, get coordinates and dst
   */
  public boolean loadCityCoordinates(String countryCode, String stateCode, String city)
  { db = helper.getReadableDatabase();
    SQLiteQueryBuilder b = new SQLiteQueryBuilder();
    String[] co = new String[]{"latitude", "longitude", "dst"};
    String sw;
    String[] args;
    // A non-empty state code narrows the match to that state; an empty one matches by country and
    // city only. A null stateCode throws here.
    if (stateCode.length() > 0)
    {   sw = "code_pays=? AND code_etat=? AND ville=?";
        args = new String[]{String.valueOf(countryCode), stateCode, String.valueOf(city)};
    }
    else
    {   sw = "code_pays=? AND ville=?";
        args = new String[]{String.valueOf(countryCode), String.valueOf(city)};
    }
    b.setTables("atlas");
    Cursor c = b.query(db, co, sw, args, null, null, null);
    if (c.getCount() == 0)
    { c.close();
      db.close();
      return false;
    }
    // Only the first matching row is used. Coordinates are stored as text, so a non-numeric value
    // throws NumberFormatException.
    c.moveToNext();
    latitude = Double.parseDouble(c.getString(c.getColumnIndex("latitude")));
    longitude = Double.parseDouble(c.getString(c.getColumnIndex("longitude")));
    dst = c.getString(c.getColumnIndex("dst"));
    c.close();
    db.close();
    return true;
  }

  /** load the UTC offsets (dtu, ete) for a city key at a given ISO date; "LON" offsets come from the longitude. */
  public boolean loadDifferentielGMT(String cityKey, String targetDateIso8601, double longitude)
  { int no = 0;
    double dif = 0d;
    // Requires a key of at least 4 characters and a date of at least 10. Dates are compared as
    // strings, so the target and the table dates must share one sortable form such as yyyy-mm-dd.
    if ((cityKey == null) || (cityKey.length() < 4)) return false;
    if (targetDateIso8601.length() < 10) return false;
    cityKey = cityKey.substring(0, 4);
    // Starts from row number 1 of the key.
    String sw = String.format(Locale.ENGLISH, "cle=? AND no>='%d'", 1);
    String[] c = {"date1", "date2", "type", "dif"};
    db = helper.getReadableDatabase();
    SQLiteQueryBuilder b = new SQLiteQueryBuilder();
    b.setTables("dst");
    Cursor r = b.query(db, c, sw, new String[]{cityKey}, null, null, null);
    if (r.getCount() == 0)
    { r.close();
      db.close();
      return false;
    }
    while (r.moveToNext())
    {
      String date1 = r.getString(r.getColumnIndex("date1"));
      String date2 = r.getString(r.getColumnIndex("date2"));
      // A redirect row carries a new key in characters 4 to 7 and a row number in 8 to 10; an
      // unparsable number becomes 0. The cursor is replaced by the new key's rows from that
      // number, and the loop goes on through them. If the redirect finds no rows, the loop ends
      // and the method still returns true.
      if (date1.contains("****"))
      {
        // "****" rows redirect to another key and row number
        String redirectKey = date1.substring(4, 8);
        String redirectNo = date1.substring(8, 11);
        no = 0;
        try
        { no = Integer.parseInt(redirectNo);
        } catch (Exception e)
        {}
        sw = String.format(Locale.ENGLISH, "cle=? AND no>='%d'", no);
        r.close();
        r = b.query(db, c, sw, new String[]{redirectKey}, null, null, null);
        if (r.getCount() > 0) continue;
      } else
      {
        // A row applies when date1 <= target < date2.
        if ((targetDateIso8601.compareTo(date1) >= 0) && (targetDateIso8601.compareTo(date2) < 0))
        {
          String difTxt; // offset text : sign, hours, minutes, seconds, or LON
          String tipo; // type : 'F' sets ete, any other sets dtu
          dif = 0d;
          difTxt = r.getString(r.getColumnIndex("dif"));
          tipo = r.getString(r.getColumnIndex("type"));
          if (difTxt.contains("LON"))
          {

            // The offset comes from the longitude at 15 degrees per hour, e.g. 30.0 gives 2.0
            // hours.
            dif = longitude / 15d;
          } else
          {
            // Text is sign, HH, MM, SS; "+013000" gives 1 + 30/60 + 0 = 1.5, and a leading "-"
            // negates it. Unparsable hours become 0, but bad minutes or seconds throw.
            String short_offset = difTxt.substring(1, 3);
            int heures = 0;
            try
            {  heures = Integer.parseInt(short_offset);
            } catch (Exception er)
            {}
            double minutes = Double.parseDouble(difTxt.substring(3, 5)) / 60d;
            double secondes = Double.parseDouble(difTxt.substring(5, 7)) / 3600d;
            dif = heures + minutes + secondes;
            String signe = difTxt.substring(0, 1);
            if (signe.matches("-")) dif = -dif;
          }
          // A matching 'F' row sets ete and scanning goes on; the first other matching row sets
          // dtu and ends the scan, so any later 'F' row is never read.
          if (tipo.matches("F"))
          { ete = dif;
            continue;
          }
          dtu = dif;
           break;
         }
      }
    }
    // Returns true whenever the key had rows, even if no row covered the date.
    r.close();
    db.close();
    return true;
  }

  /**
   * Get states from a country code
   */
  public List<String> getStates(String country_code)
  { boolean searchEtatFrancais = country_code.compareTo("FR") == 0;
    String sw = "pays=?";
    db = helper.getReadableDatabase();
    SQLiteQueryBuilder b = new SQLiteQueryBuilder();
    String[] co = new String[]{"code", "etat"};
    String buffer;
    b.setTables("etats");
    Cursor c = b.query(db, co, sw, new String[]{country_code}, null, null, null);
    int states = c.getCount();
    if (states == 0)
    {
      c.close();
      db.close();
      return null;
    }
    int nEl = 0;
    List _states = new ArrayList(states);
    while (c.moveToNext())
    {
      if (searchEtatFrancais)
      {
        buffer = c.getString(c.getColumnIndex("code")) + " " + c.getString(c.getColumnIndex("etat"));
        _states.add(nEl++, buffer);
          } else _states.add(nEl++, c.getString(c.getColumnIndex("etat")));
    }
    if (c != null) c.close();
    db.close();
    return _states;
  }

  /**
   * Get Country names
   */
  public String[] getCountryNames()
  { db = helper.getReadableDatabase();
    SQLiteQueryBuilder b = new SQLiteQueryBuilder();
    String[] co = new String[]{"nom"};
    b.setTables("pays");
    // An empty selection reads every country; null is returned when the table is empty.
    Cursor c = b.query(db, co, "", null, null, null, null);
    int countries = c.getCount();
    if (countries == 0)
    {
      return null;
    }
    String rt[] = new String[countries];
    int nEl = 0;
    while (c.moveToNext()) rt[nEl++] = c.getString(c.getColumnIndex("nom"));
    //noinspection ConstantConditions
    if (c != null) c.close();
    db.close();
    return rt;
  }

  /**
   * Get city names thru country and regional codes
   */
  public List<String> getCities(String country_code, String region_code)
  { if (country_code == null) return null;
    db = helper.getReadableDatabase();
    SQLiteQueryBuilder b = new SQLiteQueryBuilder();
    String[] co = new String[]{"ville"};
    String sw = "`code_pays`=? AND `code_etat`=?";
    b.setTables("atlas");
    Cursor c = b.query(db, co, sw, new String[]{country_code, String.valueOf(region_code)}, null, null, null);
    int n = c.getCount();
    if (n == 0)
    { c.close();
      db.close();
      return null;
    }
    List rt = new ArrayList(n);
    int nEl = 0;
    while (c.moveToNext()) rt.add(nEl++, c.getString(c.getColumnIndex("ville")));
    c.close();
    db.close();
    return rt;
  }
}
