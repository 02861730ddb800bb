/*
 * Builds the asset database helper from a Context at construction, and defines an entry holding a
 * position as sign, degrees, minutes and seconds.
 */
package app.db;

import android.content.Context;

import java.util.ArrayList;

public class OrbStore {

    public OrbDbHelper dbHelper;
    public ArrayList<OrbEntry> entries;
    public int count;

    public OrbStore(Context context) {
        dbHelper = new OrbDbHelper(context);
    }

    /**
     * Inner, not static, so each entry needs an enclosing store instance.
     */
    public class OrbEntry {
        public int sign, degrees, minutes, seconds;
        public OrbEntry(int sign, int degrees, int minutes, int seconds) {
            this.sign = sign;
            this.degrees = degrees;
            this.minutes = minutes;
            this.seconds = seconds;
        }
    }
}
