/*
 * Builds an HTML report of secondary progressions for one chart: either a table of progressed
 * positions by age, or a list of yearly events. The first buildReport call fills positions with
 * the computed sky for the 84 days starting at the birth moment, one row per year of age, and
 * tableReady keeps that table for later calls. The event path walks ages 1 to 83 and compares each
 * point with state seeded from the natal chart (retrograde flags, signs, houses, aspects). It
 * writes a compact colon-separated record on each change, then parses those records back into
 * per-year HTML lists. Orbs for aspects to natal points come from preferences read in the
 * constructor, while aspects between progressed points use a fixed 1° orb.
 */
package app.progression;

import android.content.Context;
import android.content.SharedPreferences;

import app.astro.ui.ChartBuilder;
import app.astro.ui.ChartData;
import core.astro.math.helpers.AstroUtils;

import java.util.Locale;

import online.dalvalor.atelier2.R;

/**
 * Callers construct it with a context for resources and preferences, then call buildReport with 1
 * for the table or 2 for the events.
 */
public class ProgressionReport {

	/**
	 * Width of each positions row; arraycopy copies exactly 13 values, so computePositions must
	 * return at least that many.
	 */
	private static final int NB_PLANETS   = 13;
	/**
	 * Number of ephemeris days computed, giving ages 0 to 83; the table prints every row, while
	 * the events start at age 1.
	 */
	private static final int NB_MAXYEARS  = 84;
	/**
	 * Column indices shared by positions, planetLongitudes and the planetes resource array.
	 */
	private static final int NATAL_ASC    = 0;
	private static final int NATAL_MC     = 1;
	/**
	 * Chiron and Lilith columns are skipped as progressed points in the event search.
	 */
	private static final int NATAL_CHIRON = 10;
	private static final int NATAL_LILITH = 11;

	/**
	 * Aspect codes are 1-based indices into the aspects_planetes array (code minus 1), and records
	 * store them with ASPECT_OFFSET added, e.g. a square is written as 103.
	 */
	private static final int ASPECT_CON   = 1;
	private static final int ASPECT_SEX   = 2;
	private static final int ASPECT_SQU   = 3;
	private static final int ASPECT_TRI   = 4;
	private static final int ASPECT_QCX   = 5;
	private static final int ASPECT_OPP   = 6;
	private static final int ASPECT_QUI   = 7;  // 72°
	private static final int ASPECT_BII   = 8;  // 144°
	private static final int ASPECT_SIX   = 9;  // 135°
	private static final int ASPECT_DEC   = 10; // 30°
	private static final int ASPECT_VII   = 11; // 45°
	private static final int ASPECT_OFFSET = 100; // offset of aspect codes in event records
	/*
	 * Events are colon-separated records, each ended by '|':
	 *
	 * age:planet:R|D:longitude                          stations
	 * age:planet:10000+sign:longitude                   sign ingresses
	 * age:planet:1000+house:longitude                   house ingresses
	 * age:planet:100+aspect:natal:longitude:natalLong   aspects to natal planets
	 * age:planet:other:100+aspect:1001+house[:1001+house]:longitude:otherLong
	 *                                                   aspects between progressed planets
	 */

	public int orbs[];

	/**
	 * Progressed positions indexed [age][point]; a negative value marks retrograde motion, so
	 * every reader takes the absolute value as the longitude.
	 */
	public double[][] positions;
	public ChartData chart;  
	/**
	 * While true, buildReport reuses positions instead of computing the table again.
	 */
	public boolean tableReady;
	/**
	 * Sign names indexed 0 to 11, used by formatFullPosition and the sign-ingress text.
	 */
	public String signes[];
	public Context context;

