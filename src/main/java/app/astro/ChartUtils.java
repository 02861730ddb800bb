/*
 * Holds an Android Context and chart, and offers pure helpers: which of twelve houses an angle
 * falls in, which aspect two longitudes form, and a longitude as degrees and minutes within its
 * sign.
 */
package app.astro;

import android.content.Context;

import app.astro.ui.ChartData;

import java.util.Locale;

public class ChartUtils {

    public Context context;
    public ChartData chart;

    public ChartUtils(Context context, ChartData chart) {
        this.context = context;
        this.chart = chart;
    }

    // Index of the segment between consecutive cusps that contains the angle, wrapping past the last cusp.
    public final int findHouseIndex(double[] houseCusps, double angle_deg) {
        // Reads twelve cusps in order; segment 11 closes back to cusp 0.
        for (int i = 0; i < 12; i++) {
            double start = houseCusps[i];
            double end = (i == 11) ? houseCusps[0] : houseCusps[i + 1];
            if (start < end) {
                if (angle_deg >= start && angle_deg < end) return i;
            } else {
                // This segment crosses 0 degrees, so either side matches: cusps 350 and 20 contain
                // 5.
                if (angle_deg >= start || angle_deg < end) return i;
            }
        }
        return 0;
    }

    // Aspect code within a 0.5 degree orb: 1 = 0, 2 = 60, 3 = 90, 4 = 120, 6 = 180 degrees, 0 = none.
    public final int aspectBetween(double lon1, double lon2) {
        double diff = lon1 - lon2;
        // A negative difference gains one turn, so 10 minus 100 gives 270, a square.
        if (diff < 0) diff += 360;
        if (diff <= 0.5) return 1;
        if (diff >= 359.5) return 1;
        if (diff >= 179.5 && diff <= 180.5) return 6;
        if (diff >= 89.5 && diff <= 90.5) return 3;
        if (diff >= 269.5 && diff <= 270.5) return 3;
        if (diff >= 119.5 && diff <= 120.5) return 4;
        if (diff >= 239.5 && diff <= 240.5) return 4;
        if (diff >= 59.5 && diff <= 60.5) return 2;
        if (diff >= 299.5 && diff <= 300.5) return 2;
        return 0;
    }

    public final String formatDegrees(double deg) {
        int signIdx = (int) (deg / 30.0);
        double signDeg = deg - (signIdx * 30.0);
        int degInSign = (int) signDeg;
        // The whole value's fraction equals the in-sign fraction, so 45.5 gives 15°30’.
        int min = (int) ((deg - (int) deg) * 60.0);
        return String.format(Locale.ENGLISH, "%02d\u00B0%02d\u2019", degInSign, min);
    }
}
