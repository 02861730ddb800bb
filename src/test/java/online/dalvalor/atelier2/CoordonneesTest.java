/*
 * Fills in the new-native form as a user would and checks the coordinates and offsets it derives
 * from the country, region, city and date. enter() answers the date picker that opens with the
 * form and the time picker that opens on focus. It then fills the three place fields in order and
 * presses OK. The place helper must close its database after each lookup. A change of country must
 * switch which region field shows, and a date set before rotation must survive recreate().
 */
package online.dalvalor.atelier2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** New native: the place found in geo-en.sqlite and its UT and summer offsets on the birth date. */
@RunWith(RobolectricTestRunner.class)
public class CoordonneesTest {

	/**
	 * Selects item as a tap in the dropdown would. It scans the adapter until the text matches, so
	 * the item must be listed. It then calls the field's click listener with a ListView parent
	 * that shares the field's adapter.
	 */
	static void pick(AutoCompleteTextView field, String item) {
		ListAdapter adapter = field.getAdapter();
		int i = 0;
		while (!item.equals(adapter.getItem(i))) i++;
		ListView list = new ListView(field.getContext());
		list.setAdapter(adapter);
		field.getOnItemClickListener().onItemClick(list, null, i, i);
	}

	static Coordonnees enter(String country, String region, String city, int year, int month, int day) {
		Coordonnees c = Robolectric.buildActivity(Coordonnees.class, new Intent().putExtra("type_natif", 1)).setup().get();
		c.lastNameField.setText("Doe");
		c.firstNameField.setText("Jane");
		c.genderGroup.check(R.id.radio_feminin);
		// The date picker is already showing once setup() returns, so here it is the latest
		// dialog.
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Pickers count months from 0, hence month - 1.
		date.updateDate(year, month - 1, day);
		date.onClick(date, DialogInterface.BUTTON_POSITIVE);
		c.timeField.requestFocus();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(12, 0);
		time.onClick(time, DialogInterface.BUTTON_POSITIVE);
		pick(c.countryField, country);
		// France uses the department field; other countries, here the United States, use the state
		// field.
		pick(c.departmentField.getVisibility() == View.VISIBLE ? c.departmentField : c.stateField, region);
		pick(c.cityField, city);
		c.okButton.performClick();
		return c;
	}

	@Test
	public void findsCityAndItsWinterAndSummerOffsets() throws Exception {
		Coordonnees paris = enter("France", "75 Paris", "Paris", 2024, 1, 15);
		assertEquals(48.8566, paris.latitude, 1e-6);
		assertEquals(2.3522, paris.longitude, 1e-6);
		// Offsets are hours added to local time to reach UT. Paris in January is one hour ahead of
		// UT, so -1, with no summer shift. In July the summer hour adds a further -1, and New
		// York, five hours behind UT, gets 5.
		assertEquals(-1.0, paris.utOffset, 0);
		assertEquals(0.0, paris.summerTime, 0);
		// a place looked up, found or not, leaves no database open
		assertFalse(paris.placeHelper.loadCityCoordinates("FR", "75", "Nice"));
		assertFalse(paris.placeHelper.db.isOpen());
		assertTrue(paris.placeHelper.loadCityCoordinates("FR", "75", "Paris"));
		assertFalse(paris.placeHelper.db.isOpen());
		Coordonnees parisSummer = enter("France", "75 Paris", "Paris", 2024, 7, 15);
		assertEquals(-1.0, parisSummer.utOffset, 0);
		assertEquals(-1.0, parisSummer.summerTime, 0);
		Coordonnees newYork = enter("United States", "New York", "New York", 2024, 7, 15);
		assertEquals(-74.006, newYork.longitude, 1e-6);
		assertEquals(5.0, newYork.utOffset, 0);
		assertEquals(-1.0, newYork.summerTime, 0);
		// France, then the United States before a department is chosen: the states' field lists them
		Coordonnees moved = Robolectric.buildActivity(Coordonnees.class, new Intent().putExtra("type_natif", 1)).setup().get();
		pick(moved.countryField, "France");
		pick(moved.countryField, "United States");
		assertEquals(View.GONE, moved.departmentField.getVisibility());
		moved.stateField.setText("New Y");
		// Autocomplete filtering runs off the main thread, so the test waits until the typed
		// prefix narrows the list to one state before picking it.
		Natives.await(() -> moved.stateField.getAdapter().getCount() == 1);
		pick(moved.stateField, "New York");
		assertEquals("New York", moved.state);
		// the date set, then the screen turns before anything else is chosen: the date stays whole
		ActivityController<Coordonnees> turned = Robolectric.buildActivity(Coordonnees.class, new Intent().putExtra("type_natif", 1)).setup();
		turned.get().dateField.requestFocus();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The picker's 2 is March, kept as 3 in month, as the check after recreate() shows.
		date.updateDate(1990, 2, 7);
		date.onClick(date, DialogInterface.BUTTON_POSITIVE);
		Coordonnees again = turned.recreate().get();
		assertEquals("1990-3-7", again.year + "-" + again.month + "-" + again.day);
	}
}
