/*
 * Opens Coordonnees on a stored row and presses OK, checking that saving updates that row in
 * place. A famous person (type_natif 2) must keep its category column. A user (type_natif 1) must
 * get the new first name, with no second row added.
 */
package online.dalvalor.atelier2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import app.astro.notoriety.NotorieteDbHelper;
import app.userdata.UserInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoordonneesEditTest {

	@Test
	public void editingAFamousPersonKeepsTheCategory() {
		Application app = RuntimeEnvironment.getApplication();
		SQLiteDatabase db = new NotorieteDbHelper(app).getReadableDatabase();
		// Any famous person with a non-empty category will do; if there is none, the cursor is
		// empty and getLong fails before the form opens.
		Cursor c = db.rawQuery("SELECT id, qualite FROM notorietes WHERE qualite <> '' LIMIT 1", null);
		c.moveToFirst();
		long id = c.getLong(0);
		String category = c.getString(1);
		c.close();
		Intent intent = new Intent(app, Coordonnees.class).putExtra("id_user", id).putExtra("type_natif", 2);
		// OK is pressed with no field changed, so only the save itself could alter the category.
		Robolectric.buildActivity(Coordonnees.class, intent).setup().get().findViewById(R.id.button_ok).performClick();

		c = new NotorieteDbHelper(app).getReadableDatabase().rawQuery("SELECT qualite FROM notorietes WHERE id = ?", new String[] {String.valueOf(id)});
		c.moveToFirst();
		assertFalse(category.isEmpty());
		assertEquals(category, c.getString(0));
		c.close();
	}

	@Test
	public void editingAUserUpdatesItsRow() {
		Application app = RuntimeEnvironment.getApplication();
		long id = Natives.ann();
		Intent intent = new Intent(app, Coordonnees.class).putExtra("id_user", id).putExtra("type_natif", 1);
		Coordonnees form = Robolectric.buildActivity(Coordonnees.class, intent).setup().get();
		((EditText) form.findViewById(R.id.prenom)).setText("Anna");
		form.findViewById(R.id.button_ok).performClick();

		// Result code 1, together with the edited id, is what the caller receives after an edit.
		assertEquals(1, shadowOf(form).getResultCode());
		assertEquals(id, shadowOf(form).getResultIntent().getLongExtra("id", 0));
		assertEquals("Anna", UserInfo.loadById(app, id).firstName);
		// A single row in all shows that the save updated the user rather than inserting a copy.
		assertEquals(1, UserInfo.countAll(app));
	}
}
