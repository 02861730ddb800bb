/*
 * Stores one solar return through RsRecord and one lunar return as a raw row, then checks that
 * ListeRS and ListeRL each show their return with its minutes. firstRow opens a list screen for
 * native 1 and renders position 0 of its old_rev list through the adapter, returning one text
 * view's text. Both stored rows use user id 1, which is what firstRow passes as id_user.
 */
package online.dalvalor.atelier2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;
import app.calendar.RsDatabaseHelper;
import app.calendar.RsRecord;
import app.rl.RlDbHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RevolutionListsTest {

	private static String firstRow(Class<? extends Activity> screen, int text) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("id_user", 1L);
		ListView list = Robolectric.buildActivity(screen, intent).setup().get().findViewById(R.id.old_rev);
		// Passing a null convertView makes the adapter build a fresh row. Only position 0 is read,
		// so the stored return must be the list's first entry.
		return ((TextView) list.getAdapter().getView(0, null, list).findViewById(text)).getText().toString();
	}

	@Test
	public void storedReturnsAreListedWithTheirMinutes() {
		Application app = RuntimeEnvironment.getApplication();
		RsRecord rs = new RsRecord();
		rs.userId = 1;
		rs.year = 2024;
		rs.month = 6;
		rs.day = 14;
		rs.hour = 21;
		rs.minute = 37;
		rs.second = 9;
		rs.insert(app);
		// Reading the row back through RsRecord's cursor constructor checks that minute and second
		// survive storage before the list is tried.
		Cursor stored = new RsDatabaseHelper(app).getReadableDatabase().rawQuery("SELECT * FROM rs", null);
		stored.moveToFirst();
		RsRecord back = new RsRecord(stored);
		assertEquals(37, back.minute);
		assertEquals(9, back.second);
		String row = firstRow(ListeRS.class, R.id.date_rs);
		assertTrue(row, row.contains("14/06/2024 - 21H37'"));

		ContentValues rl = new ContentValues();
		rl.put("id_user", 1);
		rl.put("date_rl", "2024-01-15");
		// The time is stored as HH:mm:ss text, and the list row must show it as 04H58'.
		rl.put("heure_rl", "04:58:00");
		// Every place column gets an empty string, so the row carries no place.
		for (String place : new String[] {"pays", "etat", "ville", "dst", "code_pays", "code_etat"}) rl.put(place, "");
		new RlDbHelper(app).getWritableDatabase().insert("rl", null, rl);
		row = firstRow(ListeRL.class, R.id.date_rl);
		assertTrue(row, row.contains("15/01/2024 - 04H58'"));
	}
}
