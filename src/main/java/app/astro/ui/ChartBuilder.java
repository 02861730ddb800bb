/*
 * Computes a chart from a date, a time and a place. The steps are the day number, the geocentric
 * longitudes and latitudes, the retrograde flags, sidereal time, house cusps, declinations, right
 * ascensions, signs, houses and aspects, all gathered in a fresh ChartData that replaces data.
 * positions() is the static core: EphemerisGenerator and buildHtml reuse it without a chart,
 * heliocentric() feeds it the planets, and retrograde() calls it again half a day earlier.
 * compute() reads natalChart and, when withAspects is set, the orb table. computePositions() and
 * buildHtml() add the offsets held in data, so compute() must run first whenever those offsets
 * matter.
 */
package app.astro.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;
import java.util.Locale;

import app.astro.ChartUtils;
import app.db.OrbDbHelper;
import app.rl.DateConverter;

/**
 * The chart engine. Points 0 Sun, 1 Moon, 2..9 Mercury..Pluto, 10 mean node, 11 part of fortune,
 * 12 black moon; 13 Ascendant and 14 MC for aspects. Longitudes are geocentric, tropical, in
 * degrees. Time is counted as Schlyter's day number: days from 1999-12-31 0h UT.
 */
public class ChartBuilder {

	public Context context;
	public ChartData data = new ChartData();
	public boolean withAspects, withHouses, withPlanets, withTransits, sidereal;
	// true: compute() gets local clock time with its offsets; false: the instant given is UT
	public boolean natalChart = true;

	// N, i, w, a, e, M at day 0 and their daily rates, Mercury..Neptune (Schlyter)
	static final double[][] ELEMENTS = {
		{48.3313, 3.24587E-5, 7.0047, 5.00E-8, 29.1241, 1.01444E-5, 0.387098, 0, 0.205635, 5.59E-10, 168.6562, 4.0923344368},
		{76.6799, 2.46590E-5, 3.3946, 2.75E-8, 54.8910, 1.38374E-5, 0.723330, 0, 0.006773, -1.302E-9, 48.0052, 1.6021302244},
		{49.5574, 2.11081E-5, 1.8497, -1.78E-8, 286.5016, 2.92961E-5, 1.523688, 0, 0.093405, 2.516E-9, 18.6021, 0.5240207766},
		{100.4542, 2.76854E-5, 1.3030, -1.557E-7, 273.8777, 1.64505E-5, 5.20256, 0, 0.048498, 4.469E-9, 19.8950, 0.0830853001},
		{113.6634, 2.38980E-5, 2.4886, -1.081E-7, 339.3939, 2.97661E-5, 9.55475, 0, 0.055546, -9.499E-9, 316.9670, 0.0334442282},
		{74.0005, 1.3978E-5, 0.7733, 1.9E-8, 96.6612, 3.0565E-5, 19.18171, -1.55E-8, 0.047318, 7.45E-9, 142.5905, 0.011725806},
		{131.7806, 3.0173E-5, 1.7700, -2.55E-7, 272.8461, -6.027E-6, 30.05826, 3.313E-8, 0.008606, 2.15E-9, 260.2471, 0.005995147}};
	// angle of each aspect code 1..11
	static final double[] ASPECT_ANGLES = {0, 0, 60, 90, 120, 150, 180, 72, 144, 135, 30, 45};

	public ChartBuilder(Context context) {
		this.context = context;
	}

	/** Day number of a Gregorian date at a UT hour (any hour, fractional or out of 0..24). */
	public static double dayNumber(int day, int month, int year, double hourUT) {
		// Java's integer division truncates toward zero, and the month terms depend on it: (month
		// - 9) / 7 is -1 for months 1 and 2 and 0 from month 3 on. Worked: dayNumber(1, 1, 2000,
		// 0) = 734000 - 3500 - 15 + 30 + 1 - 730515 = 1, so d = 1.5 is noon of that day, the
		// origin that positions() and compute() subtract.
		return 367 * year - 7 * (year + (month + 9) / 12) / 4 - 3 * ((year + (month - 9) / 7) / 100 + 1) / 4
				+ 275 * month / 9 + day - 730515 + hourUT / 24.0;
	}

	static double sin(double deg) { return Math.sin(Math.toRadians(deg)); }

	static double cos(double deg) { return Math.cos(Math.toRadians(deg)); }

	/**
	 * Java's % keeps the sign of the dividend, so the first remainder lies in (-360, 360); adding
	 * 360 and taking it again lands in [0, 360). For example, -30 gives 330 and 725 gives 5.
	 */
	static double norm(double deg) { return ((deg % 360) + 360) % 360; }

