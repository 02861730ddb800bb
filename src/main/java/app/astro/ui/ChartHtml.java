/*
 * Builds HTML fragments and short text about a computed chart held in a ChartData object. The
 * one-argument constructor only loads the fixed star list, so every method that reads chart or the
 * name arrays needs the seven-argument constructor. describeCelestial and motionState also write
 * phase results back into the chart. elementsTable sums weighted planet placements into buckets
 * and prints them as percentages. positionRows returns a pair of table rows for one planet or one
 * aspect, using formatDegrees for angles; houseOf maps a longitude to a house index.
 */
package app.astro.ui;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.Locale;

import app.astro.star.Star;
import common.data.sky.stars.FixedStarLoader;
import core.astro.math.helpers.AstroUtils;
import online.dalvalor.atelier2.R;

/**
 * signRulers is indexed by a 0-based sign, here houseSigns[0], and yields a planet index 0..9 that
 * elementsTable compares against its loop counter.
 */
public class ChartHtml {

    // ruling planet of each sign
    public final int[] signRulers = {4, 3, 2, 1, 0, 2, 3, 9, 5, 6, 7, 8};
    public ChartData chart; // chart object containing all of the data used in this class
    public int displayMode; // display mode
    public int widthDp; // display width in dp
    public int layoutMode; // layout mode
    /**
     * enabledFlags and aspectOrder are fresh arrays filled in the constructor, so later writes to
     * the caller's arrays do not reach this object.
     */
    public boolean[] enabledFlags; // copy of the planet flags
    public int[] aspectOrder; // copy of the given int settings
    public String[] planetNames; // list of names of planets
    public String[] signNames; // list of names of signs
    public String[] houseNames; // list of names of houses
    public String[] aspectNames; // list of names of aspects
    public ArrayList<Star> fixedStars; // list of fixed stars
    public Context context; // activity's context





    // constructor for the fixed stars list
    public ChartHtml(final Context context) {


        // Only context and fixedStars are set here; chart, the name arrays and widthDp keep their
        // defaults (null or 0).
        this.context = context;
        fixedStars = FixedStarLoader.load(this.context);
    }


    // constructor for the chart tables
    public ChartHtml(final Context context, final DisplayMetrics displayMetrics, final ChartData chart,
              final int displayMode, final int layoutMode, final boolean[] enabledFlags, final int[] aspectOrder) {


        // Pixels are divided by density and truncated, e.g. 1080 px at density 2.625 gives 411 dp;
        // elementsTable uses this to choose the cell padding.
        widthDp = (int) (displayMetrics.widthPixels / displayMetrics.density);
        this.context = context;
        this.chart = chart;
        this.displayMode = displayMode;
        this.layoutMode = layoutMode;
        // planetNames is indexed by planet, houseNames by chart.planetHouses values, and
        // aspectNames by asp - 1 in positionRows.
        planetNames = this.context.getResources().getStringArray(R.array.planetes);
        signNames = this.context.getResources().getStringArray(R.array.signes);
        houseNames = this.context.getResources().getStringArray(R.array.maisons);
        aspectNames = this.context.getResources().getStringArray(R.array.aspects_planetes);
        // A null enabledFlags or aspectOrder throws NullPointerException on the length read.
        this.enabledFlags = new boolean[enabledFlags.length];
        System.arraycopy(enabledFlags,0,this.enabledFlags,0,enabledFlags.length);
        this.aspectOrder = new int[aspectOrder.length];
        System.arraycopy(aspectOrder,0,this.aspectOrder,0,aspectOrder.length);
        fixedStars = FixedStarLoader.load(this.context);
    }