	public ProgressionReport(Context context, ChartData chart) {

		this.chart = chart;
		this.context = context;
		tableReady = false;
		SharedPreferences prefs = context.getSharedPreferences("online.dalvalor.atelier2.prefs", Context.MODE_PRIVATE);
		String listePrefs = prefs.getString("orbes3", "1:1:1:1:1:1:1:1:1:1:1");
		// A non-numeric entry becomes an orb of 0. With nothing saved, each of the 11 orbs is 1°.
		String[] strOrbs = listePrefs.split(":");
		// The aspect search reads orbs[0] to orbs[10] in the order conjunction, sextile, square,
		// trine, quincunx, opposition, quintile, biquintile, sesquiquadrate, semi-square,
		// semi-sextile, so the saved list needs at least 11 entries.
		orbs = new int[strOrbs.length];
		for (int i = 0; i < strOrbs.length; i++) {
			orbs[i] = parseIntOrZero(strOrbs[i]);
		}
		signes = context.getResources().getStringArray(R.array.signes);
	}

	/**
	 * detailType 1 returns the table and 2 the event list; any other value returns an empty
	 * string, though the first call still fills positions.
	 */
	public String buildReport(final int detailType) {

		// Month lengths for a common year; February gets one more day when bissextile is set.
		final int days[]  = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
		boolean bissextile;
		ChartBuilder chartBuilder;
		int day;
		int month;
		int year;
		int heure;
		int minute;
		int nbAnnees;
		int aspect;
		String res = "";
		int maxdate = 0;

		// Only planets 2 to 9 can station; end also bounds the points tested in both aspect loops.
		final int start = 2;
		final int end   = 10;

		if (tableReady == false) {
			chartBuilder = new ChartBuilder(context);
			chartBuilder.data = chart;
			day = chart.day;
			month = chart.month;
			year = chart.year;
			heure = chart.hour;
			minute = chart.minute;
			nbAnnees = 0;

			// Secondary progressions: one day of ephemeris for each year of life

			bissextile = year % 4 == 0 && year % 100 != 0 || year % 400 == 0;

			positions = new double[NB_MAXYEARS][NB_PLANETS];

			while (nbAnnees < NB_MAXYEARS) {
				// Row nbAnnees holds the sky nbAnnees days after birth, at the birth clock time.
				System.arraycopy(chartBuilder.computePositions(day, month, year, heure, minute),
						0, positions[nbAnnees], 0, NB_PLANETS);

				// Pass to next day
				day++;
				maxdate = days[month - 1];
				if (month == 2) {
					maxdate += (bissextile ? 1 : 0);
				} 
				// Example: from 28 February of a common year, day 29 exceeds 28, so the date
				// becomes 1 March; from 31 December, day 32 becomes 1 January of the next year.
				if (day > maxdate) {
					day -= maxdate;
					month++;
					if (month > 12) {
						month -= 12;
						year++;
						bissextile = year % 4 == 0 && year % 100 != 0 || year % 400 == 0;
					}
				}
				nbAnnees++;
			}

			tableReady = true;
		}
		// Print the progression table
		if (detailType == 1) {
			// Print column names
			final StringBuilder resultTable = new StringBuilder("<table cellspacing='0' cellpadding='5' border='0' align='center'>");
			resultTable.append(String.format(Locale.ENGLISH, "<caption>Secondary progressions of %s from birth to 84 years old</caption>",
					chart.comment));

			// The letters a to j label the ten position columns through the astro3 style class, in
			// the same order as columns 0 to 9 below.
			resultTable.append("<tr><th>Age</th><th class='astro3'>a</th>")
			.append("<th class='astro3'>b</th>")
			.append("<th class='astro3'>c</th>")
			.append("<th class='astro3'>d</th>")
			.append("<th class='astro3'>e</th>")
			.append("<th class='astro3'>f</th>")
			.append("<th class='astro3'>g</th>")
			.append("<th class='astro3'>h</th>")
			.append("<th class='astro3'>i</th>")
			.append("<th class='astro3'>j</th>")
			.append("</tr>");

			for (int i = 0; i < NB_MAXYEARS; i++) {
				resultTable.append(i % 2 == 0 ? "<tr class='even'>" : "<tr class='odd'>");
				// Row i is labelled age i, as in the events.
				resultTable.append(String.format(Locale.ENGLISH, "<th>%d</th>", i));
				// Only the first ten columns are printed; columns 10 to 12 stay out of the table.
				for (int j = 0; j < NB_PLANETS - 3; j++) {
					resultTable.append(String.format(Locale.ENGLISH,
							"<th class='astro2' nowrap>%s</th>", formatSignDegree(positions[i][j])));
				}
				resultTable.append("</tr>");                                   
			}

			resultTable.append("</table>");
			res = resultTable.toString();
		} else {
			// Progression events report

			if (detailType == 2) {
				// Per-point state carried from age to age; each value is compared with the new
				// progressed value and overwritten when an event is written.
				boolean[] retrogradesDirects = new boolean[NB_PLANETS];
				int[] planetsInSigns = new int[NB_PLANETS];
				int[] planetsInHouses = new int[NB_PLANETS];
				int[][] aspectsToNatal = new int[NB_PLANETS][NB_PLANETS];
				int[][] aspectsProgressed = new int[NB_PLANETS][NB_PLANETS];

				// Fill the retrograde status array
				for (int planet = 0; planet < NB_PLANETS; planet++) {
					retrogradesDirects[planet] = false;
				}

				// Natal retrograde status
				final StringBuilder importantEvents = new StringBuilder();
				// Natal flags seed the retrograde state, so a planet retrograde at birth can only
				// report a direct station first.
				for (int planet = start; planet < end; planet++) {
					if (chart.planetFlags[planet] != 0) {
						retrogradesDirects[planet] = true;
					}					
				}

				// Fill the array of planet signs & houses
				for (int planet = 0; planet < NB_PLANETS; planet++) {
					// With chart.timeUnknown no house is tracked and house ingresses are skipped;
					// otherwise the starting value comes from chart.planetHouses, and the first
					// differing findHouse result is written as an ingress.
					if (chart.timeUnknown) {
						planetsInHouses[planet] = -1;
					} else {
						planetsInHouses[planet] = chart.planetHouses[planet];
					}
					// Sign index 0 to 11 from the natal longitude, e.g. 95° gives 3; a progressed
					// point reports only on reaching a different sign.
					planetsInSigns[planet] = (int)(chart.planetLongitudes[planet] / 30.0);
				}

				// Fill the natal aspects arrays
				int critiqueCompare;
				int angleCompare;
				// Aspects between progressed points use this single fixed 1° orb, not the stored
				// preferences.
				double orbesProg[] = {1.0};
				// Natal aspects are seeded for pairs with p1 < p2, sign dropped, and in aspectsToNatal
				// for p2, p1 too, as a progressed point meets natal points on either side; the other
				// cells start at 0. An event is written only when the detected aspect code differs
				// from the stored one, and leaving the orb does not reset it, so re-entering the
				// same aspect is not reported again.
				for (int p1 = NATAL_ASC; p1 < end; p1++) {
					for (int p2 = p1 + 1; p2 < NB_PLANETS; p2++) {
						critiqueCompare = chart.angles.getAspectValue(p1, p2);
						aspectsToNatal[p1][p2] = (critiqueCompare < 0) ? -critiqueCompare : critiqueCompare;
						if (aspectsToNatal[p1][p2] > 0) {
							aspectsProgressed[p1][p2] = aspectsToNatal[p1][p2];
						} else {
							aspectsToNatal[p1][p2] = 0;
							aspectsProgressed[p1][p2] = 0;
						}
						aspectsToNatal[p2][p1] = aspectsToNatal[p1][p2];
					}
				}

				// Collect the progression events
				double angle1, angle2, distance;
				// Age starts at 1 because row 0 is the natal day; events come out in rising age
				// order, which the grouping below relies on.
				for (int age = 1; age < NB_MAXYEARS; age++) {
					for (int colProg = 0; colProg < NB_PLANETS; colProg++) {
						if (colProg == NATAL_CHIRON || colProg == NATAL_LILITH) {
							continue;
						}
						angle1 = positions[age][colProg];
						// Only columns 2 to 9 turn the sign of the position into station events,
						// checked against the previous state.
						if (colProg > 1 && colProg < 10) {
							// planètes principales uniquement
							if (angle1 < 0) {
								// Progressed retrograde position
								angle1 = -angle1;
								if (retrogradesDirects[colProg] == false) {
									// Station retrograde
									importantEvents.append(String.format(Locale.ENGLISH, "%d:%d:R:%f|", age, colProg, angle1));
									retrogradesDirects[colProg] = true;
								}
							} else {
								// Progressed direct position
								if (angle1 > 0 && retrogradesDirects[colProg]) {
									// Station direct
									importantEvents.append(String.format(Locale.ENGLISH, "%d:%d:D:%f|", age, colProg, angle1));
									retrogradesDirects[colProg] = false;
								}
							}
						} else {
							// Other points
							if (angle1 < 0) {
								// convert to absolute values
								angle1 = -angle1;
							}
						}
						// Sign ingresses
						if ((int)(angle1 / 30.0) != planetsInSigns[colProg]) {
							// Record age:planet:10000+sign:longitude; the cast binds to angle1
							// before the division, which gives the same sign for non-negative
							// angles, e.g. 95.4° becomes 10003.
							importantEvents.append(String.format(Locale.ENGLISH, "%d:%d:%d:%f|",
									age, colProg, (int) angle1 / 30 + 10000, angle1));
							planetsInSigns[colProg] = (int)(angle1 / 30.0);
						}
						// House ingresses
						if (!chart.timeUnknown) {
							// findHouse gives a 0-based index, written as 1000+index, so the first
							// house is written as 1000.
							critiqueCompare = findHouse(chart.houseCusps, angle1);
							if (critiqueCompare != planetsInHouses[colProg]) {
								// Ages written with %02d, such as 05, parse to the same number as
								// %d ages, so the grouping by age stays consistent.
								importantEvents.append(String.format(Locale.ENGLISH, "%02d:%d:%d:%f|",
										age, colProg, critiqueCompare + 1000, angle1));
								planetsInHouses[colProg] = critiqueCompare;
							}
						}
						// Traite les aspects entre planètes progressées et planètes natales
						for (int colNat = 0; colNat < end; colNat++) {
							// A point is compared with its own natal position only for columns 0
							// to 4.
							if (colNat > 4 && colProg == colNat) {
								continue;
							}
							// Separation is folded into 0 to 360, e.g. progressed 10° against
							// natal 350° gives -340 and then 20°.
							angle2 = angle1 - chart.planetLongitudes[colNat];
							if (angle2 < 0) {
								angle2 += 360.0;
							}
							aspect = 0;

							// The first aspect within its orb wins
							if (angle2 < orbs[0] || angle2 > 360 - orbs[0]) {
								// Tests are strict, so an orb of 0 turns an aspect off; with
								// orbs[0] = 1, a separation of 0.6° or 359.5° is a conjunction.
								aspect = ASPECT_CON;
							} else if (Math.abs(angle2 - 60) < orbs[1] || Math.abs(angle2 - 300) < orbs[1]) {
								aspect = ASPECT_SEX;
							} else if (Math.abs(angle2 - 90) < orbs[2] || Math.abs(angle2 - 270) < orbs[2]) {
								aspect = ASPECT_SQU;
							} else if (Math.abs(angle2 - 120) < orbs[3] || Math.abs(angle2 - 240) < orbs[3]) {
								aspect = ASPECT_TRI;
							// Quincunx
							} else if (colProg != NATAL_MC && (Math.abs(angle2 - 150) < orbs[4] || Math.abs(angle2 - 210) < orbs[4])) {
								aspect = ASPECT_QCX;
							// Opposition
							} else if (orbs[5] > 0 && colProg != NATAL_MC && Math.abs(angle2 - 180) < orbs[5]) {
								aspect = ASPECT_OPP;
							// Quintile
							} else if (orbs[6] > 0 && colProg != NATAL_MC && (Math.abs(angle2 - 72) < orbs[6] || Math.abs(angle2 - 288) < orbs[6])) {
								aspect = ASPECT_QUI;
							// Biquintile
							} else if (orbs[7] > 0 && colProg != NATAL_MC && (Math.abs(angle2 - 144) < orbs[7] || Math.abs(angle2 - 216) < orbs[7])) {
								aspect = ASPECT_BII;
							// Sesquiquadrate
							} else if (orbs[8] > 0 && colProg != NATAL_MC && (Math.abs(angle2 - 135) < orbs[8] || Math.abs(angle2 - 225) < orbs[8])) {
								aspect = ASPECT_SIX;
							// Semi-square
							} else if (orbs[9] > 0 && colProg != NATAL_MC && (Math.abs(angle2 - 45) < orbs[9] || Math.abs(angle2 - 315) < orbs[9])) {
								aspect = ASPECT_VII;
							// Semi-sextile
							} else if (orbs[10] > 0 && colProg != NATAL_MC && (Math.abs(angle2 - 30) < orbs[10] || Math.abs(angle2 - 330) < orbs[10])) {
								aspect = ASPECT_DEC;
							}

							// Record age:planet:100+aspect:natal:longitude:natalLongitude, six
							// fields; no aspect leaves the stored code untouched.
							if (aspect > 0 && aspect != aspectsToNatal[colProg][colNat]) {
								importantEvents.append(String.format(Locale.ENGLISH, "%02d:%d:%d:%d:%f:%f|",
										age, colProg, aspect + ASPECT_OFFSET, colNat, angle1, chart.planetLongitudes[colNat]));
								// Only changes of aspect are reported
								aspectsToNatal[colProg][colNat] = aspect;
							}
						}
						// Aspects entre planètes progressées
						for (int colOther = colProg + 1; colOther < end; colOther++) {
							if (colProg == colOther) {
								continue;
							}
							// The natal aspect of the pair decides whether an MC pair is
							// considered at all.
							critiqueCompare = chart.angles.getAspectValue(colProg, colOther);
							if (critiqueCompare < 0) {
								critiqueCompare = -critiqueCompare;
							}
							// For the MC, natal aspects other than conjunction, square and opposition are skipped
							if (critiqueCompare > 0 && colProg == NATAL_MC &&
									critiqueCompare != ASPECT_CON &&
									critiqueCompare != ASPECT_SQU &&
									critiqueCompare != ASPECT_OPP) {
								continue;
							}
							angle2 = positions[age][colOther];
							// Negative positions mark retrograde motion
							if (angle2 < 0) {
								angle2 = -angle2;
							}
							// Calculates the distance between the 2 planets
							distance = angle1 - angle2;
							if (distance < 0) {
								distance += 360.0;
							}
							aspect = 0;

							// Later aspects override earlier ones
							if (distance < orbesProg[0] || distance > 360 - orbesProg[0]) {
								aspect = ASPECT_CON;
							}
							if (Math.abs(distance - 90) < orbesProg[0] || Math.abs(distance - 270) < orbesProg[0]) {
								aspect = ASPECT_SQU;
							}
							if (Math.abs(distance - 60) < orbesProg[0] || Math.abs(distance - 300) < orbesProg[0]) {
								aspect = ASPECT_SEX;
							}
							if (Math.abs(distance - 120) < orbesProg[0] || Math.abs(distance - 240) < orbesProg[0]) {
								aspect = ASPECT_TRI;
							}
							// Quincunx
							if (Math.abs(distance - 150) < orbesProg[0] || Math.abs(distance - 210) < orbesProg[0]) {
								aspect = ASPECT_QCX;
							}
							// Opposition
							if (Math.abs(distance - 180) < orbesProg[0]) {
								aspect = ASPECT_OPP;
							}

							// Aspects present at birth are seeded in aspectsProgressed, so a pair
							// is reported only when it forms a different aspect.
							if (aspect > 0 && aspect != aspectsProgressed[colProg][colOther]) {
								// Without birth time the house fields are written as 1000, which
								// the decoder reads as no house; a conjunction carries one house
								// field and other aspects two, giving seven or eight fields.
								if (chart.timeUnknown) {
									// Sans maisons
									importantEvents.append(aspect == ASPECT_CON
											? String.format(Locale.ENGLISH, "%02d:%d:%d:%d:%d:%f:%f|",
													age, colProg, colOther, aspect + ASPECT_OFFSET, 1000, angle1, angle2)
											: String.format(Locale.ENGLISH, "%02d:%d:%d:%d:%d:%d:%f:%f|",
													age, colProg, colOther, aspect + ASPECT_OFFSET, 1000, 1000, angle1, angle2));
									aspectsProgressed[colProg][colOther] = aspect;
								} else {
									// House fields are stored as 1001+index, so the first house
									// becomes 1001 and stays above the 1000 no-house marker.
									critiqueCompare = findHouse(chart.houseCusps, angle1);
									if (aspect != ASPECT_CON) {
										angleCompare = findHouse(chart.houseCusps, angle2);
										importantEvents.append(String.format(Locale.ENGLISH, "%02d:%d:%d:%d:%d:%d:%f:%f|",
												age, colProg, colOther, aspect + ASPECT_OFFSET, critiqueCompare + 1001, angleCompare + 1001, angle1, angle2));
									} else {
										importantEvents.append(String.format(Locale.ENGLISH, "%02d:%d:%d:%d:%d:%f:%f|",
												age, colProg, colOther, aspect + ASPECT_OFFSET, critiqueCompare + 1001, angle1, angle2));
									}
									// Aspect added to the Aspects array
									aspectsProgressed[colProg][colOther] = aspect;
								}
							}
						}
					}
				}

				// Split the events and build the HTML list
				res = importantEvents.toString();
				// Decimal commas become points so that Double.parseDouble can read the longitudes.
				res = res.replaceAll(",", ".");

				// split drops the trailing empty entry after the last '|'; with no events the
				// single empty string falls to the default case.
				final String[] split2 = res.split("\\|");

				int lastDate = -1;
				importantEvents.setLength(0);

				for (String line : split2) {

					final String[] split3 = line.split(":");

					final String[] planetes = context.getResources().getStringArray(R.array.planetes);
					final String[] maisons = context.getResources().getStringArray(R.array.maisons);
					final String[] aspects = context.getResources().getStringArray(R.array.aspects_planetes);

					String element = "";
					parseIntOrZero(split3[0]);
					int planet1, sign2, planet2, house1, house2;
					double angle3, angle4;
					// Records are told apart by field count: 4 for stations and ingresses, 6 for
					// aspects to natal points, 7 and 8 for aspects between progressed points.
					switch(split3.length) {
					case 4:
						// Stations and ingresses
						planet1 = parseIntOrZero(split3[1]);

						// Stations
						if (split3[2].equals("D")) {
							angle3 = Double.parseDouble(split3[3]);
							element = AstroUtils.newBuilder("").append(String.format(Locale.ENGLISH, "%s becomes direct at %s.",
									planetes[planet1], formatFullPosition(angle3))).toString();
						} else if (split3[2].equals("R")) {
							angle3 = Double.parseDouble(split3[3]);
							element = AstroUtils.newBuilder("").append(String.format(Locale.ENGLISH, "%s becomes retrograde at %s.",
									planetes[planet1], formatFullPosition(angle3))).toString();
						} else {
							// Ingresses
							sign2 = parseIntOrZero(split3[2]);
							// House codes map to maisons by subtracting 1000 and sign codes to
							// signes by subtracting 10000, e.g. 10003 reads signes[3].
							if (sign2 >= 1000 && sign2 < 1013) {
								// House ingresses
								angle3 = Double.parseDouble(split3[3]);
								element = AstroUtils.newBuilder("").append(String.format(Locale.ENGLISH, "%s transits to the cusp of house %s (%s)",
										planetes[planet1], maisons[sign2 - 1000], formatFullPosition(angle3))).toString();
							} else if (sign2 >= 10000 && sign2 < 10013) {
								// Sign ingresses
								if (planet1 == NATAL_MC) {
									element = AstroUtils.newBuilder("").append(String.format(Locale.ENGLISH,
											"%s transits to %s", planetes[planet1], signes[sign2 - 10000])).toString();  
								} else {
									element = AstroUtils.newBuilder("").append(String.format(Locale.ENGLISH,
											"%s transits to 0° %s", planetes[planet1], signes[sign2 - 10000])).toString();
								}
							}
						}
						break;

					case 7: // Conjunction between progressed planets, or aspect without houses
						planet1 = parseIntOrZero(split3[1]);
						planet2 = parseIntOrZero(split3[2]);
						aspect = parseIntOrZero(split3[3]);
						// Subtracting 1000 gives 0 for the no-house marker and index + 1
						// otherwise, e.g. 1004 gives 4 and reads maisons[3].
						house1 = parseIntOrZero(split3[4]) - 1000;
						angle3 = Double.parseDouble(split3[5]);
						angle4 = Double.parseDouble(split3[6]);
						if (house1 > 0) {
							// aspects is indexed by code minus 101, so a conjunction record 101
							// reads aspects[0].
							element = AstroUtils.appendFormat(Locale.ENGLISH, "%s %s %s in House %s (%s/%s)",
									new Object[]{planetes[planet1], aspects[aspect - ASPECT_OFFSET - 1], planetes[planet2],
											maisons[house1 - 1], formatFullPosition(angle3), formatFullPosition(angle4)},
									AstroUtils.newBuilder(""));
						} else {
							element = AstroUtils.appendFormat(Locale.ENGLISH, "%s %s %s (%s/%s)",
									new Object[]{planetes[planet1], aspects[aspect - ASPECT_OFFSET - 1], planetes[planet2],
											formatFullPosition(angle3), formatFullPosition(angle4)},
									AstroUtils.newBuilder(""));
						}
						break;

					case 6: // Aspect to a natal planet
					case 8: // Aspect between progressed planets with houses
						if (split3.length == 8) {
							// planètes progressées uniquement 
							planet1 = parseIntOrZero(split3[1]);
							planet2 = parseIntOrZero(split3[2]);
							aspect = parseIntOrZero(split3[3]);
							house1 = parseIntOrZero(split3[4]);
							house2 = parseIntOrZero(split3[5]);
							angle3 = Double.parseDouble(split3[6]);
							angle4 = Double.parseDouble(split3[7]);

							element = AstroUtils.appendFormat(Locale.ENGLISH, "%s %s %s (%s/%s)",
									new Object[]{planetes[planet1], aspects[aspect - ASPECT_OFFSET - 1], planetes[planet2],
											formatFullPosition(angle3), formatFullPosition(angle4)},
									AstroUtils.newBuilder(""));
							// Both house fields are 1001 or more when houses were known; the 1000
							// markers leave the suffix out.
							if (house1 > 1000 && house2 > 1000) {
								element = AstroUtils.appendFormat(Locale.ENGLISH, " (House %s / House %s)",
										new Object[]{maisons[house1 - 1001], maisons[house2 - 1001]},
										AstroUtils.newBuilder(element));
							}
						} else {
							// aspect entre planète progressée et planète natale
							planet1 = parseIntOrZero(split3[1]);
							aspect = parseIntOrZero(split3[2]);
							planet2 = parseIntOrZero(split3[3]);
							angle3 = Double.parseDouble(split3[4]);
							angle4 = Double.parseDouble(split3[5]);

							// Aspect in natural language
							if (aspect > ASPECT_OFFSET && aspect < ASPECT_OFFSET + ASPECT_VII + 1) {
								element = AstroUtils.newBuilder("").append(String.format(Locale.ENGLISH, "%s %s %s (%s/%s)",
										planetes[planet1], aspects[aspect - ASPECT_OFFSET - 1],
										planetes[planet2], formatFullPosition(angle3),
										formatFullPosition(angle4))).toString();
							} else if (planet2 > ASPECT_OFFSET && planet2 <  ASPECT_OFFSET + ASPECT_VII + 1) {
								element = AstroUtils.newBuilder("").append(String.format(Locale.ENGLISH, "%s %s %s (%s/%s)",
										planetes[planet1], aspects[planet2 - ASPECT_OFFSET - 1],
										planetes[aspect], formatFullPosition(angle3),
										formatFullPosition(angle4))).toString();

							}
						}
						break;

					default:
						element = "";
						break;
					}

					// Unrecognised records and codes outside the ranges leave element empty and
					// add nothing.
					if (element == null || element.length() == 0) {
						continue;
					}

					String prefix;
					// A new age closes the previous list, adds a heading and opens a fresh list;
					// the same age only adds another item.
					if (parseIntOrZero(split3[0]) != lastDate) {
						if (lastDate != -1) {
							importantEvents.append("</ul>");
						}
						lastDate = parseIntOrZero(split3[0]);
						// Ages 1 to 3 get 1st, 2nd and 3rd; every other age uses th.
						importantEvents.append(lastDate == 1 ? "<b>➼ 1<sup>st</sup> year</b>"
								: (lastDate == 2 ? "<b>➼ 2<sup>nd</sup> year</b>"
										: (lastDate == 3 ? "<b>➼ 3<sup>rd</sup> year</b>"
												: String.format(Locale.ENGLISH, "<b>➼ %d<sup>th</sup> years</b>",
														lastDate))));
						prefix = "<ul><li>";
					} else {
						prefix = "<li>";
					}

					AstroUtils.appendAll(importantEvents, prefix, element, "</li>");
				}

				res = importantEvents.toString();
			}
		}

		return res;
	}        

