/*
 * Draws a square astrological wheel from two sets of date, time and place data passed in the
 * launching Intent, then shows it in a pannable, zoomable view. onCreate parses the "perso" and
 * "perso_rs" strings into ChartData, has ChartBuilder compute houses and planets for each, and
 * hands both results to a ChartWheelDrawer. It then paints the second chart's house cusps, house
 * labels and planet glyphs onto the bitmap, rotated so that the first chart's ascendant sits at
 * the left of the wheel. The bitmap and ZoomState are kept in fields so the ImageZoomView can show
 * them and onDestroy can release them.
 */
package online.dalvalor.atelier2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import app.calendar.ChartWheelDrawer;
import app.astro.ui.ChartBuilder;
import app.astro.ui.ChartData;
import app.zoom.ZoomState;
import app.zoom.ZoomTouchListener;

import online.dalvalor.zoom.ImageZoomView;

/**
 *  Composant Zoom utilisé pour les cartes de RS et RL
 */
public class ZoomRS extends Activity {

	
	/**
	 * Square ARGB_8888 image holding the whole drawing; it is recycled in onDestroy, so it must
	 * not be used after that.
	 */
	public Bitmap mBitmap;

	/**
	 * The same instance is given to the touch listener and to the view, so gestures change what
	 * the view shows.
	 */
	public ZoomState mZoomState;
	
	public ImageZoomView mZoomView;

	/**
	 * Returns 0 on any exception, including null or a decimal string such as "12.5", so a
	 * malformed date or time field becomes 0 instead of stopping the activity.
	 */
	public final int parseIntSafe(String value) {
		int result;
		try {
			result = Integer.parseInt(value);
		} catch (Exception e) {
			result = 0;
		}
		return result;
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zoom);
		
		Intent atintent = this.getIntent();
		Context context = this.getApplication(); 
		setTitle(atintent.getStringExtra("title"));
		 
		String firstName;
		String gender;

		// Both default to 1 when the extra is absent; type_domif goes to both compute calls, and
		// type_rev picks the title and the drawing mode.
		int type_domif = atintent.getIntExtra("type_domification", 1);
		int type_rev = atintent.getIntExtra("type_rev", 1);

		// On récupère les informations de base du thème
		String dataString = atintent.getStringExtra("perso");
		// Decimal commas become dots so that Double.parseDouble accepts values like "48,85".
		// Fields are colon-separated: 0 to 4 are integers, 6 to 9 are decimals, 10 and 11 are
		// text. Fewer than 12 fields throws ArrayIndexOutOfBoundsException, and a missing extra
		// gives null, so replaceAll throws.
		dataString = dataString.replaceAll(",", ".");
		String SPLIT = ":";
		String[] elementPerso = dataString.split(SPLIT);
		ChartData chartdata = new ChartData();
		chartdata.day = parseIntSafe(elementPerso[0]); // Jour
		chartdata.month = parseIntSafe(elementPerso[1]); // Mois
		chartdata.year = parseIntSafe(elementPerso[2]); // Annee
		chartdata.hour = parseIntSafe(elementPerso[3]); // Heure
		chartdata.minute = parseIntSafe(elementPerso[4]); // Minute
		// Latitude
		chartdata.latitude = Double.parseDouble(elementPerso[6]);
		// Longitude
		chartdata.longitude = Double.parseDouble(elementPerso[7]);
		// Décalage UT (dtu)
		chartdata.dtuHours = Double.parseDouble(elementPerso[8]);
		// Heure d'été (ete)
		chartdata.eteHours = Double.parseDouble(elementPerso[9]);

		firstName = elementPerso[10];
		gender = elementPerso[11];
		
		// A type_rev of 1 selects id_carte_rs and any other value selects id_carte_rl; this
		// replaces the title set from the "title" extra.
		CharSequence TITLE = (type_rev == 1) ?
				context.getText(R.string.id_carte_rs) :
					context.getText(R.string.id_carte_rl);
		
		this.setTitle(TITLE);