	/** Heliocentric ecliptic x, y, z (AU) of body i (0 Mercury..6 Neptune, 7 Pluto) at day d. */
	static double[] heliocentric(int i, double d) {
		double lon, lat, r;
		if (i < 7) {
			// Each row holds six pairs, a value at day 0 then its daily rate, in the order N, i,
			// w, a, e, M; every element moves linearly with d.
			double[] el = ELEMENTS[i];
			double n = el[0] + el[1] * d, inc = el[2] + el[3] * d, w = el[4] + el[5] * d;
			// Only the mean anomaly is normalized and turned to radians, because it alone goes
			// straight into Math.sin; the other angles go through the degree helpers.
			double a = el[6] + el[7] * d, e = el[8] + el[9] * d, m = Math.toRadians(norm(el[10] + el[11] * d));
			double ea = m;
			// Fixed-point iteration of Kepler's equation E = M + e sin E, starting from E = M, for
			// twelve rounds with no convergence test.
			for (int k = 0; k < 12; k++) ea = m + e * Math.sin(ea);
			// This is the position in the orbit's plane with perihelion on the x axis; its atan2
			// is the true anomaly, and adding w gives u, the angle from the node.
			double xv = a * (Math.cos(ea) - e), yv = a * Math.sqrt(1 - e * e) * Math.sin(ea);
			double u = Math.toDegrees(Math.atan2(yv, xv)) + w;
			r = Math.hypot(xv, yv);
			// Rotates by the node and the inclination into the ecliptic; z is not kept, because
			// the latitude from sin(u) sin(inc) stands in for it.
			double xh = r * (cos(n) * cos(u) - sin(n) * sin(u) * cos(inc));
			double yh = r * (sin(n) * cos(u) + cos(n) * sin(u) * cos(inc));
			lon = Math.toDegrees(Math.atan2(yh, xh));
			lat = Math.toDegrees(Math.asin(sin(u) * sin(inc)));
			// These are the same mean anomalies as in rows 3, 4 and 5 of ELEMENTS, in degrees, and
			// the mutual terms for i == 3, 4 and 5 use them.
			double mj = 19.8950 + 0.0830853001 * d, ms = 316.9670 + 0.0334442282 * d, mu = 142.5905 + 0.011725806 * d;
			if (i == 3)
				lon += -0.332 * sin(2 * mj - 5 * ms - 67.6) - 0.056 * sin(2 * mj - 2 * ms + 21) + 0.042 * sin(3 * mj - 5 * ms + 21)
						- 0.036 * sin(mj - 2 * ms) + 0.022 * cos(mj - ms) + 0.023 * sin(2 * mj - 3 * ms + 52) - 0.016 * sin(mj - 5 * ms - 69);
			else if (i == 4) {
				lon += 0.812 * sin(2 * mj - 5 * ms - 67.6) - 0.229 * cos(2 * mj - 4 * ms - 2) + 0.119 * sin(mj - 2 * ms - 3)
						+ 0.046 * sin(2 * mj - 6 * ms - 69) + 0.014 * sin(mj - 3 * ms + 32);
				// Only i == 4 gets a latitude correction.
				lat += -0.020 * cos(2 * mj - 4 * ms - 2) + 0.018 * sin(2 * mj - 6 * ms - 49);
			} else if (i == 5)
				lon += 0.040 * sin(ms - 2 * mu + 6) + 0.035 * sin(ms - 3 * mu + 33) - 0.015 * sin(mj - mu + 20);
		} else {
			// Pluto: Schlyter's series, ecliptic of date
			double s = 50.03 + 0.033459652 * d, p = 238.95 + 0.003968789 * d;
			// This branch serves any i of 7 or more, and positions() passes only 7; p and s grow
			// without bound, which the degree sine helpers accept.
			lon = 238.9508 + 0.00400703 * d - 19.799 * sin(p) + 19.848 * cos(p) + 0.897 * sin(2 * p) - 4.956 * cos(2 * p)
					+ 0.610 * sin(3 * p) + 1.211 * cos(3 * p) - 0.341 * sin(4 * p) - 0.190 * cos(4 * p) + 0.128 * sin(5 * p)
					- 0.034 * cos(5 * p) - 0.038 * sin(6 * p) + 0.031 * cos(6 * p) + 0.020 * sin(s - p) - 0.010 * cos(s - p);
			lat = -3.9082 - 5.453 * sin(p) - 14.975 * cos(p) + 3.527 * sin(2 * p) + 1.673 * cos(2 * p) - 1.051 * sin(3 * p)
					+ 0.328 * cos(3 * p) + 0.179 * sin(4 * p) - 0.292 * cos(4 * p) + 0.019 * sin(5 * p) + 0.100 * cos(5 * p)
					- 0.031 * sin(6 * p) - 0.026 * cos(6 * p) + 0.011 * cos(s - p);
			r = 40.72 + 6.68 * sin(p) + 6.90 * cos(p) - 1.18 * sin(2 * p) - 0.03 * cos(2 * p) + 0.15 * sin(3 * p) - 0.14 * cos(3 * p);
		}
		// Both branches end here, so the corrected lon and lat, with distance r, are what reach
		// the caller's vector.
		return new double[] {r * cos(lon) * cos(lat), r * sin(lon) * cos(lat), r * sin(lat)};
	}

