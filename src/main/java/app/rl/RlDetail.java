/*
 * Holds every column of one rl row, read by name from a cursor, with the date and time text also
 * split into integers. The no-argument constructor gives empty strings and zeros instead.
 */
package app.rl;

import android.database.Cursor;

public class RlDetail {

  public long userId;
  public long id;
  public String dateText;
  public String timeText;
  public int second, minute, hour, year, month, day;
  public String city, state, country, countryCode, stateCode, dst;
  public double dtuHours, eteHours, latitude, longitude;



  public RlDetail (Cursor _cursor) {
	    userId = _cursor.getLong (_cursor.getColumnIndex ("id_user"));
	    id = _cursor.getLong (_cursor.getColumnIndex ("id"));
	    dateText = _cursor.getString (_cursor.getColumnIndex ("date_rl"));
	    timeText = _cursor.getString (_cursor.getColumnIndex ("heure_rl"));
	    country = _cursor.getString (_cursor.getColumnIndex ("pays"));
	    state = _cursor.getString (_cursor.getColumnIndex ("etat"));
	    city = _cursor.getString (_cursor.getColumnIndex ("ville"));
	    countryCode = _cursor.getString (_cursor.getColumnIndex ("code_pays"));
	    stateCode = _cursor.getString (_cursor.getColumnIndex ("code_etat"));
	    dst = _cursor.getString (_cursor.getColumnIndex ("dst"));
	    // The REAL columns are read as strings and parsed with parseDouble, which throws on text
	    // it cannot parse.
	    latitude = Double.parseDouble (_cursor.getString (_cursor.getColumnIndex ("latitude")));
	    longitude = Double.parseDouble (_cursor.getString (_cursor.getColumnIndex ("longitude")));
	    dtuHours = Double.parseDouble (_cursor.getString (_cursor.getColumnIndex ("dtu")));
	    eteHours = Double.parseDouble (_cursor.getString (_cursor.getColumnIndex ("ete")));

	    // Only text of 10 or more characters is split, into year 0-4, month 5-7 and day 8-10.
	    // Separators are not checked, a non-numeric part becomes 0, and shorter text leaves all
	    // three at 0.
	    if (dateText.length() >= 10) {
	      year = parseNumber (dateText.substring (0, 4));
	      if (dateText.length() >= 7)
	        month = parseNumber (dateText.substring (5, 7));
	      else
	        month = 0;
	      if (dateText.length() >= 10)
	        day = parseNumber (dateText.substring (8, 10));
	      else
	        day = 0;
	    }

	    // Only text of exactly four characters is read, as HHMM, so 0930 gives hour 9 and minute
	    // 30.
	    if (timeText.length() == 4) {
	      if (timeText.length() > 2)
	        hour = parseNumber (timeText.substring (0, 2));
	      if (timeText.length() >= 4)
	        minute = parseNumber (timeText.substring (2, 4));
	      if (timeText.length() >= 6)
	        second = parseNumber (timeText.substring (4, 6));
	    }


	  }

  /**
   * Returns 0 instead of throwing for any text Integer.parseInt rejects, including null.
   * parseNumber does the same as an instance method.
   */
  public static int parseIntSafe(String s) {
	    try {
	      return Integer.parseInt(s);
	    } catch (Exception e) {
	      return 0;
	    }
	  }

  public final int parseNumber (String s) {
    try {
      return Integer.parseInt (s);
    } catch (Exception e) {
      return 0;
    }
  }


  public RlDetail() {
      second = minute = hour = year = month = day = 0;
      dst = state = city = country = countryCode = stateCode = timeText = dateText = "";
      dtuHours = eteHours = longitude = latitude = 0.0;
      userId = id = 0;
  }

}
