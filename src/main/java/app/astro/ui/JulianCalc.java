package app.astro.ui;

import android.content.Context;

import online.dalvalor.atelier2.R;

public class JulianCalc {

	public static int month_days[][] = { { 0, 31, 28, 31, 30, 31,
			30, 31, 31, 30, 31, 30, 31 }, { 0, 31, 29, 31, 30, 31, 30, 31, 31,
			30, 31, 30, 31 } };

	public class Workspace {
		public int da = 0;
		public int ma = 0;
		public int ya = 0;
		public int ho = 0;
		public int mi = 0;
		public int se = 0;
		public double j = 0.0;
	}

	public Context context;
	public String[] signes;
	public Workspace workspace;

	public JulianCalc(Context c, int mode) {
		context = c;
		signes = context.getResources().getStringArray(R.array.signes);
	}

	/**
	 * Returns 1 or 0 so the result can index a row of month_days.
	 */
	public final int IsLeapYear(int year) {
		if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) {
			return (1);
		} else {
			return (0);
		}
	}

	/**
	 * Same count as AstroCalc.daysSince1900: (1, 1, 2000) gives 36160 and (1, 1, 1900) gives -364.
	 */
	public final double daysSince1900(int da, int ma, int ya) {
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
