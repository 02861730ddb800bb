/*
 * Opens the local SQLite database Rs.db at schema version 1 and creates its single rs table on
 * first use. The table holds a user id, date and time text, place names and codes, coordinates and
 * further real and text columns, with an autoincrement id as key.
 */
package app.calendar;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RsDatabaseHelper extends SQLiteOpenHelper {

    public RsDatabaseHelper(Context context) {
        super(context, "Rs.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String RS_TABLE = "CREATE TABLE `rs` (" +
                " `id_user` INTEGER, " +
                "`date_rs` VARCHAR(10), " +
                "`heure_rs` VARCHAR(4), " +
                "`pays` VARCHAR(32), " +
                "`etat` VARCHAR(32), " +
                "`ville` VARCHAR(32), " +
                "`code_pays` VARCHAR(3), " +
                "`code_etat` VARCHAR(3), " +
                "`dst` VARCHAR(7), " +
                "`latitude` REAL, " +
                "`longitude` REAL, " +
                "`dtu` REAL, " +
                "`ete` REAL, " +
                "`id` INTEGER PRIMARY KEY AUTOINCREMENT);";

        db.execSQL(RS_TABLE);
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Steps once for each version from old up to new, and each step leaves the schema
        // unchanged.
        while (oldVersion < newVersion) {
            switch (oldVersion++) {
                case 1: break;
                default: break;
            }
        }
    }
}
