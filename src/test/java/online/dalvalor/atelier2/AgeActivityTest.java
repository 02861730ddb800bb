/*
 * Starts AgeActivity with a birth date, a type and a first name. It then clicks one row of the
 * list and reads the age and year that the activity puts in its result intent.
 */
package online.dalvalor.atelier2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AgeActivityTest {

	@Test
	public void aLateRowGivesItsOwnAgeAndYear() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AgeActivity.class)
				.putExtra("jour", 15).putExtra("mois", 6).putExtra("annee", 1990).putExtra("type", 2).putExtra("prenom", "Ann");
		AgeActivity ages = Robolectric.buildActivity(AgeActivity.class, intent).setup().get();
		ListView list = ages.findViewById(R.id.liste_ages);
		// Row 60 of 1991..2073 is 2050, the 61st year.
		list.performItemClick(null, 59, list.getAdapter().getItemId(59));
		Intent result = shadowOf(ages).getResultIntent();
		assertEquals(61, result.getIntExtra("age", 0));
		assertEquals(2050, result.getIntExtra("annee", 0));
	}
}