    // describe the Moon phase (1), the Mercury phase (2) or the Venus phase (3)
    public final String describeCelestial(int cat) {


        // Indexed by chart.moonPhase, which the banding below keeps within 0..7.
        String[] lunarPhases = {"New Moon", "Waxing Crescent Moon", "First Quarter Moon",
                                "Waxing Gibbous Moon", "Full Moon", "Waning Gibbous Moon", "Last Quarter Moon",
                                "Dark Moon"};
        StringBuilder msg = new StringBuilder();
        double t;
        // day keeps -1 unless cat is 1; a cat outside 1..3 returns an empty string.
        int day = -1;


        // Moon Phase
        if (cat == 1) {


            // Longitude of planet 1 minus planet 0, moved into 0..360 when negative, e.g. 10 - 350
            // = -340 becomes 20.
            t = chart.planetLongitudes[1] - chart.planetLongitudes[0];
            if (t < 0){
                t = t + 360.;
            }
            // Elongation is split into 12.5° steps, e.g. t = 100 gives day 8 and, below, phase
            // index 2. The result is also stored in chart.moonAgeDays and the phase index in
            // chart.moonPhase, so this call changes the chart.
            day = chart.moonAgeDays = (int)(t / 12.5);
            // Each phase covers 45°; t = 20 gives day 1 and phase 0, which selects the singular
            // wording below.
            if (t < 45.)
                chart.moonPhase = 0;
            else if (t >= 45. && t < 90.)
                chart.moonPhase = 1;
            else if (t >= 90. && t < 135.)
                chart.moonPhase = 2;
            else if (t >= 135. && t < 180.)
                chart.moonPhase = 3;
            else if (t >= 180. && t < 225.)
                chart.moonPhase = 4;
            else if (t >= 225. && t < 270.)
                chart.moonPhase = 5;
            else if (t >= 270. && t < 315.)
                chart.moonPhase = 6;
            else
                chart.moonPhase = 7;
            msg.append("➙ ");
            // The singular form is used only for exactly one day; 0 and 2 or more take the plural.
            if (day == 1) msg.append(lunarPhases[chart.moonPhase]).append(" (").append(chart.moonAgeDays).append(" day after the new moon)");
            else msg.append(lunarPhases[chart.moonPhase]).append(" (").append(chart.moonAgeDays).append(" days after the new moon)");


        // Mercury's phase
        } else if (cat == 2) {


            // The state code is also written into chart.mercuryPhase.
            chart.mercuryPhase = motionState(2);
            // motionState returns 1 or 2 for the morning side and 3 or 4 for the evening side, so
            // the text pairs match those codes.
            switch (chart.mercuryPhase) {
                case 1:
                    msg.append("➙ Mercury prometheus retrograde (morning star)");
                    break;
                case 2:
                    msg.append("➙ Mercury prométheus direct (morning star)");
                    break;
                case 3:
                    msg.append("➙ Mercury epimetheus direct (evening star)");
                    break;
                case 4:
                    msg.append("➙ Mercury epimetheus retrograde (evening star)");
                    break;
                default:
                    msg.append("➙ Mercury ");
                    break;
            }

        // Venus's phase
        } else if (cat == 3) {


            // The state code is also written into chart.venusPhase.
            chart.venusPhase = motionState(3);
            // Same code mapping as Mercury, read from the value just stored in chart.venusPhase.
            int val = chart.venusPhase;
            if (val == 1) {
                msg.append("➙ Venus lucifer retrograde (morning star)");
            } else if (val == 2) {
                msg.append("➙ Venus lucifer direct (morning star)");
            } else if (val == 3) {
                msg.append("➙ Venus vesperus direct (evening star)");
            } else if (val == 4) {
                msg.append("➙ Venus vesperus retrograde (evening star)");
            } else {
                msg.append("➙ Venus ");
            }
        }
        return msg.toString();
    }


