/*
 * Stores the checked button's 1-based position within settings.radioGroup in settings.selection
 * and marks the settings as changed.
 */
package app.astro.ui;

import android.widget.RadioGroup;

import online.dalvalor.atelier2.Settings;

public class SettingsRadioListener implements RadioGroup.OnCheckedChangeListener {

	public final Settings settings;
	
	public SettingsRadioListener(Settings settings) {
		this.settings = settings;
	}
	@Override
	public void onCheckedChanged(RadioGroup rg, int checkedId) {
        int tmp = settings.radioGroup.indexOfChild(settings.findViewById(checkedId));
        settings.changed = true;
        // indexOfChild returns -1 for a view that is not directly in the group, which makes
        // selection 0.
        settings.selection = 1 + tmp;
	}

}
