/*
 * Covers the natives list and the three settings pages that Orbes hosts. ListeNatifs returns a
 * picked or new native with result code 2 and records the pick in shared preferences. Its
 * new-native item disappears once six natives exist, unless a purchase is flagged. Orbes, chosen
 * by its type extra, edits aspect orbs, a house sector or forecast orbs through its JavaScript
 * bridge. The forecast orbs land in the same preferences file that other screens read.
 */
package online.dalvalor.atelier2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J6-J7: the natives list; J41-J43: orbs, sectors and forecast orbs. */
@RunWith(RobolectricTestRunner.class)
public class ListsAndSettingsTest {

	/**
	 * The one preferences file where the screens here keep the current native and the saved orbs.
	 */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("online.dalvalor.atelier2.prefs", Context.MODE_PRIVATE);
	}

	/**
	 * achat is the purchase flag; type_retour 5 is the return type every call here sends.
	 */
	static ListeNatifs natives(boolean achat) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListeNatifs.class).putExtra("achat", achat).putExtra("type_retour", 5);
		return Robolectric.buildActivity(ListeNatifs.class, intent).setup().get();
	}

	@Test
	public void nativesPickedOrNewWithinTheFreeSix() {
		long ann = Natives.ann();
		long bob = Natives.doe("Bob");
		ListeNatifs list = natives(false);
		// newest first: Bob, then Ann
		assertEquals(2, list.listView.getAdapter().getCount());
		// Position 1 is Ann because the list puts the newest native first; performItemClick takes
		// the row view, the position and the id.
		list.listView.performItemClick(list.listView.getAdapter().getView(1, null, list.listView), 1, 1);
		assertEquals(2, shadowOf(list).getResultCode());
		Intent picked = shadowOf(list).getResultIntent();
		assertEquals(ann, picked.getLongExtra("id", 0));
		assertEquals("Ann", picked.getStringExtra("prenom"));
		assertEquals("15/06/1990", picked.getStringExtra("date_naissance"));
		assertEquals(1, picked.getIntExtra("type_natif", 0));
		// The current native is saved as last name, first name, birth date and id, joined by
		// colons.
		assertEquals("DOE:Ann:15/06/1990:" + ann, prefs().getString("natif", ""));
		assertEquals(1, prefs().getInt("type_natif", 0));

		list = natives(false);
		((BottomNavigationView) list.findViewById(R.id.new_natifs)).setSelectedItemId(R.id.id_coord1);
		assertEquals(2, shadowOf(list).getResultCode());
		// The new item answers with id -1, which tells the caller that no stored native was
		// chosen.
		assertEquals(-1L, shadowOf(list).getResultIntent().getLongExtra("id", 0));

		for (String name : new String[]{"Cy", "Di", "Ed", "Fay"}) Natives.doe(name);
		// Two natives plus these four makes six. Without achat the new item is gone from the menu;
		// with it, the item stays.
		assertNull(((BottomNavigationView) natives(false).findViewById(R.id.new_natifs)).getMenu().findItem(R.id.id_coord1));
		assertNotNull(((BottomNavigationView) natives(true).findViewById(R.id.new_natifs)).getMenu().findItem(R.id.id_coord1));
	}

	@Test
	public void orbsSectorsAndForecastOrbsSaved() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Orbes.class).putExtra("type", 1);
		Orbes page = Robolectric.buildActivity(Orbes.class, intent).setup().get();
		WebView web = page.findViewById(R.id.web_orbes);
		assertTrue(shadowOf(web).getLastLoadedUrl().matches("file:///android_asset/orbes2?\\.html"));
		Orbes.OrbesJsBridge bridge = (Orbes.OrbesJsBridge) shadowOf(web).getJavascriptInterface("Android");
		// Mercury square Jupiter (2:5) from 7° to an empty field, saved as 0, and Mercury square Saturn
		// to 3; the next pair and the trines keep theirs
		String[] squares = bridge.getOrbes(3).split("\\|"), trines = bridge.getOrbes(4).split("\\|");
		// Each aspect type keeps one "point:point:orb" entry per pair, 105 in all, at fixed
		// indexes, so index 29 can be compared before and after.
		assertEquals(105, squares.length);
		assertEquals("2:5:7", squares[29]);
		// setOrbes changes only the pairs it names. An empty orb is stored as 0. Every pair not
		// listed keeps its value, in this aspect type and in the others.
		bridge.setOrbes(3, "2:5:|2:6:3");
		assertEquals("2:5:0", bridge.getOrbes(3).split("\\|")[29]);
		assertEquals("2:6:3", bridge.getOrbes(3).split("\\|")[30]);
		assertEquals(squares[31], bridge.getOrbes(3).split("\\|")[31]);
		assertEquals(trines[29], bridge.getOrbes(4).split("\\|")[29]);

		intent = new Intent(RuntimeEnvironment.getApplication(), Orbes.class).putExtra("type", 2);
		page = Robolectric.buildActivity(Orbes.class, intent).setup().get();
		assertEquals("file:///android_asset/secteur.html", shadowOf((WebView) page.findViewById(R.id.web_orbes)).getLastLoadedUrl());
		// Saving a sector finishes the page at once with result code 1 and the sector type. The
		// bridge still reads back type 2, and the text "15" as the number 15.
		page.jsBridge.setSecteur(2, "15");
		assertEquals(1, shadowOf(page).getResultCode());
		assertEquals(2, shadowOf(page).getResultIntent().getIntExtra("type", 0));
		assertTrue(page.isFinishing());
		assertEquals(2, page.jsBridge.getTypeSecteur());
		assertEquals(15, page.jsBridge.getValSecteur());

		intent = new Intent(RuntimeEnvironment.getApplication(), Orbes.class).putExtra("type", 3);
		page = Robolectric.buildActivity(Orbes.class, intent).setup().get();
		assertEquals("file:///android_asset/orbes_previsions.html", shadowOf((WebView) page.findViewById(R.id.web_orbes)).getLastLoadedUrl());
		page.jsBridge.saveTechOrbes(3, "2:1:1:1:1:2:0:0:0:0:0");
		// saveTechOrbes stores the string under "orbes" plus the type, here orbes3, and
		// getTechOrbes reads the same key back.
		assertEquals("2:1:1:1:1:2:0:0:0:0:0", page.jsBridge.getTechOrbes(3));
		// the secondary progressions read them
		assertEquals("2:1:1:1:1:2:0:0:0:0:0", prefs().getString("orbes3", ""));
	}
}
