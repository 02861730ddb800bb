/*
 * Handles a pick from the region list in GeoActivity. The text before the entry's first space
 * becomes stateCode, the rest becomes state, and the whole entry is shown in deptField. Then the
 * city field takes focus and the city list is rebuilt through refreshCities.
 */
package app.astro.ui;

import android.view.View;
import android.widget.AdapterView;

import online.dalvalor.atelier2.GeoActivity;

public class RegionItemClickListener implements AdapterView.OnItemClickListener {

    public final GeoActivity activity;

    public RegionItemClickListener(GeoActivity output) {
        activity = output;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String value = (String) parent.getItemAtPosition(position);
        activity.formState = GeoActivity.FormState.CHOIX_ETAT;
        activity.deptField.setText(value);
        // An entry must hold a code, a space, then a name, e.g. "75 Paris" → "75" and "Paris".
        // Without a space, indexOf returns -1 and substring throws.
        int n = value.indexOf(" ");
        String nd = value.substring(0, n);
        String etat = value.substring(n + 1);

        // When a different state replaces an existing one, the city, its coordinates and both
        // offsets are cleared. This is skipped on the first pick, while state is still empty, and
        // when the same state is chosen again.
        if (activity.state.length() > 0 && etat.compareTo(activity.state) != 0) {
            activity.villeField.setText("");
            activity.dst = "";
            activity.city = "";
            activity.dif_ete = 0;
            activity.dif_dtu = 0;
            activity.longitude = 0;
            activity.latitude = 0;
        }

        activity.state = etat;
        activity.stateCode = nd;
        activity.villeField.requestFocus();
        GeoActivity.refreshCities(activity);
    }
}