    // build the table of elements
    public final String elementsTable() {


        // Weight of each planet 0..9; the planet ruling the sign in houseSigns[0] gets 4 more.
        int[] planetWeights = new int[]{10,8,4,4,4,2,2,1,1,1};
        int house,sign,val;
        // counteli counts planets per bucket and elementi sums their weights; the table prints
        // rows 0..10 using names[i].
        int[] counteli = new int[23];
        int[] elementi = new int[23];
        StringBuilder msg;
        String[] names = {"FIRE", "EARTH", "AIR", "WATER", "CARDINAL", "FIXED", "MUTABLE",
                            "NORTH", "SOUTH", "EAST", "WEST"};
        double elementsTotal = 0.0;
        double eastWestTotal = 0.0;
        double northSouthTotal = 0.0;
        double qualitiesTotal = 0.0;
        double tot;


        for (int i = 0; i <= 22; i++) {


            elementi[i] = 0;
            counteli[i] = 0;
        }
        // Only planets 0..9 are tallied, matching the length of planetWeights.
        for (int i = 0; i <= 9; i++) {


            val = planetWeights[i];
            // E.g. houseSigns[0] = 0 gives signRulers[0] = 4, so planet 4 counts 4 + 4 = 8.
            if (i == signRulers[chart.houseSigns[0]]) val += 4;
            // Signs are shifted to 1..12 so the range tests below read in 1-based terms.
            sign = chart.planetSigns[i] + 1;


            if (sign >= 1 && sign <= 6) {


                elementi[15] += val;
                counteli[15]++;
            }


            if (sign >= 7 && sign <= 12) {


                elementi[16] += val;
                counteli[16]++;
            }


            if (sign >= 4 && sign <= 9) {


                elementi[17] += val;
                counteli[17]++;
            }


            if (sign >= 9 || sign <= 4) {


                elementi[18] += val;
                counteli[18]++;
            }
            // Element buckets 0..3 take every fourth sign from 1, 2, 3 and 4; quality buckets
            // 4..6 every third. Each sign 1..12 lands in exactly one of each.
            if (sign == 1 || sign == 5 || sign == 9) {


                elementi[0] += val;
                counteli[0]++;
            }
            if (sign == 2 || sign == 6 || sign == 10) {


                elementi[1] += val;
                counteli[1]++;
            }
            if (sign == 3 || sign == 7 || sign == 11) {


                elementi[2] += val;
                counteli[2]++;
            }
            if (sign == 4 || sign == 8 || sign == 12) {


                elementi[3] += val;
                counteli[3]++;
            }
            if (sign == 1 || sign == 4 || sign == 7 || sign == 10) {


                elementi[4] += val;
                counteli[4]++;
            }
            if (sign == 2 || sign == 5 || sign == 8 || sign == 11) {


                elementi[5] += val;
                counteli[5]++;
            }
            if (sign == 3 || sign == 6 || sign == 9 || sign == 12) {


                elementi[6] += val;
                counteli[6]++;
            }
            // Houses are shifted to 1..12 as well; each house then lands in exactly one of buckets
            // 11..14.
            house = chart.planetHouses[i] + 1;
            if (house < 4) {


                elementi[11] += val;
                counteli[11]++;
            }
            if (house > 3 && house < 7) {


                elementi[12] += val;
                counteli[12]++;
            }
            if (house > 6 && house < 10) {


                elementi[13] += val;
                counteli[13]++;
            }
            if (house > 9) {


                elementi[14] += val;
                counteli[14]++;
            }


            // By house 1..12, 7 and above go to bucket 7 and the rest to bucket 8; buckets 9 and 10
            // split 1..3 and 10..12 against 4..9.
            if (house < 7) {


                elementi[8] += val;
                counteli[8]++;


            } else {


                elementi[7] += val;
                counteli[7]++;
            }


            if (house < 4 || house > 9) {


                elementi[9] += val;
                counteli[9]++;
            }


            if (house > 3 && house < 10) {


                elementi[10] += val;
                counteli[10]++;
            }
            if (house == 12 || house == 1) {


                elementi[19] += val;
                counteli[19]++;
            }
            if (house == 3 || house == 4) {


                elementi[20] += val;
                counteli[20]++;
            }
            if (house == 6 || house == 7) {


                elementi[21] += val;
                counteli[21]++;
            }
            if (house == 9 || house == 10) {


                elementi[22] += val;
                counteli[22]++;
            }
        }
        // The sign in houseSigns[0] adds a flat 7 to its element bucket and its quality bucket and
        // one to each count, so a count can exceed the ten planets, e.g. sign 4 adds to buckets 3
        // and 4.
        if (chart.houseSigns[0] + 1 == 1 || chart.houseSigns[0] + 1 == 5 || chart.houseSigns[0] + 1 == 9) {


            elementi[0] += 7;
            counteli[0]++;
        }
        if (chart.houseSigns[0] + 1 == 2 || chart.houseSigns[0] + 1 == 6 || chart.houseSigns[0] + 1 == 10) {


            elementi[1] += 7;
            counteli[1]++;
        }
        if (chart.houseSigns[0] + 1 == 3 || chart.houseSigns[0] + 1 == 7 || chart.houseSigns[0] + 1 == 11) {


            elementi[2] += 7;
            counteli[2]++;
        }
        if (chart.houseSigns[0] + 1 == 4 || chart.houseSigns[0] + 1 == 8 || chart.houseSigns[0] + 1 == 12) {


            elementi[3] += 7;
            counteli[3]++;
        }
        if (chart.houseSigns[0] + 1 == 1 || chart.houseSigns[0] + 1 == 4 || chart.houseSigns[0] + 1 == 7 || chart.houseSigns[0] + 1 == 10) {


            elementi[4] += 7;
            counteli[4]++;
        }
        if (chart.houseSigns[0] + 1 == 2 || chart.houseSigns[0] + 1 == 5 || chart.houseSigns[0] + 1 == 8 ||
                chart.houseSigns[0] + 1 == 11) {


            elementi[5] += 7;
            counteli[5]++;
        }
        if (chart.houseSigns[0] + 1 == 3 || chart.houseSigns[0] + 1 == 6 || chart.houseSigns[0] + 1 == 9 ||
                chart.houseSigns[0] + 1 == 12) {


            elementi[6] += 7;
            counteli[6]++;
        }


        // compute the total of the elements
        tot = 0;
        for (int i = 0; i <= 3; i++){
            tot += elementi[i];
        }
        // elementsTotal holds the sum of rows 0..3; the next three hold rows 4..6, 7..8 and 9..10,
        // matching the lookup below.
        elementsTotal = tot;


        // compute the total of the qualities
        tot = 0;
        for (int i = 4; i <= 6; i++) {
            tot += elementi[i];
        }
        qualitiesTotal = tot;


        // compute the total of north and south
        tot = 0;
        for (int i = 7; i <= 8; i++) {
            tot += elementi[i];
        }
        northSouthTotal = tot;


        // compute the total of east and west
        tot = 0;
        for (int i = 9; i <= 10; i++) {
            tot += elementi[i];
        }
        eastWestTotal = tot;


        // build the table of elements in HTML
        if (widthDp < 850) {
            msg = new StringBuilder("<table border='0' width='100%%'><tr><th><table cellspacing='0' cellpadding='7' border='1' align='center' borderColor='lightblue'>");
        } else {
            msg = new StringBuilder("<table border='0' width='100%%'><tr><th><table cellspacing='0' cellpadding='14' border='1' align='center' borderColor='lightblue'>");
        }
        msg.append("<tr style='background-color:#003575'><th style='font-size:120%'>ELEMENTS</th>")
                .append("<th style='font-size:120%'>PLANETS</th><th style='font-size:120%'>VALUES</th></tr>");
        for (int i = 0; i <= 10; i++) {


            // Each row is a share of its own group total, e.g. elementi[0] = 20 with elementsTotal
            // = 50 prints 40.00%.
            if (i <= 3) tot = elementsTotal;
            else if (i <= 6) tot = qualitiesTotal;
            else if (i <= 8) tot = northSouthTotal;
            else tot = eastWestTotal;
            // A zero group total prints 0 and 0% instead of dividing, which would give NaN.
            if (tot == 0.0) {
                // These rows go through String.format, so %% becomes a single percent sign.
                msg.append(String.format(Locale.ENGLISH, "<tr><td>%s</td><th>0</th><th>0%%</th></tr>", names[i]));
            } else {
                msg.append(String.format(Locale.ENGLISH, "<tr><td>%s</td><th>%d</th><th>%.2f%%</th></tr>",
                        names[i], counteli[i], ((elementi[i] * 100D) / tot)));
            }
            // After rows 3 and 6 the current inner table is closed and a spacer row and a new
            // table opened, giving three tables: elements (0..3), GRADES (4..6) and LOCATION
            // (7..10).
            if ((i == 3) || (i == 6)) {
                msg.append("</table></th></tr><tr><th>&nbsp;</th></tr><tr><th><table cellspacing='0' cellpadding='14' ")
                        .append("border='1' align='center' borderColor='lightblue'>");
            }
            if (i == 3) {
                msg.append("<tr style='background-color:#003575'><th style='font-size:120%'>GRADES</th><th style='font-size:120%'>PLANETS</th><th style='font-size:120%'>VALUES</th></tr>");
            } else if (i == 6) {
                msg.append("<tr style='background-color:#003575'><th style='font-size:120%'>LOCATION</th><th style='font-size:120%'>PLANETS</th><th style='font-size:120%'>VALUES</th></tr>");
            }
        }
        msg.append("</table></th></tr></table>");
        return msg.toString();
    }


