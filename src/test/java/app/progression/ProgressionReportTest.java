/*
 * Runs three ProgressionReport classes, from app.progression, app.astro.chart and
 * app.progression2, on the same Paris natal chart and searches their HTML. The first test uses a
 * builder without aspects. The second sets withAspects, so the aspects present at birth are known
 * and must not appear as events.
 */
package app.progression;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import app.astro.ui.ChartBuilder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProgressionReportTest {

	@Test
	public void progressionEventsWithNoForecastOrbsSaved() {
		Application app = RuntimeEnvironment.getApplication();
		ChartBuilder builder = new ChartBuilder(app);
		builder.compute(15, 6, 1990, 14, 30, 48.85, 2.35, -1, -1, 1, false);
		// Secondary progressions list progressed-to-natal aspects: "P aspect Q (x/y)" with no house.
		ProgressionReport secondaryReport = new ProgressionReport(app, builder.data);
		String secondary = secondaryReport.buildReport(2);
		// Matches an li whose text contains a slash and ends in a closing parenthesis. The
		// lookahead before each character forbids the letters "ouse", so the matched line names no
		// house.
		assertTrue(secondary, secondary.matches("(?s).*<li>(?:(?!ouse)[^<])*/(?:(?!ouse)[^<])*\\)</li>.*"));
		// Converse progressions: Saturn, retrograde at birth, turns direct 42 days before it.
		app.astro.chart.ProgressionReport converseReport = new app.astro.chart.ProgressionReport(app, builder.data);
		String converse = converseReport.buildReport(2);
		assertTrue(converse, converse.contains("Saturn becomes direct"));
		// The app.progression2 report built with argument 1 must contain a header cell reading 0.
		assertTrue(new app.progression2.ProgressionReport(app, builder.data).buildReport(1).contains("<th>0</th>"));
		// Row 0 is the birth moment, given in local time with the natal offsets.
		assertEquals(builder.data.planetLongitudes[1], Math.abs(secondaryReport.positions[0][1]), 0.01);
		assertEquals(builder.data.planetLongitudes[1], Math.abs(converseReport.positions[0][1]), 0.01);
	}

	@Test
	public void secondaryAndSymbolicEventsAgainstBirth() {
		Application app = RuntimeEnvironment.getApplication();
		ChartBuilder builder = new ChartBuilder(app);
		builder.withAspects = true;
		builder.compute(15, 6, 1990, 14, 30, 48.85, 2.35, -1, -1, 1, false);
		String secondary = new ProgressionReport(app, builder.data).buildReport(2);
		String symbolic = new app.progression2.ProgressionReport(app, builder.data).buildReport(2);
		for (String events : new String[] {secondary, symbolic}) {
			// Pluto trines the Moon at birth: no new event. The Sun meets natal Jupiter from under 1° behind.
			assertFalse(events, events.contains("Pluto trine Moon"));
			assertTrue(events, events.contains("Sun conjunction Jupiter (15°"));
		}
		String converse = new app.astro.chart.ProgressionReport(app, builder.data).buildReport(2);
		assertFalse(converse, converse.contains("Pluto trine Moon"));
		// The app.progression report must also hold a Sun conjunction Jupiter line that names
		// House X and reads 21°.
		assertTrue(secondary, secondary.contains("Sun conjunction Jupiter in House X (21°"));
		// Symbolic bodies all advance 1° a year: none stations, Saturn retrograde at birth included.
		assertFalse(symbolic, symbolic.contains("becomes"));
	}
}
