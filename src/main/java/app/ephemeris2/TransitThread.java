/*
 * Finds the date ranges in which one body, read date by date from an ephemerides table, stands in
 * aspect to the same body's longitude in a given chart, and renders them as two HTML lists. The
 * constructor copies the range, step, orb and options, loads localized month, aspect and planet
 * labels and picks the body index. computeTransits walks the dates, queries one column per date,
 * sorts the angle into an aspect code and writes a segment whenever that code changes. A second
 * pass turns those segments into "From" and "to" list items in htmlOutput and textOutput. Setting
 * stopRequested ends the walk after the current date.
 */
package app.ephemeris2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import app.astro.ui.ChartData;
import app.astro.ui.ValueSink;
import core.astro.math.helpers.AstroUtils;

import java.util.Locale;

import online.dalvalor.atelier2.R;

/**
 * The work is done by the static computeTransits, which reads and writes this instance's public
 * fields.
 */
public class TransitThread extends HandlerThread {

   public final EphemerisDbHelper database;
   /**
    * Column names of the ephemerides table, picked by planetIndex; the same index also selects
    * from planetLabels and the glyph string, so all three must keep the same order.
    */
   public final String[] PLANET_NAMES = {"soleil", "lune", "mercure", "venus",
         "mars", "jupiter", "saturne", "uranus", "neptune", "pluton", "noeud"};
   public final String[] monthLabels;
   public double angles[];
   /**
    * February is stored as 28; computeTransits adds the leap day itself.
    */
   public final int[] monthLengths = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
   public final ValueSink<String> callback;
   /**
    * Read once per date step in computeTransits, after the date has been handled.
    */
   public boolean stopRequested;
   public final int startDay;
   public final int startMonth;
   public final int startYear;
   public final int endDay;
   public final int endMonth;
   public final int endYear;
   public final int span;
   public final int stepDays;
   public final ChartData planets;
   public final boolean resumed;
   public final boolean[] selected;
   public final boolean fullAspects;
   public final double orb;
   public final String[] aspectLabels;
   public final String[] planetLabels;
   public int planetIndex;
   public int pending;
   public int nTotal;
   /**
    * Counts only dates for which the table returned a row.
    */
   public int count;
   /**
    * Aspect code of the last date that had a row; 0 means no aspect, and a change from it is what
    * writes a segment.
    */
   public int lastAspect;
   public int prevDay, prevMonth, prevYear;
   /**
    * Holds the raw "yyyymmdd:code:planet|" segments during the walk and is rebuilt into the HTML
    * list afterwards.
    */
   public String htmlOutput;
   public String textOutput;

   public TransitThread(Context context, int startDay, int startMonth, int startYear,
                 int endDay, int endMonth, int endYear, boolean[] selected,
                 int stepDays, int span, ChartData planets, boolean resumed,
                 boolean fullAspects, double orb,
                 ValueSink<String> callback) {
      super("transits");
      this.callback = callback;
      stopRequested = false;
      this.startDay = startDay;
      this.startMonth = startMonth;
      this.startYear = startYear;
      this.endDay = endDay;
      this.endMonth = endMonth;
      this.endYear = endYear;
      this.span = span;
      this.stepDays = stepDays;
      this.planets = planets;
      this.resumed = resumed;
      this.selected = selected;
      this.fullAspects = fullAspects;
      this.orb = orb;
      pending = 0;
      database = new EphemerisDbHelper(context);
      monthLabels = context.getResources().getStringArray(R.array.mois);
      aspectLabels =
            context.getResources().getStringArray(R.array.aspects_planetes);
      planetLabels = context.getResources().getStringArray(R.array.planetes);
      // When resumed, planetIndex ends on the highest selected index; otherwise it stays 0.
      // computeTransits reads PLANET_NAMES[planetIndex].
      for (int i = 0; i < selected.length; i++) {
         if (selected[i] && resumed) {
            planetIndex = i;
         }
      }
      htmlOutput = resumed ? "" : "<ul>";
      textOutput = resumed ? "" : "<ul>";
      count = 0;
      lastAspect = 0;
      prevDay = 0;
      prevMonth = 0;
      prevYear = 0;
   }

