/*
 * Holds the part of an rs row needed for display, which is its id, date and time text and place
 * names, plus numbers parsed from that text. Unparseable parts become 0, and text that is too
 * short leaves its numbers at 0.
 */
package app.calendar;

import android.database.Cursor;

public class RsEntry {
    public final long recordId;
    public String dateText;
    public String timeText;
    public final String city;
    public final String state;
    public final String country;

    public int minute;
    public int hour;
    public int year;
    public int month;
    public int day;

    public RsEntry(Cursor csr) {
        csr.getLong(csr.getColumnIndex("id_user"));
        recordId = csr.getLong(csr.getColumnIndex("id"));
        dateText = csr.getString(csr.getColumnIndex("date_rs"));
        timeText = csr.getString(csr.getColumnIndex("heure_rs"));
        country = csr.getString(csr.getColumnIndex("pays"));
        state = csr.getString(csr.getColumnIndex("etat"));
        city = csr.getString(csr.getColumnIndex("ville"));

        minute = 0;
        hour = 0;
        year = 0;
        month = 0;
        day = 0;

        // Date text is read as YYYY-MM-DD, so 2011-03-05 yields year 2011, month 3 and day 5,
        // while shorter text leaves all three at 0.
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

        // Expects "HH:MM:SS": hours come from characters 0-1 and minutes from 3-4.
        if (timeText.length() >= 5) {
            hour = parseIntSafely(timeText.substring(0, 2));
            minute = parseIntSafely(timeText.substring(3, 5));
        }

    }

    /**
     * Leaves dateText and timeText null, while the place names start empty.
     */
    public RsEntry() {
        recordId = 0;
        city= "";
        state= "";
        country= "";

        minute = 0;
        hour = 0;
        year = 0;
        month = 0;
        day = 0;
    }

    /**
     * Any exception from parsing, including one for null or for text such as 0a, yields 0, so a
     * bad field reads as 0 instead of failing the row.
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
}
