/*
 * Keeps the same leap-year rule, month-length table and day-count formula as AstroCalc, plus a
 * State that also carries a longitude. The constructor loads the sign names from resources.
 */
package app.astro.ui;

import android.content.Context;

import online.dalvalor.atelier2.R;

public class JulianCalc {

	public static int monthDays[][] = { { 0, 31, 28, 31, 30, 31,
			30, 31, 31, 30, 31, 30, 31 }, { 0, 31, 29, 31, 30, 31, 30, 31, 31,
			30, 31, 30, 31 } };

	public class State {
		public int day = 0;
		public int month = 0;
		public int year = 0;
		public int hour = 0;
		public int minute = 0;
		public int se = 0;
		public double longitude = 0.0;
		public int sign = 0;
	}

	public Context context;
	public String[] signNames;
	public State state;

	public JulianCalc(Context c, int mode) {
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

	public final double julianDay(int da, int ma, int ya) {
		// Follows the same steps as AstroCalc.daysSince1900, so julianDay(1, 1, 2000) returns
		// 36160.
		double inc = (ya * 365) + (ma - 1) * 31 + da;
		if (ma <= 2) {
			ya--;
		}
		inc += (ya / 4) - (ya / 100) + (ya / 400);
		if (ma > 2) {
			inc -= (int) (((ma - 1) * .4) + 2.7);
		}

		inc -= 694325;

		return (inc);
	}

}
