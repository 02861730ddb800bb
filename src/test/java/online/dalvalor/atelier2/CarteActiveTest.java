/*
 * Drives CarteActive through Robolectric and checks what its JavaScript bridge hands the chart
 * page. It then checks how the transit and progression bars change the date and year the page
 * reads. The activity is built from a birth data string, and every later check goes through the
 * "Android" object registered on its WebView, so the bridge and the bottom bars share one state.
 * The steps depend on their order: chart data first, then transit mode, then back out of it before
 * progressions.
 */
package online.dalvalor.atelier2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J12-J14: the interactive chart, its transit date and its progression years. */
@RunWith(RobolectricTestRunner.class)
public class CarteActiveTest {

	@Test
	public void chartTransitDateAndProgressionYears() throws Exception {
		// the data string the drawer's id_carte_active item sends (day:month:year:...)
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarteActive.class)
				.putExtra("data", "15:6:1990:14:30:0:48.8566:2.3522:-1.00:-1.00:Ann:DOE:1:0").putExtra("type_carte", 1);
		// setup() runs the whole lifecycle, so the page is already loaded and the bridge
		// registered when the asserts run.
		CarteActive a = Robolectric.buildActivity(CarteActive.class, intent).setup().get();
		assertEquals("file:///android_asset/Cartes/index.html", shadowOf(a.webView).getLastLoadedUrl());
		CarteActive.WebBridge bridge = (CarteActive.WebBridge) shadowOf(a.webView).getJavascriptInterface("Android");
		String[] positions = bridge.getPosition().split(":");
		assertEquals(13, positions.length);
		// 15 June 1990, 12:30 UT: the Sun at 24° Gemini
		assertEquals(84.0, Double.parseDouble(positions[0]), 0.5);
		assertEquals(12, bridge.getMS().split(":").length);
		String[] aspects = bridge.getAspects().split("\\|");
		assertTrue(aspects.length > 5);
		// Each aspect is three integers joined by colons, and the last may be negative; the aspect
		// text serves as the failure message.
		for (String aspect : aspects) assertTrue(aspect, aspect.matches("\\d+:\\d+:-?\\d+"));
		assertEquals("Ann", bridge.getPrenom());

		// transits: next and back step one day across the year and February ends
		a.carteNav.setSelectedItemId(R.id.action_transit);
		bridge.setDateTransit(31, 12, 2024);
		a.transitNav.setSelectedItemId(R.id.action_next);
		// One day on from 31 December rolls over both the month and the year, and the page is told
		// to redraw through UpdateTransit.
		assertEquals("1:1:2025", bridge.getCurrentDate());
		assertEquals("javascript:UpdateTransit()", shadowOf(a.webView).getLastLoadedUrl());
		a.transitNav.setSelectedItemId(R.id.action_back);
		assertEquals("31:12:2024", bridge.getCurrentDate());
		bridge.setDateTransit(1, 3, 2024);
		a.transitNav.setSelectedItemId(R.id.action_back);
		// 2024 is a leap year, so one day back from 1 March lands on 29 February.
		assertEquals("29:2:2024", bridge.getCurrentDate());
		a.transitNav.setSelectedItemId(R.id.action_date);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so 6 is July: 7 in the bridge date, and zero-padded in
		// the item title.
		picker.updateDate(2030, 6, 14);
		picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
		assertEquals("14:7:2030", bridge.getCurrentDate());
		assertEquals("14-07-2030", a.transitNav.getMenu().findItem(R.id.action_date).getTitle().toString());

		// progressions: the page sets the year from its bridge thread
		a.transitNav.setSelectedItemId(R.id.action_retour);
		a.carteNav.setSelectedItemId(R.id.action_prog);
		assertEquals("javascript:Progressions(1)", shadowOf(a.webView).getLastLoadedUrl());
		// setProgAnnee is called off the main thread, as the page calls it, so idling the main
		// looper runs the UI work it hands over; the titles then show one year on either side of
		// 5.
		Thread page = new Thread(() -> bridge.setProgAnnee(5));
		page.start();
		page.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("4 years", a.progNav.getMenu().findItem(R.id.action_back).getTitle().toString());
		assertEquals("6 years", a.progNav.getMenu().findItem(R.id.action_next).getTitle().toString());
	}
}