	/**
	 * Takes the absolute value, so retrograde markers print as ordinary longitudes; degrees and
	 * minutes are truncated. Example: -95.5 gives sign 3, 05 degrees, 30 minutes and the character
	 * at index 3, so 05°30'D.
	 */
	public final String formatSignDegree(double angle) {

		if (angle < 0) {
			angle = -angle;
		}

		int signNo = (int)(angle / 30.0);

		return String.format(Locale.ENGLISH, "%02d°%02d'%s",
				(int)(angle - signNo * 30.0),
				(int)((angle - (int)angle) * 60),
				"ABCDEFGHIJKLMNO".charAt(signNo));
	}

	/**
	 * Expects an angle from 0 up to 360 so that signNo indexes signes 0 to 11. Seconds are the
	 * fraction left after whole minutes, e.g. 95.5125 gives 05°, 30’ and (0.5125 − 0.5) × 3600 =
	 * 45”; every part is truncated, not rounded.
	 */
	public final String formatFullPosition(double angle) {
		int signNo = (int)(angle / 30.0);
		return String.format(Locale.ENGLISH, "%02d°%02d’%02d” in %s",
				(int)(angle - signNo * 30.0),
				(int) ((angle - (int)angle) * 60.0),
				(int) ((angle - (int)angle - ((int) ((angle - (int)angle) * 60) / 60.0)) * 3600.0),
						signes[signNo]);
	}