    // compute the morning/evening star state and the direct/retrograde motion
    public final int motionState(int ind) {


        // diff is planet 0's longitude minus the given planet's, in whole degrees.
        int diff;
        // The gap is folded into -180..180; the int cast truncates toward zero, so any gap under
        // 1° becomes 0 and goes to the evening branch.
        diff = (int) (chart.planetLongitudes[0] - chart.planetLongitudes[ind]);
        // A gap of exactly 180 is left as is and counts as morning.
        if (diff > 180) diff -= 360;
        else if (diff < -180) diff += 360;


        // morning star
        if (diff > 0) {


            // A nonzero planetFlags entry selects the retrograde code, e.g. planet 0 at 100 and
            // planet 2 at 80 give diff 20, so 1 if flagged and 2 if not.
            if (chart.planetFlags[ind] != 0)
                // retrograde
                return 1;
            else
                // direct
                return 2;


        // evening star
        } else {


            if (chart.planetFlags[ind] != 0)
                // retrograde
                return 4;
            else
                // direct
                return 3;
        }
    }


    // format an angle or a time as units and minutes
    public final String formatDegrees(double anglen, int fmt) {


        int id,im;
        double angle;


        // split the absolute value into units and minutes
        if (anglen < 0) angle = -anglen;
        else angle = anglen;
        // The sign is dropped and both parts are truncated, e.g. -12.75 gives 12 and 45, printed
        // as 12°45' with fmt 1.
        id = (int) angle;
        im = (int)((angle - id) * 60.0);


        // fmt 0 is a clock-like 00:00 form; fmt 2 pads degrees to two digits; fmt 3 and any other
        // value fall through to an empty string.
        if (fmt == 0) return String.format(Locale.ENGLISH, "%02d:%02d", id, im);


        else if (fmt == 1) return String.format(Locale.ENGLISH, "%d°%02d'", id, im);


        else if (fmt == 2) return String.format(Locale.ENGLISH, "%02d°%02d'", id, im);


        else if (fmt == 4) return String.format(Locale.ENGLISH, "%02d:%02d'", id, im);
        return "";
    }


