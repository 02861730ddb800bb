package online.dalvalor.atelier2;

import static org.junit.Assert.assertEquals;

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
		assertEquals(9, all.getCount());
		assertEquals("Andress", ((Person) all.getItem(0)).lastName);
		assertEquals("19/03/1936", ((Person) all.getItem(0)).birthDate);

		Menu menu = new PopupMenu(list, new View(list)).getMenu();
		list.onCreateOptionsMenu(menu);
		list.onOptionsItemSelected(menu.findItem(R.id.scientist));
		ListAdapter scientists = view.getAdapter();
		assertEquals(4, scientists.getCount());
		for (int i = 0; i < scientists.getCount(); i++)
			assertEquals("Scientist", ((Person) scientists.getItem(i)).quality);
	}
}