	/**
	 * Longitudes of points 0..12 at day number d (11, the part of fortune, needs the Ascendant and
	 * is left 0). Ecliptic latitudes go to lat when it is not null.
	 */
	public static double[] positions(double d, double[] lat) {
		// Index 11 stays 0 until compute() knows the Ascendant. A given lat needs at least 10
		// slots, since only indexes 1..9 are written; lat[0] and lat[10..] keep what they held.
		double[] lon = new double[13];
		// t counts Julian centuries from d = 1.5; t / 10 turns them into millennia for the two
		// calls that take them.
		double t = (d - 1.5) / 36525.0;
		lon[0] = AstroCalc.eclipticLongitude(t / 10.0);
		// the Sun seen from the Earth, for the geocentric planets
		double ms = Math.toRadians(356.0470 + 0.9856002585 * d), es = 0.016709 - 1.151E-9 * d, ea = ms;
		for (int k = 0; k < 8; k++) ea = ms + es * Math.sin(ea);
		double xv = Math.cos(ea) - es, yv = Math.sqrt(1 - es * es) * Math.sin(ea);
		// (ls, rs) is the Earth-to-Sun vector; adding it to a heliocentric vector moves the origin
		// to the Earth.
		double ls = Math.toDegrees(Math.atan2(yv, xv)) + 282.9404 + 4.70935E-5 * d, rs = Math.hypot(xv, yv);
		for (int i = 0; i < 8; i++) {
			double[] h = heliocentric(i, d);
			// Bodies i = 0..7 map to points 2..9; z needs no change because this Sun vector lies
			// in the ecliptic.
			double x = h[0] + rs * cos(ls), y = h[1] + rs * sin(ls);
			lon[i + 2] = norm(Math.toDegrees(Math.atan2(y, x)));
			if (lat != null) lat[i + 2] = Math.toDegrees(Math.atan2(h[2], Math.hypot(x, y)));
		}
		lon[1] = DateConverter.moonLongitude(t / 10.0);
		// Moon's arguments as DateConverter writes them: elongation, latitude argument, anomalies
		double dd = 7771.377144 * t + 5.19846674, f = 8433.466157 * t + 1.627905233, mm = 8328.691424 * t + 2.355555898;
		// The Moon's latitude is four sine terms in degrees, built from the arguments above.
		if (lat != null) lat[1] = 5.128 * Math.sin(f) + 0.2806 * Math.sin(mm + f) + 0.2777 * Math.sin(mm - f) + 0.1732 * Math.sin(2 * dd - f);
		lon[10] = norm(125.0445479 - 1934.1362891 * t + 0.0020754 * t * t);
		// black moon: the lunar apogee of CalculAstro
		double lm = 8399.709112 * t + 3.810344426, k = Math.PI / 180.0;
		// The sum is in radians; dividing by k gives degrees, and the 180-degree shift takes the
		// opposite point before norm.
		lon[12] = norm((lm - mm - Math.sin((413335.0 * t + 101.0) * k) * 0.27052603405912107
				- Math.sin((326.0 - 63864.0 * t) * k) * 0.16755160819145562 - Math.sin((477199.0 * t + 135.0) * k) * 0.047123889803846894
				+ Math.sin((349472.0 * t + 67.0) * k) * 0.04537856055185257 + Math.sin((826671.0 * t + 201.0) * k) * 0.03665191429188092
				+ Math.sin((t * 1.367733E06 + 11.0) * k) * 0.02617993877991494) / k - 180.0);
		return lon;
	}

	/** Retrograde flags of points 2..9 at day number d: 1 when the longitude decreases. */
	static int[] retrograde(double d, double[] lon) {
		int[] f = new int[13];
		double[] before = positions(d - 0.5, null);
		// The change is wrapped into [-180, 180), so crossing 0 degrees does not read as
		// retrograde. Worked: now 1, earlier 359 gives 1 - 359 + 180 = -178, norm 182, minus 180
		// is +2, so the flag is 0. Indexes 0, 1 and 10..12 always stay 0.
		for (int i = 2; i <= 9; i++) f[i] = norm(lon[i] - before[i] + 180) - 180 < 0 ? 1 : 0;
		return f;
	}

