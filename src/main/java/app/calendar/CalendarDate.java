/*
 * Holds a day, month and year as public fields, formats them as English text with an HTML
 * superscript ordinal suffix, shifts them by a number of days across month and year boundaries,
 * and converts them to a day count. Month lengths come from daysInMonth with Gregorian leap years,
 * and addDays consults it at each month it crosses. Month must be 1 to 12 before format is called,
 * because it indexes a twelve-name array.
 */
package app.calendar;

import java.util.Locale;

public class CalendarDate {

    public int day = 1;
    public int month = 1;
    public int year = 1900;

    public CalendarDate() {
        toJulianDay();
    }

    public void setDate(int mday, int mmonth, int myear) {
        day=mday;
        month=mmonth;
        year=myear;
        toJulianDay();
    }

    /**
     * Option 1 gives month and day, 2 gives month and year, and any other value adds the year too.
     * For day 22 the suffix becomes nd, for 13 it becomes th, and the starting rd is kept only
     * when the day ends in 3 and is not 13, as with 23. The doubled percent sign prints a literal
     * percent in the style attribute.
     */
    public String format(int option) {
        String [] monthNames = new String[]{
                "January",
                "February",
                "March",
                "April",
                "May",
                "June",
                "July",
                "August",
                "September",
                "October",
                "November",
                "December"
        };
        String s, suffix="rd";
        switch (option) {
            case 1: // month and day
                if (day % 10 == 1 && day != 11) suffix = "st";
                else if (day % 10 == 2 && day != 12) suffix = "nd";
                else if (day % 10 != 3 || day == 13) suffix = "th";
                s = String.format(Locale.ENGLISH,
                        "%s %d<sup style='font-size:80%%'>%s</sup>",
                        monthNames[month - 1], day, suffix);
                break;
            case 2: // month and year
                s = monthNames[month-1] + " " + year;
                break;
            default: // month, day and year
                if (day % 10 == 1 && day != 11) suffix = "st";
                else if (day % 10 == 2 && day != 12) suffix = "nd";
                else if (day % 10 != 3 || day == 13) suffix = "th";
                s = String.format(Locale.ENGLISH,
                        "%s %d<sup style='font-size:80%%'>%s</sup>, %d",
                        monthNames[month - 1], day, suffix, year);
                break;
        }
        return s;
    }

    public final int daysInMonth(int areaMonth, int areaYear) {
        int [] monthLengths = new int[]{0,31,28,31,30,31,30,31,31,30,31,30,31};
        if (areaMonth < 1 || areaMonth > 12) return (-1);
        // Gregorian rule: 1900 is divisible by 4 and 100 but not by 400, so February 1900 has 28
        // days, while 2000 gives 29.
        if (areaMonth == 2 && (((areaYear%4)==0 && (areaYear%100)!=0) || ((areaYear%400)==0))) {
            return (29);
        }
        return (monthLengths[areaMonth]);
    }

    /**
     * Example: January 30, 1900 plus 5 gives 35, which exceeds 31, so it becomes February 4. March
     * 1, 2000 minus 1 gives 0, so the second loop steps back to February and adds its 29 days,
     * giving February 29.
     */
    public void addDays(int ndays) {
        int mday = day;
        int mmonth = month;
        int myear = year;

        // increments
        mday += ndays;
        int _days = daysInMonth(mmonth, myear);
        while (mday > _days) {
            mday -= _days;
            mmonth++;
            if (mmonth > 12) {
                mmonth -= 12;
                myear++;
            }
            _days = daysInMonth(mmonth, myear);
        }

        // anti-chronological
        while (mday < 1) {
            mmonth--;
            if (mmonth < 1) {
                mmonth += 12;
                myear--;
            }
            mday += daysInMonth(mmonth,myear);
        }


        day = mday;
        month = mmonth;
        year = myear;
        toJulianDay();
    }

    public final double toJulianDay() {
        int jday = this.day;
        int jmonth = this.month;
        int jyear = this.year;
        // Counts every month as 31 days, and the term subtracted below corrects that for months
        // after February. For March, (int)(0.8+2.7) is 3, which matches 62 minus the 59 days of
        // January and February. January and February use the previous year for the leap count, so
        // the current year's leap day is counted only from March on.
        double d = jyear * 365.0 + jday + (jmonth - 1) * 31.0;
        if (jmonth <= 2) {
            jyear--;
        }
        return d + Math.floor(jyear / 4) - Math.floor(jyear / 100) + Math.floor(jyear / 400) - (jmonth > 2 ? (int) ((jmonth - 1) * 0.4 + 2.7) : 0) - 694325.0;
    }
}
