/*
 * Holds one user's full record (birth date and time, birthplace, time-zone offsets) and moves it
 * between the users table and Java fields. The cursor constructor reads every column and splits
 * the text date and time into integer parts. toValues maps the fields back to the same column
 * names. The static helpers open a new UserDatabase on each call to count rows or to load one row
 * by id.
 */
package app.userdata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UserInfo {
    public long userId = 0;
    public String lastName = "";
    public String firstName = "";
    public String gender = "";
    public String birthDate = "";
    public String birthTimeText = "";
    public boolean noTime = false;
    public int birthHour = 0;
    public int birthMinute = 0;



    public String country = "";
    public String state = "";
    public String city = "";
    public String countryCode = "";
    public String stateCode = "";
    public String dst = "";
    public double latitude = 0.0d;
    public double longitude = 0.0d;
    public double utOffset = 0.0d;
    public double summerOffset = 0.0d;



    public int birthDay = 0;
    public int birthMonth = 0;
    public int birthYear = 0;

    /**
     * Reads every column by name, so the cursor's column order does not matter, but each column
     * used below must be present; loadById requests all of them.
     */
    public UserInfo(Cursor cursor) {
        userId = cursor.getLong(cursor.getColumnIndex("id"));
        lastName = cursor.getString(cursor.getColumnIndex("nom"));
        firstName = cursor.getString(cursor.getColumnIndex("prenom"));
        gender = cursor.getString(cursor.getColumnIndex("sexe"));
        birthDate = cursor.getString(cursor.getColumnIndex("date_naissance"));
        birthTimeText = cursor.getString(cursor.getColumnIndex("heure_naissance"));
        noTime = cursor.getInt(cursor.getColumnIndex("pasdheure")) != 0;
        country = cursor.getString(cursor.getColumnIndex("pays"));
        state = cursor.getString(cursor.getColumnIndex("etat"));
        city = cursor.getString(cursor.getColumnIndex("ville"));
        countryCode = cursor.getString(cursor.getColumnIndex("code_pays"));
        stateCode = cursor.getString(cursor.getColumnIndex("code_etat"));
        dst = cursor.getString(cursor.getColumnIndex("dst"));
        latitude = Double.parseDouble(cursor.getString(cursor.getColumnIndex("latitude")));
        longitude = Double.parseDouble(cursor.getString(cursor.getColumnIndex("longitude")));
        utOffset = Double.parseDouble(cursor.getString(cursor.getColumnIndex("dtu")));
        summerOffset = Double.parseDouble(cursor.getString(cursor.getColumnIndex("ete")));

        // Only a date of at least ten characters is split: "1980-05-17" gives year 1980, month 5,
        // day 17, and any part that is not a number becomes 0. Shorter text leaves all three at 0.
        if (birthDate.length() >= 10 && birthDate.length() >= 4) {
                birthYear = parseIntOrZero(birthDate.substring(0, 4));

                if (birthDate.length() >= 7) {
                    birthMonth = parseIntOrZero(birthDate.substring(5, 7));
                }

                if (birthDate.length() >= 10) {
                    birthDay = parseIntOrZero(birthDate.substring(8, 10));
                }
        }
            else {
                birthMonth = birthDay = birthYear = 0;
        }

        // Parsage de l'heure de naissance
        if (birthTimeText.length() == 4) {
            if (birthTimeText.length() > 2) {
                birthHour = parseIntOrZero(birthTimeText.substring(0,2));
            }
            if (birthTimeText.length() >= 4) {
                birthMinute = parseIntOrZero(birthTimeText.substring(2, 4));
            }
        }
        else {
            birthMinute = birthHour = 0;
        }
    }

    /**
     * Returns 0 instead of throwing on any parse failure, such as non-digit text or null, so a
     * malformed date or time part reads as 0.
     */
    public final int parseIntOrZero(String s) {
        int k;
        try {
            k = Integer.parseInt(s);
        } catch (Exception e) {
            k = 0;
        }
        return k;
    }


    /**
     * Writes the same column names the cursor constructor reads but leaves out id. An insert of
     * these values therefore gets a fresh AUTOINCREMENT id, and an existing row with the same
     * nom/prenom pair is replaced under the table's UNIQUE ON CONFLICT REPLACE rule.
     */
    public final ContentValues toValues() {
        ContentValues values = new ContentValues();
        values.put("nom", lastName);

        // A null first name becomes empty text because SQLite treats NULLs as distinct in a UNIQUE
        // constraint. A null prenom would never match an existing row, so repeated saves would add
        // rows instead of replacing one.
        String firstName = this.firstName;
        if (firstName == null) {
            firstName = "";
        }
        values.put("prenom", firstName);


        values.put("sexe", gender);
        values.put("date_naissance", birthDate);
        values.put("heure_naissance", birthTimeText);
        values.put("pasdheure", noTime);
        values.put("pays", country);
        values.put("etat", state);
        values.put("ville", city);
        values.put("code_pays", countryCode);
        values.put("code_etat", stateCode);
        values.put("dst", dst);
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("dtu", utOffset);
        values.put("ete", summerOffset);

        return values;
    }


    /**
     * Counts by fetching every row and reading the cursor's size; the cursor and the helper are
     * closed before the count is returned.
     */
    public static int countAll(Context context) {
        SQLiteOpenHelper helper = new UserDatabase(context);
        Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT * FROM users", null);
        int count = cursor.getCount();
        cursor.close();
        helper.close();
        return count;
    }


    public UserInfo() {
    }


    /**
     * Returns null when no row has the given id. The id is a long, so the selection is plain
     * numeric text such as "id = 42".
     */
    public static UserInfo loadById(Context context, long id) {
        SQLiteOpenHelper helper = new UserDatabase(context);
        SQLiteDatabase database = helper.getReadableDatabase();
        String str = "id = " + id;
        UserInfo userInfo = null;
        Cursor cursor = database.query("users",
                new String[]{"nom", "prenom", "sexe", "date_naissance", "heure_naissance", "pasdheure", "pays", "etat", "ville", "dst", "code_pays", "code_etat", "latitude", "longitude", "dtu", "ete", "id"},
                str, null, null, null, null);

        if (cursor == null) {
            return userInfo;
        }
        if (cursor.moveToFirst()) {
            userInfo = new UserInfo(cursor);
        }
        cursor.close();
        database.close();
        helper.close();
        return userInfo;
    }
}
