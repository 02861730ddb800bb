/*
 * Gives access to the notorietes-en.db personality database, which SQLiteAssetHelper supplies from
 * the app's assets at version 1. Notoriety.findById reads from it.
 */
package app.astro.notoriety;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

/**
 * Personnalities database linked to Notoriety.
 */

public class NotorieteDbHelper extends SQLiteAssetHelper
{
	public NotorieteDbHelper(Context applicationContext)
	{ super(applicationContext, "notorietes-en.db", null, 1);
		String dataDir = applicationContext.getApplicationInfo().dataDir;
	}


}
