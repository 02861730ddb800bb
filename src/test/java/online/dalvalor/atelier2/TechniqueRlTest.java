/*
 * Drives the lunar-return screen under Robolectric through intent extras and checks what it
 * produces. The first test asks for the return from 14 January 2024 at New York and matches the
 * generated html. The second passes ids with no matching record and checks that the screen either
 * closes or ignores its menu.
 */
package online.dalvalor.atelier2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TechniqueRlTest {

	@Test
	public void lunarReturnReport() {
		Application app = RuntimeEnvironment.getApplication();
		long id = Natives.ann();
		// New York (dtu 5): the return of 15 January 2024 about 05:00 UT is on the 14th at 23:xx local.
		Intent intent = new Intent(app, TechniqueRl.class).putExtra("id_user", id).putExtra("type_natif", 1)
				.putExtra("J", 14).putExtra("M", 1).putExtra("A", 2024).putExtra("latitude_rl", 40.71)
				.putExtra("longitude_rl", -74.0).putExtra("dtu_rl", 5.0).putExtra("ete_rl", 0.0);
		// setup() takes the activity through create, start and resume, so html is read only after
		// the screen has built it.
		String html = Robolectric.buildActivity(TechniqueRl.class, intent).setup().get().html;

		// The (?s) flag lets the dot cross line breaks, so the pattern can span the whole page. At
		// dtu 5, 23:xx local is 28:xx, which is 04:xx UT on the next day.
		assertTrue(html, html.matches("(?s).*Lunar Revolution dated January 14<sup[^>]*>th</sup>, 2024"
				+ " at 23:\\d\\d' \\(local time\\) or 04:\\d\\d' \\(UT\\).*"));
		assertTrue(html.contains("EST - Eastern Standard Time (UTC-5)"));
		assertTrue(html.contains(" [LR])"));
		assertFalse(html.contains(" [RS])"));
		assertFalse(html.contains("(Moon conjunction Moon)"));
		assertFalse(html.matches("(?s).*in natal sector [IVX]+\\)</li>.*"));
	}

	@Test
	public void missingRecords() {
		Application app = RuntimeEnvironment.getApplication();
		// a stored return deleted since the list was shown closes the screen
		Intent deleted = new Intent(app, TechniqueRl.class).putExtra("id_rl", 999L).putExtra("id_user", Natives.ann()).putExtra("type_natif", 1);
		// isFinishing is true once the activity has called finish(), which here happens during
		// setup.
		assertTrue(Robolectric.buildActivity(TechniqueRl.class, deleted).setup().get().isFinishing());
		// no native at the id: a blank page whose menu items do nothing
		Intent noNative = new Intent(app, TechniqueRl.class).putExtra("id_user", 999L).putExtra("type_natif", 1);
		TechniqueRl rl = Robolectric.buildActivity(TechniqueRl.class, noNative).setup().get();
		// clickMenuItem returns false when the activity does not handle the item, so neither print
		// nor carte_rl is acted on.
		assertFalse(shadowOf(rl).clickMenuItem(R.id.print));
		assertFalse(shadowOf(rl).clickMenuItem(R.id.carte_rl));
	}
}
