/*
 * Turns a colon-separated birth-data string from the launching intent into a square natal-chart
 * bitmap and shows it in a zoomable view. onCreate parses the fields, has ChartBuilder compute the
 * positions, then draws onto the bitmap through a ChartDrawer whose canvas and paint every drawing
 * step shares. It draws the background, the sign wheel and glyphs, the planets, the houses, the
 * aspect lines and a footer line, in that order. The bitmap and zoomState stay in fields so that
 * printing can reuse the image and onDestroy can release it.
 */
package online.dalvalor.atelier2;

import androidx.appcompat.app.AppCompatActivity;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;

import androidx.print.PrintHelper;

import app.astro.ui.ChartBuilder;
import app.astro.ui.ChartDrawer;
import app.zoom.ZoomState;
import app.zoom.ZoomTouchListener;

import java.util.Locale;

import online.dalvalor.zoom.ImageZoomView;

/**
 * Holds the rendered chart and the zoom state between onCreate, the print menu and onDestroy.
 */
public class ZoomCarte extends AppCompatActivity {
	public ZoomState zoomState;
	public Bitmap chartBitmap;
	public ImageZoomView zoomView;
	public String name;

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.zoom);

		Intent intent = getIntent();

		Application app = getApplication();

		setTitle(intent.getStringExtra("title"));

		intent.getIntExtra("type_carte", 1);

		/* lecture des data */
		String d = intent.getStringExtra("data");
		// Decimal commas become dots so that Double.parseDouble accepts values such as "48,85";
		// the name and last name are read unchanged.
		// The split needs at least 14 colon-separated fields, or indexing past the end throws.
		d = d.replaceAll(",", ".");
		// The field order is day, month, year, hour, minute, an ignored field, latitude,
		// longitude, UT offset, summer offset, name, last name, house system and the unknown-time
		// flag.
		String[] data = d.split(":");

		// Integer fields that are empty or not numeric become 0 rather than stopping the activity.
		int jour = parseIntOrZero(data[0]);
		int mois = parseIntOrZero(data[1]);
		int annee = parseIntOrZero(data[2]);
		int heure = parseIntOrZero(data[3]);
		int minute = parseIntOrZero(data[4]);
		parseIntOrZero(data[5]);

		setTitle("Natal chart");

		// Lieu
		double latitude   = (data[6].length() > 0) ? Double.parseDouble(data[6]) : 0;
		double longitude  = (data[7].length() > 0) ? Double.parseDouble(data[7]) : 0;
		double utOffset = (data[8].length() > 0) ? Double.parseDouble(data[8]) : 0;
		double summerOffset = (data[9].length() > 0) ? Double.parseDouble(data[9]) : 0;

		// The original string is split again so the two name fields keep their commas. Replacing
		// commas never changes the number of colons, so indices 10 and 11 match the first split.
		String[] sentFields = intent.getStringExtra("data").split(":");
		this.name = sentFields[10];
		String lastName = sentFields[11];

		int houseSystem = parseIntOrZero(data[12]);
		// Any positive value marks the birth time as unknown; 0, an empty field or text that is
		// not a number means the time is known.
		boolean heureInconnue = parseIntOrZero(data[13]) > 0;


		DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();

		int width = dm.widthPixels;
		int height = dm.heightPixels;
		float dimens;

		// The shorter screen side sets a square canvas that fits either orientation. For example,
		// 1080×2340 gives 1080.
		dimens = (width > height) ? height : width;

		// Assets
		AssetManager assetManager = getAssets();

		zoomState = new ZoomState();

    // The bitmap is the screen's short side squared at 4 bytes per pixel, and it stays allocated
    // until onDestroy recycles it.
    chartBitmap = Bitmap.createBitmap((int)dimens, (int)dimens, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(chartBitmap);
		ChartBuilder chartBuilder = new ChartBuilder(app);
    chartBuilder.withAspects 	= true;
    chartBuilder.withHouses 	= true;
    chartBuilder.sidereal 		= false;
    chartBuilder.compute(jour, mois, annee, heure, minute, latitude, longitude, utOffset, summerOffset, houseSystem, heureInconnue);
    chartBuilder.data.comment = name;
    chartBuilder.data.country = lastName;
    ChartDrawer mySurfaceView = new ChartDrawer();
    mySurfaceView.helper = chartBuilder.data;
    mySurfaceView.assets = assetManager;
    // centerX and centerY are the full side length, not the middle. The real centre is dx and dy
    // below, and every radius is a fraction of this side.
    mySurfaceView.centerX = dimens;
		mySurfaceView.centerY = dimens;
		Typeface textFont = Typeface.createFromAsset(assetManager, "fonts/century.ttf");
		mySurfaceView.typeface = Typeface.createFromAsset(mySurfaceView.assets, "fonts/astrolog.ttf");
		// The first house cusp, in radians, is the angle the radial lines and the planet positions
		// are measured from.
		double lon = mySurfaceView.helper.houseCusps[0];
		lon=lon*Math.PI/180;

		mySurfaceView.canvas = canvas;

		mySurfaceView.paint = new Paint();
		mySurfaceView.paint.setAntiAlias(true);
		mySurfaceView.paint.setStyle(Paint.Style.STROKE);
		mySurfaceView.paint.setARGB(255, 255, 255, 255);

		RectF rectF = new RectF(0, 0, mySurfaceView.centerX, mySurfaceView.centerY);

		// background
		mySurfaceView.paint.setStyle(Paint.Style.FILL);
		mySurfaceView.setColorFromHex("#222c3c");
		mySurfaceView.canvas.drawRect(rectF, mySurfaceView.paint);

		mySurfaceView.paint.setStyle(Paint.Style.STROKE);
		mySurfaceView.setColorFromHex("#444");
		mySurfaceView.canvas.drawRect(rectF, mySurfaceView.paint);

		// The text sizes scale with the side. For a side of 1080, signs are 75, planets 54 and
		// house numerals 27.
		int signFontSize         = (int)(70 * mySurfaceView.centerX/1000);
		int planetFontSize       = (int)(50 * mySurfaceView.centerX/1000);
		int houseFontSize        = (int)(mySurfaceView.centerX/40);


		float rx = 6 * mySurfaceView.centerX/1000;
		float ry = 6 * mySurfaceView.centerY/1000;

		mySurfaceView.paint.setStyle(Paint.Style.STROKE);
		mySurfaceView.setColorFromHex("#444");
		mySurfaceView.canvas.drawRoundRect(rectF, rx, ry, mySurfaceView.paint);

		// Roue zodiaque, l'outter circle
		double dx = mySurfaceView.centerX/2;
		double dy = mySurfaceView.centerY/2;
		// For a side of 1000, the zodiac circle radius is 250 and the inner house circle radius is
		// 140.
		float zodiacRadius = 25 * mySurfaceView.centerX / 100;
		mySurfaceView.drawOutlinedCircle((float)dx, (float)dy, zodiacRadius, "#6db2ff", "#000000");

		float houseRadius = 14 * mySurfaceView.centerX / 100;

		// un cercle horizon dessous le cercle graduation
		mySurfaceView.drawOutlinedCircle((float)dx, (float)dy, zodiacRadius, "#003252", "#6db2ff");

		// le milieu de la roue zodiacale
		mySurfaceView.paint.setStyle(Paint.Style.FILL);
		mySurfaceView.setColorFromHex("#6db2ff");
		mySurfaceView.canvas.drawCircle((float)dx, (float)dx, houseRadius, mySurfaceView.paint);

		// lignes intérieurs (sous les signes)
		mySurfaceView.paint.setStyle(Paint.Style.STROKE);
		// The angle steps PI/6, PI/36 and PI/18 are 30, 5 and 10 degrees, and each call starts
		// from lon.
		mySurfaceView.drawRadialLines((float)dx, (float)dy, houseRadius, zodiacRadius, Math.PI/6, lon);

		// lignes intérieurs (sur les houses et planètes)
		mySurfaceView.drawRadialLines((float)dx, (float)dy, houseRadius, houseRadius - houseRadius/20, Math.PI/36, lon);

		// lignes intérieurs (cercle degré internes)
		mySurfaceView.drawRadialLines((float)dx, (float)dy, houseRadius, houseRadius - houseRadius/12, Math.PI/18, lon);


		// The glyph angle starts from this fixed offset plus lon and steps back 30 degrees per
		// sign. A negative result gets one full turn added.
		double lonMarge = 2.6529004630313806 + lon;
		double lonGlyph;
		// The glyphs sit 67% of the way from the zodiac radius in toward the house radius. With
		// 250 and 140 that gives 250 − 73.7 ≈ 176.
		float glyphRadius = zodiacRadius - (zodiacRadius - houseRadius) * 67 / 100;

		int quadrant = 0;
		for (int i=0; i<=11; i++) {
			lonGlyph = lonMarge - i * (Math.PI/6);

			if (lonGlyph < 0d) {
				lonGlyph = Math.PI * 2 + lonGlyph;
			}

			float x = (float) (dx + Math.cos(lonGlyph) * glyphRadius);
			float y = (float) (dy + Math.sin(lonGlyph) * glyphRadius);

			// The text rotation is the integer cusp degree minus 100 minus 30 per sign, wrapped
			// into 0..360. With a cusp of 15, sign 0 gets −85, which becomes 275.
			float angle = (int)mySurfaceView.helper.houseCusps[0] - 100 - i * 30;

			if (angle > 360) {
				angle = angle - 360;
			}

			if (angle < 0) {
				angle = 360 + angle;
			}

			quadrant = quadrant % 4;

			mySurfaceView.paint.setTypeface(mySurfaceView.typeface);
			mySurfaceView.paint.setTextSize(signFontSize);
			mySurfaceView.setColorFromHex("#252525");
			// Each glyph is drawn twice, first as a dark stroke and then as a light fill, inside
			// save/restore so the rotation does not carry over to the next glyph.
			mySurfaceView.canvas.save();
			mySurfaceView.canvas.rotate(angle, x, y);
			mySurfaceView.paint.setStyle(Paint.Style.STROKE);
			// The sign index picks one character from this string, shown in the chart typeface.
			mySurfaceView.canvas.drawText("ABCDEFGHIJKLMNOP".substring(i, i + 1), x, y, mySurfaceView.paint);
			mySurfaceView.paint.setStyle(Paint.Style.FILL);
			mySurfaceView.setColorFromHex("#f9d999");

			mySurfaceView.canvas.drawText("ABCDEFGHIJKLMNOP".substring(i, i + 1), x, y, mySurfaceView.paint);
			mySurfaceView.canvas.restore();

			quadrant++;
			if (quadrant > 11) {
				quadrant = quadrant - 12;
			}
		}

		double rPlanetGraduationsExt = (25 * mySurfaceView.centerX / 100);
		double rPlanetGraduationsInt = (28 * mySurfaceView.centerX / 100);
		double rAspect = (33 * mySurfaceView.centerX / 100);
		// centre arrondi à l'entier pour les planètes
		int uxc = (int) dx;
		int uyc = (int) dy;

		String[] couleurs = new String[]{"#ffd700","#ffff00","#c0c0c0","#add8e6","#ff0000","#ffd700","#f0ffff","#40e0d0","#ff00ff","#98fb98","#f0e68c","#ff69b4","#ffe4b5"};
		String[] couleurs2 = new String[]{"#c7b037","#bbbb43","#484848","#2e6b88","#b54949","#b9a745","#90eef6","#75aba6","#996599","#b9d9b9","#cbc8b1","#ca9eb4","#e2cfb0"};
		double lPlan[] = mySurfaceView.helper.planetLongitudes;
		int nbPlan = lPlan.length;
		double rPlanetes = (37*mySurfaceView.centerX/100);
		// cuspsDeg and cuspsIndex must hold at least as many entries as there are planets.
		// cuspsDeg gets adjusted display positions, while planetLongitudes keeps the true ones.
		for (int i=0; i<lPlan.length; i++) {
			mySurfaceView.cuspsDeg[i] = mySurfaceView.helper.planetLongitudes[i];
			mySurfaceView.cuspsIndex[i] = i;
		}
		// tri
		for (int i=0; i<nbPlan - 1; i++) {
			for (int j=i+1; j<nbPlan; j++) {
				if (mySurfaceView.cuspsDeg[mySurfaceView.cuspsIndex[i]] > mySurfaceView.cuspsDeg[mySurfaceView.cuspsIndex[j]]) {
					// echanger les index
					int t = mySurfaceView.cuspsIndex[i];
					mySurfaceView.cuspsIndex[i] = mySurfaceView.cuspsIndex[j];
					mySurfaceView.cuspsIndex[j] = t;
				}
			}
		}

		// timbre les planètes proches
		for (int i=0; i<nbPlan-1; i++) {
			double x0 = mySurfaceView.cuspsDeg[mySurfaceView.cuspsIndex[i]];
			double x1 = mySurfaceView.cuspsDeg[mySurfaceView.cuspsIndex[i + 1]];
			double diff = x1 - x0;
			double before = (i == 0) ? 0 : mySurfaceView.cuspsDeg[mySurfaceView.cuspsIndex[i]] - mySurfaceView.cuspsDeg[mySurfaceView.cuspsIndex[i - 1]];

			if (diff >= 0 && diff < 7) {
				if (before > 14) {
					mySurfaceView.cuspsDeg[mySurfaceView.cuspsIndex[i]] += -7;
				} else {
					mySurfaceView.cuspsDeg[mySurfaceView.cuspsIndex[i]] += -3.5;
					mySurfaceView.cuspsDeg[mySurfaceView.cuspsIndex[i + 1]] += 3.5;
					i = -1;
				}
			} else if (diff < 0){
				mySurfaceView.cuspsDeg[mySurfaceView.cuspsIndex[i + 1]] = mySurfaceView.cuspsDeg[mySurfaceView.cuspsIndex[i]] + 7;
			}
		}


		// Planets are visited in sorted order, so i is the rank and cuspsIndex[i] is the planet
		// number.
		for (int i=0; i<nbPlan; i++) {
			// lignes sur les graduations des planètes
			double lonDeg = mySurfaceView.helper.planetLongitudes[mySurfaceView.cuspsIndex[i]];
			// Each angle is turned so the first cusp lies at PI, on the left, then wrapped into
			// 0..2π. y is subtracted, so angles run anticlockwise. A planet exactly on the cusp
			// lands at cos = −1.
			lonDeg = lonDeg * Math.PI / 180 - lon + Math.PI;

			if (lonDeg < 0d) {
				lonDeg = Math.PI * 2 + lonDeg;
			}

			while (lonDeg>Math.PI*2)
				lonDeg -= Math.PI*2;

			// The short tick between radius 25% and 28% of the side marks the planet's true
			// longitude.
			float gx = (float) (uxc + Math.cos(lonDeg) * rPlanetGraduationsExt);
			float gy = (float) (uyc - Math.sin(lonDeg) * rPlanetGraduationsExt);

			float dx2 = (float) (uxc + Math.cos(lonDeg) * rPlanetGraduationsInt);
			float dy2 = (float) (uyc - Math.sin(lonDeg) * rPlanetGraduationsInt);

			mySurfaceView.paint.setStyle(Paint.Style.STROKE);
			mySurfaceView.setColorFromHex("#6db2ff");
			mySurfaceView.canvas.drawLine(gx, gy, dx2, dy2, mySurfaceView.paint);

			// ligne aux aspects des planètes (à l'intérieur du cercle)
			lonDeg = mySurfaceView.cuspsDeg[mySurfaceView.cuspsIndex[i]];
			lonDeg = lonDeg * Math.PI / 180 - lon + Math.PI;

			if (lonDeg < 0d) {
				lonDeg = Math.PI * 2 + lonDeg;
			}

			while (lonDeg>Math.PI*2)
				lonDeg -= Math.PI*2;

			float ax = (float) (uxc + Math.cos(lonDeg) * rAspect);
			float ay = (float) (uyc - Math.sin(lonDeg) * rAspect);
			float px = (float) (uxc + Math.cos(lonDeg) * rPlanetes);
			float py = (float) (uyc - Math.sin(lonDeg) * rPlanetes);
			mySurfaceView.canvas.drawLine(dx2, dy2, ax, ay, mySurfaceView.paint);

			int planet = mySurfaceView.cuspsIndex[i];
			mySurfaceView.paint.setTypeface(mySurfaceView.typeface);
			mySurfaceView.paint.setTextSize(planetFontSize);
			mySurfaceView.paint.setStyle(Paint.Style.FILL);
			// The fill and outline colours follow rank i, not the planet number, and the character
			// comes from the planet number.
			mySurfaceView.setColorFromHex(couleurs[i]);
			mySurfaceView.canvas.drawText("abcdefghijklmnopqrstuv".substring(planet, planet + 1), px, py, mySurfaceView.paint);
			mySurfaceView.paint.setStyle(Paint.Style.STROKE);
			mySurfaceView.setColorFromHex(couleurs2[i]);
			mySurfaceView.canvas.drawText("abcdefghijklmnopqrstuv".substring(planet, planet + 1), px, py, mySurfaceView.paint);
		}

		// The house ring and numerals are drawn only when helper.timeUnknown is false. The footer
		// checks the same flag to leave out the time.
		if (!mySurfaceView.helper.timeUnknown) {
			// maisons
			float rMaisons = (25 * mySurfaceView.centerX / 100);
			float rMaisonsExt = (34 * mySurfaceView.centerX/100);
			float rMaisonsInt = (27 * mySurfaceView.centerX/100);
			float rMaisonChiffres = (44 * mySurfaceView.centerX/100);

			String[] maisonsChiffreRomains = new String[]{"I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X", "XI", "XII"};
			// precedent holds the width in degrees of the house just drawn, and lonMaison adds it
			// on to reach the next cusp.
			double precedent = 0;
			double lonMaison = 0;
			for (int i=0; i<12; i++) {
				if (i == 0) {
					lonMaison = Math.PI;
				} else {
					// Each house starts where the previous one ended, beginning at PI. The span
					// comes from consecutive houseCusps values.
					lonMaison = precedent * Math.PI/180 + lonMaison;
				}

				// de l'extérieur vers l'intérieur
				double hx = dx + Math.cos(lonMaison) * rMaisons;
				double hy = dy - Math.sin(lonMaison) * rMaisons;

				// Houses 1, 4, 7 and 10 get a thick line out to radius 34%, and the first of them
				// also gets a sector marker. Stroke width 3 stays set on the shared paint for the
				// later sectors.
				if (i==0 || i==3 || i==6 || i==9) {
					double mx = dx + Math.cos(lonMaison) * rMaisonsExt;
					double my = dy - Math.sin(lonMaison) * rMaisonsExt;
					mySurfaceView.setColorFromHex("#b22222");
					mySurfaceView.paint.setStrokeWidth(3);
					mySurfaceView.paint.setStyle(Paint.Style.STROKE);
					mySurfaceView.canvas.drawLine((float)hx, (float)hy, (float)mx, (float)my, mySurfaceView.paint);
					if (i==0) {
						double rAscendant = 95 * rMaisonsExt/100;
						double ascX = dx + Math.cos(lonMaison) * rAscendant;
						double ascY = dy - Math.sin(lonMaison) * rAscendant;
						mySurfaceView.drawSector(lonMaison, mx, my, ascX, ascY, "#b22222", true);
					}
				} else {
					double mx2 = dx + Math.cos(lonMaison) * rMaisonsInt;
					double my2 = dy - Math.sin(lonMaison) * rMaisonsInt;
					mySurfaceView.drawSector(lonMaison, hx, hy, mx2, my2, "#40e0d0", false);
				}

				// Each span is the difference between consecutive cusps, with 360 added when it
				// wraps. For cusps 350 and 20, that is −330 + 360 = 30. The last house wraps back
				// to the first cusp.
				if (i == 11) {
					precedent = mySurfaceView.helper.houseCusps[0] - mySurfaceView.helper.houseCusps[11];
				} else {
					precedent = (mySurfaceView.helper.houseCusps[i+1] - mySurfaceView.helper.houseCusps[i]);
				}

				if (precedent < 0) {
					precedent = precedent+360;
				}

				// Each numeral sits at the middle of its house span, at radius 44% of the side.
				double u = lonMaison + (precedent / 2 * Math.PI/180);
				float chiffreXsup = (float) (dx + Math.cos(u) * rMaisonChiffres);
				float chiffreYsup = (float) (dy - Math.sin(u) * rMaisonChiffres);

				// maison à partir de l'ascendant (anti-clockwise)
				mySurfaceView.paint.setTypeface(textFont);
				mySurfaceView.paint.setTextSize(houseFontSize);
				mySurfaceView.setColorFromHex("#aaaaaa");
				mySurfaceView.canvas.drawText(maisonsChiffreRomains[i], chiffreXsup, chiffreYsup, mySurfaceView.paint);
			}
		}

		// Aspect lines
		float rAspect0 = (14 * mySurfaceView.centerX / 100);


		mySurfaceView.paint.setStyle(Paint.Style.STROKE);
		// Each aspect is a triple of from planet, to planet and aspect type. Planet numbers above
		// 9 get no line.
		for (int i=0; i<mySurfaceView.helper.angles.count; i++) {
			// from, to, aspect
			int[] a = mySurfaceView.helper.angles.getAspect(i);

			// pas de ligne pour l'aspect 1
			if (a[2] == 1) continue;

			int q = a[0];
			int r = a[1];

			if (q > 9 || r > 9) continue;

			int aspectIndex = a[2];
			String aspectColor;

			// Types 2, 6, 10, 11 and 12 are drawn as solid green lines. Every other type except 1
			// is a red line dashed 5 on, 12 off.
			if (aspectIndex == 2 || aspectIndex == 6 || aspectIndex == 10 || aspectIndex == 11 || aspectIndex == 12) {
				aspectColor = "#008000";
				aspectIndex = 1;
			} else {
				aspectColor = "#ff0000";
				aspectIndex = 2;
			}


			// Aspect ends use the true longitudes, not the spread glyph positions, on a circle at
			// 14% of the side that matches the inner house circle.
			double lonDeg1 = mySurfaceView.helper.planetLongitudes[q];
			lonDeg1 = lonDeg1 * Math.PI / 180 - lon + Math.PI;
			double fromX = dx + Math.cos(lonDeg1)* rAspect0;
			double fromY = dy - Math.sin(lonDeg1)* rAspect0;

			double lonDeg2 = mySurfaceView.helper.planetLongitudes[r];
			lonDeg2 = lonDeg2 * Math.PI / 180 - lon + Math.PI;
			double toX = dx + Math.cos(lonDeg2)* rAspect0;
			double toY = dy - Math.sin(lonDeg2)* rAspect0;

			mySurfaceView.setColorFromHex(aspectColor);
			mySurfaceView.paint.setStrokeWidth(1.5f);

			switch (aspectIndex) {
				case 3:
					mySurfaceView.paint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));
					break;
				case 2:
					mySurfaceView.paint.setPathEffect(new DashPathEffect(new float[]{5, 12}, 0));
					break;
				case 1:
				// Clearing the path effect is needed because the paint is shared, and a dash from
				// an earlier aspect would otherwise carry over.
				default:
					mySurfaceView.paint.setStyle(Paint.Style.STROKE);
					mySurfaceView.paint.setPathEffect(null);
			}

			mySurfaceView.canvas.drawLine((float)fromX, (float)fromY, (float)toX, (float)toY, mySurfaceView.paint);
		}

		String line1;

		// The date is written month/day/year with the Locale.ENGLISH digits, and the time is added
		// only when it is known.
		if (mySurfaceView.helper.timeUnknown) {
			line1 = String.format(Locale.ENGLISH, "%s - %02d/%02d/%d (unknow time)", mySurfaceView.helper.comment, mySurfaceView.helper.month, mySurfaceView.helper.day, mySurfaceView.helper.year);
		} else {
			line1 = String.format(Locale.ENGLISH, "%s - %02d/%02d/%d - %02d:%02d", mySurfaceView.helper.comment, mySurfaceView.helper.month, mySurfaceView.helper.day, mySurfaceView.helper.year, mySurfaceView.helper.hour, mySurfaceView.helper.minute);
		}

		// The text is centred horizontally by its measured width and placed half a font height
		// above the bottom edge. For a side of 1080, the font is 37 and the baseline sits at 1062.
		int font = (int)(mySurfaceView.centerX/29);
		float vOffset = (mySurfaceView.centerY) - (font / 2);
		mySurfaceView.paint.setTypeface(textFont);
		mySurfaceView.paint.setTextSize(font);
		mySurfaceView.paint.setStyle(Paint.Style.FILL);
		mySurfaceView.paint.setColor(Color.WHITE);

		float xp = mySurfaceView.paint.measureText(line1, 0, line1.length());
		float pos = (mySurfaceView.centerX - xp) / 2;
		mySurfaceView.canvas.drawText(line1, pos, vOffset, mySurfaceView.paint);
		mySurfaceView.paint.setStyle(Paint.Style.STROKE);
		mySurfaceView.canvas.drawText(line1, pos, vOffset, mySurfaceView.paint);

		// The listener and the view share zoomState, so a touch changes the state and the view
		// follows it as an observer.
		ZoomTouchListener zoomTouchListener = new ZoomTouchListener();
		zoomTouchListener.state = zoomState;

		zoomView = (ImageZoomView) findViewById(R.id.zoomcarte);

		zoomView.setZoomState(zoomState);
		zoomView.setImage(chartBitmap);
		zoomView.setOnTouchListener(zoomTouchListener);

		// Offsets of 0.5 centre the image and scale 1 shows it whole. notifyObservers pushes these
		// first values to the view.
		zoomState.setOffsetX(0.5f);
		zoomState.setOffsetY(0.5f);
		zoomState.setScale(1.0f);
		zoomState.notifyObservers();
	}

	@Override
	public void onBackPressed() {
		// The launching intent is returned with last_choice set to 10 and result code 1, and
		// ActivityTransitions.afterFinish runs after finish.
		Intent i = getIntent();
		i.putExtra("last_choice", 10);
		setResult(1, i);
		finish();
		ActivityTransitions.afterFinish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.imprimer, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Recycling frees the pixel memory, so nothing may draw or print chartBitmap after this.
		// Detaching the listener and the observers drops their links to this activity.
		chartBitmap.recycle();

		zoomView.setOnTouchListener(null);
		zoomState.deleteObservers();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.print:
				// The chart is scaled to fit the page, and the job title includes the name taken
				// from field 10.
				PrintHelper mPdfPrinter = new PrintHelper(this);
				mPdfPrinter.setScaleMode(PrintHelper.SCALE_MODE_FIT);
				String title = "Carte du Ciel (" + name + ")";

				// Printing scales the bitmap to fit the page. The title uses the name from the
				// data string.
				if (chartBitmap != null) {
					mPdfPrinter.printBitmap(title, chartBitmap);
				}
				break;

			default:
				break;
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		return true;
	}

	/**
	 * Any exception, including one for a null string, gives 0. "12" gives 12, while "" or "3.0"
	 * gives 0.
	 */
	public final int parseIntOrZero(String value) {
		int result;
		try {
			result = Integer.parseInt(value);
		} catch (Exception e) {
			result = 0;
		}

		return result;
	}
}
