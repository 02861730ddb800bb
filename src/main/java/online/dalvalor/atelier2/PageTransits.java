/*
 * Shows the result of a transit search for a natal chart. onCreate reads the search settings from
 * the launching Intent and builds the natal chart from either a stored user or a notoriety record.
 * It then starts a TransitThread and posts the search task to that thread's own looper. When the
 * thread reports success through a ValueSink, the progress text is hidden and a bundled HTML page
 * is loaded into the WebView. That page pulls the title, width, counts and generated output back
 * through the JsBridge object exposed as "Android"; back navigation asks the thread to stop, and
 * the menu prints the WebView.
 */
package online.dalvalor.atelier2;

import androidx.appcompat.app.AppCompatActivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import app.astro.notoriety.Notoriety;
import app.astro.ui.ChartBuilder;
import app.astro.ui.ChartData;
import app.astro.ui.ValueSink;
import app.ephemeris2.TransitSearchTask;
import app.ephemeris2.TransitThread;
import app.userdata.UserInfo;

import java.util.Locale;

public class PageTransits extends AppCompatActivity
{
	public WebView m_webTech;
	public TextView m_textProgress;
	public Context m_appContext;
	public TransitThread m_calcThread;
	public String m_titre;
	/**
	 * Screen width in density-independent pixels, computed in onCreate and handed to the page by
	 * getWidth.
	 */
	public float m_largeur;
	/**
	 * 2 for the per-planet search, 1 for the generic one-planet search; returned to the page by
	 * getTypeTransit.
	 */
	public int m_typeTransit;
	/**
	 * Output mode last asked for through getHtml (1 text, 2 HTML); 0 until the page first calls
	 * getHtml.
	 */
	public int m_typeTransitAff;
	public int m_nbAspect;
	public int m_planete;
	public int m_NbItemsTotal;
	public ChartData m_natalChart;

	public JsBridge m_jsBridge;

