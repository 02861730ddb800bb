/*
 * Opens the etoiles-en.sqlite star database, which SQLiteAssetHelper supplies from the app's
 * assets at version 1.
 */
package app.astro.star;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

/**
 * Star database access.
 */
public class StarDbHelper extends SQLiteAssetHelper
{
 public StarDbHelper(Context applicationContext)
 { super(applicationContext, "etoiles-en.sqlite", null, 1);
   String dataDir = applicationContext.getApplicationInfo().dataDir;
 }
}
