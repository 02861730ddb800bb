/*
 * Represents one full rs row. When built empty and filled in, it is written by insert, which first
 * rebuilds dateText and timeText from the numeric fields and then stores the generated id in
 * recordId. When built from a cursor, it reads every column back and splits the text into numeric
 * date and time parts. For four-digit years the text that insert writes is the text the cursor
 * constructor parses, so a stored record reads back with the same numbers.
 */
package app.calendar;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Locale;

public class RsRecord {
    public int second;
    public int minute;
    public int hour;
    public int year;
    public int month;
    public int day;
    public String dst;
    public double dtu;
    public double ete;
    public String city;
    public String state;
    public String country;
    public String countryCode;
    public String stateCode;
    public String timeText;
    public String dateText;
    public double longitude;
    public double latitude;
    public long userId;
    public long recordId;

    public RsRecord(Cursor csr) {
        userId = csr.getLong(csr.getColumnIndex("id_user"));
        recordId = csr.getLong(csr.getColumnIndex("id"));
        dateText = csr.getString(csr.getColumnIndex("date_rs"));
        timeText = csr.getString(csr.getColumnIndex("heure_rs"));
        country = csr.getString(csr.getColumnIndex("pays"));
        state = csr.getString(csr.getColumnIndex("etat"));
        city = csr.getString(csr.getColumnIndex("ville"));
        countryCode = csr.getString(csr.getColumnIndex("code_pays"));
        stateCode = csr.getString(csr.getColumnIndex("code_etat"));

        dst = csr.getString(csr.getColumnIndex("dst"));
        // Coordinates and the other real columns are read as text and parsed, so each must hold a
        // number.
        latitude = Double.parseDouble(csr.getString(csr.getColumnIndex("latitude")));
        longitude = Double.parseDouble(csr.getString(csr.getColumnIndex("longitude")));
        dtu = Double.parseDouble(csr.getString(csr.getColumnIndex("dtu")));
        ete = Double.parseDouble(csr.getString(csr.getColumnIndex("ete")));

        second = 0;
        minute = 0;
        hour = 0;
        year = 0;
        month = 0;
        day = 0;

        // Splits the text the same way insert writes it, so 2011-03-05 gives 2011, 3 and 5.
        if (dateText.length() >= 10) {
            String remDate = dateText;
            year = parseIntSafely(remDate.substring(0,4));
            if (remDate.length() >= 7) {
                month = parseIntSafely(remDate.substring(5, 7));
            }
            if (remDate.length() >= 10) {
                day = parseIntSafely(remDate.substring(8, 10));
            }
        }

        // Reads "HH:MM:SS" as insert() stores it.
        if (timeText.length() >= 5) {
            hour = parseIntSafely(timeText.substring(0, 2));
            minute = parseIntSafely(timeText.substring(3, 5));
            // Time text of 5 to 7 characters still sets hour and minute but leaves second at 0.
            if (timeText.length() >= 8) {
                second = parseIntSafely(timeText.substring(6, 8));
            }
        }
    }

    /**
     * String fields start empty, so a record that is only partly filled in writes empty text, not
     * NULL, for the rest.
     */
    public RsRecord() {
        second = 0;
        minute = 0;
        hour = 0;
        year = 0;
        month = 0;
        day = 0;
        dst = "";
        city= "";
        state= "";
        country= "";
        countryCode= "";
        stateCode= "";
        timeText= "";
        dateText= "";
        dtu = 0;
        ete = 0;
        longitude = latitude = 0;
        userId = 0;
        recordId = 0;
    }

    /**
     * Returns 0 for null or non-numeric text instead of throwing.
     */
    public static int parseIntSafely(String value) {

        int number;

        try {
            number = Integer.parseInt(value);
        } catch(Exception e) {
            number = 0;
        }
        return number;
    }

    /**
     * inserts the record into the rs table
     * @param ctx local context
     * @return row id of the new record
     */
    public long insert(Context ctx) {

        // insert into basis
        RsDatabaseHelper sgdh = new RsDatabaseHelper(ctx);
        SQLiteDatabase dbRegular = sgdh.getWritableDatabase();
        ContentValues values = new ContentValues();


        values.put("id_user", userId);

        // The assignment keeps the text fields equal to what is written: year 2011, month 3, day 5
        // store 2011-03-05, and 7:09:00 stores 07:09:00. The year is not padded, so years below
        // 1000 give fewer than four digits.
        values.put("date_rs", dateText = String.format(Locale.ENGLISH,
                "%d-%02d-%02d",
                year, month, day));
        values.put("heure_rs", timeText = String.format(Locale.ENGLISH,
                "%02d:%02d:%02d",
                hour, minute, second));
        values.put("pays", country);
        values.put("etat", state);
        values.put("ville", city);
        values.put("code_pays", countryCode);
        values.put("code_etat", stateCode);
        values.put("dst", dst);
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("dtu", dtu);
        values.put("ete", ete);

        // SQLiteDatabase.insert returns the new row id, or -1 if the row could not be inserted,
        // and that value is both kept and returned.
        recordId = dbRegular.insert("rs", null, values);


        // Each insert opens and closes its own helper and connection, so the record holds no
        // database state between calls.
        dbRegular.close();
        sgdh.close();
        Log.i("RsData:", "insert id_user " + userId
                + " date " + day+"/"+month+"/"+year +  " " +hour + "h"+minute+"'"+second
                + " geo " + country+", "+ state+", " + city
                + ", " + latitude+ ", "+ longitude + " dif " + dtu + ", "+ ete
                + " Dst " + dst
                + " date_rs ["+ dateText+"] heure_rs [" + timeText + "]" );
        return recordId;
    }
}
