package online.dalvalor.atelier2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import app.astro.ui.ChartBuilder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DateRlTest {

	@Test
	public void lunarReturnsOfTheWholeYear() {
		Application app = RuntimeEnvironment.getApplication();
		long id = Natives.ann();
		Intent intent = new Intent(app, DateRl.class).putExtra("annee_rl", 2024).putExtra("no_user", id).putExtra("type_natif", 1);
		DateRl rl = Robolectric.buildActivity(DateRl.class, intent).setup().get();

		// Thirteen or fourteen returns, all in 2024, the last one in December.
		int n = 0;
		while (n < rl.buttonDates.length && rl.buttonDates[n] != null) n++;
		assertTrue(n >= 13 && n <= 14);
		assertTrue(rl.buttonDates[0].compareTo("20240128") <= 0);
		assertTrue(rl.buttonDates[n - 1], rl.buttonDates[n - 1].compareTo("20241204") >= 0 && rl.buttonDates[n - 1].startsWith("2024"));
		// Each is a return of the natal Moon of 15 June 1990.
		ChartBuilder natal = new ChartBuilder(app);
		natal.compute(15, 6, 1990, 14, 30, 48.85, 2.35, -1, -1, 1, false);
		ChartBuilder moon = new ChartBuilder(app);
		moon.natalChart = false;
		for (int i = 0; i < n; i++) {
			String d = rl.buttonDates[i], t = rl.buttonTimes[i];
			moon.compute(Integer.parseInt(d.substring(6)), Integer.parseInt(d.substring(4, 6)), 2024,
					Integer.parseInt(t.substring(0, 2)), Integer.parseInt(t.substring(2)), 48.85, 2.35, -1, -1, 1, false);
			assertEquals(d, natal.data.planetLongitudes[1], moon.data.planetLongitudes[1], 0.5);
		}
	}
}
