/*
 * Opens the geo-en.sqlite asset database at version 1 through SQLiteAssetHelper, for use by
 * GeoDao.
 */
package app.astro.geo;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class GeoDbHelper extends SQLiteAssetHelper
{ public GeoDbHelper(Context context)
 { super(context, "geo-en.sqlite", null, 1);
    String dataDir = context.getApplicationInfo().dataDir;
  }
}
