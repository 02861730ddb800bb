/*
 * Shows the current native's chart as an HTML page in a WebView and routes every child screen.
 * onCreate restores the purchase flag, house system, native type and id from preferences,
 * registers the one result launcher, then draws the chart, or opens Coordonnees when no record
 * loads. refreshChart loads the user or notoriety record named by nativeType and userId, runs
 * ChartBuilder and joins ChartHtml's pieces into the page. onResult switches on the result code
 * and either updates that shared state and redraws or chains to the next screen: 14, 7, 15 for a
 * solar return and 18, 8, 22, 19 for a lunar one.
 */
package online.dalvalor.atelier2;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import app.astro.notoriety.NotorieteDbHelper;
import app.astro.notoriety.Notoriety;
import app.astro.ui.ChartBuilder;
import app.astro.ui.ChartHtml;
import app.navigation.MenuItemHandler;
import app.userdata.UserDatabase;
import app.userdata.UserInfo;

import com.google.android.material.navigation.NavigationView;

import java.util.Calendar;
import java.util.Locale;

/**
 * Main screen: the chart page of the current native, the drawer (run by MenuItemHandler) and the
 * options menu. Every screen it starts answers through resultLauncher, dispatched by result code.
 */
public class MainActivity extends AppCompatActivity {

	public int nativeType;                 // 1 = user (userData), else notoriety (notorieteData)
	public long userId;                    // id of the current native in its own table
	public UserInfo userData;
	public Notoriety notorieteData;
	public int domificationType;           // house system: 1 Regiomontanus, 2 equal houses
	public SharedPreferences prefs;
	/**
	 * Read from the "achat" preference and read again on result codes 1 and 50.
	 */
	public boolean purchased;
	public ActivityResultLauncher<Intent> resultLauncher;
	public ActionBarDrawerToggle drawerToggle;
	public WebView webView;
	/**
	 * Stored at code 7 and read back when code 15 or 19 arrives.
	 */
	public int ageRs;                      // age chosen for a solar return (code 7), sent with code 15

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		prefs = getSharedPreferences("online.dalvalor.atelier2.prefs", MODE_PRIVATE);
		// AndroidX needs this registration before the activity starts, hence here in onCreate;
		// every launch in this class and in MenuItemHandler's flow answers through onResult.
		resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onResult);
		NavigationView nav = findViewById(R.id.nav_view);
		nav.setNavigationItemSelectedListener(new MenuItemHandler(nav));
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		drawerToggle = new ActionBarDrawerToggle(this, drawer, R.string.main_open, R.string.main_close);
		drawer.addDrawerListener(drawerToggle);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Runs after the home button is enabled so the toggle shows the drawer icon.
		drawerToggle.syncState();
		webView = findViewById(R.id.web_main);

		purchased = prefs.getBoolean("achat", false);
		domificationType = prefs.getInt("type_domification", 1);
		nativeType = prefs.getInt("type_natif", 1);
		// natif is NAME:First:date:id; only the 4th field (id) has the same form for every writer.
		String[] natif = prefs.getString("natif", "").split(":");
		// An empty preference splits into one empty field, so userId becomes 0; a fourth field
		// that is not a number makes parseLong throw.
		userId = natif.length > 3 ? Long.parseLong(natif[3]) : 0;
		refreshChart(true);
		// Both stay null when userId is 0 or no record matches, and then the form for a new user
		// opens.
		if (userData == null && notorieteData == null)
			openCoordinates(false);
	}

	/** Starts Coordonnees: a new user (false) or the current native to edit (true). */
	public void openCoordinates(boolean edit) {
		Intent intent = new Intent(this, Coordonnees.class);
		// A new native always goes into the user table, type 1.
		intent.putExtra("type_natif", edit ? nativeType : 1);
		if (edit)
			intent.putExtra("id_user", userId);
		intent.putExtra("type_domification", domificationType);
		resultLauncher.launch(intent);
	}

	public void openNatifList() {
		Intent intent = new Intent(this, ListeNatifs.class);
		intent.putExtra("title", getTitle().toString());
		intent.putExtra("id_user", userId);
		intent.putExtra("achat", purchased);
		intent.putExtra("type_retour", 2);
		resultLauncher.launch(intent);
	}

	/** Shows the chart page of the current native; reload reads its record again first. */
	public void refreshChart(boolean reload) {
		if (reload) {
			// At most one of the two records is set after a reload, chosen by nativeType. Without
			// reload the records already loaded are reused, as after a change of orbs or house
			// system.
			userData = nativeType == 1 && userId > 0 ? UserInfo.loadById(this, userId) : null;
			notorieteData = nativeType != 1 && userId > 0 ? Notoriety.findById(this, userId) : null;
		}
		ChartBuilder builder = new ChartBuilder(this);
		// withAspects makes compute() read the orb table and fill data.angles, which the Aspects
		// section below lists.
		builder.withAspects = true;
		builder.withHouses = true;
		builder.withPlanets = true;
		String title;
		if (userData != null) {
			UserInfo u = userData;
			builder.compute(u.birthDay, u.birthMonth, u.birthYear, u.birthHour, u.birthMinute, u.latitude, u.longitude,
					u.utOffset, u.summerOffset, domificationType, u.noTime);
			// Locale.ENGLISH fixes the digits, and the clock time is left out when the birth time
			// is unknown.
			title = String.format(Locale.ENGLISH, "%s %s, %02d/%02d/%d%s, %s (%s)", u.firstName, u.lastName,
					u.birthDay, u.birthMonth, u.birthYear, u.noTime ? "" : String.format(Locale.ENGLISH, " %02dh%02d",
					u.birthHour, u.birthMinute), u.city, u.country);
		} else if (notorieteData != null) {
			Notoriety n = notorieteData;
			builder.compute(n.birthDay, n.birthMonth, n.birthYear, n.birthHour, n.birthMinute, n.latitude, n.longitude,
					n.dtu, n.ete, domificationType, n.unknown_time);
			title = String.format(Locale.ENGLISH, "%s %s, %02d/%02d/%d%s, %s (%s)", n.firstName, n.lastName,
					n.birthDay, n.birthMonth, n.birthYear, n.unknown_time ? "" : String.format(Locale.ENGLISH, " %02dh%02d",
					n.birthHour, n.birthMinute), n.city, n.country);
		} else {
			// With no native, the page is cleared and nothing is drawn.
			webView.loadDataWithBaseURL("file:///android_asset/", "", "text/html", "utf-8", null);
			return;
		}
		ChartHtml chartHtml = new ChartHtml(this, getResources().getDisplayMetrics(), builder.data, 1, 1,
				new boolean[13], new int[12]);
		StringBuilder page = new StringBuilder("<html><head><meta charset='utf-8'><link rel='stylesheet' href='page.css'>"
				+ "</head><body><h3>").append(title).append("</h3><table>");
		// Points 0..12 each add the second string that positionRows returns.
		for (int i = 0; i <= 12; i++)
			page.append(chartHtml.positionRows(i)[1]);
		page.append("</table><h3>Aspects</h3><table>");
		for (int i = 0; i < builder.data.angles.count; i++) {
			// Aspect i is asked for as 1000 + i, apart from point numbers 0..12; a null answer
			// adds nothing.
			String[] rows = chartHtml.positionRows(1000 + i);
			if (rows != null)
				page.append(rows[1]);
		}
		page.append("</table><p>").append(chartHtml.describeCelestial(1)).append("<br>")
				.append(chartHtml.describeCelestial(2)).append("<br>").append(chartHtml.describeCelestial(3))
				.append("</p>").append(chartHtml.elementsTable()).append(chartHtml.fixedStarsHtml()).append("</body></html>");
		// The asset base URL lets the relative page.css load from the app's assets.
		webView.loadDataWithBaseURL("file:///android_asset/", page.toString(), "text/html", "utf-8", null);
	}

	/** Starts ZoomCarte with the chart data string of the current native (as CarteActive's). */
	public void openZoomMap() {
		String data;
		if (userData != null) {
			UserInfo u = userData;
			// The fields are joined by colons in a fixed order of fourteen, with the sixth always
			// 0. Locale.ENGLISH keeps '.' as the decimal mark so no extra separator appears in the
			// numbers.
			data = String.format(Locale.ENGLISH, "%d:%d:%d:%d:%d:%d:%.4f:%.4f:%.2f:%.2f:%s:%s:%d:%d", u.birthDay, u.birthMonth,
					u.birthYear, u.birthHour, u.birthMinute, 0, u.latitude, u.longitude, u.utOffset, u.summerOffset,
					u.firstName, u.lastName, domificationType, u.noTime ? 1 : 0);
		} else if (notorieteData != null) {
			Notoriety n = notorieteData;
			data = String.format(Locale.ENGLISH, "%d:%d:%d:%d:%d:%d:%.4f:%.4f:%.2f:%.2f:%s:%s:%d:%d", n.birthDay, n.birthMonth,
					n.birthYear, n.birthHour, n.birthMinute, 0, n.latitude, n.longitude, n.dtu, n.ete,
					n.firstName, n.lastName, domificationType, n.unknown_time ? 1 : 0);
		} else
			return;
		Intent intent = new Intent(this, ZoomCarte.class);
		intent.putExtra("data", data);
		intent.putExtra("title", nativeName());
		intent.putExtra("type_carte", 1);
		resultLauncher.launch(intent);
	}

	/** First name of the current native, or "" when there is none. */
	public String nativeName() {
		return userData != null ? userData.firstName : notorieteData != null ? notorieteData.firstName : "";
	}

	/** Asks for confirmation; with delete set, OK deletes the current native's row. */
	public void showDialog(String message, final boolean delete) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this).setMessage(message);
		if (delete) {
			dialog.setNegativeButton(android.R.string.cancel, null);
			dialog.setPositiveButton(android.R.string.ok, (d, which) -> {
				// nativeType picks both the helper and the table, so the id is deleted from the
				// table it came from.
				SQLiteOpenHelper helper = nativeType == 1 ? new UserDatabase(this) : new NotorieteDbHelper(this);
				helper.getWritableDatabase().delete(nativeType == 1 ? "users" : "notorietes", "id = ?",
						new String[]{String.valueOf(userId)});
				helper.close();
				// The stored native is forgotten and userId set to 0 before the redraw, so the
				// reload finds nothing and the page empties before the form for a new user opens.
				prefs.edit().remove("natif").remove("type_natif").apply();
				userId = 0;
				refreshChart(true);
				openCoordinates(false);
			});
		} else
			dialog.setPositiveButton(android.R.string.ok, null);
		dialog.show();
	}

	/** Fills the extras of the native's birth date, time and place (GeoActivity, AgeActivity). */
	public void putNative(Intent intent) {
		intent.putExtra("id_user", userId);
		intent.putExtra("type_natif", nativeType);
		intent.putExtra("prenom", nativeName());
		if (userData != null) {
			UserInfo u = userData;
			int[] date = {u.birthDay, u.birthMonth, u.birthYear, u.birthHour, u.birthMinute};
			putPlace(intent, date, u.country, u.state, u.city, u.dst, u.countryCode, u.stateCode, u.latitude, u.longitude);
		} else if (notorieteData != null) {
			Notoriety n = notorieteData;
			int[] date = {n.birthDay, n.birthMonth, n.birthYear, n.birthHour, n.birthMinute};
			putPlace(intent, date, n.country, n.state, n.city, n.dst, n.countryCode, n.stateCode, n.latitude, n.longitude);
		}
	}

	public static void putPlace(Intent intent, int[] date, String country, String state, String city, String dst,
			String countryCode, String stateCode, double latitude, double longitude) {
		// The date goes out twice, as jour/mois/annee and as J/M/HE/MI; the year is never put
		// under A, so callers add it themselves.
		intent.putExtra("jour", date[0]).putExtra("mois", date[1]).putExtra("annee", date[2]);
		intent.putExtra("J", date[0]).putExtra("M", date[1]).putExtra("HE", date[3]).putExtra("MI", date[4]);
		intent.putExtra("ori_pays", country).putExtra("ori_etat", state).putExtra("ori_ville", city)
				.putExtra("ori_dst", dst).putExtra("ori_code_pays", countryCode).putExtra("ori_code_etat", stateCode)
				.putExtra("ori_lat", latitude).putExtra("ori_lon", longitude);
	}

	/** Adds the extras every report screen reads about the current native. */
	public Intent report(Class<?> screen) {
		return new Intent(this, screen).putExtra("id_user", userId).putExtra("type_natif", nativeType)
				.putExtra("type_domification", domificationType);
	}

	/** One callback for every screen MainActivity and MenuItemHandler start, by result code. */
	public void onResult(ActivityResult result) {
		Intent data = result.getData();
		// A screen that finishes without result data changes nothing.
		if (data == null)
			return;
		Intent intent;
		switch (result.getResultCode()) {
			case 1:     // Coordonnees (nom, id); CalculAstro, Ephemerides, Orbes and ZoomCarte send no native
				purchased = prefs.getBoolean("achat", purchased);     // Coordonnees' unlock code
				// Only a result with "nom" and a positive id switches the native; otherwise the
				// current records are redrawn as they are.
				if (data.hasExtra("nom") && data.getLongExtra("id", -1) > 0) {
					nativeType = data.getIntExtra("type_natif", 1);
					userId = data.getLongExtra("id", -1);
					// Only the type is saved here.
					prefs.edit().putInt("type_natif", nativeType).apply();
					refreshChart(true);
				} else
					refreshChart(false);    // Orbes: the aspects with the orbs just saved
				break;
			case 2:     // ListeNatifs: -1 new native, >0 picked, -100 back
			case 3:     // ListeNotorietes
				long id = data.getLongExtra("id", -1);
				// -1 starts a new native only for code 2, while -100 or any other non-positive id
				// leaves everything unchanged.
				if (id == -1 && result.getResultCode() == 2)
					openCoordinates(false);
				else if (id > 0) {
					// Code 2 picks from the user table (type 1) and code 3 from notoriety (type
					// 2).
					nativeType = result.getResultCode() == 2 ? 1 : 2;
					userId = id;
					refreshChart(true);
				}
				break;
			case 7:     // AgeActivity, solar return: where?
				ageRs = data.getIntExtra("age", -1);
				if (ageRs > 0) {
					intent = new Intent(this, GeoActivity.class);
					putNative(intent);
					// putNative runs first, so A here is added to its extras without clashing.
					intent.putExtra("type_rev", 1).putExtra("A", data.getIntExtra("annee", 0));
					resultLauncher.launch(intent);
				}
				break;
			case 8:     // AgeActivity, lunar return: which date?
				if (data.getIntExtra("age", -1) > 0) {
					// no_user takes the id the age screen returns, or the current userId when it
					// sends none.
					intent = report(DateRl.class).putExtra("annee_rl", data.getIntExtra("annee", 0))
							.putExtra("no_user", data.getLongExtra("id_user", userId));
					resultLauncher.launch(intent);
				}
				break;
			case 22:    // DateRl: lunar return date (UT), where?
				intent = new Intent(this, GeoActivity.class);
				putNative(intent);
				// These puts come after putNative, so the return date replaces the birth J, M, HE
				// and MI.
				intent.putExtra("type_rev", 2).putExtra("J", data.getIntExtra("jr", 0)).putExtra("M", data.getIntExtra("mr", 0))
						.putExtra("A", data.getIntExtra("ar", 0)).putExtra("HE", data.getIntExtra("her", 0))
						.putExtra("MI", data.getIntExtra("mir", 0));
				resultLauncher.launch(intent);
				break;
			case 15:    // GeoActivity, solar return place
			case 19:    // GeoActivity, lunar return place
				String s = result.getResultCode() == 15 ? "_rs" : "_rl";
				// The suffix names every place extra, while the year, age and J/M/A/HE/MI go under
				// the same keys for both codes; ageRs is the value kept from code 7.
				intent = report(s.equals("_rs") ? TechniqueRs.class : TechniqueRl.class).putExtra("id" + s, 0L)
						.putExtra("latitude" + s, data.getDoubleExtra("latitude", 0))
						.putExtra("longitude" + s, data.getDoubleExtra("longitude", 0))
						.putExtra("dtu" + s, data.getDoubleExtra("dif_dtu", 0)).putExtra("ete" + s, data.getDoubleExtra("dif_ete", 0))
						.putExtra("pays" + s, data.getStringExtra("pays")).putExtra("etat" + s, data.getStringExtra("etat"))
						.putExtra("ville" + s, data.getStringExtra("ville")).putExtra("dst" + s, data.getStringExtra("dst"))
						.putExtra("code_pays", data.getStringExtra("code_pays")).putExtra("code_etat", data.getStringExtra("code_etat"))
						.putExtra("annee_rs", data.getIntExtra("A", 0)).putExtra("age_rs", ageRs)
						.putExtra("J", data.getIntExtra("J", 0)).putExtra("M", data.getIntExtra("M", 0))
						.putExtra("A", data.getIntExtra("A", 0)).putExtra("HE", data.getIntExtra("HE", 0))
						.putExtra("MI", data.getIntExtra("MI", 0));
				resultLauncher.launch(intent);
				break;
			case 14:    // ListeRS: a stored solar return, or -1 for a new one
			case 18:    // ListeRL
				String key = result.getResultCode() == 14 ? "id_rs" : "id_rl";
				long idRev = data.getLongExtra(key, -1);
				// -1 asks for a new return, starting with its age (type 1 solar, 2 lunar); any
				// other id opens the stored report.
				if (idRev == -1) {
					intent = new Intent(this, AgeActivity.class);
					putNative(intent);
					intent.putExtra("type", result.getResultCode() == 14 ? 1 : 2);
				} else
					intent = report(key.equals("id_rs") ? TechniqueRs.class : TechniqueRl.class).putExtra(key, idRev);
				resultLauncher.launch(intent);
				break;
			case 21:    // PrmTransit
			case 23:    // PrmGenerique
				// The result's extras are copied after report()'s, so any key the parameter screen
				// returns under the same name replaces the one report() set.
				intent = report(PageTransits.class).putExtras(data).putExtra("generique", result.getResultCode() == 23);
				// Only the generic screen's step is passed, 10 days when it sends none.
				if (result.getResultCode() == 23)
					intent.putExtra("pas", data.getIntExtra("pas_jours", 10));
				resultLauncher.launch(intent);
				break;
			case 24:    // Settings: house system
				// The choice is saved so that onCreate restores it, then the chart is redrawn
				// without reloading the record.
				domificationType = data.getIntExtra("type_domification", 1);
				prefs.edit().putInt("type_domification", domificationType).apply();
				refreshChart(false);
				break;
			case 50:    // Achats
				// mAchats is preferred, then achat, then the saved preference.
				purchased = data.getBooleanExtra("mAchats", data.getBooleanExtra("achat", prefs.getBoolean("achat", false)));
				break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The drawer toggle gets the home button first, so it opens or closes the drawer instead
		// of reaching the items below.
		if (drawerToggle.onOptionsItemSelected(item))
			return true;
		// Calendar.MONTH counts from 0, hence the + 1 for Ephemerides.
		Calendar now = Calendar.getInstance();
		int id = item.getItemId();
		Intent intent;
		if (id == R.id.main_ingres || id == R.id.main_nl)
			intent = report(CalculAstro.class).putExtra("Ac", now.get(Calendar.YEAR)).putExtra("type", id == R.id.main_ingres ? 1 : 2);
		else if (id == R.id.main_ephemerides)
			intent = new Intent(this, Ephemerides.class).putExtra("A", now.get(Calendar.YEAR)).putExtra("M", now.get(Calendar.MONTH) + 1);
		else if (id == R.id.main_orbes || id == R.id.main_secteurs || id == R.id.main_orbes_prev)
			intent = new Intent(this, Orbes.class).putExtra("type", id == R.id.main_orbes ? 1 : id == R.id.main_secteurs ? 2 : 3);
		else if (id == R.id.main_settings)
			intent = new Intent(this, Settings.class).putExtra("type_domification", domificationType);
		else if (id == R.id.main_achats)
			intent = new Intent(this, Achats.class);
		else if (id == R.id.main_avertissement)
			intent = new Intent(this, Avertissement.class);
		else
			return super.onOptionsItemSelected(item);
		resultLauncher.launch(intent);
		return true;
	}
}
