/*
 * Builds a natal chart for a user or a notoriety record chosen by intent extras, then produces
 * report HTML selected by type_progression. Types 1 to 3 each use a different ProgressionReport to
 * build a summary part and a detail part; any other type generates an 84-year profection listing
 * in this class. The HTML is kept in fields and served through the bridge named Android to a
 * JavaScript-enabled WebView, which loads a bundled page chosen by type and fades in. On the
 * profection page, an information menu item hides itself when tapped and reappears when the page
 * calls setInfo(false), which posts back to the main thread. Printing goes through the platform
 * PrintManager.
 */
package online.dalvalor.atelier2;

import androidx.appcompat.app.AppCompatActivity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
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
import android.webkit.WebView;
import android.widget.TextView;

import app.calendar.CalendarDate;
import app.astro.notoriety.Notoriety;
import app.astro.ChartUtils;
import app.progression.ProgressionReport;
import app.astro.ui.ChartBuilder;
import app.astro.ui.ChartData;
import app.userdata.UserInfo;

import java.util.ArrayList;
import java.util.Locale;

public class PageProgressions extends AppCompatActivity 
{
	public Context appContext;
	public String title;
	public ChartData chartData;
	public Menu optionsMenu;
	public int progressionType;
	public WebView webView;
	/**
	 * Part 1 for getHtml; it is set only for types 1 to 3.
	 */
	public String summaryHtml;
	/**
	 * Part 2 for getHtml and the value of getProfections; every type sets it.
	 */
	public String detailHtml;
	
