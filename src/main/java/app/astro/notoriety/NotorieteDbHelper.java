package app.astro.notoriety;

import android.content.Context;

import lib.database.helper.DatabaseOpenHelper;

/**
 * Personnalities database linked to Notoriety.
 */

public class NotorieteDbHelper extends DatabaseOpenHelper
{
	/**
	 * Opens "notorietes-en.db" at schema version 1 with the default cursor factory.
	 */
	public NotorieteDbHelper(Context applicationContext)
	{ super(applicationContext, "notorietes-en.db", null, 1);
		String dataDir = applicationContext.getApplicationInfo().dataDir;
	}


}
