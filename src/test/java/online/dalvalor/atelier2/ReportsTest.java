/*
 * Drives the progression and directions screens under Robolectric and checks the HTML that their
 * JavaScript bridges hand to the web pages. progressions builds a PageProgressions for a stored
 * native and a report type, and bridge fetches the object the screen registered as "Android" on
 * its web view. The tests then read reports through that bridge rather than through the page
 * itself. One test skips the screen entirely and feeds ProgressionReport hand-made positions to
 * check converse conjunctions.
 */
package online.dalvalor.atelier2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J29-J33: the four progression reports and the directions of a native. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

	/**
	 * As the tests below show, types 1 to 3 load progressions.html and type 4 loads
	 * profections.html. type_natif is always 1 here.
	 */
	static PageProgressions progressions(long id, int type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PageProgressions.class).putExtra("id_user", id)
				.putExtra("title", "Progressions").putExtra("type_progression", type).putExtra("type_natif", 1);
		return Robolectric.buildActivity(PageProgressions.class, intent).setup().get();
	}

	static PageProgressions.ProgressionsBridge bridge(PageProgressions page) {
		// The cast expects the object registered under the name "Android" to be a
		// ProgressionsBridge, and it fails if the screen registers another class under that name.
		return (PageProgressions.ProgressionsBridge) shadowOf((WebView) page.findViewById(R.id.web_tech)).getJavascriptInterface("Android");
	}

	@Test
	public void secondarySymbolicAndConverseProgressions() {
		long id = Natives.ann();
		String[] captions = {"Secondary progressions of Ann", "Symbolic progressions of Ann", "Progressions secondaires de Ann"};
		for (int type = 1; type <= 3; type++) {
			PageProgressions page = progressions(id, type);
			assertEquals("file:///android_asset/progressions.html", shadowOf((WebView) page.findViewById(R.id.web_tech)).getLastLoadedUrl());
			// getHtml(1) gives the year table and getHtml(2) gives the dated events, so both come
			// from the same bridge with different arguments.
			String table = bridge(page).getHtml(1), events = bridge(page).getHtml(2);
			assertTrue(table, table.contains("<caption>" + captions[type - 1]));
			// one row an age, birth to 84
			assertEquals(84, table.split("<tr class='(even|odd)'>").length - 1);
			// the events of each year of age, aspects to the natal planets among them
			// symbolic: nothing in the first year differs from birth
			assertTrue(events.startsWith(type == 2 ? "<b>➼ 2<sup>nd</sup> year</b>" : "<b>➼ 1<sup>st</sup> year</b>") && events.contains("trine Moon ("));
			// For the same reason, more than 50 pieces means at least 50 list items across the
			// years.
			assertTrue(events.split("<li>").length > 50);
		}
	}

	@Test
	public void conversePointsMeetFromHalfADegreeBehind() {
		app.astro.ui.ChartData chart = new app.astro.ui.ChartData();
		// Natal index 6 is placed at 100 degrees as the target, and the rows below put progressed
		// index 3 at 99.5, half a degree short of it.
		chart.planetLongitudes[6] = 100;
		app.astro.chart.ProgressionReport report = new app.astro.chart.ProgressionReport(RuntimeEnvironment.getApplication(), chart);
		// Each of the 84 rows stands for a year of age, with 13 columns each. The report's
		// positions and computed flag are assigned by hand, so buildReport works only from these
		// numbers.
		report.positions = new double[84][13];
		for (double[] row : report.positions) {
			row[3] = 99.5; // Venus half a degree before natal Saturn
			row[2] = 200;
			row[4] = 200.5; // Mercury half a degree before Mars
		}
		report.computed = true;
		String events = report.buildReport(2);
		assertTrue(events, events.contains("Venus conjunction Saturn ("));
		// Here the meeting point is another progressed column (index 2 at 200 against index 4 at
		// 200.5) rather than a natal one, and the assertion stops at the name without the opening
		// parenthesis checked in the natal case.
		assertTrue(events, events.contains("Mercury conjunction Mars "));
	}

	@Test
	public void profections() throws Exception {
		PageProgressions page = progressions(Natives.ann(), 4);
		assertEquals("file:///android_asset/profections.html", shadowOf((WebView) page.findViewById(R.id.web_tech)).getLastLoadedUrl());
		PageProgressions.ProgressionsBridge bridge = bridge(page);
		// Type 4 has no table: getHtml(1) returns null and the years come from getProfections
		// instead.
		assertNull(bridge.getHtml(1));
		String years = bridge.getProfections();
		// One PROF anchor is written per year of age, so 84 anchors give 85 pieces.
		assertEquals(84, years.split("<a name='PROF").length - 1);
		// born 15 June 1990 with the Ascendant at 2°27' Libra: the first year's point starts there
		assertTrue(years.contains("◇ 1991: <b>1 year ➠</b> 02°27’ Libra (in natal sector I)"));
		assertTrue(years.contains("<b>06-15-1990</b>: Profection Point in conjunction with Ascendant"));
		// the prof item: hidden once tapped, shown again when the page calls setInfo(false)
		shadowOf(android.os.Looper.getMainLooper()).idle();
		MenuItem prof = page.optionsMenu.findItem(R.id.prof);
		assertTrue(prof.isVisible());
		page.onOptionsItemSelected(prof);
		// Tapping prof makes the page run its Information function through a javascript: URL.
		assertEquals("javascript:Information()", shadowOf((WebView) page.findViewById(R.id.web_tech)).getLastLoadedUrl());
		assertFalse(prof.isVisible());
		// setInfo is called from its own thread, as a page script would call it. join and then
		// idle let any work the call posted to the main looper run before visibility is checked.
		Thread js = new Thread(() -> bridge.setInfo(false));
		js.start();
		js.join();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(prof.isVisible());
	}

	@Test
	public void directions() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PageDirections.class).putExtra("id_user", Natives.ann()).putExtra("type_natif", 1);
		PageDirections page = Robolectric.buildActivity(PageDirections.class, intent).setup().get();
		// The directions page records its URL only after background work, so the test waits until
		// a URL is present before reading the bridge.
		Natives.await(() -> shadowOf(page.webView).getLastLoadedUrl() != null);
		assertEquals("file:///android_asset/directions.html", shadowOf(page.webView).getLastLoadedUrl());
		PageDirections.DirectionsBridge bridge = (PageDirections.DirectionsBridge) shadowOf(page.webView).getJavascriptInterface("Android");
		String html = bridge.getHtml();
		assertTrue(html.startsWith("<a name='topdir'></a><h2>Primary Directions of Ann</h2>"));
		// directed bodies start on their natal places, then one year group a year of age
		assertTrue(html.contains("<h4 class='lst' onclick='Voir(1)'>➼ 1990</h4>"));
		assertTrue(html.contains("<b>Sun</b> conjunction with <b>Sun</b> radix"));
		// Each year group opens with an h4 of class lst, so the split count minus one is the
		// number of groups. The test accepts 61 to 85 groups.
		int years = html.split("<h4 class='lst'").length - 1;
		assertTrue(years > 60 && years <= 85);
		// Every direction line carries "radix (from", and the number of those lines must equal the
		// bridge's getMaxItems.
		assertEquals(bridge.getMaxItems(), html.split("radix \\(from").length - 1);
	}
}
