/*
 * Holds the fields of one rl row that RlAdapter shows: the id, the place names, and the date and
 * time text split into integers. All are read by column name from a cursor.
 */
package app.rl;

import android.database.Cursor;

public class RlRecord {

  public final long id;
  public String dateText;
  public String timeText;
  public int minute, hour, year, month, day;
  public final String city, state, country;



  public RlRecord (Cursor _cursor) {
    // id_user is read, but the value is discarded.
    _cursor.getLong (_cursor.getColumnIndex ("id_user"));
    id = _cursor.getLong (_cursor.getColumnIndex ("id"));
    dateText = _cursor.getString (_cursor.getColumnIndex ("date_rl"));
    timeText = _cursor.getString (_cursor.getColumnIndex ("heure_rl"));
    country = _cursor.getString (_cursor.getColumnIndex ("pays"));
    state = _cursor.getString (_cursor.getColumnIndex ("etat"));
    city = _cursor.getString (_cursor.getColumnIndex ("ville"));

    // Text under 10 characters leaves year, month and day at 0. Otherwise slices 0-4, 5-7 and 8-10
    // are parsed.
    if (dateText.length() >= 10) {
      year = parseIntSafe(dateText.substring (0, 4));
      if (dateText.length() >= 7)
        month = parseIntSafe(dateText.substring(5, 7));
      else
        month = 0;
      if (dateText.length() >= 10)
        day = parseIntSafe(dateText.substring(8, 10));
      else
        day = 0;
    }

    // Expects heure_rl as HH:MM:SS.
    if (timeText.length() >= 5) {
      // Hours and minutes come from slices 0-2 and 3-5, so 09:30 gives 9 and 30, and the character
      // at 2 is skipped.
      hour = parseIntSafe(timeText.substring(0, 2));
      minute = parseIntSafe(timeText.substring(3, 5));
    }


  }

  public static int parseIntSafe(String s) {
    try {
      return Integer.parseInt(s);
    } catch (Exception e) {
      return 0;
    }
  }


  public RlRecord() {
	  minute = hour = year = month = day = 0;
	  city = state = country = "";
	  id = 0;
  }

}
