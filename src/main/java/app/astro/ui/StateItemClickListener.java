/*
 * Handles a tap on a state in GeoActivity's list. It writes the state into the form and clears
 * city, offsets and coordinates when the state changes. Then it finds the state's code and moves
 * on to the city field with a refreshed list.
 */
package app.astro.ui;

import android.view.View;
import android.widget.AdapterView;

import online.dalvalor.atelier2.GeoActivity;

public class StateItemClickListener implements AdapterView.OnItemClickListener {
    public final GeoActivity activity;

    public StateItemClickListener(GeoActivity output) {
        activity = output;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's items must be Strings, or the cast throws.
        String itemText = (String)parent.getItemAtPosition(position);
        // The picked text becomes both the field text and etat; its code is then looked up from
        // codePays and that name.
        activity.etatField.setText(itemText);
        activity.formState = GeoActivity.FormState.CHOIX_ETAT;
        // Choosing another state after a non-empty one resets city, offsets and coordinates before
        // the city list is refreshed.
        if (activity.state.length() > 0 && activity.state.compareTo(itemText) != 0){
            activity.villeField.setText("");
            activity.dst = "";
            activity.city = "";
            activity.dif_ete = 0;
            activity.dif_dtu = 0;
            activity.longitude = 0;
            activity.latitude = 0;
        }
        // state is overwritten only after the comparison above, which needs the previous value.
        activity.state = itemText;
        activity.stateCode = activity.geoHelper.getStateCode(activity.countryCode,activity.state);
        activity.villeField.requestFocus();
        GeoActivity.refreshCities(activity);
    }
}
