/*
 * Drives CalculAstro, which builds an HTML table of solar ingresses (type 1) or new moons (type 2)
 * for the year given in Ac. The tests parse the Carte(...) calls in that HTML to check dates and
 * times. Later tests page through years with the bottom navigation and switch mode from the
 * options menu. They also call the JavaScript bridge the way a row would and check how shown times
 * carry minutes into the hour and day.
 */
package online.dalvalor.atelier2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.webkit.WebView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalculAstroTest {

    private static CalculAstro open(int year, int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalculAstro.class)
                .putExtra("Ac", year).putExtra("type", type);
        return Robolectric.buildActivity(CalculAstro.class, intent).setup().get();
    }

    /** The Carte(d,m,y,h,mi,n) arguments of each table row. */
    private static List<int[]> rows(String html) {
        List<int[]> rows = new ArrayList<>();
        // Each match yields six ints, in the order day, month, year, hour, minute and the sixth
        // argument.
        Matcher m = Pattern.compile("Carte\\((\\d+),(\\d+),(\\d+),(\\d+),(\\d+),(\\d+)\\)").matcher(html);
        while (m.find()) {
            int[] row = new int[6];
            for (int i = 0; i < 6; i++) row[i] = Integer.parseInt(m.group(i + 1));
            rows.add(row);
        }
        return rows;
    }

    private static void assertNear(int day, int month, int year, int hour, int minute, int[] row) {
        assertEquals(day + "/" + month + "/" + year, row[0] + "/" + row[1] + "/" + row[2]);
        // Dates must match exactly, while times may differ by up to 30 minutes, compared as
        // minutes of the day.
        assertTrue("time " + row[3] + ":" + row[4], Math.abs(row[3] * 60 + row[4] - (hour * 60 + minute)) <= 30);
    }

    @Test
    public void listsThirteenSolarIngressesWithTheMarchEquinox() {
        List<int[]> rows = rows(open(2024, 1).html);
        // Thirteen rows: the December solstice of the previous year, then the twelve ingresses of
        // this year, putting the March equinox at index 3.
        assertEquals(13, rows.size());
        assertNear(22, 12, 2023, 3, 27, rows.get(0));
        assertNear(20, 3, 2024, 3, 6, rows.get(3));
        assertNear(21, 12, 2024, 9, 20, rows.get(12));
    }

    @Test
    public void listsTheNewMoonsOfTheYear() {
        List<int[]> rows = rows(open(2024, 2).html);
        // Thirteen new moons fall in 2024, from 11 January to 30 December.
        assertEquals(13, rows.size());
        assertNear(11, 1, 2024, 11, 57, rows.get(0));
        assertNear(9, 2, 2024, 22, 59, rows.get(1));
        assertNear(30, 12, 2024, 22, 27, rows.get(12));
    }

    @Test
    public void yearNextAndBackAndModeRebuildTheTable() {
        CalculAstro activity = open(2024, 1);
        BottomNavigationView nav = activity.findViewById(R.id.nav_annees);
        nav.getMenu().performIdentifierAction(R.id.action_next, 0);
        // action_next moves to 2025, so index 3 now holds the 2025 March equinox.
        assertNear(20, 3, 2025, 9, 1, rows(activity.html).get(3));
        nav.getMenu().performIdentifierAction(R.id.action_back, 0);
        // Two steps back from 2025 land on 2023.
        nav.getMenu().performIdentifierAction(R.id.action_back, 0);
        assertNear(20, 3, 2023, 21, 24, rows(activity.html).get(3));
        // Switching to new moons keeps the year at 2023, which has twelve.
        shadowOf(activity).clickMenuItem(R.id.nl);
        List<int[]> moons = rows(activity.html);
        assertEquals(12, moons.size());
        assertNear(21, 1, 2023, 20, 53, moons.get(0));
    }

    @Test
    public void rowOpensTheChartOfItsDate() {
        CalculAstro activity = open(2024, 1);
        WebView web = activity.findViewById(R.id.web_ephe);
        assertEquals("file:///android_asset/ingres_nl.html", shadowOf(web).getLastLoadedUrl());
        ((CalculAstro.AstroJsBridge) shadowOf(web).getJavascriptInterface("Android")).Carte(20, 3, 2024, 3, 6, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZoomCarte.class.getName(), started.getComponent().getClassName());
        // ZoomCarte must receive exactly this colon-joined string: the date and time fields, then
        // the labels and flags.
        assertEquals("20:3:2024:3:6:0:::::Solar ingres:H:1:0", started.getStringExtra("data"));
    }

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
        // Setting year directly and calling refreshTable rebuilds the table without using the
        // navigation.
        calc.year = 2013;
        calc.refreshTable();
        assertTrue(calc.html, calc.html.contains("May 10, 2013 - 00H30'"));
        // Times are shown to the minute, and a carried minute must roll into the hour and day
        // rather than print 24H or 60'.
        assertFalse(calc.html.contains("24H") || calc.html.contains("H60'"));

        // Choosing the ingresses moves the check mark to them.
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = calc.menu;
        assertTrue(menu.findItem(R.id.nl).isChecked());
        calc.onOptionsItemSelected(menu.findItem(R.id.ingres));
        // Idling again lets any requested menu rebuild run before the check states are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(calc.menu.findItem(R.id.ingres).isChecked());
        assertFalse(calc.menu.findItem(R.id.nl).isChecked());
    }
}
