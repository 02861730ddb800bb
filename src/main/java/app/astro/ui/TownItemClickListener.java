/*
 * Stores the tapped city name in GeoActivity and shows it in the city field. It marks the form as
 * having a city, reveals the OK button and toggles the soft keyboard.
 */
package app.astro.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import online.dalvalor.atelier2.GeoActivity;

public class TownItemClickListener implements AdapterView.OnItemClickListener {
    public final GeoActivity activity;

    public TownItemClickListener(GeoActivity output) {
        activity = output;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.city = (String) parent.getItemAtPosition(position);
        activity.villeField.setText(activity.city);
        activity.formState = GeoActivity.FormState.CHOIX_VILLE;
        activity.okBtn.setVisibility(View.VISIBLE);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's current state instead of forcing it hidden, so the
        // result depends on whether the keyboard is showing at the time of the tap.
        imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);

    }
}
