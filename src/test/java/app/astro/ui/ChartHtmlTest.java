/*
 * Checks ChartHtml.motionState for point 2 against the Sun with longitudes on either side of 0°
 * Aries, where a raw difference of 350° must be read as 10°. Setting planetFlags[2] to 1 marks the
 * body retrograde for the later cases.
 */
package app.astro.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChartHtmlTest {

	@Test
	public void morningOrEveningStarAcrossAries() {
		ChartData chart = new ChartData();
		ChartHtml html = new ChartHtml(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication().getResources().getDisplayMetrics(),
				chart, 1, 1, new boolean[13], new int[12]);
		chart.planetLongitudes[0] = 355;
		// 5 lies 10° after the Sun's 355, not 350° before it.
		chart.planetLongitudes[2] = 5;
		assertEquals(3, html.motionState(2)); // after the Sun: evening star, direct
		chart.planetLongitudes[2] = 345;
		chart.planetFlags[2] = 1;
		assertEquals(1, html.motionState(2)); // before the Sun: morning star, retrograde
		chart.planetLongitudes[0] = 5;
		chart.planetLongitudes[2] = 355;
		assertEquals(1, html.motionState(2));
	}
}
