/*
 * Holds a star's name, sign and longitude, read from a cursor row with the columns etoile, signe
 * and longitude. The no-argument constructor leaves name and sign null and longitude 0.
 */
package app.astro.star;

import android.database.Cursor;

/**
 * Encapsulates star information.
 */

public class Star {
	public final String name;
	public final String sign;
	public final double longitude;

	public Star() {
		name = null;
		sign = null;
		longitude = 0d;
	}

	public Star(Cursor cursor) {
		name = cursor.getString(cursor.getColumnIndex("etoile"));
		sign = cursor.getString(cursor.getColumnIndex("signe"));
		double latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
		longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
		String nature = cursor.getString(cursor.getColumnIndex("nature"));
	}
}
