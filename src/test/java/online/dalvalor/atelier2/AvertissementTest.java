/*
 * Opens the notice screen with a message extra and checks that the text view shows the pb_fin
 * string, a newline and the message. It then checks that the close button finishes with result
 * code −5000 and echoes the same message back.
 */
package online.dalvalor.atelier2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AvertissementTest {

    @Test
    public void showsNoticeWithMessageAndClosesWithItsCode() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Avertissement.class).putExtra("message", "Disk full");
        Avertissement activity = Robolectric.buildActivity(Avertissement.class, intent).setup().get();

        TextView text = activity.findViewById(R.id.message_avertissement);
        assertEquals(activity.getString(R.string.pb_fin) + "\nDisk full", text.getText().toString());

        activity.findViewById(R.id.id_bt_fermer).performClick();
        // −5000 is the result code the caller receives when the notice is closed.
        assertEquals(-5000, shadowOf(activity).getResultCode());
        assertEquals("Disk full", shadowOf(activity).getResultIntent().getStringExtra("message"));
        assertTrue(activity.isFinishing());
    }
}