   /**
    * Returns false if stopRequested ends the walk and true once the date passes the end date and
    * both lists are built.
    */
   public static boolean computeTransits(TransitThread t) {
      // Characters drawn in the 'astro' span: planetGlyphs is indexed by planet index and
      // aspectGlyphs by aspect code minus one.
      final String planetGlyphs = "abcdefghijklmMO";
      final String aspectGlyphs = "rstuvwxyz{|}";
      int startDay = t.startDay;
      int startMonth = t.startMonth;
      int startYear = t.startYear;
      // Gregorian rule: 2000 is leap, 1900 is not.
      boolean leap = (startYear % 4 == 0 && startYear % 100 != 0) ||
            (startYear % 400 == 0);
      // Dates are compared as zero-padded yyyymmdd strings, which orders them correctly while both
      // years have four digits, e.g. "20240229" < "20240305".
      String end = String.format(Locale.ENGLISH, "%d%02d%02d", t.endYear,
            t.endMonth, t.endDay);
      SQLiteDatabase db = t.database.getReadableDatabase();
      SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
      qb.setTables("ephemerides");
      String[] projection = {t.PLANET_NAMES[t.planetIndex]};
      while (true) {
         String current =
               String.format(Locale.ENGLISH, "%d%02d%02d", startYear,
                     startMonth, startDay);
         // The end date itself is still processed; the walk stops on the first date after it.
         if (end.compareTo(current) < 0) {
            break;
         }

         // The date is built only from integers, so the formatted filter holds digits only.
         String selection = String.format(Locale.ENGLISH, "date='%s'", current);
         Cursor c = qb.query(db, projection, selection, null, null, null, null);
         // A date with no row is skipped and leaves lastAspect, the previous date and count
         // unchanged.
         if (c.moveToFirst()) {
            double value = c.getDouble(c.getColumnIndex(projection[0]));
            // Plus petite diff
            double gap = Math.abs(Math.abs(t.planets.planetLongitudes[t.planetIndex]) - Math.abs(value));
            // Folds gaps near a full turn back to small ones, e.g. chart 358 and table 1 give 357,
            // then 3. Gaps between 180 and 355 stay as they are, which is why each test below
            // checks both x and 360 minus x.
            if (gap > 355) {
               gap = Math.abs(360 - gap);
            }
            // Teste les aspects 
            int code = 0; //0 pour pas d'aspect
            // The orb is the one the form sent. Aspect angles are at least 15° apart, so at most one
            // branch can match.
            if (gap < t.orb) {
               code = 1; //1 pour conjonction
            } else if (Math.abs(gap - 60) < t.orb || Math.abs(gap - 300) < t.orb) {
               code = 2; //2 pour sextile
            } else if (Math.abs(gap + 90) < t.orb || Math.abs(gap + 270) < t.orb ||
                  Math.abs(gap - 90) < t.orb || Math.abs(gap - 270) < t.orb) {
               code = 3; //3 pour carré
            } else if (Math.abs(gap - 120) < t.orb || Math.abs(gap - 240) < t.orb) {
               code = 4; //4 pour trigone
            } else if (Math.abs(gap - 150) < t.orb || Math.abs(gap - 210) < t.orb) {
               code = 5; //5 pour quinconce
            } else if (Math.abs(gap - 180) < t.orb) {
               code = 6; //6 pour opposition
            } else if (t.fullAspects &&
                  (Math.abs(gap - 72) < t.orb || Math.abs(gap - 288) < t.orb)) {
               code = 7;   //7 pour quintile
            } else if (t.fullAspects &&
                  (Math.abs(gap - 144) < t.orb || Math.abs(gap - 216) < t.orb)) {
               code = 8;  //8 pour biquintile
            } else if (t.fullAspects &&
                  (Math.abs(gap - 135) < t.orb || Math.abs(gap - 225) < t.orb)) {
               code = 9;  //9 pour sesqui-carré 
            } else if (t.fullAspects &&
                  (Math.abs(gap - 30) < t.orb || Math.abs(gap - 330) < t.orb)) {
               code = 10; //10 pour semi-sextile
            } else if (t.fullAspects &&
                  (Math.abs(gap - 45) < t.orb || Math.abs(gap - 315) < t.orb)) {
               code = 11; //11 pour semi-quadrat
            }
            // Example with step 1 and codes 0, 1, 1, 0 on days d1 to d4: day d2 writes "d2:1:p|"
            // and day d4 writes "d3:1:p|", so an aspect yields an opening and a closing segment
            // with the same code.
            if (code != t.lastAspect) {
               if (code > 0) {
                  t.htmlOutput += String.format(Locale.ENGLISH,
                        "%d%02d%02d:%d:%d|",
                        startYear, startMonth, startDay, code, t.planetIndex);
               } else {
                  t.htmlOutput += String.format(Locale.ENGLISH,
                        "%d%02d%02d:%d:%d|",
                        t.prevYear, t.prevMonth, t.prevDay, t.lastAspect, t.planetIndex);
               }
            }
            t.count += 1; // stats
            t.prevMonth = startMonth;
            t.prevDay = startDay;
            t.prevYear = startYear;
            t.lastAspect = code;
         }
         c.close();
         // Example: day 30 of month 1 with step 3 gives 33 > 31, so day 2 of month 2. At most one
         // month length is subtracted per step.
         startDay += t.stepDays;
         // && binds tighter than ||, so this reads as (past the month's length and not February)
         // or (past 28 plus the leap day and February).
         if (startDay > t.monthLengths[startMonth - 1] && startMonth != 2 ||
               startDay > t.monthLengths[1] + (leap ? 1 : 0) && startMonth == 2) {
            startDay -= startMonth == 2 ? t.monthLengths[1] + (leap ? 1 : 0)
                  : t.monthLengths[startMonth - 1];
            startMonth++;
            if (startMonth > 12) {
               startMonth -= 12;
               startYear++;
               leap = (startYear % 4 == 0 && startYear % 100 != 0) ||
                     (startYear % 400 == 0);
               // Runs on the main thread's looper each time the walk enters a new year, with that
               // year.
               new Handler(Looper.getMainLooper()).post(new YearProgressTask(t, startYear));
            }
         }
         // On stop, htmlOutput still holds the raw segments and textOutput still holds the
         // constructor's value.
         if (t.stopRequested) {
            t.database.close();
            db.close();
            return false;
         }
      }
      t.database.close();
      db.close();
      // Each segment: yyyymmdd:aspect:planet
      String[] segments = t.htmlOutput.split("\\|");
      // Both outputs restart here, replacing whatever the constructor seeded.
      t.htmlOutput = "<ul>";
      t.textOutput = "<ul>";
      int prevCode = 0;
      boolean hasPrev = false;
      for (int s = 0; s < segments.length; s++) {
         // Splitting an empty string gives one empty element, e.g. when no aspect was found at
         // all.
         if (segments[s].isEmpty()) {
            continue;
         }
         String[] parts = segments[s].split(":");
         // No entry is open at the first segment or after a closing one, so this segment opens one.
         if (!hasPrev) {
            // Field 1 is the aspect code and field 2 the planet index.
            prevCode = Integer.parseInt(parts[1]);
            int year = Integer.parseInt(parts[0].substring(0, 4));
            int month = Integer.parseInt(parts[0].substring(4, 6));
            int day = Integer.parseInt(parts[0].substring(6, 8));
            int planet = Integer.parseInt(parts[2]);
            t.htmlOutput = AstroUtils.appendFormat(Locale.ENGLISH,
                  "<li>From %02d-%02d-%d ", new Object[]{month, day, year},
                  new StringBuilder().append(t.htmlOutput));
            // The text list shows only month name and year, while the HTML list shows month, day
            // and year.
            t.textOutput = AstroUtils.appendFormat(Locale.ENGLISH, "<li>From %s %d ➽ ",
                  new Object[]{t.monthLabels[month - 1], year},
                  new StringBuilder().append(t.textOutput));
            // The body glyph appears on both sides of the aspect glyph because transit and chart
            // use the same planet index.
            t.htmlOutput = AstroUtils.appendFormat(Locale.ENGLISH,
                  " <span class='astro'>%s %s %s</span></li>",
                  new Object[]{planetGlyphs.substring(planet, planet + 1),
                        aspectGlyphs.substring(prevCode - 1, prevCode),
                        planetGlyphs.substring(planet, planet + 1)},
                  new StringBuilder().append(t.htmlOutput));
            t.textOutput = AstroUtils.appendFormat(Locale.ENGLISH, "%s %s %s</li>",
                  new Object[]{t.planetLabels[planet], t.aspectLabels[prevCode - 1],
                        t.planetLabels[planet]},
                  new StringBuilder().append(t.textOutput));
            hasPrev = true;
         } else {
            int code = Integer.parseInt(parts[1]);
            // A repeat of the same code is the closing segment of the open entry.
            if (code == prevCode) {
               if (hasPrev) {
                  parts = segments[s].split(":");
                  int year = Integer.parseInt(parts[0].substring(0, 4));
                  int month = Integer.parseInt(parts[0].substring(4, 6));
                  int day = Integer.parseInt(parts[0].substring(6, 8));
                  int planet = Integer.parseInt(parts[2]);
                  t.htmlOutput = AstroUtils.appendFormat(Locale.ENGLISH, "<li>to %02d-%02d-%d ",
                        new Object[]{month, day, year},
                        new StringBuilder().append(t.htmlOutput));
                  t.textOutput = AstroUtils.appendFormat(Locale.ENGLISH, "<li>to %s %d ➽ ",
                        new Object[]{t.monthLabels[month - 1], year},
                        new StringBuilder().append(t.textOutput));
                  t.htmlOutput = AstroUtils.appendFormat(Locale.ENGLISH,
                        " <span class='astro'>%s %s %s</span></li>",
                        new Object[]{planetGlyphs.substring(planet, planet + 1),
                              aspectGlyphs.substring(prevCode - 1, prevCode),
                              planetGlyphs.substring(planet, planet + 1)},
                        new StringBuilder().append(t.htmlOutput));
                  t.textOutput = AstroUtils.appendFormat(Locale.ENGLISH, "%s %s %s</li>",
                        new Object[]{t.planetLabels[planet], t.aspectLabels[prevCode - 1],
                              t.planetLabels[planet]},
                        new StringBuilder().append(t.textOutput));
                  // The entry is closed, so the next segment opens a new one.
                  hasPrev = false;
               }
            } else {
               // A different code means a new aspect began without a closing segment: the open
               // entry is closed with the date of segment s-1, which is the segment that opened
               // it, and this segment opens the next entry.
               parts = segments[s - 1].split(":");
               int prevYear2 = Integer.parseInt(parts[0].substring(0, 4));
               int prevMonth2 = Integer.parseInt(parts[0].substring(4, 6));
               int prevDay2 = Integer.parseInt(parts[0].substring(6, 8));
               int prevPlanet = Integer.parseInt(parts[2]);
               t.htmlOutput = AstroUtils.appendFormat(Locale.ENGLISH, "<li>to %02d-%02d-%d ",
                     new Object[]{prevMonth2, prevDay2, prevYear2},
                     new StringBuilder().append(t.htmlOutput));
               t.textOutput = AstroUtils.appendFormat(Locale.ENGLISH, "<li>to %s %d ➽ ",
                     new Object[]{t.monthLabels[prevMonth2 - 1], prevYear2},
                     new StringBuilder().append(t.textOutput));
               t.htmlOutput = AstroUtils.appendFormat(Locale.ENGLISH,
                     " <span class='astro'>%s %s %s</span></li>",
                     new Object[]{planetGlyphs.substring(prevPlanet, prevPlanet + 1),
                           aspectGlyphs.substring(prevCode - 1, prevCode),
                           planetGlyphs.substring(prevPlanet, prevPlanet + 1)},
                     new StringBuilder().append(t.htmlOutput));
               t.textOutput = AstroUtils.appendFormat(Locale.ENGLISH, "%s %s %s</li>",
                     new Object[]{t.planetLabels[prevPlanet], t.aspectLabels[prevCode - 1],
                           t.planetLabels[prevPlanet]},
                     new StringBuilder().append(t.textOutput));
               parts = segments[s].split(":");
               prevCode = Integer.parseInt(parts[1]);
               int newYear = Integer.parseInt(parts[0].substring(0, 4));
               int newMonth = Integer.parseInt(parts[0].substring(4, 6));
               int newDay = Integer.parseInt(parts[0].substring(6, 8));
               int newPlanet = Integer.parseInt(parts[2]);
               t.htmlOutput = AstroUtils.appendFormat(Locale.ENGLISH, "<li>From %02d-%02d-%d ",
                     new Object[]{newMonth, newDay, newYear},
                     new StringBuilder().append(t.htmlOutput));
               t.textOutput = AstroUtils.appendFormat(Locale.ENGLISH, "<li>From %s %d ➽ ",
                     new Object[]{t.monthLabels[newMonth - 1], newYear},
                     new StringBuilder().append(t.textOutput));
               t.htmlOutput = AstroUtils.appendFormat(Locale.ENGLISH,
                     " <span class='astro'>%s %s %s</span></li>",
                     new Object[]{planetGlyphs.substring(newPlanet, newPlanet + 1),
                           aspectGlyphs.substring(prevCode - 1, prevCode),
                           planetGlyphs.substring(newPlanet, newPlanet + 1)},
                     new StringBuilder().append(t.htmlOutput));
               t.textOutput = AstroUtils.appendFormat(Locale.ENGLISH, "%s %s %s</li>",
                     new Object[]{t.planetLabels[newPlanet], t.aspectLabels[prevCode - 1],
                           t.planetLabels[newPlanet]},
                     new StringBuilder().append(t.textOutput));
               hasPrev = true;
            }
         }
      }
      // Closes both lists; entries were appended in the order of the segments, which follows the
      // walk's date order.
      t.htmlOutput = AstroUtils.concat(new StringBuilder(), t.htmlOutput, "</ul>");
      t.textOutput = AstroUtils.concat(new StringBuilder(), t.textOutput, "</ul>");
      return true;
   }

}
