/*
 * Scans the ephemerides table one date at a time, from the thread's start date to its end date in
 * steps of stepDays. It lists the days whose stored angles form enough aspects with a fixed set of
 * points. Each day's row is read into search.angles and compared against planetLongitudes and two
 * house cusps, and up to 12 hits are coded by the size of the gap. Days with at least span hits
 * are appended as list items to htmlOutput and textOutput. Progress and completion reach
 * search.callback through tasks posted to the main looper; when resumed is set, the work is handed
 * to TransitThread.computeTransits instead.
 */
package app.ephemeris2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.Locale;

public class TransitSearchTask implements Runnable
{
    /**
     * Supplies the settings (dates, step, orb, span, selected columns, reference points) and
     * receives the outputs and the counters pending and nTotal.
     */
    public final TransitThread search;

    public void run()
    {
        if (!search.resumed)
        {
            // The walk advances local copies, so the thread's start date fields are left
            // unchanged.
            int day = search.startDay;
            int month = search.startMonth;
            int year = search.startYear;
            // Gregorian rule: 2024 and 2000 are leap years, 1900 is not. It is recomputed only
            // when the year rolls over further down.
            boolean leap = (year%4 == 0 && year%100 != 0) || (year%400 == 0);
            // The end date becomes a zero-padded yyyymmdd string, so a plain string comparison
            // orders it like a date; for example "20240105" sorts after "20231231". This holds
            // while both years have four digits.
            String todayStr = String.format(Locale.ENGLISH,"%d%02d%02d", search.endYear, search.endMonth, search.endDay);
            // Holds one angle per PLANET_NAMES column.
            search.angles = new double[search.PLANET_NAMES.length];
            SQLiteDatabase db = search.database.getReadableDatabase();
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables("ephemerides");
            while (true)
            {
                // The date is built only from ints, so the literal holds nothing but digits. It
                // must match the table's date column exactly, or no row is found.
                String whereClause = String.format(Locale.ENGLISH, "date='%s'", String.format(Locale.ENGLISH,
                        "%d%02d%02d", year, month, day));
                String date = String.format(Locale.ENGLISH,"%d%02d%02d", year, month, day);
                // The end date itself is still scanned; only a date past it ends the walk, which
                // closes the helper and the database and appends the closing </ul> to both
                // outputs.
                if ((todayStr.compareTo(date)) < 0)
                {
                    search.database.close();
                    db.close();
                    search.htmlOutput += "</ul>";
                    search.textOutput += "</ul>";
                    break;
                }
                // A date with no row leaves moveToFirst false: that day adds nothing, but the
                // cursor is still closed and the walk still steps on.
                Cursor cursor = queryBuilder.query(db, search.PLANET_NAMES, whereClause, null, null, null, null);
                if (cursor.moveToFirst())
                {
                    int q;
                    for (q = 0; q < search.PLANET_NAMES.length; q++)
                    {
                        // Columns are looked up by name, so angles[q] lines up with
                        // PLANET_NAMES[q] and selected[q] whatever the column order in the table.
                        search.angles[q] = cursor.getDouble(cursor.getColumnIndex(search.PLANET_NAMES[q]));
                    }
                    // The three arrays are parallel: entry n holds the reference point, the
                    // matched column and the aspect code of the nth hit. Their size of 12 matches
                    // the loop guards, which stop before a 13th entry is written.
                    int aspectsCount = 0;
                    int[] idxP1 = new int[12];
                    int[] idxP2 = new int[12];
                    int[] idxNum = new int[12];
                    Arrays.fill(idxP1, 0);
                    Arrays.fill(idxP2, 0);
                    Arrays.fill(idxNum, 0);
                    // points 0-9 and 13-14 are compared with every selected angle of the day; 10-12 are skipped
                    q = 0;
                    // Points are scanned in order, and columns within each point, so when more
                    // than 12 hits exist the earliest points win and the rest of the day is
                    // ignored.
                    while ((q <= 14) && (aspectsCount != 12))
                    {
                        for (int k = 0; k < search.PLANET_NAMES.length && aspectsCount != 12; k++)
                        {
                            if (search.selected[k])
                            {
                                double degre;
                                if (q < 10)
                                {
                                    // The gap is taken between absolute values, so a negative
                                    // stored value counts by its magnitude.
                                    degre = Math.abs(Math.abs(search.planets.planetLongitudes[q]) - Math.abs(search.angles[k]));
                                }
                                else
                                {
                                    // Point 13 is compared through houseCusps[0] and point 14 through
                                    // houseCusps[9].
                                    if (q == 13)
                                    {
                                        degre = Math.abs(Math.abs(search.planets.houseCusps[0]) - Math.abs(search.angles[k]));
                                    }
                                    else
                                    {
                                        if (q == 14)
                                        {
                                            degre = Math.abs(Math.abs(search.planets.houseCusps[9]) - Math.abs(search.angles[k]));
                                        }
                                        else
                                        {
                                            // For points 10 to 12 this only advances k, so every
                                            // column is passed over and q moves on after the loop.
                                            continue;
                                        }
                                    }
                                }
                                // Only gaps just short of a full turn are wrapped. For example, 1
                                // and 358 give 357, which folds to 3, a conjunction for any orb
                                // above 3. A gap such as 200 stays as it is and is caught by the
                                // mirrored targets below.
                                if (degre > 355.0)
                                {
                                    degre = Math.abs(360.0 - degre);
                                }
                                // Every aspect uses the thread's orb. The gap is not folded below
                                // 180, so each angle x is also tested as 360 - x. Codes are 1 at
                                // 0, 2 at 60, 3 at 90, 4 at 120, 5 at 150 and 6 at 180. Codes
                                // index aspectLabels and the glyph string, so renumbering them
                                // changes the output.
                                if (degre < search.orb)
                                {
                                    idxP1[aspectsCount] = q; idxP2[aspectsCount] = k; idxNum[aspectsCount++] = 1;
                                }
                                else
                                {
                                    // The checks run in a fixed order and the first match wins, so
                                    // with a wide orb a gap that fits two targets takes the
                                    // earlier one. With orb 8, a gap of 67 is 7 from 60 and 5 from
                                    // 72, yet it gets code 2 rather than 7 because the 60 test
                                    // comes first.
                                    if ((Math.abs(degre - 90.0) < search.orb) || ((Math.abs(degre - 270.0) < search.orb)))
                                    {
                                        idxP1[aspectsCount] = q; idxP2[aspectsCount] = k; idxNum[aspectsCount++] = 3;
                                    }
                                    else
                                    {
                                        if ((Math.abs(degre - 60.0) < search.orb) || ((Math.abs(degre - 300.0) < search.orb)))
                                        {
                                            idxP1[aspectsCount] = q; idxP2[aspectsCount] = k; idxNum[aspectsCount++] = 2;
                                        }
                                        else
                                        {
                                            if ((Math.abs(degre - 120.0) < search.orb) || ((Math.abs(degre - 240.0) < search.orb)))
                                            {
                                                idxP1[aspectsCount] = q; idxP2[aspectsCount] = k; idxNum[aspectsCount++] = 4;
                                            }
                                            else
                                            {
                                                if ((Math.abs(degre - 180.0) < search.orb))
                                                {
                                                    idxP1[aspectsCount] = q; idxP2[aspectsCount] = k; idxNum[aspectsCount++] = 6;
                                                }
                                                else
                                                {
                                                    if ((Math.abs(degre - 150.0) < search.orb) || ((Math.abs(degre - 210.0) < search.orb)))
                                                    {
                                                        idxP1[aspectsCount] = q; idxP2[aspectsCount] = k; idxNum[aspectsCount++] = 5;
                                                    }
                                                    else
                                                    {
                                                        // Codes 7 to 11 (72, 144, 135, 30 and 45, each with
                                                        // its mirror) are tried only when fullAspects is
                                                        // set; otherwise such gaps give no hit.
                                                        if (search.fullAspects && (Math.abs(degre - 72.0) < search.orb || Math.abs(degre - 288.0) < search.orb))
                                                        {
                                                            idxP1[aspectsCount] = q; idxP2[aspectsCount] = k; idxNum[aspectsCount++] = 7;
                                                        }
                                                        else
                                                        {
                                                            if (search.fullAspects && (Math.abs(degre - 144.0) < search.orb || Math.abs(degre - 216.0) < search.orb))
                                                            {
                                                                idxP1[aspectsCount] = q; idxP2[aspectsCount] = k; idxNum[aspectsCount++] = 8;
                                                            }
                                                            else
                                                            {
                                                                if (search.fullAspects && (Math.abs(degre - 135.0) < search.orb || Math.abs(degre - 225.0) < search.orb))
                                                                {
                                                                    idxP1[aspectsCount] = q; idxP2[aspectsCount] = k; idxNum[aspectsCount++] = 9;
                                                                }
                                                                else
                                                                {
                                                                    if (search.fullAspects && (Math.abs(degre - 30.0) < search.orb || Math.abs(degre - 330.0) < search.orb))
                                                                    {
                                                                        idxP1[aspectsCount] = q; idxP2[aspectsCount] = k; idxNum[aspectsCount++] = 10;
                                                                    }
                                                                    else
                                                                    {
                                                                        if (search.fullAspects && (Math.abs(degre - 45.0) < search.orb || Math.abs(degre - 315.0) < search.orb))
                                                                        {
                                                                            idxP1[aspectsCount] = q; idxP2[aspectsCount] = k; idxNum[aspectsCount++] = 11;
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } // for (k)
                        q++;
                    } // while fewer than 12 found
                    // A day is reported only when its hit count reaches span; with span 0, every
                    // day that has a row is listed, even with no hits.
                    if (aspectsCount >= search.span)
                    {
                        // pending is incremented first and then used as the id, so the nth
                        // reported day gets Afficher(n), which refers to the inner list with id
                        // dten.
                        search.pending++;
                        search.htmlOutput += String.format(Locale.ENGLISH, "<li>%02d-%02d-%d (%d)",month, day, year, aspectsCount);
                        // The month name is taken from monthLabels at month - 1 and upper-cased
                        // with the English locale. The inner list opened here is closed after the
                        // loop.
                        search.textOutput += String.format(Locale.ENGLISH, "<li class='fleche' onclick=\"Afficher(%d)\">%d %s %d (%d aspects)" +
                                        "<ul id='dte%d' style='display:none'>", search.pending, day,
                                search.monthLabels[month - 1].toUpperCase(Locale.ENGLISH), year, aspectsCount,
                                search.pending);
                        // Each hit is written as column, aspect, point: the HTML output takes one
                        // character by index from each of the two strings, and the text output
                        // uses the matching labels.
                        for (int i = 0; i < aspectsCount; i++)
                        {
                            // Only the separator differs: in the HTML output, every hit but the
                            // last is followed by " -".
                            if (i < aspectsCount - 1)
                            {
                                search.htmlOutput += String.format(Locale.ENGLISH," <span class='astro'>%s&nbsp;%s&nbsp;" +
                                                " %s</span> -",
                                        "abcdefghijklmMO".substring(idxP2[i], idxP2[i] + 1),
                                        "rstuvwxyz{|}".substring(idxNum[i] - 1, idxNum[i]),
                                        "abcdefghijklmMO".substring(idxP1[i], idxP1[i] + 1));
                                search.textOutput += String.format(Locale.ENGLISH,"<li>%s %s %s</li>",
                                        search.planetLabels[idxP2[i]], search.aspectLabels[idxNum[i] - 1],
                                        search.planetLabels[idxP1[i]]);
                            }
                            else
                            {
                                search.htmlOutput += String.format(Locale.ENGLISH," <span class='astro'>%s&nbsp;%s&nbsp;%s</span>",
                                        "abcdefghijklmMO".substring(idxP2[i], idxP2[i] + 1),
                                        "rstuvwxyz{|}".substring(idxNum[i] - 1, idxNum[i]),
                                        "abcdefghijklmMO".substring(idxP1[i], idxP1[i] + 1));
                                search.textOutput += String.format(Locale.ENGLISH,"<li>%s %s %s</li>",
                                        search.planetLabels[idxP2[i]], search.aspectLabels[idxNum[i] - 1],
                                        search.planetLabels[idxP1[i]]);
                            }
                        }
                        search.htmlOutput += "</li>";
                        search.textOutput += "</ul></li>";
                        search.nTotal++;
                    }
                }
                cursor.close();
                day += search.stepDays;
                // February's length is monthLengths[1] plus one in leap years. For example, with
                // stepDays 7, 27 February 2024 gives day 34, which is more than 29, so the date
                // becomes 5 March.
                if ((day > search.monthLengths[month - 1] && month != 2) || (day > (search.monthLengths[1] + (leap ? 1 : 0))
                        && month == 2))
                {
                    day -= (month == 2 ? (search.monthLengths[1] + (leap ? 1 : 0)) : search.monthLengths[month - 1]);
                    month++;
                    // Year rollover: 30 December plus 7 gives day 37, and subtracting 31 leaves 6
                    // with month 13, which becomes 6 January of the next year; leap is then
                    // refreshed for that year.
                    if (month > 12)
                    {
                        month -= 12;
                        year++;
                        leap = (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0);
                        // Progress goes to the main looper once for each new year reached, as a
                        // YearProgressTask carrying that year.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new YearProgressTask(search, year));
                    }
                }
                // This is checked after each day, so a stop ends the walk before the next query and
                // closes the database; the finish callback below still reports "ok".
                if (search.stopRequested)
                {
                    search.database.close();
                    db.close();
                    break;
                }
            } // while transiting
        }
        else
            TransitThread.computeTransits(search);
        // accept runs on the main looper whether the walk ran to the end date, was stopped or
        // was resumed.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable()
        {
            public void run()
            {
                // accept receives a fixed "ok"; the results themselves stay in the thread's
                // htmlOutput, textOutput, pending and nTotal.
                search.callback.accept("ok");
            }
        });
    }

    /**
     * Keeps a reference to the thread, so everything run writes is seen through that same object.
     */
    public TransitSearchTask(TransitThread thread)
    {
        search =  thread;
    }
}