	public void compute(int day, int month, int year, int hour, int minute, double latitude, double longitude,
			double utOffset, double summerOffset, int houseSystem, boolean timeUnknown) {
		// data keeps the previous chart until this new one is complete.
		ChartData c = new ChartData();
		c.day = day; c.month = month; c.year = year; c.hour = hour; c.minute = minute;
		c.latitude = latitude; c.longitude = longitude; c.dtuHours = utOffset; c.eteHours = summerOffset;
		c.timeUnknown = timeUnknown;
		double clock = timeUnknown ? 12 : hour + minute / 60.0;
		// Under natalChart both offsets are added to the clock hour, so they must carry the sign
		// that turns local time into UT; an unknown time is taken as 12h.
		double d = dayNumber(day, month, year, natalChart ? clock + utOffset + summerOffset : clock);
		// There are 15 slots so that points 13 and 14 have latitude 0 in the declination loop.
		double[] lat = new double[15];
		double[] lon = positions(d, lat);
		c.planetFlags = retrograde(d, lon);
		// Sidereal time grows from d = 1.5 with the site longitude added, so east counts positive;
		// dividing by 15 gives hours in [0, 24).
		c.siderealTime = norm(280.46061837 + 360.98564736629 * (d - 1.5) + longitude) / 15.0;
		AstroCalculator houses = new AstroCalculator();
		// Sidereal time (in hours) and latitude (in radians) must both be set before any of the
		// three cusp calls.
		houses.siderealTime = c.siderealTime;
		houses.latitudeRadians = Math.toRadians(latitude);
		double asc = houses.ascendantDegrees();
		c.houseCusps[0] = asc;
		c.houseCusps[9] = houses.meridianDegrees();
		// Sidereal-hour offsets for cusp indexes 1, 2, 10 and 11; the other entries are never
		// read.
		double[] hours = {0, 2, 4, 0, 0, 0, 0, 0, 0, 0, -4, -2};
		for (int i : new int[] {1, 2, 10, 11}) {
			// Each cusp has its own pole, with tan(pole) = tan(latitude) * cos(15 * hours): an
			// offset of 2 hours gives cos 30 = 0.866, and 4 hours gives 0.5.
			double pole = Math.atan(Math.tan(houses.latitudeRadians) * sin(90 - 15 * hours[i]));
			// The shifted time wraps back into [0, 24): 23h plus 2 is 25, norm(375) is 15 degrees,
			// which is 1h.
			c.houseCusps[i] = houses.cuspDegrees(norm(15 * (c.siderealTime + hours[i])) / 15.0, pole);
		}
		// Each of these indexes takes the cusp at (i + 6) % 12 plus 180, so 6 comes from the
		// Ascendant and 3 from the MC; indexes 0, 1, 2, 9, 10 and 11 must already be set.
		for (int i = 3; i <= 8; i++) c.houseCusps[i] = norm(c.houseCusps[(i + 6) % 12] + 180);
		// equal houses from the Ascendant; cusp 9 stays the MC, which every reader takes as point 14
		if (houseSystem == 2) for (int i = 1; i < 12; i++) if (i != 9) c.houseCusps[i] = norm(asc + 30 * i);
		// The part of fortune is Ascendant + Moon - Sun, with the same formula by day or night:
		// 100 + 50 - 200 = -50, which normalizes to 310.
		lon[11] = norm(asc + lon[1] - lon[0]);
		System.arraycopy(lon, 0, c.planetLongitudes, 0, 13);
		// The array is widened so that the Ascendant and MC join the declinations and aspects
		// without being stored as planets.
		lon = Arrays.copyOf(lon, 15);
		lon[13] = asc;
		lon[14] = c.houseCusps[9];
		double eps = 23.4393 - 3.563E-7 * d;
		double[] decl = new double[15];
		ChartUtils utils = new ChartUtils(context, c);
		for (int i = 0; i < 15; i++) {
			// This is sin(decl) = sin(lat) cos(eps) + cos(lat) sin(eps) sin(lon). Points 13 and 14
			// keep only this value, which the parallels use.
			decl[i] = Math.toDegrees(Math.asin(sin(lat[i]) * cos(eps) + cos(lat[i]) * sin(eps) * sin(lon[i])));
			if (i > 12) continue;
			c.declinations[i] = decl[i];
			c.rightAscensions[i] = norm(Math.toDegrees(Math.atan2(sin(lon[i]) * cos(eps) - Math.tan(Math.toRadians(lat[i])) * sin(eps), cos(lon[i]))));
			c.planetHouses[i] = utils.findHouseIndex(c.houseCusps, lon[i]);
			// Signs are 30-degree slices from 0, so 95 degrees gives sign 3; points 11 and 12 get
			// no sign.
			if (i < 11) c.planetSigns[i] = (int) (lon[i] / 30);
		}
		for (int i = 0; i < 12; i++) c.houseSigns[i] = (int) (c.houseCusps[i] / 30);
		if (withAspects) {
			// Orbs are whole degrees, indexed by aspect code and then the two points, and only
			// [a][p][q] with p < q is read. A pair missing from the table keeps orb 0 and matches
			// only an exact angle; numbers outside 0..11 or 0..14 throw.
			int[][][] orbs = new int[12][15][15];
			SQLiteDatabase db = new OrbDbHelper(context).getReadableDatabase();
			Cursor cur = db.rawQuery("SELECT aspect, p1, p2, orbe FROM orbes", null);
			while (cur.moveToNext()) orbs[cur.getInt(0)][cur.getInt(1)][cur.getInt(2)] = cur.getInt(3);
			cur.close();
			// Without a birth time, the Ascendant and MC stay out of the aspects.
			int n = timeUnknown ? 13 : 15;
			for (int p = 0; p < n; p++)
				for (int q = p + 1; q < n; q++) {
					// The separation is folded into [0, 180]: for 350 and 10, 350 - 10 + 180 =
					// 520, norm gives 160, minus 180 is -20, so 20.
					double gap = Math.abs(norm(lon[p] - lon[q] + 180) - 180);
					// Codes are tried in order and the first within its orb wins, so a pair gets
					// at most one code from 1..11; entry 0 of ASPECT_ANGLES is never used.
					for (int a = 1; a <= 11; a++)
						if (Math.abs(gap - ASPECT_ANGLES[a]) <= orbs[a][p][q]) {
							c.angles.addAspect(p, q, a);
							break;
						}
				}
			// Parallels get code 12, for declinations within 1 degree, and are tested apart from
			// the loop above, so addAspect can run twice for one pair.
			for (int p = 0; p < n; p++)
				for (int q = p + 1; q < n; q++)
					if (Math.abs(decl[p] - decl[q]) <= 1) c.angles.addAspect(p, q, 12);
		}
		data = c;
	}

