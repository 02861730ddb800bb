/*
 * Turns a calendar date into a day count, and a date with a time into a signed offset in units of
 * 365250 days from noon 1 January 2000. It also turns such an offset into an ecliptic longitude in
 * degrees. julianMillennia builds on daysSince1900, and eclipticLongitude is static so it needs no
 * instance.
 */
package app.astro.ui;

import android.content.Context;

import core.astro.math.helpers.AstroUtils;
import online.dalvalor.atelier2.R;

public class AstroCalc {

	public class State {
		public int day = 0;
		public int month = 0;
		public int year = 0;
		public int hour = 0;
		public int minute = 0;
		public int se = 0;
		public int sign = 0;
	}

	/**
	 * Row 0 is for common years and row 1 for leap years; index 0 is padding so months 1 to 12
	 * index directly.
	 */
	public static int monthDays[][] = { { 0, 31, 28, 31, 30, 31,
			30, 31, 31, 30, 31, 30, 31 }, { 0, 31, 29, 31, 30, 31, 30, 31, 31,
			30, 31, 30, 31 } };

	public Context context;
	public String[] signNames;
	public State state;

	public AstroCalc(Context c) {
		context = c;
		signNames = context.getResources().getStringArray(R.array.signes);
	}

	/**
	 * Returns 1 or 0 so the result can index a row of monthDays.
	 */
	public final int isLeapYear(int year) {
		if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) {
			return (1);
		} else {
			return (0);
		}
	}

	public final double daysSince1900(int da, int ma, int ya) {
		// Counts each month as 31 days and corrects this below; for March, (int)(2*0.4+2.7)=3, so
		// 62-3=59 days precede it.
		double inc = (ya * 365) + (ma - 1) * 31 + da;
		// Before March the year is lowered so that the current year's leap day is not counted yet.
		if (ma <= 2) {
			ya--;
		}
		inc += (ya / 4) - (ya / 100) + (ya / 400);
		if (ma > 2) {
			inc -= (int) (((ma - 1) * .4) + 2.7);
		}

		// For 1 January 2000 the steps give 730001+484-694325=36160.
		inc -= 694325;

		return (inc);
	}

	public static double eclipticLongitude(double t) {
		double l, m;
		double theta, eccentricity, perihelion, u, v;
		double obliquity, eccenAnomaly, sunEclipticLongitude;
		int quadrant;

		/* work out mean obliquity */
		obliquity = AstroUtils.addProduct4(t, 8.789672e-06, t, t,
				AstroUtils.subProduct3(t, 2.8604007e-07, t, 0.4090928041454 - 0.0022696552 * t));

		/* work out geometric mean longitude */
		l = AstroUtils.addProduct4(t, 3.6942802e-07, t, t,
				AstroUtils.addProduct3(t, 0.00053001819, t, 6283.319663 * t + 4.89506296759));

		/* work out longitude of perihelion and eccentricity */
		u = AstroUtils.addProduct4(t, 7.3831e-05, t, t,
				AstroUtils.addProduct3(t, 0.000281128, t, -0.003740816 - 0.004793106 * t));
		v = AstroUtils.addProduct4(t, 3.2299e-05, t, t,
				AstroUtils.subProduct3(t, 0.000720171, t, 0.016284477 - 0.001532379 * t));
		perihelion = Math.atan(v / u);
		eccentricity = v / Math.sin(perihelion);
		if (eccentricity < 0) {
			eccentricity = -eccentricity;
		}
		m = l - perihelion;

		/* solve Kepler's equation for the eccentric anomaly */
		eccenAnomaly = m;
		// Runs five fixed iterations starting from the mean anomaly, with no convergence test.
		for (int i = 1; i <= 5; i++) {
			eccenAnomaly = AstroUtils.keplerStep(eccenAnomaly, eccentricity, m);
		}
		theta = Math.sqrt((eccentricity + 1.0) / (1.0 - eccentricity));
		sunEclipticLongitude = Math.atan(Math.tan(eccenAnomaly / 2.0) * theta) * 2.0 + perihelion;

		/* equatorial coordinates, computed but not used */
		Math.asin(Math.sin(sunEclipticLongitude) * Math.sin(obliquity));
		Math.atan(Math.tan(sunEclipticLongitude) * Math.cos(obliquity));
		theta = Math.cos(sunEclipticLongitude);
		quadrant = theta < 0.0 ? -1 : theta == 0.0 ? 0 : 1;
		Math.cos(eccenAnomaly);
		Math.cos(sunEclipticLongitude);
		Math.sin(sunEclipticLongitude);

		// 2*atan lies in (-pi, pi) and perihelion in (-pi/2, pi/2), so one add or subtract brings
		// the sum into 0 to 2 pi.
		if (sunEclipticLongitude < 0) {
			sunEclipticLongitude += 2.0 * Math.PI;
		}
		if (sunEclipticLongitude > (2.0 * Math.PI)) {
			sunEclipticLongitude -= 2.0 * Math.PI;
		}

		return (sunEclipticLongitude * 180 / Math.PI);
	}

	public final double julianMillennia(int da, int ma, int ya, int ho, int mi,
			int se) {
		double date1 = daysSince1900(da, ma, ya) + 365;
		double date2 = ((double) se / 3600 + ((double) mi / 60 + ho)) / 24;
		// The +365 terms cancel, so 1 January 2000 at 12:00:00 gives 36525.5-36525.5=0.
		return (date1 + date2 - (daysSince1900(1, 1, 2000) + 365.5))
				/ +365250.0;
	}

}
