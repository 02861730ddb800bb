/*
 * Computes the same day count as CalendarDate.toJulianDay and turns a date and time into a
 * fraction of 365250 days.
 */
package app.calendar;

public class JulianCalculator {

    public int year, month, day, hour, minute, second;

    public final double julianDay(int jday, int jmonth, int jyear) {
        double jd = (jyear * 365.) + jday + (jmonth - 1) * 31.;
        if (jmonth <= 2) {
            jyear--;
        }
        return jd + jyear/4 - jyear/100 + jyear/400 - (jmonth>2 ? (int)((jmonth - 1)*.4 + 2.7):0) - 694325;
    }

    /**
     * The added 365 and the subtracted 365.50 leave a net half-day offset, so zero falls at noon
     * on January 1, 2000.
     */
    public final double julianMillennia(int mday, int mmonth, int myear, int mhours, int mmins, int msecs) {
        return  (
                    365.
                    +
                    julianDay(mday, mmonth, myear) + (mhours + (mmins + msecs /60.)/60.)/24.
                    -
                    (julianDay(1, 1, 2000) + 365.50 )
                )
                /
                365250.;
    }
}