	public PageProgressions.ProgressionsBridge bridge;
	/**
	 * Bound to the main looper because WebView runs bridge calls off the UI thread, and menu items
	 * must be changed on the main thread.
	 */
	public Handler mainHandler;
	public int widthDp;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.progressions);
		
		Intent intent = getIntent();
		appContext = getApplication();
		
		setTitle(intent.getStringExtra("title"));
		
		// Every extra defaults to 1, so with no type_progression the first report type is used.
		int domificationType = intent.getIntExtra("type_domification", 1);
		progressionType = intent.getIntExtra("type_progression", 1);
		
		int nativeType = intent.getIntExtra("type_natif", 1);
		long userId = intent.getLongExtra("id_user", 1L);
		
		// Also kept in title, which names the print job and the printed document.
		title = intent.getStringExtra("title");
		
		this.setTitle(title);
		mainHandler = new Handler(appContext.getMainLooper());
		
		DisplayMetrics display = getApplicationContext().getResources().getDisplayMetrics();
		int width = display.widthPixels;
		int height = display.heightPixels;
		// For example, 1080 pixels at density 2.75 gives 392.
		widthDp = (int) (width / display.density);

        ChartBuilder chartBuilder = new ChartBuilder(this);
        chartBuilder.withPlanets = true;
        chartBuilder.withHouses = true;
        chartBuilder.withAspects = true;

        // Type 1 reads a UserInfo record and any other value reads a Notoriety record; both paths
        // fill chartData the same way.
        if (nativeType == 1) {
            UserInfo user = UserInfo.loadById(this, userId);
            chartBuilder.compute(user.birthDay, user.birthMonth, user.birthYear, user.birthHour,
                    user.birthMinute, user.latitude, user.longitude, user.utOffset, user.summerOffset,
                    domificationType, user.noTime);
            chartData = chartBuilder.data;
            chartData.country = user.gender;
            chartData.comment = user.firstName;
            chartData.place = user.country;
            chartData.name = user.city;
        }
        else
        {
            Notoriety notoriete = Notoriety.findById(this, userId);
            chartBuilder.compute(notoriete.birthDay, notoriete.birthMonth, notoriete.birthYear, notoriete.birthHour,
                    notoriete.birthMinute, notoriete.latitude, notoriete.longitude, notoriete.dtu, notoriete.ete,
                    domificationType, notoriete.unknown_time);
            chartData = chartBuilder.data;
            chartData.country = notoriete.sex;
            chartData.comment = notoriete.firstName;
            chartData.place = notoriete.country;
            chartData.name = notoriete.city;
        }
        
        chartData = chartBuilder.data;
        
        // Each report type builds part 1, the summary, and part 2, the detail, from the same chart
        // data.
        if (progressionType == 1) 
        { 
        	ProgressionReport report = new ProgressionReport(appContext, chartData);
        	summaryHtml = report.buildReport(1);
        	detailHtml = report.buildReport(2);
		}
        else if (progressionType == 2) 
        { 
        	app.progression2.ProgressionReport report = new app.progression2.ProgressionReport(appContext, chartData);
        	summaryHtml = report.buildReport(1);
        	detailHtml = report.buildReport(2);
		}
        else if (progressionType == 3) 
        { 
        	app.astro.chart.ProgressionReport report = new app.astro.chart.ProgressionReport(appContext, chartData);
        	summaryHtml = report.buildReport(1);
        	detailHtml = report.buildReport(2);
		}
        else
        { 
        	// This branch writes only detailHtml, so summaryHtml stays unset for these types.
        	ChartUtils utils = new ChartUtils(appContext, chartData);
        	String[] planets = appContext.getResources().getStringArray(R.array.planetes);
    		String[] signs = utils.context.getResources().getStringArray(R.array.signes);
    		String[] houses = utils.context.getResources().getStringArray(R.array.maisons);
    		String[] aspects = utils.context.getResources().getStringArray(R.array.aspects_planetes);
    		
    		// Each year becomes a heading anchored as PROF<n>, whose onclick calls the page's
    		// Voir(n), followed by an initially hidden list with id liste<n> that holds that
    		// year's dated aspect items.
    		StringBuilder sbText = new StringBuilder("<h2>Profection from birth to 84</h2>");
    		CalendarDate dtProf = new CalendarDate();
    		
    		// Covers ages 1 to 84. The printed age is prof + 1, and the printed year is the
    		// chart year plus prof + 1.
    		for (int prof = 0; prof < 84; prof++)
    		{
    			// Each year moves the profected point 30° on from houseCusps[0], wrapped into 0 to
    			// 360. A cusp of 350° with prof 2 gives 410 % 360 = 50°.
    			double degProf = (utils.chart.houseCusps[0] + prof * 30) % 360;
    			// The house comes from the natal cusps, and the sign is the 30° slice index, 0 to
    			// 11 because degProf is below 360; 50° gives sign 1.
    			int maisonProf = utils.findHouseIndex(utils.chart.houseCusps, degProf);
    			int signeProf = (int) (degProf / 30);
    		
    			// The two formats differ only in year versus years, so prof 0 prints "1 year".
    			String sDesc;
    		
    			// L'Ascendant de la formule (prof + 1)
    			if (prof > 0)
    				sDesc = String.format(Locale.ENGLISH,
    					"<b>%d years ➠</b> %s %s (in natal sector %s)",
    					prof + 1,
    					utils.formatDegrees(degProf),
    					signs[signeProf],
    					houses[maisonProf]);
    			else
    				sDesc = String.format(Locale.ENGLISH,
    					"<b>%d year ➠</b> %s %s (in natal sector %s)",
    					prof + 1,
    					utils.formatDegrees(degProf),
    					signs[signeProf],
    					houses[maisonProf]);
    		
    			// Tête des paragraphes
    			sbText.append(String.format(Locale.ENGLISH,
    				"<a name='PROF%d'></a><h4 class='tete' onclick='Voir(%d)'>◇ %d: %s</h4><ul class='subinfo' id='liste%d' style='display:none'>",
    				prof + 1,
    				prof + 1,
    				prof + utils.chart.year + 1,
    				sDesc,
    				prof + 1));
    		
    			// Points de profection
    			int nombreJours = 365;
    			// Gregorian leap-year test on prof plus the chart year: 2000 gives 366 days and
    			// 1900 gives 365. Sampling every third day yields 122 samples either way, with
    			// jour running from 0 to 363.
    			if ((((prof + utils.chart.year) % 4) == 0 && (((prof + utils.chart.year) % 100) != 0)) || (((prof
    				+ utils.chart.year) % 400) == 0))
    				nombreJours = 366;
    		
    			for (int jour = 0; jour < nombreJours; jour += 3)
    			{
    				// The point advances by 360/nombreJours degrees per day. With degProf 350,
    				// jour 30 and 365 days, 29.59 + 350 = 379.59, which becomes 19.59.
    				double degProjJour = (360d / nombreJours) * jour + degProf;
    				if (degProjJour > 360d)
    					degProjJour -= 360d;
    		
    				// Created anew for each sampled day, so the uniqueness check compares only
    				// against entries from the same day.
    				ArrayList<String> listeAspects = new ArrayList<String>();
    		
    				// Indexes 0 to 9 are compared with planetLongitudes. 13 uses houseCusps[0] and
    				// 14 uses houseCusps[9]. planets[iCount] labels all of them, so that array
    				// needs at least 15 entries.
    				for (int iCount = 0; iCount <= 14; iCount++) 
    				{
    					if (iCount == 10 || iCount == 12 || iCount == 11) 
    						continue;
    					
    					// Interrogation des aspects personnels
    					int aspect = 0;
    				
    					if (iCount < 13) {
    						// A positive result counts as an aspect and is later used as a 1-based
    						// index into aspects, so aspect 1 names aspects[0].
    						aspect = utils.aspectBetween(degProjJour, utils.chart.planetLongitudes[iCount]);
    					} else {
    						if (iCount == 13) 
    							aspect = utils.aspectBetween(degProjJour, utils.chart.houseCusps[0]);
    						else
    							if (iCount == 14) 
    								aspect = utils.aspectBetween(degProjJour, utils.chart.houseCusps[9]);
    					}
    				
    					// Mémorisation des aspects passants
    					if (aspect > 0) 
    					{
    						// The item date is set to the birth day and month in year prof plus
    						// the chart year, moved on by jour days, and printed as
    						// month-day-year.
    						dtProf.setDate(utils.chart.day, utils.chart.month, prof + utils.chart.year);
    						dtProf.addDays(jour);
    						String sDate = String.format(Locale.getDefault(), "%02d-%02d-%d", dtProf.month, dtProf.day, dtProf.year);
    						// Sign and house are recomputed for the day's point, overwriting the
    						// values already used in the year heading; the next year recomputes
    						// both at its start.
    						signeProf = (int) (degProjJour / 30);
    						maisonProf = utils.findHouseIndex(utils.chart.houseCusps, degProjJour);
    				
    						// Unicité
    						if (listeAspects.size() > 0) 
    						{
    							boolean bTrouve = true;
    							// The key pairs the point index with the aspect number, for
    							// example "13:2" for aspect 2 with houseCusps[0].
    							String sAspect = String.format(Locale.ENGLISH, "%d:%d", iCount, aspect);
    						
    							for (int i = 0; i < listeAspects.size(); i++) 
    							{
    								if (sAspect.equals(listeAspects.get(i))) 
    								{
    									bTrouve = false;
    									break;
    								}
    							}
    							
    							if (bTrouve) 
    							{
    								listeAspects.add(sAspect);
    								sDesc = String.format(Locale.ENGLISH,
    									"<li><b>%s</b>: Profection Point in %s with %s (from %s %s %s)</li>",
    									sDate, aspects[aspect - 1], planets[iCount], utils.formatDegrees(degProjJour), signs[signeProf],
    									houses[maisonProf]);
    								
    								sbText.append(sDesc);
    							}
    						} 
    						else 
    						{
    							listeAspects.add(String.format(Locale.ENGLISH, "%d:%d", iCount, aspect));
    							sDesc = String.format(Locale.ENGLISH,
    								"<li><b>%s</b>: Profection Point in %s with %s (from %s %s %s)</li>",
    								sDate, aspects[aspect - 1], planets[iCount], utils.formatDegrees(degProjJour), signs[signeProf],
    								houses[maisonProf]);
    							sbText.append(sDesc);
    						}
    					}
    				}
    			}	
    		
    			// Closes the hidden list opened in this year's heading.
    			sbText.append("</ul>");
    		}
    		
    		detailHtml = sbText.toString();
		}
        
		webView = (WebView)findViewById(R.id.web_tech);
		TextView progressText = (TextView) findViewById(R.id.progres);
		
		// All reports are built synchronously above, so the progress text is hidden at once.
		progressText.setVisibility(View.GONE);
		webView.clearCache(true);
		webView.clearHistory();
        webView.getSettings().setJavaScriptEnabled(true);
        
        // Types 1 to 3 use the progressions page and every other value uses the profections page.
        String url = (progressionType <= 3) ? "file:///android_asset/progressions.html" : "file:///android_asset/profections.html";
        
        bridge = new ProgressionsBridge();
	    // Registered before loadUrl, because WebView exposes an interface only to pages loaded
	    // after it is added.
	    webView.addJavascriptInterface(bridge, "Android");
	    
	    webView.loadUrl(url);
	    webView.setVisibility(View.VISIBLE);
        
	    // Starts fully transparent and fades in over 1500 ms.
	    webView.setAlpha(0.0f);
	    webView.animate().alpha(1.0f).setDuration(1500).setListener(new AnimatorListenerAdapter()
	    {
	        @Override
	        public void onAnimationEnd(Animator animation) 
	        {
	        }
	    });
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		if (item.getItemId() == R.id.prof) 
		{
			// Runs the page's Information() and hides this item; the page brings it back through
			// setInfo(false).
			webView.loadUrl("javascript:Information()");
			item.setEnabled(false);
			item.setVisible(false);
		}

		if (item.getItemId() == R.id.print)
		{
			WebView myWebView = (WebView) findViewById(R.id.web_tech);
			
			// Only the profection page is asked to prepare itself before printing.
			if (progressionType == 4) 
				myWebView.loadUrl("javascript:prepareToPrint()");
			
			int version = Build.VERSION.SDK_INT;
			PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
			
			String jobName = title + " (" + chartData.comment + ")";
			PrintDocumentAdapter printAdapter = null;
        	
			// The overload that takes a document name exists only from API 21.
			if (version >= Build.VERSION_CODES.LOLLIPOP)
				printAdapter = myWebView.createPrintDocumentAdapter(title);
			else
				printAdapter = myWebView.createPrintDocumentAdapter();
        	
			printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());
		}
			
		// Returns true for every item, handled or not.
		return true;
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Type 4 gets the profection menu; every other type gets the print menu.
		if (progressionType != 4)
			getMenuInflater().inflate(R.menu.imprimer, menu);
		else
			getMenuInflater().inflate(R.menu.profection, menu);
		
		// Kept so showProfMenuItem can find the prof item later from the main thread.
		optionsMenu = menu;
		return true;
	}
	
	
	public class ProgressionsBridge 
	{
	    @android.webkit.JavascriptInterface
	    public String getHtml(int partType) 
	    {
	    	// 1 returns the summary, 2 the detail, and any other value an empty string.
	    	if (partType == 1)
	    		return summaryHtml;
	    	else
	    		if (partType == 2)
	    			return detailHtml;
	    		else
	    			return "";
	    }
	    
	    @android.webkit.JavascriptInterface
	    public int getWidth() 
	    {
	        return widthDp;
	    }
	    
	    @android.webkit.JavascriptInterface
	    public void setInfo(boolean disabled)
	    {
	    	// Only false posts showProfMenuItem; true leaves the item as it is.
	    	if (disabled == false)
	    		mainHandler.post(showProfMenuItem);
	    }
	    
	    @android.webkit.JavascriptInterface
	    public String getProfections() 
	    {
	        // Returns the same text as getHtml(2).
	        return detailHtml;
	    }
	}
	
	/**
	 * Needs optionsMenu set by onCreateOptionsMenu and holding an item with id prof, because
	 * Menu.findItem returns null when no such item exists.
	 */
	public Runnable showProfMenuItem = new Runnable() 
	{
		public void run() 
		{
			MenuItem item = optionsMenu.findItem(R.id.prof);
			item.setEnabled(true);
			item.setVisible(true);
		}
	};
	
	
	@Override
	public void onDestroy()
    {
        super.onDestroy();
    }
	
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Returning true keeps the menu displayed.
		super.onPrepareOptionsMenu(menu);
		return true;
	}
	
}
