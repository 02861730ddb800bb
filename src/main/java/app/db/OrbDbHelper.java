/*
 * Opens the orbes.sqlite database bundled as an app asset, at schema version 1.
 */
package app.db;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class OrbDbHelper extends SQLiteAssetHelper {

    public OrbDbHelper(Context context) {
        super(context, "orbes.sqlite", null, 1);
    }
}
