/*
 * Builds a natal chart for a user or a notoriety record chosen by intent extras, then runs a
 * directions calculation on a separate looper thread while a progress text is shown. When the
 * thread's callback accepts, the progress text is hidden and a bundled HTML page is loaded into a
 * JavaScript-enabled WebView. That page pulls the generated HTML, item count, screen width and
 * title back through the bridge registered as Android. Printing is allowed only once the thread
 * reports it is ready, and the thread is quit when the activity is destroyed.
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
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import app.astro.directions.DirectionsCalculator;
import app.astro.directions.DirectionsThread;
import app.astro.notoriety.Notoriety;
import app.astro.ui.ChartBuilder;
import app.astro.ui.ChartData;
import app.astro.ui.ValueSink;
import app.userdata.UserInfo;

public class PageDirections extends AppCompatActivity
{	
	public DirectionsBridge bridge;
	public Context appContext;
	public String title;
	/**
	 * Screen width in dp, truncated to a whole number before being stored, then handed to the page
	 * by getWidth.
	 */
	public float widthDp;
	/**
	 * Holds the results read by the bridge and the ready flag checked before printing; it is quit
	 * in onDestroy.
	 */
	public DirectionsThread calcThread;
	public WebView webView;
	public ChartData chartData;
	public TextView progressText;

	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		// Runs after the default back handling.
		BackPressHandler.handle();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle bundle) 
	{
		super.onCreate(bundle);
		setContentView(R.layout.progressions);
		Intent intent = getIntent();
		appContext = getApplication();
		
		// Every extra defaults to 1, so a missing type_natif loads a user record and a missing
		// id_user loads record 1.
		int domificationType = intent.getIntExtra("type_domification", 1);
		int nativeType = intent.getIntExtra("type_natif", 1);
		long userId = intent.getLongExtra("id_user", 1L);
		
		DisplayMetrics display = getApplicationContext().getResources().getDisplayMetrics();
		int width = display.widthPixels;
		int height = display.heightPixels;
		// For example, 1080 pixels at density 2.75 gives 392.7, which is stored as 392.
		widthDp = (int) (width / display.density);
		title = appContext.getString(R.string.title_directions);

        ChartBuilder chartBuilder = new ChartBuilder(this);
        chartBuilder.withPlanets = true;
        chartBuilder.withHouses = true;
        chartBuilder.withAspects = true;

        // Type 1 reads a UserInfo record and any other value reads a Notoriety record; both
        // compute the chart with the same house system and then copy identity fields onto the
        // chart data.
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

        // Initialiser le WebView et le TextView
        webView = findViewById(R.id.web_tech);
        webView.clearCache(true);
        webView.clearHistory();
        webView.getSettings().setJavaScriptEnabled(true);

        progressText = findViewById(R.id.progres);

        // Initialiser le thread de calcul
        calcThread = new DirectionsThread(getApplicationContext(), chartData, progressText, new ValueSink() {
            // On success the WebView replaces the progress text and the directions page is loaded,
            // so the page reads the thread's results through the bridge only after accept has run.
            @Override
            public void accept(Object value) {
                progressText.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                String url = "file:///android_asset/directions.html";
                webView.loadUrl(url);
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public void reject(Object error) {
                // The error is cast to String, so the thread must reject with a String; it
                // replaces the progress message.
                String errorMessage = (String) error;
                progressText.setText(errorMessage);
            }
        });

        // Démarrer le thread
        if (!calcThread.isAlive()) {
            calcThread.start();
        }

        // Lancer le calcul dans le handler du thread
        Handler handler = new Handler(calcThread.getLooper());
        // A handler bound to the thread's looper makes DirectionsCalculator run on that thread
        // rather than on the UI thread.
        handler.post(new DirectionsCalculator(calcThread));

        // Initialiser le bridge JavaScript
        bridge = new DirectionsBridge();
        // WebView exposes an interface only to pages loaded after it is added, so this
        // registration must come before the loadUrl in accept.
        webView.addJavascriptInterface(bridge, "Android");
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		if (item.getItemId() == R.id.print) 
		{
			// Until the calculation sets ready, a toast is shown instead of printing.
			if (calcThread.ready) 
            {
                WebView myWebView = findViewById(R.id.web_tech);
                // Asks the page to rearrange itself for printing before the print adapter is
                // created from it.
                myWebView.loadUrl("javascript:prepareToPrint()");
                int version = Build.VERSION.SDK_INT;
                PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
                String jobName = title + " (" + chartData.comment + ")";

                // The overload that takes a document name exists only from API 21, so older
                // devices use the one without arguments.
                PrintDocumentAdapter printAdapter = (version >= Build.VERSION_CODES.LOLLIPOP) ?
                    myWebView.createPrintDocumentAdapter(title) : myWebView.createPrintDocumentAdapter();

                printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());
            } 
            else 
            {
                Toast toast = Toast.makeText(getBaseContext(), "Please wait until the end of the calculations before printing the results.",
                    Toast.LENGTH_LONG);
                toast.show();
            }
		}

		// Returns true for every item, handled or not.
		return true;
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.imprimer, menu);
		return true;
	}


	/**
	 * Exposed to page JavaScript as Android; WebView calls these methods on a background thread,
	 * and they read calcThread's fields directly.
	 */
	public class DirectionsBridge
	{
		@android.webkit.JavascriptInterface
		public String getHtml() 
		{
			return calcThread.html;
		}


		@android.webkit.JavascriptInterface
	    public int getMaxItems() 
		{
			return calcThread.resultCount;
		}

		@android.webkit.JavascriptInterface
	    public int getWidth() 
		{
			return (int) widthDp;
		}

		@android.webkit.JavascriptInterface
	    public String getTitre() 
		{
			return title;
		}
	}
	
	
	@Override
	public void onDestroy()
    {
        // Arrêter le thread de calcul
        calcThread.quit();
        super.onDestroy();
    }
	
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);
		// Returning true keeps the menu displayed.
		return true;
	}
	
	
}
