/*
 * Shows the current house system as a checked radio button and returns the choice when back is
 * pressed. onCreate checks the child at index selection − 1, then attaches SettingsRadioListener
 * with this activity. onBackPressed reads changed and selection to decide whether to set a result.
 */
package online.dalvalor.atelier2;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import app.astro.ui.SettingsRadioListener;

/**
 * Chooses the house system (1 Regiomontanus, 2 equal houses, in the order of the RadioGroup). On
 * leaving, a changed choice goes back to MainActivity with result code 24 as "type_domification".
 */
public class Settings extends AppCompatActivity {

	public RadioGroup radioGroup;
	public boolean changed;
	public int selection;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		radioGroup = findViewById(R.id.radioGroup);
		// Defaults to 1; the value must be 1 or 2 so that selection − 1 names a child of the
		// group.
		selection = getIntent().getIntExtra("type_domification", 1);
		((RadioButton) radioGroup.getChildAt(selection - 1)).setChecked(true);
		// The listener is attached after the initial check, so checking the saved choice does not
		// reach it.
		radioGroup.setOnCheckedChangeListener(new SettingsRadioListener(this));
	}

	@Override
	public void onBackPressed() {
		// When nothing changed, no result is set and the caller gets the activity's default
		// canceled result.
		if (changed)
			setResult(24, new Intent().putExtra("type_domification", selection));
		finish();
	}
}
