/*
 * Collects a native's name, gender, birth date and time and birthplace, then saves the record and
 * returns a summary to the calling activity. When an id is passed, onCreate loads an existing user
 * (type 1) or notoriety (type 2) record into the form; otherwise the form starts empty with the
 * keyboard shown. Choosing a country leads to setupStateField when the country has states, or
 * straight to setupCityField; choosing a city reveals the OK button. The OK button and, for a
 * first user, the back button run validateForm, which resolves coordinates through the GeoDao
 * helper, then persist and finish. The updating flag stops the date and time pickers from opening
 * while code is filling fields, and the form values survive rotation through onSaveInstanceState
 * and onRestoreInstanceState.
 */
package online.dalvalor.atelier2;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import app.astro.ui.SexeCheckListener;
import app.astro.geo.GeoDao;
import app.astro.notoriety.Notoriety;
import app.astro.notoriety.NotorieteDbHelper;
import app.userdata.UserDatabase;
import app.userdata.UserInfo;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Dénomination et coordonnées de naissance. Ecran interactif de saisie (EditText, AutoCompleteTextView...).
 */
public class Coordonnees extends Activity {

    /**
     * Set to the application context in onCreate; used for the database helpers, the GeoDao
     * fallback in setupStateField and the theme passed to getColor.
     */
    public Context context;

    /**
     * Private preferences file: the OK and back handlers store the "natif" summary string here,
     * and validateForm can set the "achat" flag.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    /**
     * Saved by ordinal in onSaveInstanceState and rebuilt with values()[id] on restore, so
     * reordering or inserting constants changes the meaning of a saved state. Shown code only
     * assigns RIEN, SAISIE_ANNEE, SAISIE_MINUTE, CHOIX_PAYS, CHOIX_ETAT, CHOIX_VILLE and CALCUL.
     */
    public enum FormStep {
        RIEN,
        SAISIE_NOM,
        SAISIE_PRENOM,
        SAISIE_SEXE,
        SAISIE_JOUR,
        SAISIE_MOIS,
        SAISIE_ANNEE,
        SAISIE_HEURE,
        SAISIE_MINUTE,
        CHOIX_PAYS,
        CHOIX_ETAT,
        CHOIX_VILLE,
        CALCUL
    };
    /**
     * RIEN means no picker or list choice has been made yet; in that state onSaveInstanceState
     * writes nothing of its own.
     */
    public FormStep step;

    /**
     * Starts empty and must be non-empty for validateForm to pass; "F" selects the feminine radio
     * button and any other value the masculine one.
     */
    public String gender;
    /**
     * Built as year-month-day, e.g. "1975-11-30", just before saving; it is also sent back in the
     * result intent.
     */
    public String birthDate;
    public String lastName;
    public String firstName;
    public String country;
    public String countryCode;
    public String city;
    public String state;
    public String stateCode;
    public String timezone;
    /**
     * True when the chosen country has states, in which case validateForm also requires a state
     * name or code.
     */
    public Boolean withState;
    /**
     * 0 means a new native that saveUser will insert; a positive value means an existing row to
     * update. After an insert it holds the row id returned by SQLiteDatabase.insert.
     */
    public long userId;
    /**
     * Number of stored users when the screen opened; with zero users and type 1, the back button
     * validates and saves instead of cancelling.
     */
    public int userCount;
    /**
     * Read from the "type_natif" extra, defaulting to 0: 1 saves through saveUser, and any other
     * value takes the notoriety update branch in the OK handler.
     */
    public int nativeType;
    /**
     * -1 marks an unknown birth time, set by the no-time checkbox or by a stored time text that is
     * not four characters long; otherwise 0-23 and 0-59.
     */
    public int hour, minute;
    /**
     * month is 1-based, unlike the 0-based month of DatePickerDialog; 0 in any part means the date
     * is unset.
     */
    public int day, month, year;
    /**
     * utOffset and summerTime are recomputed from placeHelper.dtu and placeHelper.ete each time OK
     * is pressed; latitude, longitude and timezone are refreshed by validateForm.
     */
    public double longitude, latitude, utOffset, summerTime;
    public GeoDao placeHelper;

    public EditText firstNameField, lastNameField, dateField, timeField;
    public AutoCompleteTextView cityField, countryField, stateField, departmentField;
    public RadioGroup genderGroup;
    public CheckBox noTimeCheckBox;
    /**
     * Created once, then cleared and refilled on later calls, so each field keeps the same adapter
     * instance when the country or state changes.
     */
    public ArrayAdapter<String> cityAdapter, stateAdapter;
    /**
     * Nonzero while code sets field contents or enabled state, so the focus listeners do not open
     * a picker in response.
     */
    public int updating;
    /**
     * Used both as the country dropdown data and as the list that the focus-loss prefix check
     * scans.
     */
    public String[] countryNames;
    public Button okButton;
    /**
     * Null until the first setupCityField call; whether it is null decides which branch of
     * setupCityField runs.
     */
    public List<String> cityList;


    /** Masque le clavier.
     * @param context l'écran dont le clavier est masqué
     */
    public static void hideKeyboard(Coordonnees context) {
        // Masque le clavier
        View view = context.getCurrentFocus();
        // getCurrentFocus returns null when no view has focus, in which case there is no keyboard
        // window to dismiss.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // Flags 0 hides the keyboard however it was shown, including the forced display from
            // onCreate.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Change la couleur de fond du champ heure.
     * @param background ressource de la couleur
     */
    public static void setTimeBackground(Coordonnees context, int background) {
        // getColor(int, Theme) exists only from API 23; earlier versions fall back to the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
             // The theme comes from the application context stored in the context field, not from
             // the activity itself.
             context.findViewById(R.id.heure).setBackgroundColor(context.getResources().getColor(background, context.context.getTheme()));
        } else {
             context.findViewById(R.id.heure).setBackgroundColor(context.getResources().getColor(background));
        }
    }

