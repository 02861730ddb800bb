package online.dalvalor.atelier2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalculAstroTest {

	// Keeps the menu the screen last built.
	public static class Screen extends CalculAstro {
		Menu menu;

		@Override
		public boolean onCreateOptionsMenu(Menu m) {
			menu = m;
			return super.onCreateOptionsMenu(m);
		}
	}

	@Test
	public void newMoonTimesCarryIntoTheHourAndDay() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Screen.class).putExtra("Ac", 2024).putExtra("type", 2);
		Screen calc = Robolectric.buildActivity(Screen.class, intent).setup().get();
		assertTrue(calc.html, calc.html.contains("January 11, 2024 - 12H00'"));
		calc.year = 2013;
		calc.refreshTable();
		assertTrue(calc.html, calc.html.contains("May 10, 2013 - 00H30'"));
		assertFalse(calc.html.contains("24H") || calc.html.contains("H60'"));

		// Choosing the ingresses moves the check mark to them.
		shadowOf(Looper.getMainLooper()).idle();
		Menu menu = calc.menu;
		assertTrue(menu.findItem(R.id.nl).isChecked());
		calc.onOptionsItemSelected(menu.findItem(R.id.ingres));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(calc.menu.findItem(R.id.ingres).isChecked());
		assertFalse(calc.menu.findItem(R.id.nl).isChecked());
	}
}