    // return the HTML text of the fixed stars
    public String fixedStarsHtml() {


        Star star;
        String msg = "<h1>Fixed Stars</h1><ul>";
        // Each star adds one list item showing its name and sign, formatted with the device's
        // default locale; the AstroUtils results become the new running msg on every pass.
        for (int i = 0; i < fixedStars.size(); i++) {


            star = fixedStars.get(i);
            StringBuilder builder = AstroUtils.newBuilder(msg);
            msg = AstroUtils.appendFormat(Locale.getDefault(),"<li class='fleche'>%s - %s</li>",
                            new Object[]{star.name, star.sign}, builder);
        }
        return AstroUtils.concat(msg,"</ul>");
    }


    //return the house of a degree
    public final int houseOf(double deg) {


        double degas,degps;
        // Each house runs from its cusp up to the next cusp, with house 11 closing on cusp 0.
        for (int i = 0; i <= 11; i++) {


            degas = chart.houseCusps[i];
            if (i == 11) degps = chart.houseCusps[0];
            else degps = chart.houseCusps[i + 1];
            // When a house crosses 0°, its cusp is larger than the next one, so a degree matches
            // if it lies after the cusp or before the next, e.g. cusps 330 and 15 put 5° in house
            // 11.
            if (degas < degps) {


                if (deg >= degas && deg < degps) return i;


            // degas >= degps
            } else {


                if (deg < degps || deg >= degas) return i;
            }
        }
        // A degree that matches no span, such as NaN, yields house 0.
        return 0;
    }


