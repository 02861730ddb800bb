/*
 * Builds a synthetic chart of nine bodies spaced 34° apart on the ecliptic, plus a tenth placed on
 * the Midheaven of a later RAMC. It runs DirectionsCalculator synchronously through a
 * DirectionsThread, then checks the text entries and HTML left on the thread.
 */
package app.astro.directions;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;
import app.astro.ui.ChartData;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DirectionsCalculatorTest {

	@Test
	public void directionsStartOnTheNatalPlacesAllRoundTheZodiac() {
		double eps = Math.toRadians(23.44), ramc = Math.toRadians(145);
		ChartData chart = new ChartData();
		chart.latitude = 48.85;
		chart.siderealTime = 9.0; // RAMC 135°, 145° ten years (120 months) on
		chart.month = 1;
		chart.year = 1990;
		chart.comment = "Ann";
		chart.name = "Paris";
		for (int i = 0; i < 10; i++) {
			// Ten bodies on the ecliptic from 15° to 321°; the last one on the MC of RAMC 145°.
			double l = i < 9 ? Math.toRadians(15 + 34 * i) : Math.atan2(Math.sin(ramc), Math.cos(ramc) * Math.cos(eps));
			// Each body lies on the ecliptic, so its declination is asin(sin ε sin λ) and its
			// right ascension is atan2(cos ε sin λ, cos λ); the longitude and right ascension are
			// folded into 0..360.
			chart.planetLongitudes[i] = (Math.toDegrees(l) + 360) % 360;
			chart.declinations[i] = Math.toDegrees(Math.asin(Math.sin(eps) * Math.sin(l)));
			chart.rightAscensions[i] = (Math.toDegrees(Math.atan2(Math.cos(eps) * Math.sin(l), Math.cos(l))) + 360) % 360;
		}
		// Cusps run 200°, 230° and so on, wrapping past 360: cusp index 5 is 350 and index 6 is
		// 20.
		for (int j = 0; j < 12; j++) chart.houseCusps[j] = (200 + 30 * j) % 360;
		Application app = RuntimeEnvironment.getApplication();
		DirectionsThread thread = new DirectionsThread(app, chart, new TextView(app), null);
		// run is called directly, so the work happens on the test thread and the entries are ready
		// on the next line.
		new DirectionsCalculator(thread).run();

		// Joining with bars lets one search cover every entry, and the regex below anchors on the
		// bar that precedes an entry.
		String all = String.join("|", thread.entries) + "|";
		// After one month each body, wherever it stands, is still on its natal place.
		for (int e = 0; e < 10; e++)
			assertTrue("body " + e, all.contains(String.format(Locale.ENGLISH, "00001:%d:%d:1:", e, e)));
		// The directed Mid-Heaven (101) reaches the body set on the MC of RAMC 145° about month 120.
		assertTrue(all, all.matches("(?s).*\\|001[01]\\d:101:9:1:.*"));
		// The four angles are points 100 to 103.
		assertTrue(all, all.contains(":103:"));
		assertTrue(thread.html.contains("Primary Directions of Ann"));
	}
}
