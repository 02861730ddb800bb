/*
 * Reads every row of the etoiles table, five columns each, into a list with one Star per row; an
 * empty table gives an empty list.
 */
package common.data.sky.stars;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.astro.star.Star;
import app.astro.star.StarDbHelper;

import java.util.ArrayList;

/**
 * Reads the fixed-star table "etoiles" of the star database.
 */
public class FixedStarLoader {
    public static ArrayList<Star> load(Context context) {
        ArrayList<Star> stars = new ArrayList<>();
        StarDbHelper helper = new StarDbHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query("etoiles", new String[]{"etoile", "signe", "latitude", "longitude", "nature"},
                null, null, null, null, null);
        while (cursor.moveToNext()) stars.add(new Star(cursor));
        // The cursor and helper are closed only after every Star has been built from its row.
        cursor.close();
        helper.close();
        return stars;
    }
}
