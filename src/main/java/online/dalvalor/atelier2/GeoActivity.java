/*
 * Collects the place for a given date and time by walking the user through country, then an
 * optional region, then city, each an autocomplete box whose list is filled from GeoDao once the
 * step before it is picked. A checkbox can instead reuse an original place passed in the extras.
 * On OK, the activity takes coordinates and the two time offsets from GeoDao and returns them with
 * the date in a result Intent. Throughout, formState records how far the form has advanced, and
 * onSaveInstanceState and onRestoreInstanceState use it to decide which choices to keep and
 * replay.
 */
package online.dalvalor.atelier2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.astro.ui.StateItemClickListener;
import app.astro.ui.RegionItemClickListener;
import app.astro.ui.TownItemClickListener;
import app.astro.geo.GeoDao;

import java.util.List;
import java.util.Locale;

public class GeoActivity extends Activity {

    public GeoDao geoHelper;
    public AutoCompleteTextView etatField, deptField, villeField, paysField;
    public FormState formState;
    public InputMethodManager inputMethod;
    public ArrayAdapter<String> cityAdapter, regionAdapter;
    public int day, month, year, hour, minute, nativeType, returnType;
    public double longitude, latitude;
    public String country, state, city, countryCode, stateCode;
    public List<String> cites;
    public Context mContext;
    public double dif_dtu;
    public double dif_ete;
    public Button okBtn;
    public boolean ancienEtat;
    public String ori_etat, ori_dst, ori_pays, ori_code_pays, ori_code_etat, ori_ville, dst;
    public double ori_lon, ori_lat;
    public CheckBox oldPlaceBtn;

