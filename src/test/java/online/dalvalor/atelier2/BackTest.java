/*
 * Opens the transits and directions screens with minimal extras and checks that back finishes each
 * one.
 */
package online.dalvalor.atelier2;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackTest {

    /**
     * putExtras copies the given intent's extras onto one aimed at cls, and setup takes the
     * activity through creation up to resume.
     */
    private static <T extends Activity> T open(Class<T> cls, Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtras(extras);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    @Test
    public void backLeavesTransitsAndDirections() {
        Intent famous = new Intent().putExtra("type_natif", 2).putExtra("id_user", 1L);
        // new Intent(famous) makes a copy, so the transit dates and the eleven-entry planetes list
        // never reach the intent later given to PageDirections.
        PageTransits transits = open(PageTransits.class, new Intent(famous).putExtra("planetes", "0:0:0:0:0:1:1:1:1:1:0")
                .putExtra("jd", 1).putExtra("md", 1).putExtra("ad", 2024).putExtra("jf", 2).putExtra("mf", 1).putExtra("af", 2024));
        transits.onBackPressed();
        assertTrue(transits.isFinishing());
        PageDirections directions = open(PageDirections.class, famous);
        directions.onBackPressed();
        assertTrue(directions.isFinishing());
    }
}
