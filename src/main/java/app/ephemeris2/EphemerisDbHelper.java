/*
 * Opens the ephemerides.sqlite database shipped as an app asset, at version 1, through
 * SQLiteAssetHelper.
 */
package app.ephemeris2;

import android.content.Context;

public class EphemerisDbHelper extends com.readystatesoftware.sqliteasset.SQLiteAssetHelper
{

    public EphemerisDbHelper(Context context)
    {
        super(context, "ephemerides.sqlite", null, 1);
    }
}
