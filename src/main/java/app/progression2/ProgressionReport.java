/*
 * Builds HTML reports of symbolic progressions for a natal chart, where each body moves one degree
 * per year of age from 0 to 83. On its first call buildReport fills the shared positions table
 * from the chart and sets computed, so later calls of either report type reuse that table. Type 1
 * renders the table as one row per age. Type 2 scans ages 1 to 83 for sign and house changes and
 * for new aspects, writes each as a colon-separated record into one buffer, then parses the
 * records back by field count into HTML lists grouped by age. The constructor loads the orb list
 * from shared preferences and the sign names from resources, and the formatting and cusp helpers
 * serve both report types.
 */
package app.progression2;

import android.content.Context;
import android.content.SharedPreferences;

import app.astro.ui.ChartData;

import core.astro.math.helpers.AstroUtils;

import java.util.Locale;

import online.dalvalor.atelier2.R;

public class ProgressionReport {
    public Context context;
    public ChartData chart;
    /**
     * positions[age][body] holds the progressed longitude in [0, 360), negated when that body's
     * natal flag is nonzero; rows cover ages 0 to 83 and columns 13 bodies.
     */
    public double[][] positions;
    /**
     * Once true, buildReport skips the fill, so a later change to chart is not reflected unless
     * this is set back to false.
     */
    public boolean computed;
    /**
     * One orb in whole degrees per aspect test, in the saved order; the progressed-to-natal test
     * reads indexes 0 to 10, so a list shorter than 11 entries throws there.
     */
    public int[] orbs;
    public String[] signs;

    /**
     * Type 1 returns the HTML table and type 2 the HTML list of changes; any other type returns an
     * empty string. The positions table is filled first in every case.
     */
    public String buildReport(int type) {
        int day, month, year;
        int nbJours, bissextile;

        int[] mois = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

        if (!computed) {

            ChartData chartNatal = chart;
            day = chartNatal.day;
            month = chartNatal.month;
            year = chartNatal.year;
            bissextile = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0 ? 1 : 0;

            positions = new double[84][13];

            for (int i = 0; i < 84; i++) {
                for (int p = 0; p < 13; p++) {
                    // Each year of age adds one degree to every body. For example, 355° at age 10
                    // gives 365, which wraps to 5. A body retrograde at birth stays negative, so its
                    // motion never changes.
                    double ang =chart.planetLongitudes[p] + i;
                    while (ang >= 360) ang -= 360;
                    positions[i][p] = chart.planetFlags[p] != 0 ? -ang : ang;
                }

                day++;

                nbJours = mois[month - 1] + (month == 2 ? bissextile : 0);

                if (day > nbJours) {
                    day -= nbJours;
                    month++;  // next month
                    if (month > 12) {
                        month -= 12;
                        year++;
                        if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) bissextile = 1;
                    }
                }
            }
            computed = true;
        }