	/** The 13 longitudes, negative when retrograde. */
	public double[] computePositions(int day, int month, int year, int hour, int minute) {
		// the clock time of data's place: the natal chart's for the progressions, UT for buildHtml
		double d = dayNumber(day, month, year, hour + minute / 60.0 + data.dtuHours + data.eteHours);
		// Unlike compute(), this method always adds data's offsets and ignores natalChart.
		double[] lon = positions(d, null);
		int[] f = retrograde(d, lon);
		// The sign carries the retrograde flag, and only points 2..9 can turn negative.
		for (int i = 0; i < 13; i++) if (f[i] != 0) lon[i] = -lon[i];
		return lon;
	}

	/** The month's positions at 0h UT, one row a day, as the table ephemerides.html shows. */
	public String buildHtml(int month, int year, int widthDp) {
		StringBuilder html = new StringBuilder("<table width='" + widthDp + "' cellspacing='0' border='1'><tr><th></th>");
		for (int i = 0; i <= 10; i++) html.append("<th class='astro'>").append("abcdefghijk".charAt(i)).append("</th>");
		html.append("</tr>");
		// The Gregorian leap rule picks row 1: years 2000 and 2024 take it, while 1900 does not.
		int days = AstroCalc.monthDays[year % 4 == 0 && year % 100 != 0 || year % 400 == 0 ? 1 : 0][month];
		for (int day = 1; day <= days; day++) {
			double[] lon = computePositions(day, month, year, 0, 0);
			html.append("<tr><td>").append(day).append("</td>");
			for (int i = 0; i <= 10; i++) {
				double l = Math.abs(lon[i]);
				// Each cell shows degrees within the sign, a sign letter from 'A', then minutes,
				// with R for a retrograde point: 95.5 prints 05, D, 30.
				html.append(String.format(Locale.ENGLISH, "<td>%02d<span class='astro'>%c</span>%02d%s</td>", (int) (l % 30),
						(char) ('A' + (int) (l / 30)), (int) (l * 60 % 60), lon[i] < 0 ? "R" : ""));
			}
			html.append("</tr>");
		}
		return html.append("</table>").toString();
	}
}
