/*
 * Collects the settings for a generic transit search of one planet and returns them to the caller.
 * Each date field opens a DatePickerDialog through showDatePicker, whose PrmDateListener receives
 * the field's tag. The planet comes from a set of radio buttons whose exclusivity is kept by hand.
 * The OK button checks that both dates and a planet are set, then finishes with an Intent under
 * result code 23 that also carries fixed step and orb values. The date fields' focus listeners are
 * attached only after a two-second delay.
 */
package online.dalvalor.atelier2;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import app.astro.ui.PrmDateListener;

import java.util.Calendar;
import java.util.Locale;

public class PrmGenerique extends Activity
{
	public EditText m_date1; // date de départ
	public EditText m_date2; // date limite

	public int m_jour1;
	public int m_mois1;
	public int m_annee1;
	public int m_jour2;
	public int m_mois2;
	public int m_annee2;
	/**
	 * Upper year for the end-date picker: start year plus 100 when a start date was passed in,
	 * else a fixed fallback year.
	 */
	public int m_anneeMax;

	/**
	 * While true, focus changes on the date fields do not open the picker.
	 */
	public boolean m_desactiveEvt;
	/**
	 * Planet number of the last clicked radio button, 0 when none; used to uncheck the previous
	 * choice.
	 */
	public int m_planete;

  /**
   * Listed from Mars onward: index i stands for planet number i + 5, so R.id.pl7 at index 2 is
   * planet 7.
   */
  public final int[] planetRadioButtons =
    { R.id.pl5, R.id.pl6, R.id.pl7, R.id.pl8, R.id.pl9,  R.id.pl10};

  /**
   * Affiche un datepickerdialog permettant de choisir une date.
   *
   * @param tag      1 pour la date de départ de calcul, sinon la date limite
   * @param day      jour demandé / ou bien 0
   * @param month    mois demandé / ou bien 0
   * @param year     année demandée / ou bien 0
   */
  public final void showDatePicker(int tag, int day, int month, int year) {
    // All three zero means no date yet, so today's date is used, with the month made 1-based to
    // match the arguments.
    if (day == 0 && month == 0 && year == 0) {
      Calendar c = Calendar.getInstance();
      day = c.get(Calendar.DAY_OF_MONTH);
      month = c.get(Calendar.MONTH) + 1;
      year = c.get(Calendar.YEAR);
    }
    // DatePickerDialog expects a 0-based month, hence month - 1.
    DatePickerDialog datePickerDialog = new DatePickerDialog(
      this,
      new PrmDateListener(this, tag),
      year, month - 1, day);

    Calendar cc;
    // The start date may not be later than now; the end date is capped at January 1 of m_anneeMax.
    if (tag == 1)
      cc = Calendar.getInstance();
    else {
      cc = Calendar.getInstance();
      cc.set(m_anneeMax, 0, 1);
    }
    datePickerDialog.getDatePicker().setMaxDate(cc.getTimeInMillis());
    // TODO: remplacer set(1900, ...) par une constante
    cc = Calendar.getInstance();
    cc.set(1900, 0, 1);
    datePickerDialog.getDatePicker().setMinDate(cc.getTimeInMillis());
    // A partial date, with some part zero, falls back to today's date rather than the values
    // passed in.
    if (day > 0 && month > 0 && year > 0)
      datePickerDialog.getDatePicker().updateDate(year, month - 1, day);
    else {
      Calendar c = Calendar.getInstance();
      year = c.get(Calendar.YEAR);
      month = c.get(Calendar.MONTH) + 1;
      day = c.get(Calendar.DAY_OF_MONTH);
      datePickerDialog.getDatePicker().updateDate(year, month - 1, day);
    }

    datePickerDialog.show();
  }

  @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// récupère la largeur de l'écran
		DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
		int widthPixels = metrics.widthPixels;

		getApplicationContext();

		setContentView(R.layout.prm_generiques);

    m_annee1 = m_mois1 = m_jour1 = 0;
    m_annee2 = m_mois2 = m_jour2 = 0;

		Intent intent = getIntent();
    // Missing extras read as 0, which the OK button treats as an unset date.
    m_jour1 = intent.getIntExtra("jd", 0);
    m_mois1 = intent.getIntExtra("md", 0);
    m_annee1 = intent.getIntExtra("ad", 0);
    m_jour2 = intent.getIntExtra("jf", 0);
    m_mois2 = intent.getIntExtra("mf", 0);
    m_annee2 = intent.getIntExtra("af", 0);

		SharedPreferences savePrefs = getSharedPreferences("online.dalvalor.atelier2.prefs", MODE_PRIVATE);

		m_date1 = (EditText) findViewById(R.id.transit_depart);
		m_date2 = (EditText) findViewById(R.id.transit_fin);

