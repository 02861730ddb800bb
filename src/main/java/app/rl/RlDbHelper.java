/*
 * Opens or creates the SQLite file Rl.db at schema version 1. Its single table rl stores one row
 * per record, holding the date and time text, place names and codes, coordinates and offsets.
 */
package app.rl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RlDbHelper extends SQLiteOpenHelper {

  public RlDbHelper (Context context) {
    super (context, "Rl.db", null, 1);
  }

  @Override
  public void onCreate (SQLiteDatabase db) {
    // Runs only when the file does not exist yet. date_rl is text that RlDetail and RlRecord slice
    // at positions 0-4, 5-7 and 8-10, and id is filled by AUTOINCREMENT.
    db.execSQL ("CREATE TABLE `rl` ( " +
                "`id_user` INTEGER, " +
                "`date_rl` VARCHAR(10), " +
                "`heure_rl` VARCHAR(4), " +
                "`max_days` INTEGER(2), " +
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
                "`id` INTEGER PRIMARY KEY AUTOINCREMENT" +
                ");"
      );

  }

  @Override
  public void onUpgrade (SQLiteDatabase db, int oldVersion, int newVersion) {
    for (int version = oldVersion; version < newVersion; ++version) {
    }
  }


}
