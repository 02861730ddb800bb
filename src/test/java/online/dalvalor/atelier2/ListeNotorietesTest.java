/*
 * Opens the famous-people list and checks its contents, its category filter and what a tap hands
 * back. A menu choice swaps the list's adapter for a filtered one, so the test reads the adapter
 * again after each choice. A tap sets the activity result and saves the person as the current
 * native in the app's preferences.
 */
package online.dalvalor.atelier2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import android.view.Menu;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;

import app.astro.notoriety.Person;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Famous people from notorietes-en.db, by name, then narrowed to one category by the menu. */
@RunWith(RobolectricTestRunner.class)
public class ListeNotorietesTest {

	@Test
	public void listsEveryoneThenFiltersByCategory() {
		ListeNotorietes list = Robolectric.buildActivity(ListeNotorietes.class).setup().get();
		ListView view = list.findViewById(R.id.listNatif);
		ListAdapter all = view.getAdapter();
		// Nine people in all, sorted by last name, so Andress comes first, with a day/month/year
		// birth date.
		assertEquals(9, all.getCount());
		assertEquals("Andress", ((Person) all.getItem(0)).lastName);
		assertEquals("19/03/1936", ((Person) all.getItem(0)).birthDate);

		// A PopupMenu supplies an empty Menu for onCreateOptionsMenu to fill, since the test has
		// no action bar to open.
		Menu menu = new PopupMenu(list, new View(list)).getMenu();
		list.onCreateOptionsMenu(menu);
		list.onOptionsItemSelected(menu.findItem(R.id.scientist));
		ListAdapter scientists = view.getAdapter();
		assertEquals(4, scientists.getCount());
		for (int i = 0; i < scientists.getCount(); i++)
			assertEquals("Scientist", ((Person) scientists.getItem(i)).quality);
	}

	@Test
	public void pickReturnsTheFamousPersonAsCurrentNative() {
		ListeNotorietes list = Robolectric.buildActivity(ListeNotorietes.class).setup().get();
		ListView view = list.findViewById(R.id.listNatif);
		Person first = (Person) view.getAdapter().getItem(0);
		shadowOf(view).performItemClick(0);
		// Result code 3 and type_natif 2 mark a famous person rather than a user; the saved natif
		// string ends with a colon and that person's id.
		assertEquals(3, shadowOf(list).getResultCode());
		assertEquals(first.id, shadowOf(list).getResultIntent().getLongExtra("id", 0));
		assertEquals(2, shadowOf(list).getResultIntent().getIntExtra("type_natif", 0));
		SharedPreferences prefs = list.getSharedPreferences("online.dalvalor.atelier2.prefs", Context.MODE_PRIVATE);
		assertEquals(2, prefs.getInt("type_natif", 0));
		assertTrue(prefs.getString("natif", "").endsWith(":" + first.id));
	}
}
