/*
 * Opens the transits page under Robolectric and reads its results through the JavaScript bridge
 * the page registers on its WebView. The helpers build the intent for a whole-year span and run
 * the activity until the page has loaded. The tests then check a month of planetary transits, a
 * year with only the last planet column selected, and fifteen years of generic Saturn transits.
 */
package online.dalvalor.atelier2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J16, J18: transits of a native over a span, listed from the ephemeris. */
@RunWith(RobolectricTestRunner.class)
public class TransitsTest {

	/**
	 * Builds and resumes the page, waits for its WebView to load the transits asset, and returns
	 * the object registered as Android, which the tests call in place of the page script.
	 */
	static PageTransits.JsBridge run(Intent intent) throws Exception {
		PageTransits page = Robolectric.buildActivity(PageTransits.class, intent).setup().get();
		WebView web = page.findViewById(R.id.web_tech);
		// Natives.await holds the test until the WebView has recorded a URL, so the check below
		// never reads null.
		Natives.await(() -> shadowOf(web).getLastLoadedUrl() != null);
		assertEquals("file:///android_asset/transits.html", shadowOf(web).getLastLoadedUrl());
		return (PageTransits.JsBridge) shadowOf(web).getJavascriptInterface("Android");
	}

	static Intent transits(long id, int fromYear, int toYear) {
		return new Intent(RuntimeEnvironment.getApplication(), PageTransits.class).putExtra("id_user", id).putExtra("type_natif", 1)
				.putExtra("type_domification", 1).putExtra("jd", 1).putExtra("md", 1).putExtra("ad", fromYear)
				.putExtra("jf", 31).putExtra("mf", 12).putExtra("af", toYear).putExtra("minor", false).putExtra("orbe", 0.5);
	}

	@Test
	public void transitsOfAMonth() throws Exception {
		// planetes holds eleven colon-separated flags. The last is 0 here and is set on its own in
		// the 2025 case below.
		Intent intent = transits(Natives.ann(), 2024, 2024).putExtra("mf", 1).putExtra("generique", false)
				.putExtra("pas", 1).putExtra("nb_asp", 1).putExtra("planetes", "1:1:1:1:1:1:1:1:1:1:0");
		PageTransits.JsBridge bridge = run(intent);
		assertEquals("Planets transits between 01/01/2024 and 01/31/2024", bridge.getTitre());
		String list = bridge.getHtml(2);
		// Splitting on the marker and subtracting one counts how often it occurs: twenty entries
		// give twenty-one pieces.
		int days = list.split("<li>01-").length - 1;
		// the fast Sun and Moon aspect the natal chart on most days of January
		assertTrue(list, days > 15 && days <= 31 && days == bridge.getMaxTransit());
		assertEquals(days, bridge.getHtml(1).split("class='fleche'").length - 1);
		assertEquals(2, bridge.getTypeTransit());
		// the text list names the day of each entry too
		int first = Integer.parseInt(list.substring(list.indexOf("<li>01-") + 7, list.indexOf("<li>01-") + 9));
		assertTrue(bridge.getHtml(1).contains(">" + first + " JANUARY 2024 ("));
		// the lunar node alone (the ephemeris's last column) aspects the natal chart in 2025
		intent = transits(Natives.ann(), 2025, 2025).putExtra("generique", false).putExtra("pas", 5).putExtra("nb_asp", 1)
				.putExtra("orbe", 1.0).putExtra("planetes", "0:0:0:0:0:0:0:0:0:0:1");
		assertTrue(run(intent).getMaxTransit() > 0);
	}

	@Test
	public void genericTransitsOfSaturn() throws Exception {
		// The title below shows that planete 7 selects Saturn.
		Intent intent = transits(Natives.ann(), 1990, 2005).putExtra("generique", true).putExtra("planete", 7).putExtra("pas", 10);
		PageTransits.JsBridge bridge = run(intent);
		assertEquals("Generic planetary transits of Saturn between 01/01/1990 and 12/31/2005", bridge.getTitre());
		String list = bridge.getHtml(1);
		// Saturn's sextile, square, trine and opposition to its natal place within fifteen years
		assertTrue(list, list.split("<li>From ").length > 3 && list.contains("<li>to "));
		assertTrue(list, list.contains("Saturn"));
		assertEquals(1, bridge.getTypeTransit());
	}
}
