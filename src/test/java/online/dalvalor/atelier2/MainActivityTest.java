/*
 * Drives MainActivity as the hub of the app, whose drawer, options menu and activity results start
 * the other screens. The test checks each started Intent's target and extras instead of running
 * those screens. Results are fed back with receiveResult. A chain such as age, place, then solar
 * return is followed by answering each request in turn and reading the next Intent MainActivity
 * starts. The current native comes from shared preferences, written here as Coordonnees would, and
 * without one, launch opens Coordonnees. The chart is read from the HTML last loaded into
 * web_main, and settings, orbs and deletions are judged by how that page or the stored rows
 * change.
 */
package online.dalvalor.atelier2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import org.robolectric.RuntimeEnvironment;

import app.astro.notoriety.Notoriety;
import app.userdata.UserDatabase;
import app.userdata.UserInfo;

import com.google.android.material.navigation.NavigationView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** MainActivity joins the screens: start, drawer, result chains, transit forms, settings, delete. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** Stores Jane DOE (born as Natives.ann()) as the current native, as Coordonnees does. */
	static long saveNative() {
		// Natives.doe stores the row, and the preferences then name it as current, with the id
		// after the last colon and type_natif 1 for a user.
		long id = Natives.doe("Jane");
		RuntimeEnvironment.getApplication().getSharedPreferences("online.dalvalor.atelier2.prefs", Context.MODE_PRIVATE).edit()
				.putString("natif", "DOE:Jane:19900615:" + id).putInt("type_natif", 1).apply();
		return id;
	}

	static String page(MainActivity activity) {
		// The chart is shown through loadDataWithBaseURL, so its HTML is the data of the last such
		// call.
		return shadowOf((WebView) activity.findViewById(R.id.web_main)).getLastLoadDataWithBaseURL().data;
	}

	static Intent tap(MainActivity activity, int id) {
		((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
		((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
		// The drawer is opened without animation and the item's action is run directly. The return
		// value is the next Intent the activity started, or null when the item started none.
		return shadowOf(activity).getNextStartedActivity();
	}

	static Intent answer(MainActivity activity, Intent request, int code, Intent data) {
		// Delivers code and data as the result of request, then returns whatever MainActivity
		// starts in answer, so one call moves a chain on by one step.
		shadowOf(activity).receiveResult(request, code, data);
		return shadowOf(activity).getNextStartedActivity();
	}

	static void assertExtras(Intent intent, Class<?> screen, String... keys) {
		// The component must name the screen's class and each key must be present; the values are
		// not checked.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		for (String key : keys)
			assertTrue(screen.getSimpleName() + " " + key, intent.hasExtra(key));
	}

	@Test
	public void startOpensCoordonneesThenShowsTheSavedNativesChart() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With no saved native, launch goes straight to Coordonnees for a new entry, so no id_user
		// is sent.
		Intent coord = shadowOf(activity).getNextStartedActivity();
		assertExtras(coord, Coordonnees.class, "type_natif");
		assertTrue(!coord.hasExtra("id_user"));
		long id = saveNative();
		// Code 1 is what Coordonnees returns after a save; MainActivity takes the id and draws
		// that native's chart.
		answer(activity, coord, 1, new Intent().putExtra("nom", "DOE").putExtra("type_natif", 1).putExtra("id", id));
		assertEquals(id, activity.userId);
		assertTrue(page(activity).contains("Jane DOE, 15/06/1990 14h30, Paris") && page(activity).contains("Sun"));
		// birth time unknown, as Coordonnees stores it: the title gives no time
		new UserDatabase(activity).getWritableDatabase().execSQL("UPDATE users SET pasdheure = 1, heure_naissance = '-1-1'");
		// The page is rebuilt after the row changed underneath it, so the title follows the stored
		// no-time flag.
		activity.refreshChart(true);
		assertTrue(page(activity).contains("Jane DOE, 15/06/1990, Paris"));
	}

	@Test
	public void eachDrawerItemStartsItsScreenWithItsExtras() {
		long id = saveNative();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A saved native means that launch starts nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Both transit forms receive these six keys.
		String[] span = {"jd", "md", "ad", "jf", "mf", "af"};
		assertExtras(tap(activity, R.id.id_nouveau), Coordonnees.class, "type_natif");
		assertExtras(tap(activity, R.id.id_base_donnees), ListeNatifs.class, "achat", "type_retour");
		assertExtras(tap(activity, R.id.id_notorietes), ListeNotorietes.class);
		Intent edit = tap(activity, R.id.id_modifier);
		assertExtras(edit, Coordonnees.class, "type_natif");
		assertEquals(id, edit.getLongExtra("id_user", 0));
		assertExtras(tap(activity, R.id.id_carte), ZoomCarte.class, "data", "title");
		// The data string carries the birth date and time, the place's coordinates and two
		// offsets, the names, the house system and one last field. It ends in :1:0 here and :2:0
		// after the settings change.
		assertEquals("15:6:1990:14:30:0:48.8566:2.3522:-1.00:-1.00:Jane:DOE:1:0", tap(activity, R.id.id_carte_active).getStringExtra("data"));
		Intent transit = tap(activity, R.id.id_transit);
		assertExtras(transit, PrmTransit.class, "pas", "minor", "nb_asp", "planetes");
		assertExtras(transit, PrmTransit.class, span);
		// Until an orb is chosen, the transit request carries 0.
		assertEquals(0.0, transit.getDoubleExtra("orbe", -1), 0);
		assertExtras(tap(activity, R.id.id_generique), PrmGenerique.class, span);
		assertExtras(tap(activity, R.id.id_rs), AgeActivity.class, "jour", "mois", "annee", "prenom");
		Intent rl = tap(activity, R.id.id_rl);
		assertExtras(rl, AgeActivity.class, "jour", "mois", "annee", "prenom");
		assertEquals(2, rl.getIntExtra("type", 0));
		assertEquals(id, rl.getLongExtra("id_user", 0));
		int[] progressions = {R.id.id_prog, R.id.id_prog_symb, R.id.id_prog_conv, R.id.id_profection};
		for (int i = 0; i < 4; i++) {
			Intent prog = tap(activity, progressions[i]);
			assertExtras(prog, PageProgressions.class, "title", "type_natif", "type_domification");
			// type_progression follows the drawer order, from 1 for the first item to 4 for
			// profection.
			assertEquals(i + 1, prog.getIntExtra("type_progression", 0));
			assertEquals(id, prog.getLongExtra("id_user", 0));
		}
		assertExtras(tap(activity, R.id.id_direction), PageDirections.class, "id_user", "type_natif", "type_domification");
		// The email item goes through a chooser rather than a fixed app.
		assertEquals(Intent.ACTION_CHOOSER, tap(activity, R.id.id_email).getAction());
	}

	@Test
	public void optionsMenuStartsTheScreensWithoutLauncher() {
		saveNative();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		int year = Calendar.getInstance().get(Calendar.YEAR);
		int[] items = {R.id.main_ingres, R.id.main_nl, R.id.main_ephemerides, R.id.main_orbes, R.id.main_secteurs,
				R.id.main_orbes_prev, R.id.main_settings, R.id.main_achats, R.id.main_avertissement};
		Class<?>[] screens = {CalculAstro.class, CalculAstro.class, Ephemerides.class, Orbes.class, Orbes.class,
				Orbes.class, Settings.class, Achats.class, Avertissement.class};
		// type is read with a default of 0, so an expected 0 means either no type extra or a type
		// of 0.
		int[] types = {1, 2, 0, 1, 2, 3, 0, 0, 0};
		for (int i = 0; i < items.length; i++) {
			shadowOf(activity).clickMenuItem(items[i]);
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertExtras(intent, screens[i]);
			assertEquals(types[i], intent.getIntExtra("type", 0));
			if (i < 2)
				assertEquals(year, intent.getIntExtra("Ac", 0));
		}
		shadowOf(activity).clickMenuItem(R.id.main_ephemerides);
		Intent month = shadowOf(activity).getNextStartedActivity();
		// Calendar.MONTH counts from 0, so the M sent is one more; year * 100 + month checks the
		// year and the month in one comparison.
		assertEquals(year * 100 + Calendar.getInstance().get(Calendar.MONTH) + 1,
				month.getIntExtra("A", 0) * 100 + month.getIntExtra("M", 0));
		// every orb set to 0: back from Orbes, the chart shows the aspects with the orbs saved
		String before = page(activity);
		shadowOf(activity).clickMenuItem(R.id.main_orbes);
		Intent request = shadowOf(activity).getNextStartedActivity();
		Orbes orbes = Robolectric.buildActivity(Orbes.class, request).setup().get();
		for (int aspect = 1; aspect <= 11; aspect++)
			orbes.jsBridge.setOrbes(aspect, orbes.jsBridge.getOrbes(aspect).replaceAll(":\\d+(\\||$)", ":0$1"));
		// Pressing back sets the page's result, which is then delivered to the request
		// MainActivity made.
		orbes.onBackPressed();
		answer(activity, request, shadowOf(orbes).getResultCode(), shadowOf(orbes).getResultIntent());
		// The chart must be drawn again with the new orbs, so the page differs from the one
		// before.
		assertNotEquals(before, page(activity));
	}

	@Test
	public void solarReturnChainRenamesTheExtras() {
		saveNative();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent age = tap(activity, R.id.id_rs);
		// Code 7 is the age screen's answer for a solar return. MainActivity forwards the year,
		// with the native's birthplace under ori_ keys, to GeoActivity.
		Intent geo = answer(activity, age, 7, new Intent().putExtra("age", 31).putExtra("annee", 2010).putExtra("id_user", activity.userId));
		assertExtras(geo, GeoActivity.class, "ori_pays", "ori_etat", "ori_ville", "ori_dst", "ori_code_pays", "ori_code_etat", "ori_lat");
		assertEquals(1, geo.getIntExtra("type_rev", 0));
		// The return is sought on the birth day and month, at the birth time, in the chosen year.
		assertEquals("15/6/2010 14:30", geo.getIntExtra("J", 0) + "/" + geo.getIntExtra("M", 0) + "/" + geo.getIntExtra("A", 0)
				+ " " + geo.getIntExtra("HE", 0) + ":" + geo.getIntExtra("MI", 0));
		// Code 15 brings the place back, and its dif_dtu, dif_ete, latitude and longitude extras
		// reach TechniqueRs renamed with an _rs suffix.
		Intent rs = answer(activity, geo, 15, place());
		assertExtras(rs, TechniqueRs.class, "pays_rs", "etat_rs", "ville_rs", "dst_rs", "code_pays", "code_etat", "type_domification");
		assertEquals(2010, rs.getIntExtra("annee_rs", 0));
		assertEquals(31, rs.getIntExtra("age_rs", 0));
		// Joining doubles into a string prints 5.0 and -1.0, so one expected text checks all four
		// values at once.
		assertEquals("5.0 -1.0 40.71 -74.0", rs.getDoubleExtra("dtu_rs", 0) + " " + rs.getDoubleExtra("ete_rs", 0) + " "
				+ rs.getDoubleExtra("latitude_rs", 0) + " " + rs.getDoubleExtra("longitude_rs", 0));
		assertEquals(activity.userId, rs.getLongExtra("id_user", 0));
	}

	@Test
	public void lunarReturnChainRenamesTheExtras() {
		saveNative();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent age = tap(activity, R.id.id_rl);
		// Code 8 is the lunar return's age answer, which first asks DateRl for the exact date and
		// passes the user id as no_user.
		Intent dateRl = answer(activity, age, 8, new Intent().putExtra("age", 31).putExtra("annee", 2010).putExtra("id_user", activity.userId));
		assertExtras(dateRl, DateRl.class, "type_natif");
		assertEquals(2010, dateRl.getIntExtra("annee_rl", 0));
		assertEquals(activity.userId, dateRl.getLongExtra("no_user", 0));
		// Code 22 brings the date as jr, mr, ar, her and mir. They are renamed J, M, A, HE and MI
		// for GeoActivity, with type_rev 2 for a lunar return.
		Intent geo = answer(activity, dateRl, 22, new Intent().putExtra("jr", 7).putExtra("mr", 4).putExtra("ar", 2010).putExtra("her", 5).putExtra("mir", 9));
		assertExtras(geo, GeoActivity.class, "ori_pays", "ori_ville", "type_natif");
		assertEquals("2 7/4/2010 5:9", geo.getIntExtra("type_rev", 0) + " " + geo.getIntExtra("J", 0) + "/" + geo.getIntExtra("M", 0)
				+ "/" + geo.getIntExtra("A", 0) + " " + geo.getIntExtra("HE", 0) + ":" + geo.getIntExtra("MI", 0));
		// These putExtra calls replace the J, M and A set in place(), so the lunar date, not that
		// one, must reach TechniqueRl.
		Intent rl = answer(activity, geo, 19, place().putExtra("J", 7).putExtra("M", 4).putExtra("A", 2010));
		assertExtras(rl, TechniqueRl.class, "pays_rl", "etat_rl", "ville_rl", "dst_rl", "code_pays", "code_etat", "type_domification");
		assertEquals("5.0 -1.0 40.71 -74.0", rl.getDoubleExtra("dtu_rl", 0) + " " + rl.getDoubleExtra("ete_rl", 0) + " "
				+ rl.getDoubleExtra("latitude_rl", 0) + " " + rl.getDoubleExtra("longitude_rl", 0));
		assertEquals("7/4/2010", rl.getIntExtra("J", 0) + "/" + rl.getIntExtra("M", 0) + "/" + rl.getIntExtra("A", 0));
		assertEquals(1, rl.getIntExtra("type_natif", 0));
	}

	/** GeoActivity's answer: New York. */
	static Intent place() {
		// The offsets keep the sign Coordonnees uses: New York's 5.0 is added to local time to
		// reach UT, and -1.0 is the summer hour.
		return new Intent().putExtra("J", 25).putExtra("M", 3).putExtra("A", 2010).putExtra("HE", 14).putExtra("MI", 30)
				.putExtra("dst", "US01").putExtra("pays", "United States").putExtra("etat", "New York").putExtra("code_pays", "US")
				.putExtra("code_etat", "NY").putExtra("ville", "New York").putExtra("dif_dtu", 5.0).putExtra("dif_ete", -1.0)
				.putExtra("latitude", 40.71).putExtra("longitude", -74.0).putExtra("type_natif", 1);
	}

	@Test
	public void transitFormsLeadToPageTransits() {
		saveNative();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent prm = tap(activity, R.id.id_transit);
		// an empty step, then no point ticked: a toast, and the form stays open
		PrmTransit wrong = Robolectric.buildActivity(PrmTransit.class, prm).setup().get();
		((EditText) wrong.findViewById(R.id.pas_jours)).setText("");
		// An empty step must not close the form.
		wrong.findViewById(R.id.bt_ok).performClick();
		((EditText) wrong.findViewById(R.id.pas_jours)).setText("10");
		for (int box : wrong.pointBoxes)
			((CheckBox) wrong.findViewById(box)).setChecked(false);
		// With every point box cleared, the form refuses with a toast and stays open.
		wrong.findViewById(R.id.bt_ok).performClick();
		assertEquals("Please choose at least one point.", ShadowToast.getTextOfLatestToast());
		assertTrue(!wrong.isFinishing());
		PrmTransit form = Robolectric.buildActivity(PrmTransit.class, prm).setup().get();
		// A fresh form built from the same request; clicking pt0 toggles the first point's box
		// before OK.
		form.findViewById(R.id.pt0).performClick();
		form.findViewById(R.id.bt_ok).performClick();
		ShadowActivity shadow = shadowOf(form);
		Intent page = answer(activity, prm, shadow.getResultCode(), shadow.getResultIntent());
		assertExtras(page, PageTransits.class, "minor", "nb_asp", "type_natif", "type_domification");
		// The points travel as eleven 0/1 flags joined by colons, in box order.
		assertEquals("1:0:0:0:0:1:1:1:1:1:0", page.getStringExtra("planetes"));
		// af arrives as the birth year plus 84.
		assertEquals(1990 + 84, page.getIntExtra("af", 0));
		assertEquals(10, page.getIntExtra("pas", 0));
		assertTrue(!page.getBooleanExtra("generique", true));
		// The chosen points are saved, so the next transit request offers them again.
		assertEquals("1:0:0:0:0:1:1:1:1:1:0", activity.prefs.getString("planetes_impliquees", ""));
		assertEquals("1:0:0:0:0:1:1:1:1:1:0", tap(activity, R.id.id_transit).getStringExtra("planetes"));

		Intent generic = tap(activity, R.id.id_generique);
		PrmGenerique genericForm = Robolectric.buildActivity(PrmGenerique.class, generic).setup().get();
		// The generic form sends one point: pl5 arrives as planete 5, and generique true sets
		// PageTransits to that mode.
		genericForm.findViewById(R.id.pl5).performClick();
		genericForm.findViewById(R.id.bt_ok).performClick();
		page = answer(activity, generic, shadowOf(genericForm).getResultCode(), shadowOf(genericForm).getResultIntent());
		assertExtras(page, PageTransits.class, "orbe", "minor", "type_natif", "type_domification", "jd", "af");
		assertTrue(page.getBooleanExtra("generique", false));
		assertEquals(5, page.getIntExtra("planete", 0));
		assertEquals(10, page.getIntExtra("pas", 0));
		assertEquals(activity.userId, page.getLongExtra("id_user", 0));
	}

	@Test
	public void settingsChangeTheHouseSystemOfTheChart() {
		saveNative();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		String before = page(activity);
		shadowOf(activity).clickMenuItem(R.id.main_settings);
		Intent request = shadowOf(activity).getNextStartedActivity();
		Settings settings = Robolectric.buildActivity(Settings.class, request).setup().get();
		RadioGroup group = settings.findViewById(R.id.radioGroup);
		// The first house system is the one selected at the start.
		assertTrue(((android.widget.RadioButton) group.getChildAt(0)).isChecked());
		group.getChildAt(1).performClick();
		settings.onBackPressed();
		answer(activity, request, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
		// The second radio gives house system 2, which the chart and the data string then use; a
		// new MainActivity reads it back, so it was saved.
		assertEquals(2, activity.domificationType);
		assertNotEquals(before, page(activity));
		assertTrue(tap(activity, R.id.id_carte_active).getStringExtra("data").endsWith(":2:0"));
		assertEquals(2, Robolectric.buildActivity(MainActivity.class).setup().get().domificationType);
	}

	@Test
	public void deleteRemovesTheNative() {
		long id = saveNative();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		confirmDelete(activity, "Jane");
		assertNull(UserInfo.loadById(activity, id));
		Intent coord = shadowOf(activity).getNextStartedActivity();
		assertExtras(coord, Coordonnees.class, "type_natif");
		// a famous person made current, then a new native abandoned: the famous person stays current
		answer(activity, tap(activity, R.id.id_notorietes), 3, new Intent().putExtra("id", 1L).putExtra("type_natif", 2));
		// Code 1 with an empty name and id -1 is an abandoned new entry, and it must not replace
		// the current native.
		answer(activity, tap(activity, R.id.id_nouveau), 1, new Intent().putExtra("nom", "").putExtra("id", -1));
		confirmDelete(activity, activity.notorieteData.firstName);
		// Deleting a famous person removes that person's row from the famous-people data.
		assertNull(Notoriety.findById(activity, 1));
	}

	/**
	 * Asks for deletion from the drawer, checks that the confirmation names the native, and
	 * confirms. It then idles the main looper, so any work the confirmation posted there has run
	 * before the caller checks.
	 */
	static void confirmDelete(MainActivity activity, String name) {
		tap(activity, R.id.id_supprimer);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The message must contain the name followed by 'file, as the dialog text reads.
		assertTrue(shadowOf(dialog).getMessage().toString().contains(name + "'file"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