    m_desactiveEvt = true;            // Pour ne pas avoir d'évènement en fin de fonction
    if (m_jour1 > 0 && m_mois1 > 0 && m_annee1 > 0) {
      // Shown day first, unlike the month-first format PageTransits uses in its titles.
      String texte = String.format(Locale.ENGLISH, "%02d/%02d/%d", m_jour1, m_mois1, m_annee1);
      m_date1.setText(texte);
      // Ajoute 100 ans à l'année de départ:
      m_anneeMax = m_annee1 + 100;
    }
    else
      m_anneeMax = 2100;
    if (m_jour2 > 0 && m_mois2 > 0 && m_annee2 > 0) {
      String texte = String.format(Locale.ENGLISH, "%02d/%02d/%d", m_jour2, m_mois2, m_annee2);
      m_date2.setText(texte);
    }
    m_planete = 0;
    m_desactiveEvt = false;


    // Pour les RadioButton (planètes)
    for (int i = 0; i < planetRadioButtons.length; i++) {
      RadioButton button = (RadioButton)findViewById(planetRadioButtons[i]);
      // Each click unchecks the button chosen before, at index m_planete - 5, then records the
      // clicked planet; clicking pl9 after pl7 unchecks index 2 and sets m_planete to 9.
      button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (m_planete != 0)
            ((RadioButton)findViewById(planetRadioButtons[m_planete - 5])).setChecked(false);
          int viewId = v.getId();
          for (int i = 0; i < planetRadioButtons.length; i++) {
            if (viewId == planetRadioButtons[i]) {
              m_planete = i + 5;      // Astres à partir de Mars
              break;
            }
          }
        }
      });
    }


    // Pour le bouton "Je calcul"
    Button go = (Button) findViewById(R.id.bt_ok);
    go.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // A date counts as missing when its year is not positive, or when both day and month are
        // not positive; the end date is checked the same way.
        if ((m_jour1 <= 0 && m_mois1 <= 0) || m_annee1 <= 0) {
          CharSequence texte = "Please indicate a departure date.";
          Toast toast = Toast.makeText(getBaseContext(), texte, Toast.LENGTH_LONG);
          toast.show();
        } else if ((m_jour2 <= 0 && m_mois2 <= 0) || m_annee2 <= 0) {
          CharSequence texte = "Please indicate an end date for the calculations.";
          Toast toast = Toast.makeText(getBaseContext(), texte, Toast.LENGTH_LONG);
          toast.show();
        } else {
          // The planet is taken again from the checked states rather than from m_planete, using
          // the first checked button.
          int planete = 0;
          for (int i = 0; i < planetRadioButtons.length; i++) {
            RadioButton button = (RadioButton)findViewById(planetRadioButtons[i]);
            if (button.isChecked()) {
              planete = i + 5;        // Astres à partir de Mars
              break;
            }
          }
          if (planete == 0) {
            CharSequence texte = "Please choose the planet for which the calculations will be performed.";
            Toast toast = Toast.makeText(getBaseContext(), texte, Toast.LENGTH_LONG);
            toast.show();
          } else {
            boolean asMineur = ((CheckBox)findViewById(R.id.minor_asp)).isChecked();
            Intent intent = new Intent();
            intent.putExtra("planete", planete);
            intent.putExtra("jd", m_jour1);
            intent.putExtra("md", m_mois1);
            intent.putExtra("ad", m_annee1);
            intent.putExtra("jf", m_jour2);
            intent.putExtra("mf", m_mois2);
            intent.putExtra("af", m_annee2);
            // Step and orb are fixed here; only the minor-aspects flag comes from the screen.
            intent.putExtra("pas_jours", 10);
            intent.putExtra("orbe", 0.5);
            intent.putExtra("minor", asMineur);
            setResult(23, intent);
            finish();
          }
        }
      }
    });

    // Nécessaire pour avoir les évènements seulement quand un des champs date a le focus
    // et pas quand la page est chargée
    Handler handler = new Handler(Looper.getMainLooper());
    // Focus changes within the first 2000 ms open no picker; afterwards the start field passes tag
    // 1 and the end field tag 2 to showDatePicker.
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        m_date1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
          @Override
          public void onFocusChange(View v, boolean hasFocus) {
            if (!m_desactiveEvt && hasFocus)
              showDatePicker(1, m_jour1, m_mois1, m_annee1);
          }
        });
        m_date2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
          @Override
          public void onFocusChange(View v, boolean hasFocus) {
            if (!m_desactiveEvt && hasFocus)
              showDatePicker(2, m_jour2, m_mois2, m_annee2);
          }
        });
      }
    }, 2000);
	}
}
