/*
 * Runs TransitThread.computeTransits on a Paris natal chart with a single selected planet and
 * checks its HTML and text output. The first test works out its expected first date by scanning
 * 2024 day by day with ChartBuilder.positions. The second checks that an aspect made three times
 * over two years gives three listed periods.
 */
package app.ephemeris2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import app.astro.ui.ChartBuilder;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TransitThreadTest {

	@Test
	public void transitsOfOnePlanetUseItsColumnAndTheOrbGiven() {
		Application app = RuntimeEnvironment.getApplication();
		ChartBuilder natal = new ChartBuilder(app);
		natal.compute(15, 6, 1990, 14, 30, 48.85, 2.35, -1, -1, 1, false);
		double jupiter = natal.data.planetLongitudes[5];
		// First day of 2024 on which Jupiter is within 3° of a sextile to its natal place.
		String expected = null;
		for (int d = 0; expected == null; d++) {
			java.time.LocalDate day = java.time.LocalDate.of(2024, 1, 1).plusDays(d);
			// The difference is not folded, so a sextile shows as a gap near either 60 or 300.
			double gap = Math.abs(jupiter - ChartBuilder.positions(ChartBuilder.dayNumber(day.getDayOfMonth(), day.getMonthValue(), 2024, 0), null)[5]);
			if (Math.abs(gap - 60) < 3 || Math.abs(gap - 300) < 3)
				expected = String.format(Locale.ENGLISH, "<li>From %02d-%02d-2024 ", day.getMonthValue(), day.getDayOfMonth());
		}
		// Index i selects point i, and only index 5 is set.
		boolean[] selected = new boolean[11];
		selected[5] = true;
		// The orb of 3.0 matches the 3° window used above to find the expected date.
		TransitThread transits = new TransitThread(app, 1, 1, 2024, 31, 12, 2024, selected, 1, 0, natal.data, true, false, 3.0, null);
		assertTrue(TransitThread.computeTransits(transits));
		// startsWith checks that the earliest period comes first and opens on that day.
		assertTrue(transits.htmlOutput, transits.htmlOutput.startsWith("<ul>" + expected));
		assertTrue(transits.textOutput, transits.textOutput.contains("Jupiter sextile Jupiter"));
	}

	@Test
	public void anAspectThatComesBackIsListedOncePerPeriod() {
		Application app = RuntimeEnvironment.getApplication();
		ChartBuilder natal = new ChartBuilder(app);
		natal.compute(15, 6, 1990, 14, 30, 48.85, 2.35, -1, -1, 1, false);
		boolean[] selected = new boolean[11];
		selected[7] = true;
		// Uranus trines its natal place three times in 2020-2021, turning retrograde and direct between
		TransitThread transits = new TransitThread(app, 1, 1, 2020, 31, 12, 2021, selected, 1, 0, natal.data, true, false, 1.0, null);
		assertTrue(TransitThread.computeTransits(transits));
		// split returns one piece before the first match plus one per match, so a length of 4
		// means three periods.
		assertEquals(transits.htmlOutput, 4, transits.htmlOutput.split("<li>From ").length);
		assertTrue(transits.htmlOutput.contains("<li>to 06-12-2020 "));
	}
}