	@Override
	public void onBackPressed()
	{
		// The stop flag is raised before leaving so the search thread can end instead of running
		// on after the activity is gone; this needs onCreate to have set m_calcThread.
		m_calcThread.stopRequested = true;
		super.onBackPressed();
		ActivityTransitions.afterFinish();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Intent intent;
		String strTitre;

		super.onCreate(savedInstanceState);

		setContentView(R.layout.progressions);

		intent = getIntent();

		m_appContext = getApplication();
		// Defaults apply when the caller omits an extra; the start and end date parts default to
		// 0.
		int typeDomification = intent.getIntExtra("type_domification", 1);
		int typeNatif = intent.getIntExtra("type_natif", 1);
		long idUser = intent.getLongExtra("id_user", 1);

		int jDepart = intent.getIntExtra("jd", 0);
		int mDepart = intent.getIntExtra("md", 0);
		int aDepart = intent.getIntExtra("ad", 0);
		int jFin = intent.getIntExtra("jf", 0);
		int mFin = intent.getIntExtra("mf", 0);
		int aFin = intent.getIntExtra("af", 0);

		boolean generique = intent.getBooleanExtra("generique", false);
		int pas = intent.getIntExtra("pas", 10);
		boolean[] planetes = new boolean[11];
		boolean aspectsMineurs = intent.getBooleanExtra("minor", false);
		double orbe = intent.getDoubleExtra("orbe", 0);

		if (!generique)
		{
			m_typeTransit = 2;
			setTitle(m_appContext.getText(R.string.id_transit));
			m_nbAspect = intent.getIntExtra("nb_asp", 6);

			// Per-planet mode: the "planetes" extra holds colon-separated flags in planet order,
			// and any entry other than "0" selects that planet, so "1:0:1" selects the first and
			// third. The extra must be present, since it is split directly.
			String[] list = intent.getStringExtra("planetes").split(":");
			for (int i = 0; i < list.length; i++)
			{

				planetes[i] = !(list[i].equals("0"));
			}
		}
		else
		{
			// Generic mode follows a single planet: m_planete is 1-based, so planete 7 flags only
			// index 6.
			m_typeTransit = 1;
			setTitle(m_appContext.getText(R.string.id_generique));
			m_planete = intent.getIntExtra("planete", 0);
			for (int i = 0; i < planetes.length; i++)
				planetes[i] = (i == (m_planete - 1));
		}

		if (!generique)
			strTitre = String.format(Locale.ENGLISH, "Planets transits between %s and %s", formatDate(jDepart, mDepart, aDepart), formatDate(jFin, mFin, aFin));
		else
		{
			String[] listePlanetes = {"Sun", "Moon", "Mercury", "Venus", "Mars", "Jupiter", "Saturn", "Uranus", "Neptun", "Pluton", "Lunar node", "Part of fortune", "Black moon" };
			// The same 1-based m_planete picks the planet name, so planete 1 gives "Sun".
			strTitre = String.format(Locale.ENGLISH, "Generic planetary transits of %s between %s and %s", listePlanetes[m_planete - 1], formatDate(jDepart, mDepart, aDepart),
							formatDate(jFin, mFin, aFin));
		}
		m_titre = strTitre;

		DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
		int widthPixels = metrics.widthPixels;
		int heightPixels = metrics.heightPixels;

		float scaleFactor = metrics.density;
		// Dividing by density converts pixels to dp: 1080 px at density 3.0 gives 360.
		m_largeur = (int) (widthPixels / scaleFactor);

		ChartBuilder builder = new ChartBuilder(this);
		builder.withAspects = true;
		builder.withPlanets = true;
		builder.withHouses = true;
    // typeNatif 1 loads the subject from the user records by id; any other value looks it up among
    // notoriety entries. Both fill the same builder, whose data becomes m_natalChart for the
    // search and the print job name.
    if (typeNatif == 1)
    {
      UserInfo natif = UserInfo.loadById(this, idUser);
      builder.compute(
              natif.birthDay,
              natif.birthMonth,
              natif.birthYear,
              natif.birthHour,
              natif.birthMinute,
              natif.latitude,
              natif.longitude,
              natif.utOffset,
              natif.summerOffset,
              typeDomification,
              natif.noTime);
      builder.data.country = natif.gender;
      builder.data.name = natif.firstName;
      builder.data.place = natif.country;
    }
    else
    {
      Notoriety notoriety = Notoriety.findById(this, idUser);
      builder.compute(
        notoriety.birthDay,
        notoriety.birthMonth,
        notoriety.birthYear,
        notoriety.birthHour,
        notoriety.birthMinute,
        notoriety.latitude,
        notoriety.longitude,
        notoriety.dtu,
        notoriety.ete,
        typeDomification,
        notoriety.unknown_time);
      builder.data.country = notoriety.sex;
      builder.data.name = notoriety.firstName;
      builder.data.place = notoriety.country;
    }
    m_natalChart = builder.data;


		m_webTech = (WebView) findViewById(R.id.web_tech);
		// Nettoie le cache du WebView
		m_webTech.clearCache(true);
		m_webTech.clearHistory();
		m_webTech.getSettings().setJavaScriptEnabled(true);
		m_textProgress = (TextView) findViewById(R.id.progres);

    // Calcul dans un Thread secondaire pour suivre la progression

    ValueSink fin = new ValueSink()
    {
      // Receives the thread's message and shows it in place of the progress text; the result page
      // is not loaded.
      public void reject(Object x)
      {
        String errorMessage = (String) x;
        // Affiche le message transmis par le thread
        m_textProgress.setText(errorMessage);
      }
      public void accept(Object result) {
        // Thread terminé: on affiche le resultat
        m_textProgress.setVisibility(View.GONE);
        // Copied here so getMaxItems can report it; until this callback runs the field stays 0.
        m_NbItemsTotal = m_calcThread.nTotal;
        m_webTech.loadUrl("file:///android_asset/transits.html");
        m_webTech.setVisibility(View.VISIBLE);
      }
    };

    // TODO remplacer fin par une fct (au lieu de "m_calcThread")
    m_calcThread = new TransitThread(m_appContext, jDepart, mDepart, aDepart, jFin, mFin, aFin, planetes, pas, m_nbAspect,
						m_natalChart, generique, aspectsMineurs, orbe, fin);
    // The thread has to be running before its looper is asked for, because the Handler below is
    // bound to that looper; posting TransitSearchTask there runs the search off the UI thread.
    if (!m_calcThread.isAlive())
      m_calcThread.start();

    // Just post a runnable on the looper of the
    // new thread we started..
    new Handler(m_calcThread.getLooper()).post(new TransitSearchTask(m_calcThread));

		m_jsBridge = new JsBridge();
		// The page loaded in accept reaches these methods as the global JavaScript object
		// "Android".
		m_webTech.addJavascriptInterface(m_jsBridge, "Android");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Charge l'état du menu Impression.
		getMenuInflater().inflate(R.menu.imprimer, menu);
		return true;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		switch (item.getItemId())
		{
		case R.id.print:
			WebView webTech = (WebView) findViewById(R.id.web_tech);
			// The page's prepareToPrint script runs before the print adapter is taken from the
			// same WebView.
			webTech.loadUrl("javascript:prepareToPrint()");
			int sdk = Build.VERSION.SDK_INT;
			PrintManager printManager;
			printManager = (PrintManager) getSystemService(PRINT_SERVICE);
			String nomEv = m_titre + " (" + m_natalChart.name + ")";
			PrintDocumentAdapter printAdapter;
			// From API 21 the adapter takes a document name; older versions use the no-argument
			// form. The print job is named from the title plus the chart's name.
			if (sdk >= 21)
				printAdapter = webTech.createPrintDocumentAdapter(m_titre);
			else
				printAdapter = webTech.createPrintDocumentAdapter();
      printManager.print(nomEv, printAdapter, (new PrintAttributes.Builder()).build());
		}
		// Every menu item is reported as handled, whether or not it is the print item.
		return true;
	}

