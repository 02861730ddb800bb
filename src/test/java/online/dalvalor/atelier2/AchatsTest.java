/*
 * Opens the purchase activity under Robolectric and advances the main looper past its start delay.
 * It then taps the first purchase button, checks the error text and OK button, and presses back.
 */
package online.dalvalor.atelier2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Purchase screen on a host without the store's billing service: buy ends unpaid, back leaves. */
@RunWith(RobolectricTestRunner.class)
public class AchatsTest {

	@Test
	public void buyEndsUnpaidAndBackReturnsTheFlag() {
		Achats achats = Robolectric.buildActivity(Achats.class).setup().get();
		// the screen ignores taps within 3 s of the clock's start
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

		achats.findViewById(R.id.achat1).performClick();

		TextView info = achats.findViewById(R.id.info);
		assertEquals(achats.getString(R.string.error_achat), info.getText().toString());
		assertEquals(View.VISIBLE, info.getVisibility());
		assertEquals(View.VISIBLE, achats.findViewById(R.id.id_ok).getVisibility());

		achats.onBackPressed();
		assertTrue(achats.isFinishing());
		assertEquals(50, shadowOf(achats).getResultCode());
		// getBooleanExtra defaults to true here, so assertFalse proves the achat extra is present
		// and set to false.
		assertFalse(shadowOf(achats).getResultIntent().getBooleanExtra("achat", true));
	}
}
