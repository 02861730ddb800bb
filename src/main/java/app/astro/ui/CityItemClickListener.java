package app.astro.ui;

import android.view.View;
import android.widget.AdapterView;

import online.dalvalor.atelier2.GeoActivity;

public class CityItemClickListener implements AdapterView.OnItemClickListener {
    public final GeoActivity activity;

    public CityItemClickListener(GeoActivity output) {
        activity = output;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String itemText = (String)parent.getItemAtPosition(position);
        // The picked text becomes both the field text and etat; its code is then looked up from
        // codePays and that name.
        activity.etatField.setText(itemText);
        activity.formState = GeoActivity.FormState.CHOIX_ETAT;
        // Choosing another state after a non-empty one resets city, offsets and coordinates before
        // the city list is refreshed.
        if (activity.etat.length() > 0 && activity.etat.compareTo(itemText) != 0){
            activity.villeField.setText("");
            activity.dst = "";
            activity.ville = "";
            activity.difEte = 0;
            activity.difDtu = 0;
            activity.longitude = 0;
            activity.latitude = 0;
        }
        activity.etat = itemText;
        activity.codeEtat = activity.geoHelper.findStateCode(activity.codePays,activity.etat);
        activity.villeField.requestFocus();
        GeoActivity.refreshCities(activity);
    }
}