		// On récupère les informations de base du thème
		dataString = this.getIntent().getStringExtra("perso_rs");
		// Only fields 0 to 9 are read from this string, so it needs at least 10 entries.
		if (dataString.contains(",")) dataString = dataString.replaceAll(",", ".");
		elementPerso = dataString.split(SPLIT);
		ChartData chartdata_rs = new ChartData();
		chartdata_rs.day = parseIntSafe(elementPerso[0]); // Jour
		chartdata_rs.month = parseIntSafe(elementPerso[1]); // Mois
		chartdata_rs.year = parseIntSafe(elementPerso[2]); // Annee
		chartdata_rs.hour = parseIntSafe(elementPerso[3]); // Heure
		chartdata_rs.minute = parseIntSafe(elementPerso[4]); // Minute
		// Latitude
		chartdata_rs.latitude = Double.parseDouble(elementPerso[6]);
		// Longitude
		chartdata_rs.longitude = Double.parseDouble(elementPerso[7]);
		// Décalage UT (dtu)
		chartdata_rs.dtuHours = Double.parseDouble(elementPerso[8]);
		// Heure d'été (ete)
		chartdata_rs.eteHours = Double.parseDouble(elementPerso[9]);		

		// The smaller screen side sets the square size so the wheel fits in either orientation;
		// for example, 1080x1920 gives 1080.
		DisplayMetrics metrics = this.getApplicationContext().getResources()
				.getDisplayMetrics();
		// Échelle de mesure des écran en "float"
		float scale = metrics.widthPixels > metrics.heightPixels ? metrics.heightPixels
				: metrics.widthPixels;
		// Renvoie un gestionnaire d'API de ressources et de fichiers incluant
		// les ressources
		// apk et les fichiers de contenu du répertoire assets
		AssetManager assetManager = getAssets();
		mZoomState = new ZoomState();