    /**
     * Loads the cities for the current countryCode and stateCode into villeField's list. It
     * creates cityAdapter the first time and afterwards refills that same adapter. The method is
     * static and takes the activity as a parameter, so it reads and writes that activity's fields.
     */
    public static void refreshCities(GeoActivity activity) {
        String ville_prefix = activity.villeField.getText().toString();
        /** charger les cités selon la region choisi et changer de model */
        if (activity.cites == null) {
            // On a first load, the adapter, the two-character threshold and the
            // TownItemClickListener are set up only when the DAO returns a non-empty list; a null
            // or empty result leaves the city box without suggestions.
            activity.cites = activity.geoHelper.getCities(activity.countryCode, activity.stateCode);
            if (activity.cites != null && !activity.cites.isEmpty()) {
                if (activity.cityAdapter == null) {
                    activity.cityAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, activity.cites);
                    activity.villeField.setAdapter(activity.cityAdapter);
                } else {
                    activity.cityAdapter.clear();
                    for (int i = 0; i < activity.cites.size(); i++) {
                        activity.cityAdapter.add(activity.cites.get(i));
                    }
                    activity.cityAdapter.setNotifyOnChange(true);
                }
                activity.villeField.setThreshold(2);
                activity.villeField.setOnItemClickListener(new TownItemClickListener(activity));
            }
        } else {
            // On later loads, the list is replaced with no null or empty check, so an empty result
            // empties the suggestions; the threshold and listener set on the first load stay in
            // place.
            activity.cites = activity.geoHelper.getCities(activity.countryCode, activity.stateCode);
            if (activity.cityAdapter == null) {
                activity.cityAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, activity.cites);
                activity.villeField.setAdapter(activity.cityAdapter);
            } else {
                activity.cityAdapter.clear();
                for (int i = 0; i < activity.cites.size(); i++) {
                    activity.cityAdapter.add(activity.cites.get(i));
                }
                activity.cityAdapter.setNotifyOnChange(true);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources r = getApplicationContext().getResources();
        DisplayMetrics em = r.getDisplayMetrics();
        // Starting at RIEN means onSaveInstanceState stores nothing until a country has been
        // picked.
        formState = FormState.RIEN;
        setContentView(R.layout.geo);
        mContext = getApplicationContext();
        cityAdapter = null;
        regionAdapter = null;
        ancienEtat = false;
        Intent myCallingIntent = getIntent();
        Bundle extras = myCallingIntent.getExtras();
        // Requires the launching Intent to carry extras. Each key falls back to the given default
        // when it is absent.
        nativeType = extras.getInt("type_natif", 1);
        // At OK, a returnType of 1 gives result code 15 and any other value gives 19.
        returnType = extras.getInt("type_rev", 1);
        boolean futur = extras.getBoolean("futur", true);
        day = extras.getInt("J", 0);
        month = extras.getInt("M", 0);
        year = extras.getInt("A", 0);
        hour = extras.getInt("HE", 0);
        minute = extras.getInt("MI", 0);
        long id_user = extras.getLong("id_user", 0L);
        // The ori_* values describe an earlier place that the checkbox can reuse as it stands,
        // without a new coordinate lookup.
        ori_pays = extras.getString("ori_pays", "");
        ori_etat = extras.getString("ori_etat", "");
        ori_ville = extras.getString("ori_ville", "");
        ori_dst = extras.getString("ori_dst", "");
        ori_lon = extras.getDouble("ori_lon", 45.25);
        ori_lat = extras.getDouble("ori_lat", 0);
        ori_code_pays = extras.getString("ori_code_pays", "");
        ori_code_etat = extras.getString("ori_code_etat", "");
        String nom = extras.getString("prenom", "");
        paysField = (AutoCompleteTextView) findViewById(R.id.pays);
        villeField = (AutoCompleteTextView) findViewById(R.id.ville);
        deptField = (AutoCompleteTextView) findViewById(R.id.dept);
        etatField = (AutoCompleteTextView) findViewById(R.id.etat);
        state = "";
        country = "";
        city = "";
        countryCode = "";
        stateCode = "";
        // With month 3, day 7, year 1990, hour 9 and minute 5, the heading reads "Geographical
        // location on 03-07-1990 at 09:05' ?".
        String s = "Geographical location on " + String.format(Locale.FRANCE, "%02d-%02d-%d at %02d:%02d'", month, day, year, hour, minute) + " ?";
        TextView geo = (TextView) findViewById(R.id.infogeo_rs);
        geo.setText(s);
        inputMethod = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        oldPlaceBtn = (CheckBox) findViewById(R.id.id_chk_old);
        // The reuse checkbox stays disabled unless both the original country and the original city
        // are non-empty.
        if (ori_pays.length() == 0 || ori_ville.length() == 0) {
            oldPlaceBtn.setEnabled(false);
        } else {
            oldPlaceBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Checking the box fills the text boxes from ori_* and sets ancienEtat, so OK
                    // takes the stored place. For France, the department box shows the region
                    // code; other countries show the region name in the state box; with no region,
                    // both boxes are hidden.
                    if (oldPlaceBtn.isChecked()) {
                        ancienEtat = true;
                        paysField.setText(ori_pays);
                        villeField.setText(ori_ville);
                        if (ori_etat.length() > 0) {
                            if (ori_pays.compareTo("France") == 0) {
                                ((TextView) findViewById(R.id.dept_naissance)).setVisibility(View.VISIBLE);
                                ((TextView) findViewById(R.id.etat_naissance)).setVisibility(View.GONE);
                                etatField.setVisibility(View.GONE);
                                deptField.setVisibility(View.VISIBLE);
                                deptField.setText(ori_code_etat);
                            } else {
                                ((TextView) findViewById(R.id.dept_naissance)).setVisibility(View.GONE);
                                ((TextView) findViewById(R.id.etat_naissance)).setVisibility(View.VISIBLE);
                                deptField.setVisibility(View.GONE);
                                etatField.setVisibility(View.VISIBLE);
                                etatField.setText(ori_etat);
                            }
                        } else {
                            etatField.setVisibility(View.GONE);
                            deptField.setVisibility(View.GONE);
                            ((TextView) findViewById(R.id.dept_naissance)).setVisibility(View.GONE);
                            ((TextView) findViewById(R.id.etat_naissance)).setVisibility(View.GONE);
                        }

                        // The place is already filled in, so the soft keyboard is closed for
                        // whichever view has focus.
                        View view = getCurrentFocus();
                        if (view != null) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }

                    } else {
                        // Unchecking clears and hides the boxes and sends OK back through the
                        // normal path, which validates countryCode and city.
                        ancienEtat = false;
                        paysField.setText("");
                        villeField.setText("");
                        etatField.setText("");
                        deptField.setText("");
                        etatField.setVisibility(View.GONE);
                        deptField.setVisibility(View.GONE);
                        inputMethod.toggleSoftInput(inputMethod.SHOW_IMPLICIT, inputMethod.HIDE_IMPLICIT_ONLY);
                        ((TextView) findViewById(R.id.dept_naissance)).setVisibility(View.GONE);
                        ((TextView) findViewById(R.id.etat_naissance)).setVisibility(View.GONE);
                    }
                }
            });
        }
        geoHelper = new GeoDao(this);
        okBtn = (Button) findViewById(R.id.button_ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The date key is year, month, day and hour packed together: 1990, 3, 7, 9 gives
                // "1990030709". It is passed to the offset lookup in both branches.
                String date_jour = String.format(Locale.FRANCE, "%d%02d%02d%02d", year, month, day, hour);
                // On the normal path, validation reads the countryCode and city fields rather than
                // the typed text; if either is empty, a toast is shown and the activity stays
                // open.
                if (!ancienEtat) {
                    if (countryCode.length() == 0) {
                        String err_msg = getString(R.string.err_pays);
                        Toast.makeText(getBaseContext(), err_msg, Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (city.length() == 0) {
                        String err_msg = getString(R.string.err_ville);
                        Toast.makeText(getBaseContext(), err_msg, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // This lookup fills geoHelper.dst, latitude and longitude, which are read just
                    // after. The offset lookup must come second because it takes that dst and
                    // longitude.
                    geoHelper.loadCityCoordinates(countryCode, stateCode, city);
                    dst = geoHelper.dst;
                    latitude = geoHelper.latitude;
                    longitude = geoHelper.longitude;
                    geoHelper.loadDifferentielGMT(dst, date_jour, longitude);
                    // dtu is returned as "dif_dtu" and ete as "dif_ete".
                    dif_dtu = geoHelper.dtu;
                    dif_ete = geoHelper.ete;

                } else {
                    // On the reuse path, only the offsets are recomputed for this date; every
                    // place field is copied from the ori_* values.
                    geoHelper.loadDifferentielGMT(ori_dst, date_jour, ori_lon);
                    dif_dtu = geoHelper.dtu;
                    dif_ete = geoHelper.ete;
                    latitude = ori_lat;
                    longitude = ori_lon;
                    dst = ori_dst;
                    country = ori_pays;
                    state = ori_etat;
                    countryCode = ori_code_pays;
                    stateCode = ori_code_etat;
                    city = ori_ville;
                }
                // Returns the date passed in, unchanged, together with the place, coordinates and
                // offsets; type_natif is echoed back from the extras.
                formState = FormState.CALCUL;
                Intent result = new Intent();
                result.putExtra("J", day);
                result.putExtra("M", month);
                result.putExtra("A", year);
                result.putExtra("HE", hour);
                result.putExtra("MI", minute);
                result.putExtra("dst", dst);
                result.putExtra("pays", country);
                result.putExtra("etat", state);
                result.putExtra("code_pays", countryCode);
                result.putExtra("code_etat", stateCode);
                result.putExtra("ville", city);
                result.putExtra("dif_dtu", dif_dtu);
                result.putExtra("dif_ete", dif_ete);
                result.putExtra("latitude", latitude);
                result.putExtra("longitude", longitude);
                result.putExtra("type_natif", nativeType);
                // Result code 19 is the default; it becomes 15 only when returnType is 1.
                int resultat = 19;

                if (returnType == 1) resultat = 15;
                setResult(resultat, result);
                finish();
                return;
            }
        });
        // Country names come from GeoDao; a threshold of 1 shows suggestions from the first typed
        // character.
        String[] countries;
        countries = geoHelper.getCountryNames();
        ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, countries);
        paysField.setAdapter(countryAdapter);
        paysField.setThreshold(1);
        paysField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The country code is looked up from the picked name; it is stored only after the
                // reset below.
                String item = (String) parent.getItemAtPosition(position);
                String code = geoHelper.getCountryCode(item);
                // Picking a country other than the one already chosen resets the region, city,
                // coordinates, offsets and dst. The box cleared is chosen with the old
                // countryCode, still unchanged here: switching away from "FR" clears the
                // department box, and any other switch clears the state box.
                if (country.length() != 0 && item.compareTo(country) != 0) {
                    state = "";
                    stateCode = "";
                    if (countryCode.compareTo("FR") == 0) {
                        deptField.setText("");
                        deptField.setVisibility(View.GONE);
                        ((TextView) findViewById(R.id.dept_naissance)).setVisibility(View.GONE);
                    } else {
                        etatField.setText("");
                        etatField.setVisibility(View.GONE);
                        ((TextView) findViewById(R.id.etat_naissance)).setVisibility(View.GONE);
                    }
                    city = "";
                    villeField.setText("");
                    dif_dtu = 0;
                    dif_ete = 0;
                    longitude = 0;
                    latitude = 0;
                    dst = "";
                }
                // Every pick, including a repeat of the same country, clears state and stateCode
                // and moves formState back to CHOIX_PAYS.
                country = item;
                countryCode = code;
                formState = FormState.CHOIX_PAYS;
                stateCode = "";
                state = "";
                // A positive geoHelper.etat sends the user to a region step. Otherwise focus moves
                // to the city box, and refreshCities runs with an empty stateCode.
                if (geoHelper.etat > 0) {
                    if (code.compareTo("FR") == 0) {
                        ((TextView) findViewById(R.id.dept_naissance)).setVisibility(View.VISIBLE);
                        deptField.setVisibility(View.VISIBLE);
                        deptField.requestFocus();
                        if (geoHelper == null) {
                            geoHelper = new GeoDao(mContext);
                        }
                        // France's regions go to the department box, attached to
                        // RegionItemClickListener; both branches refill the one shared
                        // regionAdapter, so the last country picked decides its contents.
                        List<String> states = geoHelper.getStates(countryCode);
                        if (regionAdapter == null) {
                            regionAdapter = new ArrayAdapter<String>(GeoActivity.this, android.R.layout.simple_list_item_1, states);
                        } else {
                            regionAdapter.clear();
                            for (int i = 0; i < states.size(); i++) {
                                regionAdapter.add(states.get(i));
                            }
                            regionAdapter.setNotifyOnChange(true);
                        }
                        deptField.setAdapter(regionAdapter);
                        deptField.setThreshold(1);
                        deptField.requestFocus();
                        // France uses the department field with RegionItemClickListener. Other
                        // countries use the state field with StateItemClickListener.
                        deptField.setOnItemClickListener(new RegionItemClickListener(GeoActivity.this));


                    } else {
                        ((TextView) findViewById(R.id.etat_naissance)).setVisibility(View.VISIBLE);
                        etatField = (AutoCompleteTextView) findViewById(R.id.etat);
                        etatField.setVisibility(View.VISIBLE);
                        etatField.setFocusable(true);
                        // Other countries with regions use the state box; a threshold of 1 shows
                        // suggestions as soon as one character is typed.
                        List<String> states = geoHelper.getStates(countryCode);
                        if (regionAdapter == null) {
                            regionAdapter = new ArrayAdapter<String>(GeoActivity.this, android.R.layout.simple_list_item_1, states);
                        } else {
                            regionAdapter.clear();
                            for (int i = 0; i < states.size(); i++) {
                                regionAdapter.add(states.get(i));
                            }
                            regionAdapter.setNotifyOnChange(true);
                        }
                        etatField.setAdapter(regionAdapter);
                        etatField.setThreshold(1);
                        etatField.requestFocus();
                        etatField.setOnItemClickListener(new StateItemClickListener(GeoActivity.this));
                    }
                } else {
                    villeField.requestFocus();
                    refreshCities(GeoActivity.this);
                }
            }
        });
    }

    /**
     * Restoring replays a click on the saved country through its listener, using a throwaway
     * ListView that holds the same adapter so the listener resolves the same item.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
        country = savedInstanceState.getString("pays", country);
        if (country.length() > 0) {
            // Picking the saved country again shows its region field with its list, or lists its
            // cities; the region and city saved with it are restored after.
            ArrayAdapter<String> countryAdapter = (ArrayAdapter<String>) paysField.getAdapter();
            ListView countries = new ListView(this);
            countries.setAdapter(countryAdapter);
            int position = countryAdapter.getPosition(country);
            paysField.getOnItemClickListener().onItemClick(countries, null, position, position);
        }
        // When nothing was saved, "formulaire" reads as 0, which is RIEN.
        formState = FormState.values()[savedInstanceState.getInt("formulaire")];
        countryCode = savedInstanceState.getString("code_pays", countryCode);
        state = savedInstanceState.getString("etat", state);
        stateCode = savedInstanceState.getString("code_etat", stateCode);
        city = savedInstanceState.getString("ville", city);
        // The checkbox's restored checked state decides again whether OK uses the stored place.
        ancienEtat = oldPlaceBtn.isChecked();
        // Cities are reloaded here only when a region code was restored; without a region, the
        // country replay above has already listed the cities.
        if (stateCode.length() > 0) refreshCities(this);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        // Saves the step's ordinal plus the fields of that step and of the steps before it, e.g.
        // CHOIX_ETAT saves the region and the country. Reordering FormState changes what a saved
        // ordinal means.
        if (formState != FormState.RIEN) {
            savedInstanceState.putInt("formulaire", formState.ordinal());
            if (formState.compareTo(FormState.CHOIX_PAYS) >= 0) {
                savedInstanceState.putString("pays", country);
                savedInstanceState.putString("code_pays", countryCode);
            }
            if (formState.compareTo(FormState.CHOIX_ETAT) >= 0) {
                savedInstanceState.putString("etat", state);
                savedInstanceState.putString("code_etat", stateCode);
            }
            // The city name is saved only at CHOIX_VILLE; the later steps do not save it.
            if (formState == FormState.CHOIX_VILLE) {
                savedInstanceState.putString("ville", city);
            }
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * The form's steps in the order it advances: RIEN before any pick, and CALCUL set just before
     * the result is returned.
     */
    public enum FormState {RIEN, CHOIX_PAYS, CHOIX_ETAT, CHOIX_VILLE, CALCUL}

}
