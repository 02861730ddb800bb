/*
 * Computes 84 rows of chart positions, one for each consecutive calendar day counted back from the
 * chart's date at the same hour and minute, and turns them into HTML. buildReport fills the
 * positions table once, guarded by the computed flag, so later calls in either mode reuse the same
 * rows. Mode 1 renders the rows as a table of degree-in-sign strings. Mode 2 compares each row
 * with the natal chart and with tracked earlier values, writes each change as a ':'-separated text
 * record, then parses those records back into a list grouped by year. The orb widths loaded in the
 * constructor are shared by the event checks, and the sign names by the formatters.
 */
package app.astro.chart;

import android.content.Context;
import android.content.SharedPreferences;

import app.astro.ui.ChartBuilder;
import app.astro.ui.ChartData;

import java.util.Locale;

import online.dalvalor.atelier2.R;

public class ProgressionReport
{
    /**
     * Orb widths in whole degrees: orbs[0] is the window around 0°, [1] around 60°/300°, [2]
     * 90°/270°, [3] 120°/240°, [4] 150°/210°, [5] 180°, [6] 72°/288°, [7] 144°/216°, [8]
     * 135°/225°, [9] 45°/315° and [10] 30°/330°.
     */
    public int[]            orbs;
    public final ChartData  chart;
    public final Context    context;
    /**
     * positions[row][k]: row is the number of days back from the chart date and k one of 13 values
     * from computePositions; mode 2 reads a negative value at k 2 to 9 as retrograde and uses its
     * absolute value as the longitude.
     */
    public double[][]       positions;
    /**
     * Set once the positions table is filled; nothing in this class clears it, so the table keeps
     * the chart values seen on the first buildReport call.
     */
    public boolean          computed;
    /**
     * Sign names indexed by sign number from 0, as produced by longitude / 30.
     */
    public String[]         signNames;

    public ProgressionReport(Context context, ChartData chart)
    {
        this.chart = chart;
        this.context = context;
        this.computed = false;

        // Each ':'-separated part of the setting becomes one orb, and a non-numeric part becomes
        // 0. With nothing saved, each of the 11 orbs buildReport reads (orbs[0] to orbs[10]) is 1°.
        SharedPreferences settings = context.getSharedPreferences("online.dalvalor.atelier2.prefs", 0);
        String orbesStr = settings.getString("orbes3", "1:1:1:1:1:1:1:1:1:1:1");
        String[] parties = orbesStr.split(":");
        orbs = new int[parties.length];
        for (int i = 0; i < parties.length; i++)
        {
            orbs[i] = parseIntSafe(parties[i]);
        }

        signNames = context.getResources().getStringArray(R.array.signes);
    }

    /**
     * Formats a longitude as degrees and minutes within its sign, followed by one letter chosen by
     * sign index from a fixed string; negative input is flipped first, so a retrograde value
     * prints like its positive longitude. Example: 45.5 gives signIndex 1, 15 degrees, (45.5 − 45)
     * × 60 = 30 minutes, so "15°30'B".
     */
    public final String formatSignDegree(double value)
    {
        if (value < 0.0) value = -value;
        int signIndex = (int)(value / 30.0);
        return String.format(Locale.ENGLISH, "%02d°%02d'%s",
                (int) (value - signIndex * 30),
                (int) ((value - (int) (value)) * 60),
                "ABCDEFGHIJKLMNO".charAt(signIndex));
    }

    /**
     * Same split as formatSignDegree plus seconds, ending with the sign name; unlike
     * formatSignDegree it keeps the sign of value. Example: 45.53125 gives sign 1 and 15°, then
     * minutes 0.53125 × 60 = 31.875 cut to 31, seconds (0.53125 − 31/60) × 3600 = 52.5 cut to 52,
     * so "15°31’52” in " plus signNames[1].
     */
    public final String formatDegreeDms(double value)
    {
        int signIndex = (int)(value / 30.0);
        int degree = (int)(value - signIndex * 30.0);
        // The fractional part of the whole longitude equals the fractional part within the sign,
        // because signIndex × 30 is whole.
        int minute = (int)((value - (int) value) * 60.0);
        int second = (int)(((value - (int) value) - minute / 60.0) * 3600.0);
        return String.format(Locale.ENGLISH, "%02d°%02d’%02d” in %s", degree, minute, second, signNames[signIndex]);
    }