	/**
	 * Classe qui permet d'interfacer les fonctions Javascript depuis l'Activity Android
	 */
	public class JsBridge
	{
		@JavascriptInterface
		public String getTitre()
		{
			return m_titre;
		}

		@JavascriptInterface
		public int getType()
		{
			return m_typeTransitAff;
		}

		/**
		 * Called from the WebView's JavaScript thread, not the UI thread. Mode 1 returns the
		 * thread's text output and mode 2 its HTML output, recording the mode for getType; any
		 * other value returns an empty string and leaves the mode as it was.
		 */
		@JavascriptInterface
		public String getHtml(int v)
		{
			String strResult = "";

			if (v == 1)
			{
				m_typeTransitAff = 1;
				strResult = m_calcThread.textOutput;
			}
			if (v == 2)
			{
				m_typeTransitAff = 2;
				strResult = m_calcThread.htmlOutput;
			}
			return strResult;
		}

		@JavascriptInterface
		public int getWidth()
		{
			return (int) m_largeur;
		}

		@JavascriptInterface
		public int getMaxTransit()
		{
			// Read from the thread on each call, whereas getMaxItems returns the copy taken when
			// the search finished.
			return m_calcThread.nTotal;
		}

		@JavascriptInterface
		public int getMaxItems()
		{
			return m_NbItemsTotal;
		}

		@JavascriptInterface
		public int getTypeTransit()
		{
			return m_typeTransit;
		}
	}

	public final String formatDate(int jour, int mois, int annee)
	{
		// Gives month first, then day, each padded to two digits: day 5 and month 3 give "03/05/"
		// followed by the full year.
		return String.format(Locale.ENGLISH, "%02d/%02d/%d", mois, jour, annee);
	}

}
