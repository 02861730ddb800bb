/*
 * Checks DateConverter.computeDate for lunar returns. Two natal Moons a few degrees apart across
 * 0° must give return moments close together and in the right order, not a month apart.
 */
package app.rl;

import static org.junit.Assert.assertTrue;

import app.astro.ui.ChartData;
import org.junit.Test;

public class DateConverterTest {

	// Days from 2000 of the lunar return found from 1 March 2024 for a natal Moon at moon.
	private static double returnDay(double moon) {
		ChartData natal = new ChartData();
		natal.planetLongitudes[1] = moon;
		DateConverter dc = new DateConverter();
		assertTrue(dc.computeDate(natal, 2024, 3, 1));
		// julianMillennia times 365250, the number of days in a Julian millennium, turns the found
		// moment into days.
		return dc.julianMillennia(dc.day, dc.month, dc.year, dc.hour, dc.minute, 0) * 365250;
	}

	@Test
	public void lunarReturnMeetsTheNatalMoonEitherSideOfAries() {
		// The Moon moves 12-15° a day: it reaches 5° some 16 hours after 355°, in the same month.
		double gap = returnDay(5.0) - returnDay(355.0);
		assertTrue("gap " + gap, gap > 0.5 && gap < 1.0);
		gap = returnDay(0.2) - returnDay(359.9);
		// 0.3° of Moon motion at 12-15° a day takes about 0.025 day, under the 0.1 bound.
		assertTrue("gap " + gap, gap > 0.0 && gap < 0.1);
	}
}