    /**
     * return HTML table lines from one data item
     * @param pos planet position with format (0 <= pos <= 12)
     *            aspect with format (1000 + aspect index)
     * @return the HTML table lines, or null
     */
    public final String[] positionRows(final int pos) {


        // In the planet branch min ends up holding whole degrees within the sign and deg the arc
        // minutes.
        int p1,p2,sig,deg,min,asp;
        String flch = "";
        // notice[0] is the row built from one-character codes in the 'astro' cell; notice[1] is
        // the row with full names.
        String[] notice = {"", ""};
        double degas,degps,separation;


        // aspect position
        if (pos >= 1000) {


            // index of the aspect entry
            int xp = pos - 1000;
            // planet 1, planet 2 and aspect of the entry
            int[] mat = chart.angles.getAspect(xp);


            // abort if not defined
            if (mat == null) {
                return null;
            }
            p1 = mat[0];
            p2 = mat[1];
            asp = mat[2];
            // Code 12 is handled before the p1 > 9 check and always returns here, with a row or
            // with null.
            if (asp == 12) {


                // exit unless both indexes are at most 9
                if (p1 <= 9 && p2 <= 9) {


                    flch = "}";
                    notice[0] = String.format(Locale.ENGLISH, "<tr><td class='astro'>%s %s %s</td><td>(≤ 1°)</td></tr>",
                            "abcdefghijklmMO".substring(p1, p1 + 1), flch, "abcdefghijklmMO".substring(p2, p2 + 1));
                    notice[1] = String.format(Locale.ENGLISH, "<tr><td>%s</td><td>%s</td><td>%s</td><td>[≤ 1°]</td></tr>",
                            planetNames[p1], aspectNames[asp - 1], planetNames[p2]);
                    return notice;
                } else return null;
            }


            // exit if the first index is above 9
            if (p1 > 9) return null;
            // A second index of 13 or 14 compares the planet with houseCusps[0] or houseCusps[9]
            // instead of a planet longitude.
            if (p2 == 13) {


                degas = chart.planetLongitudes[p1];
                degps = chart.houseCusps[0];


            } else if (p2 == 14) {


                degas = chart.planetLongitudes[p1];
                degps = chart.houseCusps[9];


            } else {


                degas = chart.planetLongitudes[p1];
                degps = chart.planetLongitudes[p2];
            }


            // Separation is moved into 0..360, e.g. 10 - 300 = -290 becomes 70 and prints as
            // 70°00'.
            separation = degas - degps;
            if (separation < 0) separation += 360.0;
            // A negative code gives two rows per element: the aspect with its separation, then a
            // second line using aspectNames[11] and (≤ 1°).
            if (asp < 0) {


                asp = -asp;
                notice[0] = String.format(Locale.ENGLISH, "<tr><td class='astro'>%s %s %s</td><td>(%s)</td>" +
                                "</tr><tr><td class='astro'>%s %s %s</td><td>(≤ 1°)</td></tr>",
                        "abcdefghijklmMO".substring(p1, p1 + 1), "rstuvwxyz{|}x".substring(asp - 1, asp),
                        "abcdefghijklmMO".substring(p2, p2 + 1), formatDegrees(separation, 1),
                        "abcdefghijklmMO".substring(p1, p1 + 1), "}", "abcdefghijklmMO".substring(p2, p2 + 1));
                notice[1] = String.format(Locale.ENGLISH, "<tr><td>%s</td><td>%s</td><td>%s</td><td>[δ = %s]</td>" +
                                "</tr><tr><td>%s</td><td>%s</td><td>%s</td><td>[≤ 1°]</td></tr>",
                        planetNames[p1], aspectNames[asp - 1], planetNames[p2], formatDegrees(separation, 1),
                        planetNames[p1], aspectNames[11], planetNames[p2]);
                return notice;


            } else if (asp == 12) {


                // exit unless both indexes are at most 9
                if (p1 <= 9 && p2 <= 9) {


                    flch = "}";
                    notice[0] = String.format(Locale.ENGLISH, "<tr><td class='astro'>%s %s %s</td><td>&nbsp;</td></tr>",
                            "abcdefghijklmMO".substring(p1, p1 + 1), flch, "abcdefghijklmMO".substring(p2, p2 + 1));
                    notice[1] = String.format(Locale.ENGLISH, "<tr><td>%s</td><td>%s</td><td>%s</td><td>&nbsp;</td>" +
                                    "</tr>", planetNames[p1], aspectNames[11], planetNames[p2]);
                    return notice;
                } else return null;
            } else {


                // asp must lie in 1..13 here, or the substring call throws
                // StringIndexOutOfBoundsException.
                notice[0] = String.format(Locale.ENGLISH, "<tr><td class='astro'>%s %s %s</td><td>(%s)</td></tr>",
                        "abcdefghijklmMO".substring(p1, p1 + 1), "rstuvwxyz{|}x".substring(asp - 1, asp),
                        "abcdefghijklmMO".substring(p2, p2 + 1), formatDegrees(separation, 1));
                notice[1] = AstroUtils.appendAll(
                        AstroUtils.newBuilder("<tr><td align='left'>").append(planetNames[p1]).append("</td><td>")
                                .append(aspectNames[asp - 1]).append("</td><td>")
                                .append(planetNames[p2]).append("</td><td>[δ = "),
                        formatDegrees(separation, 1),"]</td></tr>");
                return notice;
            }


        // planet position
        } else if (pos <= 12) {


            // E.g. longitude 125.5 gives 125 whole degrees, 125 % 30 = 5 within the sign, sign
            // index 4, and 30 arc minutes, printed as 05°30'.
            deg = (int)chart.planetLongitudes[pos];
            min = deg % 30;
            sig = (int)(deg / 30.0);
            deg = (int)((chart.planetLongitudes[pos] - Math.floor(chart.planetLongitudes[pos])) * 60.0);


            // Only planets 2..9 with a positive flag get the retrograde marks; 0, 1 and 10..12 are
            // never marked.
            if (pos > 1 && pos < 10 && chart.planetFlags[pos] > 0) {


                flch = " (R)";
                notice[1] = " (retro)";
            }


            // The house name comes from chart.planetHouses, so that array must already hold an
            // index into houseNames.
            notice[0] = String.format(Locale.ENGLISH, "<tr><td class='astro'>%s %02d°%02d' %s%s</td><td>%s</td></tr>",
                    "abcdefghijklmMO".substring(pos, pos + 1), min, deg, "ABCDEFGHIJKLM".substring(sig, sig + 1),
                    flch, houseNames[chart.planetHouses[pos]]);
            notice[1] = String.format(Locale.ENGLISH, "<tr><td>%s</td><td>%02d°%02d'</td><td>%s%s</td>" +
                                "<td>House %s</td></tr>", planetNames[pos], min, deg, signNames[sig],
                                notice[1], houseNames[chart.planetHouses[pos]]);
            return notice;
        } else return null;
    }
}