    /** Sauvegarde les données saisies du natif dans la base de données.
     * @return true
     */
    public final boolean saveUser() {
        // Copies the form state into a UserInfo; validateForm must have run first so that names,
        // coordinates and timezone are current.
        UserInfo user = new UserInfo();

        user.lastName = this.lastName;    // Vient du clavier
        user.firstName = this.firstName;    // Idem
        user.gender = this.gender;
        user.noTime = this.noTimeCheckBox.isChecked();
        // Example: year 1975, month 11, day 3 gives "1975-11-03"; Locale.ENGLISH keeps the digits
        // ASCII whatever the device locale.
        this.birthDate = String.format(Locale.ENGLISH, "%d-%02d-%02d", year, month, day);
        user.birthDate = birthDate;
        // Example: 7 h 5 gives "0705". With an unknown time, hour and minute are -1 and the text
        // becomes "-1-1"; the noTime flag records that case separately.
        user.birthTimeText = String.format(Locale.ENGLISH, "%02d%02d", hour, minute);
        user.latitude = this.latitude;
        user.longitude = this.longitude;
        user.utOffset = this.utOffset;
        user.summerOffset = this.summerTime;
        user.dst = this.timezone;
        user.country = this.country;
        user.countryCode  = this.countryCode;
        user.stateCode = this.stateCode;
        user.state = this.state;
        user.city = this.city;

        // A new native is inserted and its generated id is kept in userId, so a second save from
        // the same screen updates that row instead of inserting again.
        if (userId == 0) {  // nouveau natif
            UserDatabase dbHelper = new UserDatabase(context);
            SQLiteDatabase database = dbHelper.getWritableDatabase();

            // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails, and that
            // value is copied into userId.
            user.userId = database.insert("users", null, user.toValues());
            database.close();
            dbHelper.close();
            Log.i("User:", "insert OK");
            userId = user.userId;
        } else {
            user.userId = userId;
            // Example: userId 42 gives the where clause "id=42"; no selection arguments are
            // passed.
            String clause = new StringBuilder("id=").append(user.userId).toString();
            UserDatabase dbHelper = new UserDatabase(context);
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            database.update("users", user.toValues(), clause, null);
            Log.i("User:", "update OK");
            database.close();
            dbHelper.close();
        }
        // Returns true in every path; callers cannot use the result to detect a failed write.
        return true;
    }