	/**
	 * Return the house number an angle belongs to
	 * 
	 * @param tab The house cusps.
	 * @param critique The angle that needs to be tested.
	 * @return The house number
	 */
	public final int findHouse(double[] tab, double critique) {

		// Stays 0 when no span matches, the same value as the first house.
		int resultat = 0;

		// House k runs from cusp k up to cusp k+1, the twelfth wrapping to cusp 0, so tab needs at
		// least 12 entries. Example: cusps 350° for k = 11 and 20° for k = 0 wrap past 0°, so 5°
		// falls in index 11.
		for (int k = 0; k < 12; k++) {
			double k1 = tab[k];
			double k2 = (k == 11) ? tab[0] : tab[k + 1];

			if (k1 < k2) {
				// House does not cross 0°
				if (critique >= k1 && critique < k2) {
					resultat = k;
					break;
				}
			} else {
				// House crosses 0°
				if (critique >= k1 || critique < k2) {
					resultat = k;
					break;
				}
			}
		}
		return resultat;
	}

	/**
	 * Null also ends as 0, since Integer.parseInt throws NumberFormatException for it; callers
	 * cannot tell a failure from a parsed 0.
	 */
	public final int parseIntOrZero(final String nombre) {
		// Parses a string into an integer, returns 0 on failure.
		int integerResult;

		try {
			integerResult = Integer.parseInt(nombre);
		} catch (Exception e) {
			integerResult = 0;
		}

		return integerResult;			
	}
}
