/*
 * Walks the solar and lunar return flows end to end. GeoActivity picks a place and returns it in a
 * result intent; TechniqueRs and TechniqueRl compute the return from their intent, store it and
 * expose a report through the "Android" bridge; DateRl lists the year's lunar returns. Each test
 * copies the extras one screen returns into the intent of the next, so extra names must stay in
 * step across these screens. PrintRecorder replaces PrintManager.print to capture the job name,
 * and native graphics mode lets the drawn wheel be read pixel by pixel.
 */
package online.dalvalor.atelier2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static online.dalvalor.atelier2.CoordonneesTest.pick;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.View;
import android.webkit.WebView;

import app.astro.ui.ChartBuilder;
import app.calendar.RsDatabaseHelper;
import app.rl.RlDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** J22, J25-J28: the place of a return, the solar and lunar returns found, reported, stored, drawn and printed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ReturnsTest.PrintRecorder.class)
public class ReturnsTest {

	@Implements(PrintManager.class)
	public static class PrintRecorder {
		static String job;

		@Implementation
		protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
			job = name;
			return null;
		}
	}

	/** MainActivity's GeoActivity start after codes 7 and 22: the date of the return and the native's own place. */
	static Intent geo(int typeRev, int day, int month, int year, int hour, int minute) {
		// The ori_ extras repeat the native's own place as stored by Natives.doe, which is what
		// the old-place button reuses in the lunar test.
		return new Intent(RuntimeEnvironment.getApplication(), GeoActivity.class).putExtra("type_rev", typeRev).putExtra("type_natif", 1)
				.putExtra("J", day).putExtra("M", month).putExtra("A", year).putExtra("HE", hour).putExtra("MI", minute)
				.putExtra("ori_pays", "France").putExtra("ori_etat", "Paris").putExtra("ori_ville", "Paris").putExtra("ori_dst", "FRA1")
				.putExtra("ori_lon", 2.3522).putExtra("ori_lat", 48.8566).putExtra("ori_code_pays", "FR").putExtra("ori_code_etat", "75");
	}

	static Cursor stored(android.database.sqlite.SQLiteOpenHelper db, String table, long user) {
		// Rows are looked up by id_user with all columns. Exactly one row is expected, so a second
		// stored return for the same native fails here.
		Cursor c = db.getReadableDatabase().query(table, null, "id_user=?", new String[]{String.valueOf(user)}, null, null, null);
		assertEquals(1, c.getCount());
		// The cursor is moved onto its only row and returned open, for the caller to read columns
		// from.
		c.moveToFirst();
		return c;
	}

	@Test
	public void solarReturnPlacedFoundStoredReopenedDrawnAndPrinted() {
		long id = Natives.ann();
		// the 34th birthday's return, spent in Geneva
		GeoActivity geo = Robolectric.buildActivity(GeoActivity.class, geo(1, 15, 6, 2024, 14, 30)).setup().get();
		pick(geo.paysField, "Switzerland");
		pick(geo.villeField, "Geneva");
		geo.okBtn.performClick();
		// The solar return (type_rev 1) answers with result code 15; the lunar flow below answers
		// with 19.
		assertEquals(15, shadowOf(geo).getResultCode());
		Intent place = shadowOf(geo).getResultIntent();
		assertEquals("Geneva", place.getStringExtra("ville"));
		// Geneva's coordinates must come back within 1e-6 of these values, and the offsets within
		// zero.
		assertEquals(46.2044, place.getDoubleExtra("latitude", 0), 1e-6);
		assertEquals(6.1432, place.getDoubleExtra("longitude", 0), 1e-6);
		assertEquals(-1.0, place.getDoubleExtra("dif_dtu", 0), 0);
		assertEquals(-1.0, place.getDoubleExtra("dif_ete", 0), 0);
		assertEquals(2024, place.getIntExtra("A", 0));

		// id_rs 0 is the fresh case, in which the place and year come from extras. The reopen
		// further down passes a stored id and no place at all.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TechniqueRs.class).putExtra("id_rs", 0L)
				.putExtra("latitude_rs", place.getDoubleExtra("latitude", 0)).putExtra("longitude_rs", place.getDoubleExtra("longitude", 0))
				.putExtra("dtu_rs", place.getDoubleExtra("dif_dtu", 0)).putExtra("ete_rs", place.getDoubleExtra("dif_ete", 0))
				.putExtra("pays_rs", place.getStringExtra("pays")).putExtra("etat_rs", place.getStringExtra("etat"))
				.putExtra("ville_rs", place.getStringExtra("ville")).putExtra("dst_rs", place.getStringExtra("dst"))
				.putExtra("code_pays", place.getStringExtra("code_pays")).putExtra("code_etat", place.getStringExtra("code_etat"))
				.putExtra("annee_rs", place.getIntExtra("A", 0)).putExtra("age_rs", 34).putExtra("id_user", id)
				.putExtra("type_natif", 1).putExtra("type_domification", 1);
		TechniqueRs rs = Robolectric.buildActivity(TechniqueRs.class, intent).setup().get();
		// The return chart's first tracked longitude must come back to its natal value within 0.02
		// degree.
		assertEquals(rs.oNatal.planetLongitudes[0], rs.oRS.planetLongitudes[0], 0.02);
		assertEquals(2024, rs.oRS.year);
		assertEquals(6, rs.oRS.month);
		String report = ((TechniqueRs.ChartJsBridge) shadowOf((WebView) rs.findViewById(R.id.web_tech)).getJavascriptInterface("Android")).getHtml();
		// 46.2044 degrees prints as 46°12’15”: 0.2044 × 60 = 12.264 gives 12 minutes, and 0.264 ×
		// 60 = 15.84 is printed as 15, so the seconds are truncated rather than rounded.
		assertTrue(report.contains("Solar revolution dated June") && report.contains("Latitude: 46°12’15”(N)"));
		Cursor row = stored(new RsDatabaseHelper(rs), "rs", id);
		// The day is taken from the computed chart, since the stored date only has to agree with
		// it. The stored form is yyyy-MM-dd, for example 2024-06-14.
		assertEquals(String.format("2024-06-%02d", rs.oRS.day), row.getString(row.getColumnIndex("date_rs")));
		assertEquals("Geneva", row.getString(row.getColumnIndex("ville")));

		// the list's pick reopens it by id_rs
		Intent again = new Intent(RuntimeEnvironment.getApplication(), TechniqueRs.class).putExtra("id_rs", row.getLong(row.getColumnIndex("id")))
				.putExtra("id_user", id).putExtra("type_natif", 1).putExtra("type_domification", 1);
		TechniqueRs reopened = Robolectric.buildActivity(TechniqueRs.class, again).setup().get();
		assertEquals(rs.oRS.day, reopened.oRS.day);
		// Comparing minutes of the day checks hour and minute together, so reopening must
		// reproduce both.
		assertEquals(rs.oRS.hour * 60 + rs.oRS.minute, reopened.oRS.hour * 60 + reopened.oRS.minute);
		assertEquals(rs.oRS.planetLongitudes[0], reopened.oRS.planetLongitudes[0], 0.02);

		// J28: the return wheel through the report's carte_rs item, then the report printed
		shadowOf(rs).clickMenuItem(R.id.carte_rs);
		// getNextStartedActivity hands back the intent the menu item started; the test builds
		// ZoomRS from that intent itself.
		Intent zoom = shadowOf(rs).getNextStartedActivity();
		assertEquals(ZoomRS.class.getName(), zoom.getComponent().getClassName());
		Bitmap wheel = Robolectric.buildActivity(ZoomRS.class, zoom).setup().get().mBitmap;
		// Pixel (1,1) is taken as the background. Only every fourth pixel in each direction is
		// sampled, so more than 1000 differing samples means a sizeable drawing covers the bitmap.
		int background = wheel.getPixel(1, 1), drawn = 0;
		for (int x = 0; x < wheel.getWidth(); x += 4)
			for (int y = 0; y < wheel.getHeight(); y += 4)
				if (wheel.getPixel(x, y) != background) drawn++;
		assertTrue(drawn > 1000);
		shadowOf(rs).clickMenuItem(R.id.print);
		// The job name is the one PrintRecorder captured when the print item called
		// PrintManager.print.
		assertEquals("Chart of the Solar revolution of Ann", PrintRecorder.job);
	}

	@Test
	public void returnPlaceFollowsTheCountryAndSurvivesRotation() throws Exception {
		// France, then the United States before a department: the state field lists the states
		GeoActivity geo = Robolectric.buildActivity(GeoActivity.class, geo(1, 15, 6, 2024, 14, 30)).setup().get();
		pick(geo.paysField, "France");
		// Switching from France to United States must hide the department field again.
		pick(geo.paysField, "United States");
		assertEquals(View.GONE, geo.deptField.getVisibility());
		geo.etatField.setText("New Y");
		// The state list filters asynchronously, so the test waits until typing "New Y" leaves
		// exactly one entry before picking it.
		Natives.await(() -> geo.etatField.getAdapter().getCount() == 1);
		pick(geo.etatField, "New York");
		// Picking New York must leave its code NY in stateCode.
		assertEquals("NY", geo.stateCode);
		// the screen turns after the country, the department and the city: each step comes back with its list
		ActivityController<GeoActivity> turned = Robolectric.buildActivity(GeoActivity.class, geo(1, 15, 6, 2024, 14, 30)).setup();
		pick(turned.get().paysField, "France");
		// With France chosen before the rebuild, the department field must still be visible
		// afterwards.
		assertEquals(View.VISIBLE, turned.recreate().get().deptField.getVisibility());
		pick(turned.get().deptField, "75 Paris");
		assertEquals(View.VISIBLE, turned.recreate().get().deptField.getVisibility());
		pick(turned.get().villeField, "Paris");
		// OK is pressed on the third rebuilt instance, so the result must carry the codes chosen
		// before the earlier rebuilds.
		turned.recreate().get().okBtn.performClick();
		Intent place = shadowOf(turned.get()).getResultIntent();
		assertEquals("FR", place.getStringExtra("code_pays"));
		assertEquals("75", place.getStringExtra("code_etat"));
		assertEquals("Paris", place.getStringExtra("ville"));
	}

	@Test
	public void lunarReturnChosenPlacedStoredAndNoLongerOffered() {
		long id = Natives.ann();
		// DateRl reads the native from no_user and the year from annee_rl, not from id_user.
		Intent year = new Intent(RuntimeEnvironment.getApplication(), DateRl.class).putExtra("annee_rl", 2024).putExtra("no_user", id).putExtra("type_natif", 1);
		DateRl dates = Robolectric.buildActivity(DateRl.class, year).setup().get();
		int shown = 0;
		// Only visible buttons are counted, and each label must read like 28/01/2024 - 05H12.
		for (int b : DateRl.rlButtonIds)
			if (dates.findViewById(b).getVisibility() == View.VISIBLE) {
				String text = ((android.widget.Button) dates.findViewById(b)).getText().toString();
				assertTrue(text, text.matches("\\d\\d/\\d\\d/2024 - \\d\\dH\\d\\d"));
				shown++;
			}
		// thirteen or fourteen returns a year, all in 2024, the last one in December
		assertTrue(shown >= 13);
		int n = 0;
		while (n < dates.buttonDates.length && dates.buttonDates[n] != null) n++;
		assertTrue(n >= 13 && n <= 14);
		// Dates are yyyyMMdd strings, so comparing them as text sorts them by date: the first must
		// fall on or before 28 January and the last on or after 4 December.
		assertTrue(dates.buttonDates[0].compareTo("20240128") <= 0);
		assertTrue(dates.buttonDates[n - 1], dates.buttonDates[n - 1].compareTo("20241204") >= 0 && dates.buttonDates[n - 1].startsWith("2024"));
		// Each is a return of the natal Moon of 15 June 1990.
		ChartBuilder natal = new ChartBuilder(dates);
		// The natal chart is recomputed at rounded coordinates 48.85 and 2.35; the 0.5 degree
		// tolerance below absorbs the difference.
		natal.compute(15, 6, 1990, 14, 30, 48.85, 2.35, -1, -1, 1, false);
		ChartBuilder moon = new ChartBuilder(dates);
		moon.natalChart = false;
		for (int i = 0; i < n; i++) {
			// buttonTimes holds HHmm. For a date such as 20240128, substring(6) gives day 28 and
			// substring(4, 6) gives month 1, while a time is split the same way into hour and
			// minute.
			String d = dates.buttonDates[i], t = dates.buttonTimes[i];
			moon.compute(Integer.parseInt(d.substring(6)), Integer.parseInt(d.substring(4, 6)), 2024,
					Integer.parseInt(t.substring(0, 2)), Integer.parseInt(t.substring(2)), 48.85, 2.35, -1, -1, 1, false);
			// The longitude at index 1 of each listed return must lie within half a degree of the
			// natal one.
			assertEquals(d, natal.data.planetLongitudes[1], moon.data.planetLongitudes[1], 0.5);
		}
		dates.findViewById(DateRl.rlButtonIds[0]).performClick();
		// Choosing a button answers with code 22, passing the date and time as jr, mr, ar, her and
		// mir. These must rebuild the button's own label exactly.
		assertEquals(22, shadowOf(dates).getResultCode());
		Intent chosen = shadowOf(dates).getResultIntent();
		assertEquals(2024, chosen.getIntExtra("ar", 0));
		String first = ((android.widget.Button) dates.findViewById(DateRl.rlButtonIds[0])).getText().toString();
		assertEquals(first, String.format("%02d/%02d/%d - %02dH%02d", chosen.getIntExtra("jr", 0), chosen.getIntExtra("mr", 0),
				chosen.getIntExtra("ar", 0), chosen.getIntExtra("her", 0), chosen.getIntExtra("mir", 0)));

		// the return spent at home: the box reuses the native's place
		GeoActivity geo = Robolectric.buildActivity(GeoActivity.class, geo(2, chosen.getIntExtra("jr", 0), chosen.getIntExtra("mr", 0),
				chosen.getIntExtra("ar", 0), chosen.getIntExtra("her", 0), chosen.getIntExtra("mir", 0))).setup().get();
		// The old-place button takes the place from the ori_ extras, and that flow answers with
		// code 19 instead of the 15 seen after a picked city.
		geo.oldPlaceBtn.performClick();
		geo.okBtn.performClick();
		assertEquals(19, shadowOf(geo).getResultCode());
		Intent place = shadowOf(geo).getResultIntent();

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TechniqueRl.class).putExtra("id_rl", 0L)
				.putExtra("latitude_rl", place.getDoubleExtra("latitude", 0)).putExtra("longitude_rl", place.getDoubleExtra("longitude", 0))
				.putExtra("dtu_rl", place.getDoubleExtra("dif_dtu", 0)).putExtra("ete_rl", place.getDoubleExtra("dif_ete", 0))
				.putExtra("pays_rl", place.getStringExtra("pays")).putExtra("etat_rl", place.getStringExtra("etat"))
				.putExtra("ville_rl", place.getStringExtra("ville")).putExtra("dst_rl", place.getStringExtra("dst"))
				.putExtra("code_pays", place.getStringExtra("code_pays")).putExtra("code_etat", place.getStringExtra("code_etat"))
				.putExtra("J", place.getIntExtra("J", 0)).putExtra("M", place.getIntExtra("M", 0)).putExtra("A", place.getIntExtra("A", 0))
				.putExtra("HE", place.getIntExtra("HE", 0)).putExtra("MI", place.getIntExtra("MI", 0))
				.putExtra("id_user", id).putExtra("type_natif", 1).putExtra("type_domification", 1);
		TechniqueRl rl = Robolectric.buildActivity(TechniqueRl.class, intent).setup().get();
		// The return chart's index 1 longitude must lie within 0.2 degree of the natal value.
		assertEquals(rl.natalChart.planetLongitudes[1], rl.revolutionChart.planetLongitudes[1], 0.2);
		String report = ((TechniqueRl.JsBridge) shadowOf((WebView) rl.findViewById(R.id.web_tech)).getJavascriptInterface("Android")).getHtml();
		// The home latitude 48.8566 prints as 48°51’, since 0.8566 × 60 = 51.4 minutes.
		assertTrue(report.contains("Latitude: 48°51’"));
		Cursor row = stored(new RlDbHelper(rl), "rl", id);
		// The stored date follows yyyy-MM-dd, built from the chosen year, month and day.
		assertEquals(String.format("%d-%02d-%02d", chosen.getIntExtra("ar", 0), chosen.getIntExtra("mr", 0), chosen.getIntExtra("jr", 0)),
				row.getString(row.getColumnIndex("date_rl")));

		// the stored return leaves the year's list
		dates = Robolectric.buildActivity(DateRl.class, year).setup().get();
		// The stored return was the first button, so the rebuilt list must hide that slot.
		assertEquals(View.GONE, dates.findViewById(DateRl.rlButtonIds[0]).getVisibility());
	}
}