		// On crée une Bitmap de hauteur hauteur et de largeur largeur
		mBitmap = Bitmap.createBitmap((int) scale, (int) scale,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(mBitmap);
		ChartBuilder calculeur = new ChartBuilder(context);
		calculeur.withHouses = true;
		calculeur.withPlanets = true;
		calculeur.withAspects = false;
		calculeur.compute(chartdata.day, chartdata.month, chartdata.year, chartdata.hour,
				chartdata.minute, chartdata.latitude, chartdata.longitude, chartdata.dtuHours,
				chartdata.eteHours, type_domif, false);
		// The computed data replaces the parsed object, so the first name and gender are set on
		// the result afterwards; gender is stored in the country field.
		chartdata = calculeur.data;
		chartdata.name = firstName;
		chartdata.country = gender;
		ChartBuilder calculeurrs = new ChartBuilder(context);
		calculeurrs.withHouses = true;
		calculeurrs.withPlanets = true;
		calculeurrs.withAspects = false;
		// Set on the second builder only.
		calculeurrs.natalChart = false;
		calculeurrs.compute(chartdata_rs.day, chartdata_rs.month, chartdata_rs.year,
				chartdata_rs.hour, chartdata_rs.minute, chartdata_rs.latitude,
				chartdata_rs.longitude, chartdata_rs.dtuHours, chartdata_rs.eteHours,
				type_domif, false);
		chartdata_rs = calculeurrs.data;
		// On crée une nouvelle instance de ChartWheelDrawer. Il est
		// responsable de dessiner les cartes natales
		ChartWheelDrawer dessin = new ChartWheelDrawer(context);
		dessin.natalChart = chartdata;
		dessin.returnChart = chartdata_rs;
		// On initialise quelques zones de la zone de dessin
		dessin.assets = assetManager;

		// The canvas and size are passed as arguments because the drawer's width, height, canvas
		// and paint fields are only assigned below.
		dessin.DTriOr(canvas, scale, scale, type_rev); // type_rev = 1 <=> Revolution Solaire

		dessin.width = scale;
		dessin.height = scale;

		// On initialise les polices à utiliser
		dessin.century_font = Typeface.createFromAsset(
				dessin.assets, "fonts/century.ttf");
		dessin.astrolog_font = Typeface.createFromAsset(
				dessin.assets, "fonts/astrolog.ttf");
		// Corrige la rotation des signes
		int gardeAscendant = ((int) (dessin.natalChart.houseCusps[0] / 30));

		// The first chart's ascendant is converted to radians and used to rotate the planet
		// angles. For example, 95° becomes about 1.658.
		double rotation = dessin.natalChart.houseCusps[0];

		rotation = rotation * Math.PI / 180;
		// On instancie le canvas qui nous servira a dessiner
		dessin.canvas = canvas;

		// On instancie un objet Paint que l'on utilisera par la suite
		dessin.paint = new Paint();
		dessin.paint.setAntiAlias(true);
		dessin.paint.setStyle(Style.STROKE);
		dessin.paint.setStrokeWidth(2);

		float maxX = dessin.width; // Width
		float minY = 0;
		float maxY = dessin.height; // Height

		// rayon is the full side of the bitmap, not half, so a fraction such as 350/1000 gives a
		// radius of 35% of the side, matching the first circle.
		float rayon = (float) (mBitmap.getWidth() - minY);
		float cx, cy;
		double ix, iy, ix1, iy1, ix2, iy2, ix3, iy3;
		// Centre du canvas
		cx = maxX / 2.f;
		cy = maxY / 2.f;
		// On dessine le premier cercle du milieu
		dessin.cercle(cx, cy, (maxX * 35) / 100.f, null, "#9999ff");
		// On dessine le deuxieme cercle
		dessin.cercle(cx, cy, (maxX * 45) / 100.f, null, "#99b");
		// On dessine les traits alternés
		double rOuter2 = rayon * 350 / 1000.f;
		double rOuter3 = rayon * 355 / 1000.f;
		double rOuter4 = rayon * 360 / 1000.f;
		dessin.paint.setColor(Color.rgb(150, 150, 255));
		int degres = 0;
		dessin.paint.setStrokeWidth(1);

		// Draws 360 ticks, one per degree from 0 to 359, outward from the 35% circle; every fifth
		// degree reaches 36% and the others reach 35.5%.
		do {
			double angle = degres * Math.PI / 180;
			ix = cx + rOuter2 * Math.cos(angle);
			iy = cy + rOuter2 * Math.sin(angle);
			if (degres % 5 == 0) {
				ix2 = cx + rOuter4 * Math.cos(angle);
				iy2 = cy + rOuter4 * Math.sin(angle);
			} else {
				ix2 = cx + rOuter3 * Math.cos(angle);
				iy2 = cy + rOuter3 * Math.sin(angle);
			}

			dessin.canvas.drawLine((float) ix, (float) iy,
					(float) ix2, (float) iy2, dessin.paint);

			degres++;
		} while (degres < 360);

		rOuter2 = rayon * 350 / 1000.f;
		rOuter3 = rayon * 460/ 1000.f;
		rOuter4 = rayon * 470 / 1000.f;

		// Text size for house labels; a 1080 px side gives 18.
		int step = (int) (rayon / 60);
		for (int i = 0; i < 12; i++) {
			// Les maisons et l'ascendant sont en degrés
			double angle180 = 180. + dessin.returnChart.houseCusps[i] - dessin.natalChart.houseCusps[0];
			// angle180 places each cusp of the second chart relative to the first chart's
			// ascendant, which lands at 180°, and wraps the result into 0..360. For example, a
			// cusp at 300 with the ascendant at 20 gives 460, which becomes 100.
			while (angle180 > 360)
				angle180 = angle180 - 360;
			while (angle180 < 0)
				angle180 = angle180 + 360;
			Log.i("CARTE","Maisons RS "+(i+1)+" = "+dessin.returnChart.houseCusps[i]+" angle = "+angle180+" (ROTA = "+rotation+")");

			double angle = (angle180 * Math.PI) / 180;

			// Le premier point
			ix = cx + rOuter2 * Math.cos(angle);
			// FIXME : Comprendre l'asymétrie atypique des repères X et Y par
			// rapport à la théorie
			iy = cy - rOuter2 * Math.sin(angle);
			// Indices 0, 3, 6 and 9 get a 2 px line from 35% to 46%, and the other cusps a
			// triangle out to 36.2%. Index 0 also gets a second triangle from 46% to 44.6%, with
			// the last argument true.
			if (i != 0 && i != 3 && i != 6 && i != 9) {
				// Le second
				double rMaison = rayon * 362 / 1000.f;
				ix1 = cx + rMaison * Math.cos(angle);
				iy1 = cy - rMaison * Math.sin(angle);
				dessin.Triangle(angle, ix, iy, ix1, iy1, "#fb077e", false);
				
			} else {
				ix1 = cx + rOuter3 * Math.cos(angle);
				iy1 = cy - rOuter3 * Math.sin(angle);				
				dessin.paint.setStrokeWidth(2);
				dessin.paint.setColor(Color.rgb(251, 7, 126));
				dessin.canvas.drawLine((float) ix, (float) iy,
						(float) ix1, (float) iy1, dessin.paint);
				if (i == 0) {
					// Le second
					double rAscendant = rayon * 446 / 1000.f;
					ix2 = cx + rAscendant * Math.cos(angle);
					iy2 = cy - rAscendant * Math.sin(angle);
					dessin.Triangle(angle, ix1, iy1, ix2, iy2, "#fb077e", true);
				}
			}

			// This is the width of house i in degrees, up to the next cusp, with house 11 wrapping
			// to cusp 0. Crossing 0° gives a negative value, so 360 is added; cusps at 350 and 20
			// give -330 + 360 = 30.
			double signeMaison = 0;
			if (i == 11) {
				signeMaison = dessin.returnChart.houseCusps[0] - dessin.returnChart.houseCusps[i];
			} else {
				signeMaison = dessin.returnChart.houseCusps[i + 1] - dessin.returnChart.houseCusps[i];
			}
			if (signeMaison < 0)
				signeMaison += 360;
			// b is the middle of the house in radians. For example, an angle of 95° and a width of
			// 30° give 110°.
			double b = Math.PI * (signeMaison / 2.) / 180.
					+ angle;

			if (b > 2 * Math.PI) {
				b = b - 2 * Math.PI;
			}
			// Accord Coordonées naturelles
			Log.i("CarteRS:",i+
					") nom maison ang "
					+ (angle * 180. / Math.PI));

			// Because y is subtracted, angles above π lie in the lower half of the wheel. Their
			// labels go at the 47% radius, and the others at 46%.
			if (b > Math.PI) {
				ix3 = cx + rOuter4 * Math.cos(b);
				iy3 = cy - rOuter4 * Math.sin(b);
			} else {
				ix3 = cx + rOuter3 * Math.cos(b);
				iy3 = cy - rOuter3 * Math.sin(b);
			}

			dessin.paint.setTextAlign(Align.CENTER);
			dessin.paint.setTypeface(dessin.century_font);
			dessin.paint.setTextSize(step);
			dessin.Rouge_Vert("#aaaaaa");
			dessin.canvas.drawText(dessin.maisons[i], (float) ix3,
					(float) iy3, dessin.paint);
		}

		rOuter2 = rayon * 350 / 1000.f;
		rOuter3 = rayon * 375 / 1000.f;
		rOuter4 = rayon * 400 / 1000.f;
		double rInner2 = rayon * 425 / 1000.f;
		cx = maxX / 2.f;
		cy = maxY / 2.f;

		// pos holds the second chart's true longitudes and keeps them for the short ticks;
		// posclone is spread apart so the glyphs do not overlap.
		double[] pos = dessin.returnChart.planetLongitudes;
		float size_pl = rayon * 33 / 1000.f;
		dessin.century_font = Typeface.createFromAsset(assetManager,
				"fonts/century.ttf");
		dessin.astrolog_font = Typeface.createFromAsset(assetManager,
				"fonts/astrolog.ttf");

		// Vérification de la superposition des planètes
		// Recherche des superpositions et décalage des symboles
		double[] posclone = new double[pos.length];
		// Minimum gap in degrees between neighbouring glyphs.
		final double PLNT = 7.5; // Ecart minimal entre deux planètes
		// ajouter un petit espace entre les symboles
		int Tri[] = new int[pos.length];

		for (int i = 0; i < posclone.length; i++) {
			Tri[i] = i;
			posclone[i] = pos[i];
		}

		int j, ii, temp;

		/*
		 * Tri des indices par position croissante.
		 */
		for (j = 0; j < Tri.length - 1; j++) {
			ii = j + 1;
			while (ii < Tri.length) {
				if (posclone[Tri[j]] > posclone[Tri[ii]]) {
					temp = Tri[j];
					Tri[j] = Tri[ii];
					Tri[ii] = temp;
				}
				ii++;
			}
		}

		// Each neighbour in sorted order is pushed forward until it sits PLNT beyond the previous
		// one, with at most 5 passes. A gap of exactly 0 does not enter the loop. Since the moved
		// value feeds the next pair, clusters shift as a chain: 100, 103 and 104 become 100, 107.5
		// and 104, and the third is then behind, so it is set to 115.
		for (int idx = 0; idx < Tri.length - 1; idx++) {
			double x = posclone[Tri[idx + 1]] - posclone[Tri[idx]];
			if (x < 0) {
				posclone[Tri[idx + 1]] = posclone[Tri[idx]] + PLNT;
				x = posclone[Tri[idx + 1]] - posclone[Tri[idx]];
			}
			int boucle = 0;
			double orbeX = PLNT;
			while (x > 0.0 && x < orbeX) {
				Log.i("PLANETERS","pos [" + Tri[idx] + "] = "
						+ posclone[Tri[idx]] + " pos[" + Tri[idx + 1]
						+ "] = " + posclone[Tri[idx + 1]] + " x = "
						+ x + " orbe-x = " + (orbeX - Math.abs(x)));
				posclone[Tri[idx + 1]] = posclone[Tri[idx + 1]]
						+ (orbeX - Math.abs(x));
				x = posclone[Tri[idx + 1]] - posclone[Tri[idx]];
				boucle++;
				if (boucle == 5)
					break;
			}
		}
		for (int idx = 0; idx < Tri.length; idx++) {
			Log.i("PLANETERS", "pos[" + Tri[idx] + "] = "
					+ posclone[Tri[idx]]);
		}
		// Recalage final
		double PosPlSens = 0;
		double PosOrth = 0;
		double PosSens = 180.;
		double halfTurn = Math.PI;
		for (int i = 0; i < pos.length; i++) {
			PosPlSens = pos[Tri[i]] * Math.PI / PosSens - rotation + halfTurn;
			if (PosPlSens < 0)
				PosPlSens += 2 * Math.PI;
			while (PosPlSens > 2 * Math.PI)
				PosPlSens -= 2 * Math.PI;
			
			ix = cx + rOuter2 * Math.cos(PosPlSens);
			iy = cy - rOuter2 * Math.sin(PosPlSens);
			ix1 = cx + rOuter3 * Math.cos(PosPlSens);
			iy1 = cy - rOuter3 * Math.sin(PosPlSens);
			dessin.paint.setStrokeWidth(1);
			dessin.paint.setColor(Color.rgb(0, 5, 10));
			dessin.canvas.drawLine((float) ix, (float) iy,
					(float) ix1, (float) iy1, dessin.paint);

			PosOrth = posclone[Tri[i]] * Math.PI / PosSens - rotation + halfTurn;
			if (PosOrth < 0)
				PosOrth += 2 * Math.PI;
			while (PosOrth > 2 * Math.PI)
				PosOrth -= 2 * Math.PI;

			ix2 = cx + rOuter4 * Math.cos(PosOrth);
			iy2 = cy - rOuter4 * Math.sin(PosOrth);
			ix3 = cx + rInner2 * Math.cos(PosOrth);
			iy3 = cy - rInner2 * Math.sin(PosOrth);
			dessin.canvas.drawLine((float) ix1, (float) iy1,
					(float) ix2, (float) iy2, dessin.paint);

			dessin.paint.setColor(Color.parseColor("#fb077e"));
			dessin.paint.setTextSize(size_pl);
			dessin.paint.setTypeface(dessin.astrolog_font);
			
			dessin.paint.setStyle(Style.FILL);
			dessin.Rouge_Vert("#fb077e");
			// The glyph is the character at index Tri[i] of a 22-character string drawn in the
			// astrolog font, so more than 22 longitudes makes substring throw. It is drawn filled,
			// then stroked, and STROKE is restored for the next lines.
			dessin.canvas.drawText("abcdefghijklmnopqrstuv".substring(Tri[i],Tri[i]+1), (float) ix3,
					(float) iy3, dessin.paint);
			dessin.paint.setStyle(Style.STROKE);
			dessin.Rouge_Vert("#fb077e");
			dessin.canvas.drawText("abcdefghijklmnopqrstuv".substring(Tri[i],Tri[i]+1), (float) ix3,
					(float) iy3, dessin.paint);		
		Log.i("PlaneteRS",""+"abcdefghijklmnopqrstuv".substring(Tri[i],Tri[i]+1)+" -> "+ Tri[i]+") "+PosOrth*180/Math.PI+" x "+ix1+" y "+iy1);

		}
		
		// Offsets of 0.5 center the image and a scale of 1 shows it whole. notifyObservers makes
		// the view redraw with these values.
		ZoomTouchListener touchListener = new ZoomTouchListener();
		touchListener.state = mZoomState;

		// Get the ImageZoomView and set the bitmap
		mZoomView = (ImageZoomView) findViewById(R.id.zoomcarte);
		mZoomView.setZoomState(mZoomState);
		mZoomView.setImage(mBitmap);
		mZoomView.setOnTouchListener(touchListener);		
		mZoomState.setOffsetX(0.5f);
		mZoomState.setOffsetY(0.5f);
		mZoomState.setScale(1.0f);
		// Notify the state so it can update the view
		mZoomState.notifyObservers();		
	}
	
	@Override
	public void onBackPressed() {
		// Returns result code 9 with the launching Intent to the caller before closing.
		setResult(9,this.getIntent());
		finish();
		super.onBackPressed();	
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Frees the pixel memory, then detaches the listener and the view from the shared
		// ZoomState.
		mBitmap.recycle();
		
		// Clean up
		mZoomView.setOnTouchListener(null);
		mZoomState.deleteObservers();
	}
	
}
