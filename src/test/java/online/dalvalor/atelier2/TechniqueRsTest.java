/*
 * Drives the solar-return screen under Robolectric for a native written straight into the user
 * database. The first test stores a native born as the Sun enters Aries at New York and asks for
 * the 1991 return at Sydney. It then checks the computed Sun longitude, the UT date and the
 * generated html. The second test checks that ids with no record close the screen or leave its
 * menu inert.
 */
package online.dalvalor.atelier2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import app.userdata.UserDatabase;
import app.userdata.UserInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TechniqueRsTest {

	@Test(timeout = 60000)
	public void solarReturnOfASunJustPastAries() {
		Application app = RuntimeEnvironment.getApplication();
		UserInfo user = new UserInfo();
		user.lastName = "Doe";
		user.firstName = "Ann";
		user.birthDate = "1990-03-21";
		user.birthTimeText = "0430"; // New York (dtu 5): 09:30 UT, Sun at 0.5° Aries
		user.latitude = 40.71;
		user.longitude = -74.0;
		user.utOffset = 5;
		// insert returns the new row id, which is passed as id_user so the screen reads this
		// native back.
		long id = new UserDatabase(app).getWritableDatabase().insert("users", null, user.toValues());
		// dtu_rs -10 is Sydney's offset with the same sign rule as utOffset 5 for New York, so
		// places east of Greenwich take a negative value.
		Intent intent = new Intent(app, TechniqueRs.class).putExtra("id_user", id).putExtra("type_natif", 1)
				.putExtra("annee_rs", 1991).putExtra("age_rs", 1).putExtra("latitude_rs", -33.87)
				.putExtra("longitude_rs", 151.2).putExtra("dtu_rs", -10.0).putExtra("ete_rs", 0.0);
		TechniqueRs rs = Robolectric.buildActivity(TechniqueRs.class, intent).setup().get();

		// The search starts at 359.9° on 21 March 1991 0h; the Sun is back at 0.5° about 15:20 UT, which
		// is 01:20 on the 22nd in Sydney.
		assertEquals(rs.oNatal.planetLongitudes[0], rs.oRS.planetLongitudes[0], 0.05);
		// day holds the UT date. At 15:20 UT it is still the 21st, while 15:20 plus 10 h gives
		// 01:20 local, which puts the html date on the 22nd.
		assertEquals(21, rs.oRS.day);
		assertEquals(1991, rs.oRS.year);
		// 0[01] and 1[45] accept the hour on either side of a boundary, and the two readings stay
		// ten hours apart.
		assertTrue(rs.htmlData, rs.htmlData.matches("(?s).*Solar revolution dated March 22<sup[^>]*>nd</sup>, 1991"
				+ " at 0[01]:\\d\\d' \\(local time\\) or 1[45]:\\d\\d' \\(UT\\).*"));
		assertTrue(rs.htmlData.contains("EST - Eastern Standard Time (UTC-5)"));
		assertTrue(rs.htmlData.contains("AEST (UTC+10)"));
	}

	@Test
	public void missingRecords() {
		Application app = RuntimeEnvironment.getApplication();
		// a stored return deleted since the list was shown closes the screen
		Intent deleted = new Intent(app, TechniqueRs.class).putExtra("id_rs", 999L).putExtra("id_user", Natives.ann());
		assertTrue(Robolectric.buildActivity(TechniqueRs.class, deleted).setup().get().isFinishing());
		// no native at the id: a blank page whose menu items do nothing
		Intent noNative = new Intent(app, TechniqueRs.class).putExtra("id_user", 999L);
		TechniqueRs rs = Robolectric.buildActivity(TechniqueRs.class, noNative).setup().get();
		assertFalse(shadowOf(rs).clickMenuItem(R.id.print));
		assertFalse(shadowOf(rs).clickMenuItem(R.id.carte_rs));
	}
}
