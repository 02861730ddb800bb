/*
 * Opens the ephemeris screen for a year and month and reads the HTML table its JavaScript bridge
 * gives to ephemerides.html. The extras A and M give the year and the month, counted from 1.
 * Without them the screen opens on the current month. The next item of the bottom bar moves on one
 * month and rebuilds the table.
 */
package online.dalvalor.atelier2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EphemeridesTest {

    @Test
    public void showsAMonthAndStepsToTheNext() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Ephemerides.class).putExtra("A", 2000).putExtra("M", 1);
        Ephemerides activity = Robolectric.buildActivity(Ephemerides.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.web_ephe);
        assertEquals("file:///android_asset/ephemerides.html", shadowOf(web).getLastLoadedUrl());
        String html = ((Ephemerides.AndroidBridge) shadowOf(web).getJavascriptInterface("Android")).getHtml();
        // Each day opens a row with <tr><td>, so splitting on it yields one piece more than the
        // number of days: 31 for January.
        assertEquals(31, html.split("<tr><td>").length - 1);
        // 1 January 2000, 0h UT: the Sun at 9°52' Capricorn
        assertTrue(html.contains("<tr><td>1</td><td>09<span class='astro'>J</span>52</td>"));

        BottomNavigationView bar = activity.findViewById(R.id.navigation);
        bar.setSelectedItemId(R.id.action_next);
        String[] months = activity.getResources().getStringArray(R.array.mois);
        // The title takes the month name from R.array.mois, indexed from 0, so February is
        // months[1].
        assertEquals(months[1] + " 2000", activity.getTitle().toString());
        html = ((Ephemerides.AndroidBridge) shadowOf(web).getJavascriptInterface("Android")).getHtml();
        // 2000 is divisible by 400, so it is a leap year and February has 29 rows.
        assertEquals(29, html.split("<tr><td>").length - 1);
    }

    @Test
    public void opensOnTheCurrentMonthWithoutExtras() {
        Ephemerides activity = Robolectric.buildActivity(Ephemerides.class).setup().get();
        Calendar now = Calendar.getInstance();
        String[] months = activity.getResources().getStringArray(R.array.mois);
        // Calendar.MONTH also counts from 0 and indexes the same array directly.
        assertEquals(months[now.get(Calendar.MONTH)] + " " + now.get(Calendar.YEAR), activity.getTitle().toString());
    }
}