        switch (type) {
            case 2:
                // retroState is 1 for a body retrograde at birth and 0 otherwise; after a change
                // record it moves to 48 or 49.
                int[] retroState = new int[13];
                // signO and maisonO hold the last sign and house written for each body, starting
                // from the natal ones, so a record appears only when the progressed value leaves
                // them.
                int[] signO = new int[13];
                int[] maisonO = new int[13];

                int[][] aspPD = new int[13][13];      // aspects progressés / natals
                int[][] aspPM = new int[13][13];      // aspects progressés / progressés
                for (int p = 0; p < 13; p++) retroState[p] = 0;
                StringBuilder changeLines = new StringBuilder();

                double ang = 0, sp;
                int a, h, h2, h3;

                // Only bodies 2 to 9 are marked from their natal flag; the others stay 0.
                for (int p = 2; p < 10; p++) {
                    if (chart.planetFlags[p] != 0) {
                        retroState[p] = 1;
                    }
                }

                for (int p = 0; p < 13; p++) {
                    // -1 never equals a real house index. With an unknown birth time, house tracking
                    // below is skipped altogether.
                    maisonO[p] = chart.timeUnknown ? -1 : chart.planetHouses[p];
                    // Natal sign index from 0 to 11; a longitude of 95 truncates 95/30 to 3.
                    signO[p] = (int)(chart.planetLongitudes[p]/30);
                }

                // Seeds both aspect matrices with the natal aspects, with their sign dropped, so
                // only aspects that differ from birth get reported. The p < p2 half is filled, and
                // aspPD's p2, p half too, as a progressed body meets natal bodies on either side.
                for (int p = 0; p < 10; p++) {
                    for (int p2 = p + 1; p2 <= 12; p2++) {
                        a = chart.angles.getAspectValue(p, p2);
                        if (a < 0) a = -a;
                        if (a > 0) {
                            aspPD[p][p2] = a;
                            aspPM[p][p2] = a;
                        } else {
                            aspPD[p][p2] = 0;
                            aspPM[p][p2] = 0;
                        }
                        aspPD[p2][p] = aspPD[p][p2];
                    }
                }

                // enregistrements séparés par '|', champs par ':'
                for (int i = 1; i < 84; i++) {
                    for (int p = 0; p < 13; p++) {
                        // Bodies 10 and 11 get no checks at all; body 12 gets sign, house and
                        // progressed-to-natal aspect checks but has no partners in the progressed
                        // pair loop.
                        if (p == 10 || p == 11) continue;

                        ang = positions[i][p];

                        // Bodies 2 to 9 carry retrograde state in the sign of their position; for
                        // the others the sign is simply dropped so the later checks see a plain
                        // longitude.
                        if (p > 1 && p < 10) {
                            if (ang < 0) {
                                ang = -ang;
                                // After a change is written, retroState leaves the values 0 and 1. Each
                                // body's retrograde or direct change is therefore written at most
                                // once.
                                if (retroState[p] == 0) {
                                    changeLines.append(String.format(Locale.ENGLISH,"%d:%d:R:%f|", i, p, ang));
                                    retroState[p] = 49;
                                }
                            } else if (ang > 0 && retroState[p] == 1) {
                                changeLines.append(String.format(Locale.ENGLISH, "%d:%d:D:%f|", i, p, ang));
                                retroState[p] = 48;
                            }
                        } else {
                            if (ang < 0) ang = -ang;
                        }

                        // A sign change writes a four-field record whose third field is 10000 plus
                        // the sign index; a value of 30.4 leaving sign 0 writes 10001.
                        h = (int)(ang/30);
                        if (h != signO[p]) {
                            changeLines.append(String.format(Locale.ENGLISH, "%d:%d:%d:%f|", i, p, 10000 + (int)ang/30, ang));
                            signO[p] = h;
                        }

                        if (!chart.timeUnknown) {
                            // A house change writes 1000 plus the cusp index from findCuspIndex,
                            // also as a four-field record.
                            h = findCuspIndex(chart.houseCusps, ang);
                            if (h != maisonO[p]) {
                                changeLines.append(String.format(Locale.ENGLISH,"%02d:%d:%d:%f|", i, p, 1000+h, ang));
                                maisonO[p] = h;
                            }
                        }

                        // Progressed body p against natal bodies 0 to 9; bodies 5 to 9 skip their
                        // own natal place, while bodies 0 to 4 are also tested against it.
                        for (int p2 = 0; p2 < 10; p2++) {   // aspects Progressés / natal
                            if (p2 > 4 && p == p2) continue;
                            // m is the forward separation in [0, 360). For example, ang 4.3 and
                            // natal 63.8 give -59.5, then 300.5, which is within 1° of 300 and
                            // yields code 2 with an orb of 1.
                            double m = ang - chart.planetLongitudes[p2];
                            if (m < 0) m += 360;
                            h = 0;

                            // The first matching branch wins and every orb bound is exclusive.
                            // Body 1 can only get codes 1 to 4, and codes 6 to 11 are also
                            // switched off by a zero orb. The 45° test yields 11 and the 30° test
                            // 10.
                            if (m < orbs[0] || m > 360 - orbs[0]) h = 1;
                            else if (Math.abs(m - 60) < orbs[1] || Math.abs(m - 300)< orbs[1]) h = 2;
                            else if (Math.abs(m - 90) < orbs[2] || Math.abs(m - 270)< orbs[2]) h = 3;
                            else if (Math.abs(m - 120) < orbs[3] || Math.abs(m - 240)< orbs[3]) h = 4;
                            else if (p != 1 && (Math.abs(m - 150) < orbs[4] || Math.abs(m - 210)< orbs[4])) h = 5;
                            else if (orbs[5] > 0 && p != 1 && Math.abs(m - 180) < orbs[5]) h = 6;
                            else if (orbs[6] > 0 && p != 1 && (Math.abs(m - 72) < orbs[6] || Math.abs(m - 288)< orbs[6])) h = 7;
                            else if (orbs[7] > 0 && p != 1 && (Math.abs(m - 144) < orbs[7] || Math.abs(m - 216)< orbs[7])) h = 8;
                            else if (orbs[8] > 0 && p != 1 && (Math.abs(m - 135) < orbs[8] || Math.abs(m - 225)< orbs[8])) h = 9;
                            else if (orbs[9] > 0 && p != 1 && (Math.abs(m - 45) < orbs[9] || Math.abs(m - 315)< orbs[9])) h = 11;
                            else if (orbs[10] > 0 && p != 1 && (Math.abs(m - 30) < orbs[10] || Math.abs(m - 330)< orbs[10])) h = 10;

                            // aspPD keeps the last code written for the pair, and an aspect going
                            // out of orb does not clear it, so the same code returning later is
                            // not written again. The record has six fields with 100+h third and
                            // the natal body fourth.
                            if (h > 0 && h != aspPD[p][p2]) {
                                changeLines.append(String.format(Locale.ENGLISH, "%02d:%d:%d:%d:%f:%f|",
                                        i, p, 100+h, p2, ang, chart.planetLongitudes[p2]));
                                aspPD[p][p2] = h;
                            }
                        }

                        // aspects progressés / progressés
                        for (int p2 = p + 1; p2 < 10; p2++) {
                            if(p == p2) continue;
                            h = chart.angles.getAspectValue(p, p2) ;
                            if (h < 0) h = -h;

                            if (h > 0 && p == 1 && h != 1 && h != 3 && h != 6) continue; // pour p == 1, seulement les aspects natals 1, 3 et 6

                            // Both positions come from the same yearly step, so for longitudes in
                            // [0, 360) m equals the natal separation modulo 360 at every age.
                            sp = positions[i][p2];
                            if (sp < 0) sp = -sp;
                            double m = ang - sp;
                            if (m < 0) m += 360;
                            h = 0;

                            // The orb is fixed at 1° here and the windows do not overlap, so at
                            // most one of these ifs sets h even without else.
                            if (m < 1.0 || m > 359.0) h = 1;
                            if (Math.abs(m - 90) < 1.0 || Math.abs(m - 270) < 1.0) h = 3;
                            if (Math.abs(m - 60) < 1.0 || Math.abs(m - 300) < 1.0) h = 2;
                            if (Math.abs(m - 120) < 1.0 || Math.abs(m - 240) < 1.0) h = 4;
                            if (Math.abs(m - 150) < 1.0 || Math.abs(m - 210) < 1.0) h = 5;

                            // Layout is age, p, p2, 100+h, house fields, then both longitudes: 7
                            // fields for code 1 and 8 for the others, which is how the parser
                            // tells case 7 from case 8.
                            if (h > 0 && h != aspPM[p][p2]) {
                                if (chart.timeUnknown) {
                                    if (h == 1) {
                                        // When the birth time is unknown, 1000 stands in for each
                                        // house field. This keeps the field count at 7 for a
                                        // conjunction and 8 otherwise, and the parser prints no
                                        // house for it.
                                        changeLines.append(String.format(Locale.ENGLISH, "%02d:%d:%d:%d:%d:%f:%f|",
                                                i, p, p2, 100 + h, 1000, ang, sp));
                                    } else {
                                        changeLines.append(String.format(Locale.ENGLISH, "%02d:%d:%d:%d:%d:%d:%f:%f|",
                                                i, p, p2, 100 + h, 1000, 1000, ang, sp));
                                    }
                                    aspPM[p][p2] = h;

                                } else { // with houses cusps.
                                    // House fields are 1001 plus the cusp index, always above the
                                    // 1000 placeholder; index 4 is written as 1005 and printed
                                    // from mai[4].
                                    h2 = findCuspIndex(chart.houseCusps, ang);
                                    if (h == 1) {
                                        changeLines.append(String.format(Locale.ENGLISH,"%02d:%d:%d:%d:%d:%f:%f|",
                                                i, p, p2, 100+h, 1001+h2, ang, sp));
                                    } else {
                                        h3 = findCuspIndex(chart.houseCusps, sp);
                                        changeLines.append(String.format(Locale.ENGLISH, "%02d:%d:%d:%d:%d:%d:%f:%f|",
                                                i, p, p2, 100 + h, 1001 + h2, 1001 + h3, ang, sp));
                                    }
                                    aspPM[p][p2] = h;
                                }
                            }
                        }
                    }
                }
                // filtrage
                String[] changes = changeLines.toString().replaceAll(",", ".").split("\\|");

                int annee1, lastYear = -1, in, out;
                StringBuilder progLine = new StringBuilder();
                String legend = "";
                // These arrays are indexed by body number, by house index, and by aspect code
                // minus 101.
                String[] pl = context.getResources().getStringArray(R.array.planetes);
                String[] mai =context.getResources().getStringArray(R.array.maisons);
                String[] asp = context.getResources().getStringArray(R.array.aspects_planetes);

                for (String s : changes) {
                    String[] ps = s.split(":");
                    // Ages written with %02d keep a leading zero, and "05" parses as 5.
                    annee1 = parseIntOrZero(ps[0]);
                    switch (annee1) {
                        case 1:
                            legend = "<b>1<sup>st</sup> year ➼</b> ";
                            break;

                        case 2:
                            legend = "<b>2<sup>nd</sup> year ➼</b> ";
                            break;

                        case 3:
                            legend = "<b>3<sup>rd</sup> year ➼</b> ";
                            break;

                        default:
                            legend = String.format(Locale.ENGLISH, "<b>%d<sup>th</sup> year ➼</b> ", annee1);
                    }

                    String line = "";

                    // The field count picks the record kind: 8 and 7 are progressed pairs, 6 a
                    // progressed body to a natal body, 4 a retrograde, direct, sign or house
                    // change. Other counts leave line empty, so nothing is added.
                    switch(ps.length) {
                        case 8: // progressed aspects, with both houses
                            in = parseIntOrZero(ps[1]);
                            out = parseIntOrZero(ps[2]);
                            a = parseIntOrZero(ps[3]);
                            h2 = parseIntOrZero(ps[4]);
                            h3 = parseIntOrZero(ps[5]);
                            double ca1 = Double.parseDouble(ps[6]);
                            double ca2 = Double.parseDouble(ps[7]);

                            line = AstroUtils.appendFormat(Locale.ENGLISH,"%s %s %s (%s/%s)",
                                    new Object[]{pl[in], asp[a - 101], pl[out], formatDms(ca1), formatDms(ca2)},
                                    AstroUtils.newBuilder(legend));
                            // A code of exactly 1000, the unknown-time placeholder, prints no
                            // houses.
                            if (h2 > 1000 && h3 > 1000) {
                                    line = AstroUtils.appendFormat(Locale.ENGLISH," (house %s / house %s)",
                                            new Object[]{mai[h2 - 1001], mai[h3 - 1001]}, AstroUtils.newBuilder(line));
                            }
                            break;

                        case 7: // progressed aspects, with optional house
                            in = parseIntOrZero(ps[1]);
                            out = parseIntOrZero(ps[2]);
                            a = parseIntOrZero(ps[3]);
                            // h is the house index plus 1, or 0 for the placeholder, so h > 0
                            // prints mai[h - 1].
                            h = parseIntOrZero(ps[4]) - 1000;
                            ca1 = Double.parseDouble(ps[5]);
                            ca2 = Double.parseDouble(ps[6]);

                            if (h > 0) {
                                line = AstroUtils.newBuilder(legend).append(String.format(Locale.ENGLISH, "%s %s %s in house %s (%s/%s)", pl[in], asp[a - 101], pl[out], mai[h - 1], formatDms(ca1), formatDms(ca2))).toString();
                            } else {
                                line = AstroUtils.newBuilder(legend).append(String.format(Locale.ENGLISH,"%s %s %s (%s/%s)", pl[in], asp[a - 101], pl[out], formatDms(ca1), formatDms(ca2))).toString();
                            }
                            break;

                        case 6: // aspects to planets.
                            in = parseIntOrZero(ps[1]);
                            out = parseIntOrZero(ps[2]);
                            a = parseIntOrZero(ps[3]);
                            ca1 = Double.parseDouble(ps[4]);
                            ca2 = Double.parseDouble(ps[5]);

                            // Records written above carry 100+h in the third field and the natal
                            // body in the fourth; the second branch reads the swapped layout.
                            if (out > 100 && out < 112) {
                                line = AstroUtils.newBuilder(legend).append(String.format(Locale.ENGLISH, "%s %s %s (%s/%s)", pl[in], asp[out - 101], pl[a], formatDms(ca1), formatDms(ca2))).toString();
                            } else if (a > 100 && a < 112) {
                                line = AstroUtils.newBuilder(legend).append(String.format(Locale.ENGLISH, "%s %s %s (%s/%s)", pl[in], asp[a - 101], pl[out], formatDms(ca1), formatDms(ca2))).toString();
                            }
                            break;

                        case 4: // ingress, D or R.
                            in = parseIntOrZero(ps[1]);
                            if (ps[2].equals("D")) {
                                ca2 = Double.parseDouble(ps[3]);
                                line = AstroUtils.newBuilder(legend).append(String.format(Locale.ENGLISH, "%s becomes direct at %s.", pl[in], formatDms(ca2))).toString();
                            } else if (ps[2].equals("R")) {
                                ca1 = Double.parseDouble(ps[3]);
                                line = AstroUtils.newBuilder(legend).append(String.format(Locale.ENGLISH,"%s becomes retrograde at %s.", pl[in], formatDms(ca1))).toString();
                            } else {
                                out = parseIntOrZero(ps[2]);
                                // House records hold 1000 plus an index from 0 to 11 and sign
                                // records 10000 plus 0 to 11, so the two ranges cannot collide.
                                if (out>=1000 && out<1013) {
                                    ca1 = Double.parseDouble(ps[3]);
                                    line = AstroUtils.newBuilder(legend).append(String.format(Locale.ENGLISH,"%s transits to cusp of house %s (%s)", pl[in], mai[out-1000], formatDms(ca1))).toString();
                                } else if (out>=10000 && out<10013) {
                                    // Body 1 gets the bare sign name; the other bodies get "0°"
                                    // before it.
                                    line = AstroUtils.newBuilder(legend).append(in==1 ? String.format(Locale.ENGLISH,"%s transits to %s", pl[in], signs[out-10000]) : String.format(Locale.ENGLISH,"%s transits to 0° %s", pl[in], signs[out-10000])).toString();
                                }
                            }
                            break;
                    }

                    // Records are sorted by age, so comparing with lastYear is enough to open one
                    // heading and one list per age, closing the previous list before each new
                    // heading.
                    if (line != null && line.length() != 0) {
                        if (parseIntOrZero(ps[0]) != lastYear) {
                            if (lastYear != -1) progLine.append("</ul>");
                            lastYear = parseIntOrZero(ps[0]);
                            progLine.append(lastYear == 1 ? "<b>➼ 1<sup>st</sup> year</b>" : lastYear == 2 ? "<b>➼ 2<sup>nd</sup> year</b>" : lastYear == 3 ? "<b>➼ 3<sup>rd</sup> year</b>" : String.format(Locale.ENGLISH,"<b>➼ %d<sup>th</sup> years</b>", lastYear));
                            AstroUtils.appendAll(progLine, "<ul><li>", line, "</li>");

                        } else {
                            AstroUtils.appendAll(progLine, "<li>", line, "</li>");
                        }
                    }
                }

                return progLine.toString();
            case 1:
                // One row per age from 0 to 83, with columns for bodies 0 to 9. The header letters
                // are shown in the astro3 font class.
                StringBuilder table = new StringBuilder("<table cellspacing='0' cellpadding='4' border='0' align='center'>");
                // The caption takes chart.comment as the subject's name.
                table.append( String.format(Locale.ENGLISH, "<caption>Symbolic progressions of %s from birth to 84 years old</caption>", chart.comment));

                table.append("<tr><th>Age</th><th class='astro3'>a</th><th class='astro3'>b</th><th class='astro3'>c</th><th class='astro3'>d</th><th class='astro3'>e</th>");
                table.append("<th class='astro3'>f</th><th class='astro3'>g</th><th class='astro3'>h</th><th class='astro3'>i</th><th class='astro3'>j</th></tr>");

                for (int i = 0; i < 84; i++) {
                    table.append(i%2 == 0 ? "<tr class='even'>" : "<tr class='odd'>");
                    table.append( String.format(Locale.ENGLISH,"<th>%d</th>", i));

                    for (int p = 0; p < 10; p++) {
                        // Columns are bodies 0 to 9; formatSignPosition removes the retrograde
                        // minus sign.
                        table.append( String.format(Locale.ENGLISH,"<th class='astro2' nowrap>%s</th>", formatSignPosition(positions[i][p])));
                    }
                    table.append("</tr>");
                }
                table.append("</table>");
                return table.toString();
        }
        return "";
    }

    public ProgressionReport(Context context, ChartData chart) {
        this.chart = chart;
        this.context = context;
        this.computed = false;

        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences prefs = context.getSharedPreferences("online.dalvalor.atelier2.prefs", 0);

        // Orbs are stored as a colon-separated list. A field that is not a number becomes 0, and
        // for indexes 5 to 10 a 0 turns that aspect off. With nothing saved, each orb is 1°.
        String s = prefs.getString("orbes4", "1:1:1:1:1:1:1:1:1:1:1");
        // With the default string this gives 11 orbs of 1°.
        String[] o = s.split(":");
        orbs = new int[o.length];

        for (int i = 0; i < o.length; i++) {
            orbs[i] = parseIntOrZero(o[i]);
        }

        this.signs = context.getResources().getStringArray(R.array.signes);
    }

    // position dans le signe, suivie de la lettre indexée par le signe
    public final String formatSignPosition(double pos) {
        // The retrograde minus is removed first. For example, -95.5 becomes 95.5: sign 3, 5.5°
        // into the sign and 30 minutes, giving 05°30'D. Degrees and minutes are truncated.
        if (pos < 0) pos = -pos;
        int sign = (int)(pos/30);
        double p0 = pos - sign*30.0;
        double p1 = (pos - (int)pos) * 60.0;
        return String.format(Locale.ENGLISH,"%02d°%02d'%c", (int)p0, (int)p1, "ABCDEFGHIJKLMNO".charAt(sign));
    }

    // degrés, minutes et secondes dans le signe, suivis du nom du signe
    public final String formatDms(double pos) {
        // There is no absolute value here, so callers must pass positive longitudes. Degrees,
        // minutes and seconds are truncated: 95.75 gives sign 3, 5°, 45 minutes and 0 seconds,
        // which prints as 05°45’00” in signs[3].
        int sign = (int)(pos/30);
        double p0 = pos - sign*30;
        double p1 = (pos - (int)pos)*60;
        int p2 = (int)p1;
        double p3 = ((pos - (int)pos) - p2 / 60.0) * 3600.0;
        return String.format(Locale.ENGLISH,"%02d°%02d’%02d” in %s", (int)p0, p2, (int)p3, signs[sign]);
    }

    // maison contenant pos, avec passage par 0° entre deux cuspides
    public final int findCuspIndex(double[] cusps, double pos) {
        double min, max;
        // Each house runs from its cusp up to the next, and house 11 wraps to cusp 0. A span whose
        // start is above its end crosses 0°: with cusps[11] = 340 and cusps[0] = 10, both 355 and
        // 5 give 11.
        for (int i = 0; i < 12; i++) {
            min = cusps[i];
            max = (i == 11) ? cusps[0] : cusps[i + 1];
            if (min < max) {
                if (pos >= min && pos < max) return i;
            } else {
                if (pos >= min || pos < max) return i;
            }
        }
        // Reached only when no span holds pos, for instance when all cusps are equal.
        return 0;
    }

    public final int parseIntOrZero(String value) {
        // Any exception, including one for null or non-numeric text, gives 0; leading zeros and a
        // sign are accepted.
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }
}
