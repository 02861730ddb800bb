/*
 * Edits the transit search settings that arrive as intent extras and hands them back. onCreate
 * fills the two date fields, the eleven point boxes, the step, the aspect count, the orb and the
 * minor-aspects box from the extras. Tapping a date field opens a picker tagged 1 or 2 through
 * TransitDateListener. The OK button rebuilds the point list and parses the three numbers,
 * stopping with a toast on bad input. It then writes the same values to shared preferences and to
 * the result intent before finishing. OK saves the day, month and year ints, never the text shown
 * in the date fields.
 */
package online.dalvalor.atelier2;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import app.astro.ui.TransitDateListener;

import java.util.Locale;

/**
 * Transit form: start and end dates, the 11 points taken into account (0 Sun .. 10 lunar node),
 * the step in days, the least number of aspects a day, minor aspects and the orb. OK saves them in
 * the preferences MenuItemHandler reads back and returns them with result code 21.
 */
public class PrmTransit extends Activity
{
	public EditText departureField; // date de départ
	public EditText endField;       // date limite

	/**
	 * Date parts as read from the extras, with months counted from 1; OK saves and returns these
	 * ints as they stand when it is pressed.
	 */
	public int departDay;
	public int departMonth;
	public int departYear;
	public int endDay;
	public int endMonth;
	public int endYear;

	public boolean suppressPicker;

	/** Check box at index i stands for point i. */
	public final int[] pointBoxes =
		{ R.id.pt0, R.id.pt1, R.id.pt2, R.id.pt3, R.id.pt4, R.id.pt5, R.id.pt6, R.id.pt7, R.id.pt8, R.id.pt9, R.id.pt10 };

	/** Opens a date picker: 1 for the departure date, else the end date. */
	public final void showDatePicker(int tag, int day, int month, int year) {
		// DatePickerDialog counts months from 0, so the 1-based month is lowered by one; June,
		// month 6, opens the picker on index 5.
		new DatePickerDialog(this, new TransitDateListener(this, tag), year, month - 1, day).show();
	}

	/**
	 * Returns the text of the view with this id; the id must name an EditText or the cast throws.
	 */
	public final String text(int id) {
		return ((EditText) findViewById(id)).getText().toString();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prm_transit);

		Intent intent = getIntent();
		// Missing date extras fall back to 0, which the format below shows as 00/00/0.
		departDay = intent.getIntExtra("jd", 0);
		departMonth = intent.getIntExtra("md", 0);
		departYear = intent.getIntExtra("ad", 0);
		endDay = intent.getIntExtra("jf", 0);
		endMonth = intent.getIntExtra("mf", 0);
		endYear = intent.getIntExtra("af", 0);

		departureField = (EditText) findViewById(R.id.transit_depart);
		endField = (EditText) findViewById(R.id.transit_fin);
		// Same month/day/year form as TransitDateListener.
		departureField.setText(String.format(Locale.ENGLISH, "%02d/%02d/%d", departMonth, departDay, departYear));
		endField.setText(String.format(Locale.ENGLISH, "%02d/%02d/%d", endMonth, endDay, endYear));
		// The lambdas read the date ints when tapped, not when set, so the picker opens on
		// whatever those fields hold at that moment.
		departureField.setOnClickListener(v -> showDatePicker(1, departDay, departMonth, departYear));
		endField.setOnClickListener(v -> showDatePicker(2, endDay, endMonth, endYear));

		// The planetes extra must be present, since split is called on it directly; it is a
		// colon-separated list such as 0:0:0:0:0:1:1:1:1:1:0. The loop stops at the shorter of
		// that list and the 11 boxes, and any entry other than "0" checks its box.
		String[] flags = intent.getStringExtra("planetes").split(":");
		for (int i = 0; i < pointBoxes.length && i < flags.length; i++)
			((CheckBox) findViewById(pointBoxes[i])).setChecked(!flags[i].equals("0"));
		((EditText) findViewById(R.id.pas_jours)).setText(String.valueOf(intent.getIntExtra("pas", 10)));
		((EditText) findViewById(R.id.nb_asp)).setText(String.valueOf(intent.getIntExtra("nb_asp", 6)));
		// No orb stored yet (0) shows the 0.5° PrmGenerique uses.
		double orbeIn = intent.getDoubleExtra("orbe", 0);
		((EditText) findViewById(R.id.orbe)).setText(String.valueOf(orbeIn > 0 ? orbeIn : 0.5));
		((CheckBox) findViewById(R.id.minor_asp)).setChecked(intent.getBooleanExtra("minor", false));

		// Nothing is saved or returned until all three numbers parse and at least one point is
		// chosen.
		findViewById(R.id.bt_ok).setOnClickListener(v -> {
			StringBuilder planetes = new StringBuilder();
			// Always 11 entries joined by colons; with only box 5 checked this gives
			// 0:0:0:0:0:1:0:0:0:0:0.
			for (int i = 0; i < pointBoxes.length; i++)
				planetes.append(i > 0 ? ":" : "").append(((CheckBox) findViewById(pointBoxes[i])).isChecked() ? 1 : 0);
			int pas, nbAsp;
			float orbe;
			// An empty or non-numeric field throws here, and the toast leaves the screen open with
			// nothing saved.
			try {
				pas = Integer.parseInt(text(R.id.pas_jours));
				nbAsp = Integer.parseInt(text(R.id.nb_asp));
				orbe = Float.parseFloat(text(R.id.orbe));
			} catch (NumberFormatException e) {
				Toast.makeText(getBaseContext(), "Please indicate the step, the number of aspects and the orb.", Toast.LENGTH_LONG).show();
				return;
			}
			// Every entry is 0 or 1, so finding a "1" means at least one box is checked.
			if (planetes.indexOf("1") < 0) {
				Toast.makeText(getBaseContext(), "Please choose at least one point.", Toast.LENGTH_LONG).show();
				return;
			}
			boolean minor = ((CheckBox) findViewById(R.id.minor_asp)).isChecked();

			// Two preference keys differ from the extra keys: the step is saved as pas_jours but
			// returned as pas, and the point list is saved as planetes_impliquees but returned as
			// planetes.
			SharedPreferences.Editor editor = getSharedPreferences("online.dalvalor.atelier2.prefs", MODE_PRIVATE).edit();
			editor.putInt("jd", departDay).putInt("md", departMonth).putInt("ad", departYear);
			editor.putInt("jf", endDay).putInt("mf", endMonth).putInt("af", endYear);
			editor.putInt("pas_jours", pas).putInt("nb_asp", nbAsp).putBoolean("minor", minor);
			editor.putFloat("orbe", orbe).putString("planetes_impliquees", planetes.toString()).apply();

			Intent result = new Intent();
			result.putExtra("jd", departDay).putExtra("md", departMonth).putExtra("ad", departYear);
			result.putExtra("jf", endDay).putExtra("mf", endMonth).putExtra("af", endYear);
			result.putExtra("pas", pas).putExtra("nb_asp", nbAsp).putExtra("minor", minor);
			// The orb is kept as a float in preferences but returned as a double, the type
			// onCreate reads with getDoubleExtra.
			result.putExtra("orbe", (double) orbe).putExtra("planetes", planetes.toString());
			setResult(21, result);
			finish();
		});
	}
}