    /**
     * Returns the house segment 0 to 11 holding value, where segment i runs from cusps[i] up to
     * but not including the next cusp and segment 11 runs from cusps[11] to cusps[0]; cusps needs
     * at least 12 entries.
     */
    public final int findSegment(double[] cusps, double value)
    {
        for (int i = 0; i < 12; i++)
        {
            double lo = cusps[i];
            double hi = (i == 11) ? cusps[0] : cusps[i + 1];
            // When the next cusp is not higher, the segment crosses 0°, so value matches if it is
            // past lo or before hi; e.g. lo 350, hi 20 and value 5 return this i. Two equal cusps
            // take this branch and match any value.
            if (lo < hi)
            {
                if (value >= lo && value < hi)
                    return i;
            }
            else
            {
                if (value >= lo || value < hi)
                    return i;
            }
        }
        // Falls back to segment 0 when no segment contains value.
        return 0;
    }

    /**
     * Mode 1 returns the table, mode 2 the event list and any other mode an empty string; each
     * mode first fills positions if that has not been done.
     */
    public String buildReport(int mode)
    {
        if (!computed)
        {
            // February is 28 here; the leap flag adds the extra day only when stepping into
            // February.
            int[] daysPerMonth = {31,28,31,30,31,30,31,31,30,31,30,31};

            ChartBuilder builder = new ChartBuilder(context);
            builder.data = chart;
            int d = chart.day;
            int m = chart.month;
            int y = chart.year;
            int h = chart.hour;
            int min = chart.minute;
            // 1 in leap years, else 0
            int leap = ((y % 4 == 0 && y % 100 != 0) || y % 400 == 0) ? 1 : 0;

            // One row per age year 0 to 83, 13 values each.
            positions = new double[84][13];

            // one day of positions per year of age, stepping back through the calendar
            for (int i = 0; i < 84; i++)
            {
                // Row i holds positions for the date i days before the chart date.
                double[] res = builder.computePositions(d, m, y, h, min);
                System.arraycopy(res, 0, positions[i], 0, 13);

                d--;
                int prev = m - 1;
                int maxDay = daysPerMonth[prev];

                // Stepping past the first of a month moves to the last day of the month before,
                // wrapping January to December of the previous year. Examples: 1 March 2000 gives
                // d 0 and prev 2, and 2000 is leap, so 29 February; 1 January 1990 gives 31
                // December 1989.
                if (d < 1)
                {
                    if (prev < 1)
                    {
                        y--;
                        // Leap is recomputed only on a year change, since within one year February
                        // is reached only from March of that same year.
                        leap = ((y % 4 == 0 && y % 100 != 0) || y % 400 == 0) ? 1 : 0;
                        prev = 12;
                    }

                    if (prev == 2)
                        d = daysPerMonth[prev - 1] + leap;
                    else
                        d = daysPerMonth[prev - 1];
                    m = prev;
                }
            }

            computed = true;
        }

            if (mode == 1)
            {
            StringBuilder html = new StringBuilder();
            // Header cells are the letters a to j in class astro, one per shown position column.
            html.append("<table cellspacing='0' cellpadding='5' border='0' align='center'>");
            html.append(String.format(Locale.ENGLISH, "<caption>Progressions secondaires de %s depuis la naissance jusqu'à 84 ans</caption>", chart.comment));
            html.append("<tr>");
            html.append("<th>Age</th>");
            html.append("<th class='astro'>a</th>");
            html.append("<th class='astro'>b</th>");
            html.append("<th class='astro'>c</th>");
            html.append("<th class='astro'>d</th>");
            html.append("<th class='astro'>e</th>");
            html.append("<th class='astro'>f</th>");
            html.append("<th class='astro'>g</th>");
            html.append("<th class='astro'>h</th>");
            html.append("<th class='astro'>i</th>");
            html.append("<th class='astro'>j</th>");
            html.append("</tr>");

            // One row per year of age, labelled from 0 to 83. Only the first 10 positions are
            // shown.
            for (int y2 = 0; y2 < 84; y2++)
            {
                if ((y2 % 2) == 0) html.append("<tr class='even'>");
                else html.append("<tr class='odd'>");
                html.append(String.format(Locale.ENGLISH, "<th>%d</th>", y2));

                for (int i = 0; i < 10; i++)
                {
                    // Cells use formatSignDegree, so a negative stored value shows as its absolute
                    // longitude.
                    html.append(String.format(Locale.ENGLISH, "<th class='astro2' nowrap>%s</th>", formatSignDegree(positions[y2][i])));
                }
                html.append("</tr>");
            }

            html.append("</table>");

            return html.toString();
        }

        // Mode 2 tracks, for each point, its last motion state, sign, house and aspects, and
        // appends a record whenever one changes in a later row.
        if (mode == 2)
        {
            // state[p] is 1 while point p is taken as retrograde; lastAspectA tracks
            // progressed-to-natal aspects and lastAspectB progressed-to-progressed aspects, both
            // by point pair.
            int[] state = new int[13];
            int[] stateSign = new int[13];
            int[] lastHouse = new int[13];
            int[][] lastAspectA = new int[13][13];
            int[][] lastAspectB = new int[13][13];

            for (int i = 0; i < 13; i++) state[i] = 0;

            StringBuilder events = new StringBuilder();

            // Points 2 to 9 start retrograde when their natal flag is set, so a row already
            // negative at age 1 writes no R record, while a positive one writes D.
            for (int i = 2; i < 10; i++)
                if (chart.planetFlags[i] != 0) state[i] = 1;

            for (int i = 0; i < 13; i++)
            {
                // -1 never equals a segment index 0 to 11; it marks the house as unknown.
                if (chart.timeUnknown) {
                    lastHouse[i] = -1;
                }
                else {
                    lastHouse[i] = chart.planetHouses[i];
                }
                // Starting from the natal sign means only a change away from birth produces a sign
                // record.
                stateSign[i] = (int) (chart.planetLongitudes[i] / 30.0);
            }

            // Natal aspects seed both trackers, so an aspect already present at birth is reported
            // only after it changes. Pairs with q > p are seeded, and lastAspectA's q, p too, as a
            // progressed point meets natal points on either side.
            for (int p = 0; p < 10; p++)
                for (int q = p + 1; q <= 12; q++)
                {
                    int a = chart.angles.getAspectValue(p, q);
                    // Only the size of the aspect code is kept; its sign is dropped.
                    if (a < 0) a = -a;
                    if (a > 0)
                    {
                        lastAspectA[p][q] = a;
                        lastAspectB[p][q] = a;
                    }
                    else
                    {
                        lastAspectA[p][q] = 0;
                        lastAspectB[p][q] = 0;
                    }
                    lastAspectA[q][p] = lastAspectA[p][q];
                }

            // events are ':'-separated records, each ended by '|'
            for (int y = 1; y < 84; y++)
            {
                // Rows start at age 1 since row 0 is the chart date itself; points 10 and 11 are
                // skipped, so p runs over 0 to 9 and 12.
                for (int p = 0; p < 13; p++)
                {
                    if (p == 10 || p == 11) continue;

                    double v = positions[y][p];

                    // For points 0, 1 and 12 a negative value only loses its sign; motion changes
                    // are tracked for points 2 to 9 alone.
                    if (p <= 1 || p >= 10)
                    {
                        if (v < 0.0)
                        {
                            v = -v;
                        }

                    }
                    else
                    {
                        // A negative value means retrograde; exactly 0.0 leaves state unchanged.
                        if (v < 0.0)
                        {
                            v = -v;
                            // Written only on the change from direct, e.g. "12:4:R:123.450000|"
                            // for point 4 at age 12.
                            if (state[p] == 0)
                            {
                                events.append(String.format(Locale.ENGLISH, "%d:%d:R:%f|", y, p, v));
                                state[p] = 1;
                            }
                        }
                        else if (v > 0.0)
                        {
                            if (state[p] == 1)
                            {
                                events.append(String.format(Locale.ENGLISH, "%d:%d:D:%f|", y, p, v));
                                state[p] = 0;
                            }
                        }
                    }

                    // Sign records carry the new sign plus 10000, so 95.2° writes code 10003;
                    // these codes and the house codes let the parser tell a four-field record's
                    // kind from its third field.
                    int signIndex = (int) (v / 30.0);
                    if (signIndex != stateSign[p])
                    {
                        events.append(String.format(Locale.ENGLISH, "%d:%d:%d:%f|", y, p, ((int) v / 30) + 10000, v));
                        stateSign[p] = signIndex;
                    }

                    // House tracking is skipped for an unknown birth time, so lastHouse stays -1 in that
                    // case.
                    if (!chart.timeUnknown) {
                        // House records carry the 0-based segment plus 1000, so segment 6 writes
                        // 1006, which the parser shows as maisons[6].
                        int sg = findSegment(chart.houseCusps, v);
                        if (sg != lastHouse[p]) {
                            events.append(String.format(Locale.ENGLISH, "%02d:%d:%d:%f|", y, p, sg + 1000, v));
                            lastHouse[p] = sg;
                        }
                    }

                    // Compares progressed point p with each natal point 0 to 9; p is compared with
                    // its own natal position only for points 0 to 4.
                    for (int q = 0; q < 10; q++)
                    {
                        if (q > 4 && p == q) continue;

                        double dist = v - chart.planetLongitudes[q];
                        // dist is p's lead over q, kept in [0, 360).
                        if (dist < 0.0) dist += 360.0;

                        int asp = 0;
                        // The first matching window wins, so when orbs overlap the earlier angle
                        // is kept; e.g. with orbs[1] = 1, v 100 and natal 40 give dist 60 and code
                        // 2. For p = 1 only codes 1 to 4 are possible.
                        if (dist < orbs[0] || dist > 360.0 - orbs[0])
                            asp = 1;
                        else if (Math.abs(dist - 60.0) < orbs[1])
                            asp = 2;
                        else if (Math.abs(dist - 300.0) < orbs[1])
                            asp = 2;
                        else if (Math.abs(dist - 90.0) < orbs[2])
                            asp = 3;
                        else if (Math.abs(dist - 270.0) < orbs[2])
                            asp = 3;
                        else if (Math.abs(dist - 120.0) < orbs[3])
                            asp = 4;
                        else if (Math.abs(dist - 240.0) < orbs[3])
                            asp = 4;
                        else if (p != 1 && ((Math.abs(dist - 150.0) < orbs[4]) || (Math.abs(dist - 210.0) < orbs[4])))
                            asp = 5;
                        else if ((orbs[5] > 0) && p != 1 && (Math.abs(dist - 180.0) < orbs[5]))
                            asp = 6;
                        else if ((orbs[6] > 0) && p != 1 && ((Math.abs(dist - 72.0) < orbs[6]) || (Math.abs(dist - 288.0) < orbs[6])))
                            asp = 7;
                        else if ((orbs[7] > 0) && p != 1 && ((Math.abs(dist - 144.0) < orbs[7]) || (Math.abs(dist - 216.0) < orbs[7])))
                            asp = 8;
                        else if ((orbs[8] > 0) && p != 1 && ((Math.abs(dist - 135.0) < orbs[8]) || (Math.abs(dist - 225.0) < orbs[8])))
                            asp = 9;
                        else if ((orbs[9] > 0) && p != 1 && ((Math.abs(dist - 45.0) < orbs[9]) || (Math.abs(dist - 315.0) < orbs[9])))
                            asp = 11;
                        else if ((orbs[10] > 0) && p != 1 && ((Math.abs(dist - 30.0) < orbs[10]) || (Math.abs(dist - 330.0) < orbs[10])))
                            asp = 10;

                        // lastAspectA is not cleared when nothing is in orb, so the same aspect to
                        // the same point is written again only after a different aspect has
                        // replaced it. Records are year:p:(code+100):q:v:natal, six fields.
                        if (asp > 0 && asp != lastAspectA[p][q])
                        {
                            events.append(String.format(Locale.ENGLISH, "%02d:%d:%d:%d:%f:%f|", y, p, asp + 100, q, v, chart.planetLongitudes[q]));
                            lastAspectA[p][q] = asp;
                        }
                    }

                    // Progressed-to-progressed pairs with q above p; point 12 has none since q
                    // stops at 9.
                    for (int q = p + 1; q < 10; q++)
                    {
                        if (p == q) continue;

                        int ans = chart.angles.getAspectValue(p, q);
                        if (ans < 0) ans = -ans;
                        // For p = 1 a pair whose natal aspect is not code 1, 3 or 6 is skipped; a
                        // pair with no natal aspect is still checked.
                        if (ans > 0 && p == 1 && ans != 1 && ans != 3 && ans != 6)
                            continue;

                        double v1 = positions[y][p];
                        if (v1 < 0.0)
                            v1 = -v1;
                        double v2 = positions[y][q];
                        if (v2 < 0.0)
                            v2 = -v2;

                        double dist = v1 - v2;
                        if (dist < 0.0)
                            dist += 360.0;

                        // Every window reaches 1° either side and no two overlap, so the order of
                        // the checks does not change the result.
                        int asp = 0;
                        if (dist < 1.0 || dist > 359.0)
                            asp = 1;
                        if (Math.abs(dist - 90.0) < 1.0)
                            asp = 3;
                        if (Math.abs(dist - 270.0) < 1.0)
                            asp = 3;
                        if (Math.abs(dist - 60.0) < 1.0)
                            asp = 2;
                        if (Math.abs(dist - 300.0) < 1.0)
                            asp = 2;
                        if (Math.abs(dist - 120.0) < 1.0)
                            asp = 4;
                        if (Math.abs(dist - 240.0) < 1.0)
                            asp = 4;
                        if (Math.abs(dist - 150.0) < 1.0)
                            asp = 5;
                        if (Math.abs(dist - 210.0) < 1.0)
                            asp = 5;
                        if (Math.abs(dist - 180.0) < 1.0)
                            asp = 6;

                        // These records put q before the aspect code, unlike the six-field ones,
                        // and have 7 fields for a conjunction and 8 otherwise; house fields are
                        // 1000 when birth time is unknown, else the 0-based segment plus 1001.
                        if (asp > 0 && asp != lastAspectB[p][q])
                        {
                            if (chart.timeUnknown)
                            {
                                if (asp == 1)
                                    events.append(String.format(Locale.ENGLISH, "%02d:%d:%d:%d:%d:%f:%f|", y, p, q, asp + 100, 1000, v1, v2));
                                else
                                    events.append(String.format(Locale.ENGLISH, "%02d:%d:%d:%d:%d:%d:%f:%f|", y, p, q, asp + 100, 1000, 1000, v1, v2));
                                lastAspectB[p][q] = asp;
                            }
                            else
                            {
                                // Segment 2 gives 1003, the 1-based house plus 1000.
                                int sg1 = findSegment(chart.houseCusps, v1) + 1001;
                                if (asp == 1)
                                    events.append(String.format(Locale.ENGLISH, "%02d:%d:%d:%d:%d:%f:%f|", y, p, q, asp + 100, sg1, v1, v2));
                                else
                                {
                                    int sg2 = findSegment(chart.houseCusps, v2);
                                    events.append(String.format(Locale.ENGLISH, "%02d:%d:%d:%d:%d:%d:%f:%f|", y, p, q, asp + 100, sg1, sg2 + 1001, v1, v2));
                                }
                                lastAspectB[p][q] = asp;
                            }
                        }
                    }
                }
            }

            // Commas become dots so Double.parseDouble reads any number written with a decimal
            // comma; split drops the empty piece after the last '|'.
            StringBuilder temp = new StringBuilder(events.toString().replaceAll(",", "."));
            String[] parts = temp.toString().split("\\|");
            StringBuilder html = new StringBuilder();
            int lastYear = -1;

            // With no events the split yields one empty part, which matches no field count and is
            // skipped.
            for (String part : parts)
            {
                String[] fields = part.split(":");

                int year = 0;
                int planet;
                int aspect;
                int other;
                double value;
                double v2;
                int house;
                int house2;

                String[] planets = context.getResources().getStringArray(R.array.planetes);
                String[] maisons = context.getResources().getStringArray(R.array.maisons);
                String[] aspects = context.getResources().getStringArray(R.array.aspects_planetes);

                String msg = null;
                StringBuilder sb = new StringBuilder("");

                // parseIntSafe reads years written with %d or %02d alike, since "05" parses to 5.
                year = parseIntSafe(fields[0]);

                // A four-field record is a motion record (R or D) or a house or sign code record.
                if (fields.length == 4) {
                    planet = parseIntSafe(fields[1]);
                    if (fields[2].equals("D")) {
                        value = Double.parseDouble(fields[3]);
                        sb.append(String.format(Locale.FRENCH, "%s becomes direct at %s.", planets[planet], formatDegreeDms(value)));
                        msg = sb.toString();
                    } else if (fields[2].equals("R")) {
                        value = Double.parseDouble(fields[3]);
                        sb.append(String.format(Locale.FRENCH, "%s becomes retrograde at %s.", planets[planet], formatDegreeDms(value)));
                        msg = sb.toString();
                    } else {
                        house = parseIntSafe(fields[2]);
                        // Codes 1000 to 1012 are houses and 10000 to 10012 signs; any other code
                        // gives an empty message, which is skipped.
                        if (house >= 1000 && house < 1000 + 13) {
                            value = Double.parseDouble(fields[3]);
                            sb.append(String.format(Locale.FRENCH, "%s on the cuspid of house %s (%s)", planets[planet], maisons[house - 1000], formatDegreeDms(value)));
                            msg = sb.toString();
                        } else if (house >= 10000 && house < 10000 + 13) {
                            if (planet == 1) {
                                sb.append(String.format(Locale.FRENCH, "%s transits to %s", planets[planet], signNames[house - 10000]));
                            } else {
                                sb.append(String.format(Locale.FRENCH, "%s move to 0° %s", planets[planet], signNames[house - 10000]));
                            }
                            msg = sb.toString();
                        } else msg = "";
                    }
                }
                else if (fields.length == 6) {
                    // Six fields come from progressed-to-natal checks, with the code third; the
                    // branch on other > 100 reads it from the fourth field instead.
                    planet = parseIntSafe(fields[1]);
                    aspect = parseIntSafe(fields[2]);
                    other = parseIntSafe(fields[3]);
                    value = Double.parseDouble(fields[4]);
                    v2 = Double.parseDouble(fields[5]);

                    // Subtracting 101 maps codes 101 to 111 onto aspects[0] to aspects[10].
                    if ((aspect > 100) && (aspect < 100 + 12)) {
                        sb.append(String.format(Locale.FRENCH, "%s %s %s (%s/%s)", planets[planet], aspects[aspect - 101], planets[other], formatDegreeDms(value), formatDegreeDms(v2)));
                        msg = sb.toString();
                    }
                    else if (other > 100 && other < 100 + 12) {
                        sb.append(String.format(Locale.FRENCH, "%s %s %s (%s/%s)", planets[planet], aspects[other - 101], planets[aspect], formatDegreeDms(value), formatDegreeDms(v2)));
                        msg = sb.toString();
                    }
                    else
                        msg = "";
                }
                else if (fields.length == 7) {
                    // Seven fields are progressed-to-progressed conjunctions, so here aspect holds
                    // the second point and other the code.
                    planet = parseIntSafe(fields[1]);
                    aspect = parseIntSafe(fields[2]);
                    other = parseIntSafe(fields[3]);
                    house = parseIntSafe(fields[4]) - 1000;
                    value = Double.parseDouble(fields[5]);
                    v2 = Double.parseDouble(fields[6]);

                    // house is above 0 only when a real segment was written (1001 up); an unknown
                    // birth time wrote 1000, giving 0 and no house text.
                    if (house > 0) {
                        sb.append(String.format(Locale.FRENCH, "%s %s %s in house %s (%s/%s)", planets[planet], aspects[other - 101], planets[aspect], maisons[house - 1], formatDegreeDms(value), formatDegreeDms(v2)));
                        msg = sb.toString();
                    } else {
                        sb.append(String.format(Locale.FRENCH, "%s %s %s (%s/%s)", planets[planet], aspects[other - 101], planets[aspect], formatDegreeDms(value), formatDegreeDms(v2)));
                        msg = sb.toString();
                    }
                }
                else if (fields.length == 8) {
                    // Eight fields are the other progressed-to-progressed aspects, with the same
                    // field order as the seven-field ones.
                    planet = parseIntSafe(fields[1]);
                    aspect = parseIntSafe(fields[2]);
                    other = parseIntSafe(fields[3]);
                    house = parseIntSafe(fields[4]);
                    house2 = parseIntSafe(fields[5]);
                    value = Double.parseDouble(fields[6]);
                    v2 = Double.parseDouble(fields[7]);

                    sb.append(String.format(Locale.FRENCH, "%s %s %s (%s/%s)", planets[planet], aspects[other - 101], planets[aspect], formatDegreeDms(value), formatDegreeDms(v2)));
                    msg = sb.toString();

                    // Houses are added only when both exceed 1000, which an unknown birth time
                    // never writes.
                    if ((house > 1000) && (house2 > 1000)) {
                        sb.append(String.format(Locale.FRENCH, " (House %s / %s)", maisons[house - 1001], maisons[house2 - 1001]));
                        msg = sb.toString();
                    }
                }

                if (msg == null || msg.length() == 0)
                    continue;

                // Records are in year order because the event loop runs by year, so comparing with
                // the previous record's year is enough to group them.
                year = parseIntSafe(fields[0]);
                if (year != lastYear)
                {
                    if (lastYear != -1)
                        html.append("</ul>");

                    lastYear = parseIntSafe(fields[0]);

                    String yearName;

                    // Any other year uses "th years", e.g. "4th years".
                    if (lastYear == 1) yearName = "<b>\u27bc 1<sup>st</sup> year</b>";
                    else if (lastYear == 2) yearName = "<b>\u27bc 2<sup>nd</sup> year</b>";
                    else if (lastYear == 3) yearName = "<b>\u27bc 3<sup>rd</sup> year</b>";
                    else yearName = String.format(Locale.ENGLISH, "<b>\u27bc %d<sup>th</sup> years</b>", lastYear);

                    html.append(yearName);
                    html.append("<ul>").append("<li>").append(msg).append("</li>");
                }
                else
                {
                    html.append("<li>").append(msg).append("</li>");
                }
            }

            return html.toString();
        }

        return "";
    }

    /**
     * Returns 0 for any input Integer.parseInt rejects, including null or empty, so malformed orb
     * parts and record fields read as 0.
     */
    public final int parseIntSafe(String input)
    {
        try { return Integer.parseInt(input); }
        catch (Exception e) { return 0; }
    }
}