    /**
     * Initialise les objets Java de l'écran.
     * @param savedInstanceState état sauvegardé de l'écran.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starting at RIEN means a rotation before any picker or list choice saves nothing in
        // onSaveInstanceState.
        step = FormStep.RIEN;
        setContentView(R.layout.coordonnees);
        context = getApplicationContext();
        // Reset before reading the extras so that a missing "id_user" extra means a new native.
        userId = 0;
        updating = 0;
        cityAdapter = null;
        stateAdapter= null;
        // The checkbox is bound early because its listener and the loading code below both use it.
        noTimeCheckBox = (CheckBox) findViewById(R.id.nodob);
        withState = false;

        Intent intent = getIntent();

        if (intent.hasExtra("id_user")) {
            // A positive id switches the code below to loading an existing record; the type extra
            // then decides which table it comes from.
            userId = intent.getLongExtra("id_user", 0);
        }
        nativeType = intent.getIntExtra("type_natif", 0);
        prefs = getSharedPreferences("online.dalvalor.atelier2.prefs", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        dateField = (EditText)findViewById(R.id.date);
        timeField = (EditText)findViewById(R.id.heure);
        firstNameField =  (EditText) findViewById(R.id.prenom);
        lastNameField =  (EditText) findViewById(R.id.nom);
        countryField = (AutoCompleteTextView) findViewById(R.id.pays);
        cityField = (AutoCompleteTextView) findViewById(R.id.ville);
        departmentField = (AutoCompleteTextView) findViewById(R.id.dept);
        stateField = (AutoCompleteTextView) findViewById(R.id.etat);
        // String fields start empty rather than null, because validateForm and the selection
        // handlers call length() and compareTo on them.
        stateCode ="";
        state = "";
        country = "";
        countryCode = "";
        city = "";
        gender = "";
        firstName = "";
        lastName = "";
        hour = 0;
        minute = 0;
        day = 0;
        month = 0;
        year = 0;
        // Counted once at creation; onBackPressed uses it to decide whether leaving without a
        // valid entry is allowed.
        userCount = UserInfo.countAll(this);
        placeHelper = new GeoDao(this);

        // Écoute le choix d'un des boutons radio du groupe Genre.
        genderGroup = (RadioGroup)findViewById(R.id.Genre);
        // The listener receives this activity; the radio group is the only way gender is chosen in
        // the form.
        genderGroup.setOnCheckedChangeListener(new SexeCheckListener(this));
        // Le clic/focus de la case date_naissance ouvre le calendrier modal date picker de réglage de la date (antérieure à aujourd'hui)
        dateField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // Only opens the picker on a real focus gain while updating is 0, and hides the
                // keyboard first so it does not cover the dialog.
                if (hasFocus && (updating == 0)) {
                    hideKeyboard(Coordonnees.this);
                    DatePicker(v);
                }
            }
        });

        // Le focus de la case heure_naissance ouvre le sélecteur modal time picker de réglage de l'heure
        timeField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // Same guard as the date field, so the time dialog does not open while code is
                // changing the time field.
                if (hasFocus && (updating == 0)) {
                    hideKeyboard(Coordonnees.this);
                    TimePicker(v);
                }
            }
        });

        // Le clic de la case noTimeCheckbox désactive ou réactive la saisie de l'heure.
        noTimeCheckBox.setOnClickListener(new View.OnClickListener () {
            public void onClick(View v) {
                // Checked: the time is cleared, the field disabled and grayed, and hour and minute
                // become -1. Unchecked: the field is re-enabled and -1 values become 0, so it
                // shows "00:00" until a time is picked.
                if ( ((CheckBox) findViewById(R.id.nodob)).isChecked()) {
                    // Raised before setText and setEnabled so that any focus change they cause
                    // does not open the time picker.
                    updating = 1;
                    timeField.setText("");
                    timeField.setEnabled(false);
                    setTimeBackground(Coordonnees.this, R.color.fond_gris);
                    hour = -1;
                    minute = -1;
                } else {
                    updating = 1;
                    timeField.setEnabled(true);
                    if (hour == -1) hour = 0;
                    if (minute == -1) minute = 0;
                    timeField.setText(String.format(Locale.ENGLISH, "%02d:%02d", hour, minute));
                    setTimeBackground(Coordonnees.this, R.color.fond_blanc);
                }
                // Cleared in both branches once the field is in its final state.
                updating = 0;
            }
        });

        if (userId == 0) {  // Nouveau natif.
            // Affiche le clavier qui facilite la saisie du nom.
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            // Shows the keyboard at once for a new native so the name can be typed straight away.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        } else if (userId > 0) {    // Natif à mettre à jour.
            if (nativeType == 1) {
                // The load result is null-checked; a missing record leaves the form empty but
                // still editable.
                UserInfo user = UserInfo.loadById(context, userId);
                if (user != null) {
                    // Raised for the whole prefill so that setting the date and time text does not
                    // trigger the pickers.
                    updating = 1;
                    firstNameField.setText(user.firstName);
                    lastNameField.setText(user.lastName);
                    // A null gender defaults to "H", so the masculine button is checked; any value
                    // other than "F" also selects masculine.
                    if (user.gender == null) user.gender = "H";
                    if (user.gender.length() > 0) {
                        genderGroup = (RadioGroup)findViewById(R.id.Genre);
                        if (user.gender.compareTo("F") == 0) genderGroup.check(R.id.radio_feminin); else genderGroup.check(R.id.radio_masculin);
                    }
                    // Expects "yyyy-MM-dd": "1975-11-30" gives day 30, month 11, year 1975. The
                    // day is read only when the text is exactly 10 characters; month and year need
                    // at least 8.
                    day = user.birthDate.length() == 10 ? user.parseIntOrZero(user.birthDate.substring(8, 10)) : 0;
                    month = user.birthDate.length() >= 8 ? user.parseIntOrZero(user.birthDate.substring(5, 7)) : 0;
                    year = user.birthDate.length() >= 8 ? user.parseIntOrZero(user.birthDate.substring(0, 4)) : 0;
                    // Expects "HHmm": "0730" gives hour 7 and minute 30; any other length gives -1
                    // for both.
                    hour = user.birthTimeText.length() == 4 ? user.parseIntOrZero(user.birthTimeText.substring(0, 2)) : -1;
                    minute = user.birthTimeText.length() == 4 ? user.parseIntOrZero(user.birthTimeText.substring(2, 4)) : -1;
                    // Shown as day/month/year, e.g. "30/11/1975", the same layout the date picker
                    // writes.
                    dateField.setText(String.format(Locale.ENGLISH, "%02d/%02d/%d", day, month, year));
                    // setChecked does not fire the checkbox's OnClickListener, so the parsed hour
                    // and minute stay as loaded while the field is disabled.
                    if (user.noTime) {
                        timeField.setEnabled(false);
                        noTimeCheckBox.setChecked(true);
                    } else {
                        timeField.setText(String.format(Locale.ENGLISH, "%02d:%02d", hour, minute));
                    }
                    // Country, state and city are restored only in sequence: a record without a
                    // country skips them all.
                    if (user.country.length() > 0) {
                        country = user.country;
                        if (country.length() > 0) {
                            countryField.setText(user.country);
                        }
                        countryCode = user.countryCode;
                        // Either a state name or a code is enough to show a state field; French
                        // records use the department field and the others use the state field.
                        if ((user.state.length() > 0) || (user.stateCode.length() > 0)) {
                            if (user.countryCode.compareTo("FR") == 0) {
                                ((TextView) findViewById(R.id.dept_naissance)).setVisibility(View.VISIBLE);
                                departmentField.setVisibility(View.VISIBLE);
                                if ((user.stateCode.length() > 0) && (user.state.length() > 0)) {
                                    // Department entries take the form "code name", e.g. code "XX"
                                    // and state "Name" give "XX Name", matching the dropdown rows
                                    // parsed in setupStateField.
                                    departmentField.setText(String.format(Locale.ENGLISH, "%s %s", user.stateCode, user.state));
                                    stateCode = user.stateCode;
                                    state = user.state;
                                }
                            } else {
                                ((TextView) findViewById(R.id.etat_naissance)).setVisibility(View.VISIBLE);
                                stateField.setVisibility(View.VISIBLE);
                                if ((user.stateCode.length() > 0) && (user.state.length() > 0)) {
                                    stateField.setText(user.state);
                                    stateCode = user.stateCode;
                                    state = user.state;
                                }
                            }
                            // Fills the state dropdown for the loaded country and moves focus
                            // there, so the user can change the state without retyping the
                            // country.
                            setupStateField();
                        }
                        // With a stored city, the stored coordinates and offsets are restored and
                        // OK is shown at once, so the record can be re-saved without choosing the
                        // place again.
                        if (user.city.length() > 0) {
                            cityField.setText(user.city);
                            city = user.city;
                            latitude = user.latitude;
                            longitude = user.longitude;
                            timezone = user.dst;
                            utOffset = user.utOffset;
                            summerTime = user.summerOffset;
                            okButton = (Button) findViewById(R.id.button_ok);
                            okButton.setVisibility(View.VISIBLE);
                            // Loads the city list for the restored country and state so a
                            // different city can be chosen.
                            setupCityField();
                        }
                    }
                    // Cleared only after every field has been set, so none of the prefill steps
                    // opened a picker.
                    updating = 0;
                }
            } else if (nativeType == 2) {
                // Mirrors the user branch but reads the notoriety record, its toIntProOracle
                // parser and its own field names (unknown_time, dtu, ete).
                Notoriety notoriete = Notoriety.findById(this, userId);
                updating = 1;
                firstNameField.setText(notoriete.firstName);
                lastNameField.setText(notoriete.lastName);
                if (notoriete.sex == null) notoriete.sex = "H";
                if (notoriete.sex.length() > 0) {
                    genderGroup = (RadioGroup) findViewById(R.id.Genre);
                    if (notoriete.sex.compareTo("F") == 0)
                        genderGroup.check(R.id.radio_feminin);
                    else genderGroup.check(R.id.radio_masculin);
                }
                // Same layout as the user branch, e.g. "1975-11-30" gives day 30, month 11, year
                // 1975.
                day = notoriete.birthDate.length() >= 8 ? notoriete.toIntProOracle(notoriete.birthDate.substring(8, 10)) : 0;
                month = notoriete.birthDate.length() >= 8 ? notoriete.toIntProOracle(notoriete.birthDate.substring(5, 7)) : 0;
                year = notoriete.birthDate.length() >= 8 ? notoriete.toIntProOracle(notoriete.birthDate.substring(0, 4)) : 0;
                // A four-character "HHmm" time gives hour and minute; any other length leaves both
                // at -1.
                hour = notoriete.birthTime.length() == 4 ? notoriete.toIntProOracle(notoriete.birthTime.substring(0, 2)) : -1;
                minute = notoriete.birthTime.length() == 4 ? notoriete.toIntProOracle(notoriete.birthTime.substring(2, 4)) : -1;
                dateField.setText(String.format(Locale.ENGLISH, "%02d/%02d/%d", day, month, year));
                if (notoriete.unknown_time) {
                    timeField.setEnabled(false);
                    noTimeCheckBox.setChecked(true);
                } else {
                    timeField.setText(String.format(Locale.ENGLISH, "%02d:%02d", hour, minute));
                }
                if (notoriete.country.length() > 0) {
                    country = notoriete.country;
                    if (country.length() > 0) {
                        countryField.setText(notoriete.country);
                    }
                    countryCode = notoriete.countryCode;
                    if ((notoriete.state.length() > 0) || (notoriete.stateCode.length() > 0)) {
                        if (notoriete.countryCode.compareTo("FR") == 0) {
                            ((TextView) findViewById(R.id.dept_naissance)).setVisibility(View.VISIBLE);
                            departmentField.setVisibility(View.VISIBLE);
                            if ((notoriete.stateCode.length() > 0) && (notoriete.state.length() > 0)) {
                                departmentField.setText(String.format(Locale.ENGLISH, "%s %s", notoriete.stateCode, notoriete.state));
                                stateCode = notoriete.stateCode;
                                state = notoriete.state;
                            }
                        } else {
                            ((TextView) findViewById(R.id.etat_naissance)).setVisibility(View.VISIBLE);
                            stateField.setVisibility(View.VISIBLE);
                            if ((notoriete.stateCode.length() > 0) && (notoriete.state.length() > 0)) {
                                stateField.setText(notoriete.state);
                                stateCode = notoriete.stateCode;
                                state = notoriete.state;
                            }
                        }
                        setupStateField();
                    }
                    if (notoriete.city.length() > 0) {
                        cityField.setText(notoriete.city);
                        city = notoriete.city;
                        latitude = notoriete.latitude;
                        longitude = notoriete.longitude;
                        timezone = notoriete.dst;
                        // The notoriety fields dtu and ete map to utOffset and summerTime.
                        utOffset = notoriete.dtu;
                        summerTime = notoriete.ete;
                        okButton = (Button) findViewById(R.id.button_ok);
                        okButton.setVisibility(View.VISIBLE);
                        setupCityField();
                    }
                }
                updating = 0;
            }
        }
        // Fetched here in every case, because okButton is only assigned above when a stored city
        // was loaded.
        okButton = (Button) findViewById(R.id.button_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String dateKey;
                // validateForm also copies the names from their fields, upper-cases the last name
                // and loads timezone, latitude and longitude; it must run before the offset lookup
                // below.
                boolean valid = validateForm();
                if (!valid) return;

                // Key of year, month, day and hour, e.g. 1975, 11, 30, 7 gives "1975113007".
                dateKey = String.format(Locale.ENGLISH, "%d%02d%02d%02d", year, month, day, hour);
                // The helper computes the offsets for this zone, date key and longitude; the
                // results are read back from its dtu and ete fields, so these two steps must stay
                // in this order.
                placeHelper.loadDifferentielGMT(timezone, dateKey, longitude);
                utOffset = placeHelper.dtu;
                summerTime = placeHelper.ete;
                // Type 1 inserts or updates through saveUser; any other type updates the existing
                // notoriety row with id=userId and never inserts.
                if (nativeType == 1) {
                    saveUser();
                } else { // NOTORIETE
                    String dateText;
                    String hoursText;
                    // birthDate is assigned here too because the result intent below sends it.
                    dateText = birthDate = String.format(Locale.ENGLISH, "%d-%02d-%02d", year, month, day);
                    hoursText = String.format(Locale.ENGLISH, "%02d%02d", hour, minute);
                    String clause = "id=" + userId;
                    NotorieteDbHelper dbHelper = new NotorieteDbHelper(context);
                    SQLiteDatabase database = dbHelper.getWritableDatabase();
                    ContentValues values  = new ContentValues();
                    values.put("nom", lastName);
                    values.put("prenom", firstName);
                    values.put("sexe", gender);
                    values.put("date_naissance", dateText);
                    values.put("heure_naissance", hoursText);
                    // Stored as a boolean flag that mirrors the checkbox.
                    values.put("pasdheure", noTimeCheckBox.isChecked());
                    values.put("pays", country);
                    values.put("etat", state);
                    values.put("ville", city);
                    values.put("code_pays", countryCode);
                    values.put("code_etat", stateCode);
                    values.put("dst", timezone);
                    values.put("latitude", latitude);
                    values.put("longitude", longitude);
                    values.put("dtu", utOffset);
                    values.put("ete", summerTime);
                    database.update("notorietes", values, clause, null);
                    Log.i("Notoriete:", "update OK");
                    database.close();
                }

                // CALCUL marks the form as complete just before the screen finishes.
                step = FormStep.CALCUL;
                // Summary of last name, first name, compact birth date and id, e.g.
                // "ABC:Def:19751130:42", kept in preferences under "natif".
                String natif = String.format(Locale.ENGLISH,"%s:%s:%d%02d%02d:%d", lastName, firstName, year, month, day, userId);
                prefsEditor.putString("natif", natif);
                prefsEditor.apply();
                Intent data = new Intent();
                data.putExtra("nom", lastName);
                data.putExtra("prenom", firstName);
                data.putExtra("date_naissance", birthDate);
                data.putExtra("sexe", gender);
                data.putExtra("type_natif", nativeType);
                data.putExtra("id", userId);
                // Result code 1 with the native's data; the back handler uses the same code with
                // id -1 when nothing was chosen.
                setResult(1, data);
                finish();
            }
        });

        // A la perte du focus, vérifie que le pays saisi figure dans la liste des pays.
        countryNames = placeHelper.getCountryNames();
        // Suggestions appear after one typed character.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, countryNames);
        countryField.setAdapter(adapter);
        countryField.setThreshold(1);
        countryField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                int  len;
                boolean ok;

                // Runs only when the field loses focus. It checks only that the typed text is a
                // case-sensitive prefix of some country name; it does not set country or
                // countryCode, which only a list selection does.
                if (!hasFocus) {
                    String name = countryField.getText().toString();
                    // Up to two characters are left as typed and not checked.
                    if (name.length() < 3) return; // Saisie trop courte pour être vérifiée
                    ok = false;
                    // len is the shorter of the two lengths, so a name matches only if it is a
                    // prefix of a country: "Fra" matches "France" with len 3, while "Francee"
                    // compared with the whole of "France" does not.
                    for (int i=0; i<countryNames.length; i++) {
                        if (name.length() < countryNames[i].length())
                            len = name.length();
                        else
                            len = countryNames[i].length();
                        if (name.compareTo(countryNames[i].substring(0, len)) == 0) {
                            ok = true;
                            break;
                        }
                    }
                    // An unknown name is cleared so the user must pick again; validateForm would
                    // also reject it because country stays empty without a selection.
                    if (!ok) {  // Le pays n'a pas été trouvé dans la liste
                        if (name.length() > 2)
                            Toast.makeText(getBaseContext(), "The country of birth has not been recognized. Thank you to resume.", Toast.LENGTH_LONG).show();
                        countryField.setText("");
                        return;
                    }
                }
            }
        });


        // Le choix d'un pays mène à la saisie de l'état s'il en a, sinon à celle de la ville.
        countryField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String selectedCountry = ((String)parent.getItemAtPosition(position));
                // The code is looked up before the comparison below, but countryCode still holds
                // the previous country's code at this point.
                String code = placeHelper.getCountryCode(selectedCountry);
                // Switching to a different country clears the old state field, the city and all
                // coordinate and offset values; a first choice or the same country clears nothing
                // here.
                if ((country.length() != 0) && (selectedCountry.compareTo(country) != 0)) { // Le pays sélectionné différent du pays précédemment choisi
                    state = "";                 // L'état précédent, choisi ou non, est effacé
                    stateCode = "";
                    // Uses the previous countryCode, so the field that is hidden belongs to the
                    // previous country, department for France and state otherwise.
                    if (countryCode.compareTo("FR") == 0) {     // Est-il français ?
                        departmentField.setText("");
                        departmentField.setVisibility(View.GONE);
                        ((TextView) findViewById(R.id.dept_naissance)).setVisibility(View.GONE);
                    } else {
                        stateField.setText("");
                        stateField.setVisibility(View.GONE);
                        ((TextView) findViewById(R.id.etat_naissance)).setVisibility(View.GONE);
                    }
                    city = "";                  // Le lieu natif antérieur devient faux
                    cityField.setText("");      // Le champ de saisie local devient vide
                    utOffset = 0;
                    summerTime = 0;
                    longitude = 0;
                    latitude = 0;
                    timezone = "";
                }
                country = selectedCountry;      // Le pays devient valide
                countryCode = code;
                step = FormStep.CHOIX_PAYS;
                // The state is reset on every selection, even when the same country is picked
                // again.
                stateCode = "";
                state = "";
                // A positive etat on the helper, read after the getCountryCode lookup, decides
                // whether a state must be chosen before the city.
                if (placeHelper.etat > 0) {     // Le pays a des états
                    withState = true;
                    setupStateField();
                } else {
                    withState = false;
                    cityField.requestFocus();
                    // The city list is queried with an empty state code because the chosen country
                    // has no states.
                    setupCityField();
                }
            }
        });
    }

    /** Le focus en date_naissance ouvre le calendrier modal date picker de réglage de la date (antérieure à aujourd'hui)
     */
    public void DatePicker(View view) {
        // Opens a date picker limited to dates between 1 January 1600 and today, and writes the
        // choice to the day, month and year fields.
        int donc_jour, donc_mois, donc_annee;

        // An unset date starts the picker on today and also sets day, month and year to today's
        // values before any choice is made.
        if ((day == 0) && (month == 0) && (year == 0)) {
            Calendar localCalendar = Calendar.getInstance();
            day = localCalendar.get(Calendar.DAY_OF_MONTH);
            month = localCalendar.get(Calendar.MONTH)+1;
            year = localCalendar.get(Calendar.YEAR);
        }
        DatePickerDialog datePickerDialog  = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int arg1, int arg2, int arg3) {
                // DatePickerDialog reports a 0-based month: choosing 30 November 1975 gives arg2
                // 10, so month becomes 11.
                day = arg3;
                month = arg2+1;
                year = arg1;
                step = FormStep.SAISIE_ANNEE;
                // Displayed as day/month/year, e.g. "30/11/1975", matching the format used when
                // loading and restoring.
                String dateNaissance  = String.format(Locale.FRENCH,"%02d/%02d/%d", day, month, year);
                dateField.setText(dateNaissance);
            }
        }, year, month-1, day);
        Calendar maxDate = Calendar.getInstance();
        // The upper bound is the current moment, so future birth dates cannot be chosen.
        datePickerDialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());

        Calendar minDate = Calendar.getInstance();
        // Calendar.set(1600, 0, 1) keeps the current time of day; month 0 is January.
        minDate.set(1600, 0, 1);
        datePickerDialog.getDatePicker().setMinDate(minDate.getTimeInMillis());

        // A fully set date is shown; a partly set date (some part 0) opens on today without
        // changing the fields.
        if ((day > 0) && (month > 0) && (year > 0)) {
            datePickerDialog.getDatePicker().updateDate(year, month-1, day);
        } else {
            Calendar localCalendar = Calendar.getInstance();
            donc_annee = localCalendar.get(Calendar.YEAR);
            donc_mois = localCalendar.get(Calendar.MONTH)+1;
            donc_jour = localCalendar.get(Calendar.DAY_OF_MONTH);
            datePickerDialog.getDatePicker().updateDate(donc_annee, donc_mois-1, donc_jour);
        }
        datePickerDialog.show();
    }


    /** Le focus en heure_naissance ouvre le sélecteur modal time picker de réglage de l'heure
     */
    public void TimePicker(View view) {
        // Writes the chosen hour and minute to the fields; false selects the 12-hour AM/PM
        // display.
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int arg2) {

                hour  = hourOfDay;
                minute = arg2;
                step = FormStep.SAISIE_MINUTE;
                String heureNaissance = String.format(Locale.ENGLISH,"%02d:%02d", hour, minute);
                timeField.setText(heureNaissance);
            }
        }, hour, minute, false);
        // updateTime is skipped at 00:00, where the values passed to the constructor are already
        // in place.
        if ((hour > 0) || (minute > 0)) {
            timePickerDialog.updateTime(hour, minute);
        }
        timePickerDialog.show();
    }

    /** Lance la saisie dans les menus déroulant du niveau, puis de la ville
     */
    public final void setupStateField() {
        // France uses the department field, whose rows are "code name" strings; other countries
        // use the state field, whose rows are names whose code is looked up after selection.
        if (countryCode.compareTo("FR") == 0) {
            ((TextView) findViewById(R.id.dept_naissance)).setVisibility(View.VISIBLE);
            departmentField.setVisibility(View.VISIBLE);
            departmentField.requestFocus();
            // Creates the helper if needed before querying the departments.
            if (placeHelper == null) placeHelper = new GeoDao(context);
            List<String> departmentList = placeHelper.getStates(countryCode);
            // The adapter is created once and afterwards cleared and refilled, so the state and
            // department fields share the same instance.
            if (stateAdapter == null) {
                stateAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, departmentList);
            } else {
                stateAdapter.clear();
                int n = departmentList.size();
                for (int i = 0; i < n; i++) {
                    stateAdapter.add(departmentList.get(i));
                }
                stateAdapter.setNotifyOnChange(true);
            }
            departmentField.setAdapter(stateAdapter);
            departmentField.setThreshold(1);
            departmentField.requestFocus();
            // A new item listener replaces the previous one on each call, so only one handler is
            // ever active on the field.
            departmentField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String department = ((String)parent.getItemAtPosition(position));
                    step = FormStep.CHOIX_ETAT;
                    departmentField.setText(department);
                    // L'élément est de la forme "code nom"
                    int ispace = department.indexOf(" ");
                    String code = department.substring(0,ispace);
                    department = department.substring(ispace+1);
                    // Choosing a different department clears the city and its coordinates and
                    // offsets; a first choice, when state is still empty, keeps them.
                    if ((state.length() > 0) && (department.compareTo(state) != 0)) {   // L'état est nouveau ?
                        cityField.setText("");
                        timezone = "";
                        city = "";
                        summerTime = 0;
                        utOffset = 0;
                        longitude = 0;
                        latitude = 0;
                    }
                    state = department;
                    stateCode = code;
                    cityField.requestFocus();
                    // Focus moves to the city field and its list is refilled for the new
                    // department code.
                    setupCityField();
                }
            });
        } else {
            ((TextView) findViewById(R.id.etat_naissance)).setVisibility(View.VISIBLE);
            // Looked up again so the field is bound even when this runs before onCreate's binding
            // matters, e.g. from onRestoreInstanceState.
            stateField = (AutoCompleteTextView) findViewById(R.id.etat);
            stateField.setVisibility(View.VISIBLE);
            stateField.setFocusable(true);
            List<String> stateList = placeHelper.getStates(countryCode);
            if (stateAdapter == null) {
                stateAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, stateList);
            } else {
                stateAdapter.clear();
                int n = stateList.size();
                for (int i = 0; i < n; i++) {
                    stateAdapter.add(stateList.get(i));
                }
                stateAdapter.setNotifyOnChange(true);
            }
            stateField.setAdapter(stateAdapter);
            stateField.setThreshold(1);
            stateField.requestFocus();
            stateField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String selectedState = ((String) parent.getItemAtPosition(position));
                    stateField.setText(selectedState);
                    step = FormStep.CHOIX_ETAT;
                    // Same rule as the department branch: only a change from an earlier, different
                    // state clears the city data.
                    if ((state.length() > 0) && (state.compareTo(selectedState) != 0)) {    // L'état est nouveau ?
                        cityField.setText("");
                        timezone = "";
                        city = "";
                        summerTime = 0;
                        utOffset = 0;
                        longitude = 0;
                        latitude = 0;
                    }
                    state = selectedState;
                    // Only the name is shown in this list, so the code is fetched from the helper
                    // for the saved record and the city query.
                    stateCode = placeHelper.getStateCode(countryCode, state);
                    cityField.requestFocus();
                    setupCityField();
                }
            });
        }
    }

    /** Lance la saisie dans le menu déroulant de la ville
     */
    public void setupCityField() {

        // The first call builds the adapter and installs the item listener; later calls only
        // re-query and refill the adapter, and the installed listener keeps working because it
        // reads the clicked row.
        if (cityList == null) {
            cityList = placeHelper.getCities(countryCode, stateCode);
            // A null or empty result ends the call before any adapter or listener is set up.
            if (cityList == null) return;
            if (cityList.isEmpty())  return;
            if (cityAdapter == null) {
                cityAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cityList);
                cityField.setAdapter(cityAdapter);
            } else {
                cityAdapter.clear();
                int n = cityList.size();
                for (int i = 0; i < n; i++) {
                    cityAdapter.add(cityList.get(i));
                }
                cityAdapter.setNotifyOnChange(true);
            }
            // City suggestions need two typed characters, against one for countries and states.
            cityField.setThreshold(2);
            cityField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only a list selection sets city; typed text that is never selected leaves it
                    // empty and validateForm rejects the form.
                    city = ((String)parent.getItemAtPosition(position));
                    cityField.setText(city);
                    step = FormStep.CHOIX_VILLE;
                    // Reaching a city is the point at which saving becomes possible, so OK is
                    // revealed here.
                    okButton.setVisibility(View.VISIBLE);

                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    // toggleSoftInput switches the keyboard's visibility rather than forcing a
                    // fixed state.
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            });
        } else {
            // Re-queried with the current country and state codes, which the state listeners have
            // just updated.
            cityList = placeHelper.getCities(countryCode, stateCode);
            if (cityAdapter == null) {
                cityAdapter  = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cityList);
                cityField.setAdapter(cityAdapter);
            } else {
                cityAdapter.clear();
                int n = cityList.size();
                for (int i=0; i<n; i++) {
                    cityAdapter.add(cityList.get(i));
                }
                cityAdapter.setNotifyOnChange(true);
            }
        }
    }

    /** Contrôle que les différents champs du formulaire ont été saisies correctement.
     */
    public final boolean validateForm() {

        // Checks run in the order of the form; the first failure shows a message, focuses its
        // field and returns false. On success the names, timezone and coordinates held by the
        // activity are up to date.
        lastName = lastNameField.getText().toString();
        if (lastName.length() == 0) {   // Nom non saisi
            Toast.makeText(getBaseContext(), "Last name is mandatory.", Toast.LENGTH_LONG).show();
            lastNameField.requestFocus();
            return false;
        } else if (lastName.length() == 8) {
            if (lastName.equals("UNLOCK00")) { // Code de déblocage de l'achat
                prefsEditor.putBoolean("achat", true); // A payé.
                prefsEditor.apply();
                lastName = "";
                lastNameField.setText("");
                Toast.makeText(getBaseContext(), "Paiement ok!!!", Toast.LENGTH_LONG).show();
                return false;
            }
        }
        // Stored upper-cased with English rules, e.g. "abc" becomes "ABC", whatever the device
        // locale.
        lastName = lastName.toUpperCase(Locale.ENGLISH);
        firstName = firstNameField.getText().toString();
        if (firstName.length() == 0) {  // Prénom non saisi
            Toast.makeText(getBaseContext(), "First name is mandatory.", Toast.LENGTH_LONG).show();
            firstNameField.requestFocus();
            return false;
        }
        // Empty until a gender radio button is chosen or a saved state restores it.
        if (gender.length() == 0) {
            Toast.makeText(getBaseContext(), "Please indicate the gender of the native.", Toast.LENGTH_LONG).show();
            return false;
        }

        // Any part still 0 means the date picker was never confirmed for a new native.
        if ((day == 0) || (month == 0) || (year == 0)) {
            Toast.makeText(getBaseContext(), "Date of birth is incomplete or incorrect.", Toast.LENGTH_LONG).show();
            dateField.requestFocus();
            return false;
        }
        // An empty time is accepted only when the no-time checkbox is ticked.
        if ((timeField.length() == 0) && !noTimeCheckBox.isChecked()) {
            Toast.makeText(getBaseContext(), "Time of birth is incomplete or incorrect.", Toast.LENGTH_LONG).show();
            timeField.requestFocus();
            return false;
        }
        // Both values come only from a country list selection; typed text alone leaves them empty.
        if ((country.length() == 0) || (countryCode.length() == 0)) {
            Toast.makeText(getBaseContext(), "Please choose a birth country for the native.", Toast.LENGTH_LONG).show();
            countryField.requestFocus();
            return false;
        }

        // Either the state name or its code is enough when the country has states.
        if (withState) {
            if ((state.length() == 0) && (stateCode.length() == 0)) {
                Toast.makeText(getBaseContext(), "Please choose a county or a state.", Toast.LENGTH_LONG).show();
                stateField.requestFocus();
                return false;
            }
        }
        if (city.length() == 0) {
            Toast.makeText(getBaseContext(), "Please choose a place of birth.", Toast.LENGTH_LONG).show();
            cityField.requestFocus();
            return false;
        }
        // The city is looked up again by country, state and name; on success the helper holds this
        // place's timezone and coordinates, which are copied below and overwrite any loaded
        // values.
        if (!placeHelper.loadCityCoordinates(countryCode, stateCode, city)) {
            Toast.makeText(getBaseContext(), "The place of birth has not been recognized. Thank you for starting again and accepting the countries and cities suggested by the application.", Toast.LENGTH_LONG).show();
            cityField.requestFocus();
            return false;
        }
        timezone = placeHelper.dst;
        latitude = placeHelper.latitude;
        longitude = placeHelper.longitude;
        return true;
    }

    /** A la sortie de l'écran, enregistre et renvoie le choix du natif à la classe appelant cet écran
     */
    @Override
    public void onBackPressed() {
        // A type 1 native with no users yet cannot leave empty: back validates, saves and returns
        // the data like OK, and stays on screen while validation fails.
        if ((nativeType == 1) && (userCount == 0)) {
            boolean valid = validateForm();
            if (!valid) return;
            // Same summary format as the OK handler, e.g. "ABC:Def:19751130:42".
            String natif = String.format(Locale.ENGLISH,"%s:%s:%d%02d%02d:%d", lastName, firstName, year, month, day, userId);
            prefsEditor.putString("natif", natif);
            prefsEditor.apply();
            saveUser();
            Intent data = new Intent();
            data.putExtra("nom", lastName);
            data.putExtra("prenom", firstName);
            data.putExtra("date_naissance", birthDate);
            data.putExtra("sexe", gender);
            data.putExtra("type_natif", nativeType);
            data.putExtra("id", userId);
            setResult(1, data);
            finish();
        } else {
            // Any other case returns result code 1 with empty strings and id -1, which tells the
            // caller that no native was chosen.
            Intent data = new Intent();
            data.putExtra("nom", "");
            data.putExtra("prenom", "");
            data.putExtra("date_naissance", "");
            data.putExtra("sexe", "");
            data.putExtra("type_natif", nativeType);
            data.putExtra("id", -1);
            setResult(1, data);
            finish();
            super.onBackPressed();
        }
    }

    /** Restaure l'écran avec les données.
     * @param savedInstanceState données enregistrées par onSaveInstanceState.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        int donc_jour;

        super.onRestoreInstanceState(savedInstanceState);
        // getInt returns 0 for a missing key, so a bundle saved while step was RIEN restores RIEN.
        final int id = savedInstanceState.getInt("formulaire");
        step = FormStep.values()[id]; // Dernière étape atteinte du formulaire.

        String nom = savedInstanceState.getString("nom");   // Nom saisi
        // Only non-empty values overwrite the empty defaults set in onCreate; the same rule
        // applies to each string below.
        if ((nom != null) && (nom.length() > 0)) {
            lastName = nom;
            lastNameField.setText(nom);
        }
        String prenom = savedInstanceState.getString("prenom");
        if ((prenom != null) && (prenom.length() > 0)) {
            firstName = prenom;
            firstNameField.setText(prenom);
        }
        String fgenre =  savedInstanceState.getString("sexe");
        if ((fgenre != null) && (fgenre.length() > 0)) {
            gender = fgenre;
            genderGroup = (RadioGroup)findViewById(R.id.Genre);
            if (gender.compareTo("F") == 0)
                genderGroup.check(R.id.radio_feminin);
            else
                genderGroup.check(R.id.radio_masculin);
        }
        donc_jour = savedInstanceState.getInt("J");
        // Only positive numbers are restored, so an unknown time (-1) or a 0 hour keeps the 0 set
        // by onCreate.
        if (donc_jour > 0) {
            day = donc_jour;
        }
        int donc_mois = savedInstanceState.getInt("M");
        if (donc_mois > 0) {
            month = donc_mois;
        }
        int donc_annee = savedInstanceState.getInt("A");
        if (donc_annee > 0) {
            year = donc_annee;
        }
        if ((day > 0) && (month > 0) && (year > 0)) {
            String dateNaissance = String.format(Locale.ENGLISH,"%02d/%02d/%d", day, month, year);
            dateField.setText(dateNaissance);
        }
        int donc_heure = savedInstanceState.getInt("HE");
        if (donc_heure > 0) {
            hour = donc_heure;
        }
        int donc_minute = savedInstanceState.getInt("MI");
        if (donc_minute > 0) {
            minute = donc_minute;
        }
        // A 00:00 time leaves the time field empty here.
        if ((hour > 0) || (minute > 0)) {
            String heureNaissance = String.format(Locale.ENGLISH,"%02d:%02d", hour, minute);
            timeField.setText(heureNaissance);
        }
        String donc_pays = savedInstanceState.getString("pays");
        if ((donc_pays != null) && (donc_pays.length() > 0)) {
            country = donc_pays;
            // The code is restored together with the name because validateForm needs both.
            countryCode = savedInstanceState.getString("code_pays");
            countryField.setText(country);
        }
        withState = savedInstanceState.getBoolean("avec_etat");
        String donc_etat = savedInstanceState.getString("etat");
        // Coordinates are not restored; validateForm reloads them from the city when OK is
        // pressed.
        if ((donc_etat != null) && (donc_etat.length() > 0)) {
            state = donc_etat;
            stateField.setText(donc_etat);
            stateCode = savedInstanceState.getString("code_etat");
            if (countryCode.compareTo("FR") == 0) {     // Département français
                ((TextView)findViewById(R.id.dept_naissance)).setVisibility(View.VISIBLE);
                departmentField.setVisibility(View.VISIBLE);
                // The department field shows only the code here, not the "code name" form used
                // when a record is loaded.
                departmentField.setText(stateCode);
            } else {
                ((TextView)findViewById(R.id.etat_naissance)).setVisibility(View.VISIBLE);
                stateField = (AutoCompleteTextView)findViewById(R.id.etat);
                stateField.setVisibility(View.VISIBLE);
                stateField.setText(state);
            }
        } else if (withState) {
            setupStateField();
            return;
        }
        String donc_ville = savedInstanceState.getString("ville");
        if ((donc_ville != null) && (donc_ville.length() > 0)) {
            city = donc_ville;
            cityField.setText(city);
        } else {
            // No saved city: the city list for the restored country and state is loaded so one can
            // be chosen.
            setupCityField();
        }
    }

    /** Sauvegarde les données saisies en cas de rotation de l'écran.
     * @param outstate état à sauvegarder
     */
    @Override
    public void onSaveInstanceState(Bundle outstate) {
        // Nothing of the form is written while step is RIEN. lastName and firstName are read from
        // their fields only in validateForm, so before that empty strings are saved and restore
        // skips them.
        if (step != FormStep.RIEN) {
            outstate.putInt("formulaire", step.ordinal());
            outstate.putString("nom", lastName);
            outstate.putString("prenom", firstName);
            outstate.putString("sexe", gender);
            outstate.putInt("J", day);
            outstate.putInt("M", month);
            outstate.putInt("A", year);
            outstate.putInt("HE", hour);
            outstate.putInt("MI", minute);
            outstate.putString("pays", country);
            outstate.putString("code_pays", countryCode);
            outstate.putBoolean("avec_etat", withState);
            outstate.putString("etat", state);
            outstate.putString("code_etat", stateCode);
            outstate.putString("ville", city);
            outstate.putLong("id", userId);
        }
        // The base call saves the view hierarchy state, such as field text and checkbox state, for
        // the framework to restore.
        super.onSaveInstanceState(outstate);
    }
}
