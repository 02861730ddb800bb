/*
 * Static one-line helpers: product and sine terms added to or subtracted from an accumulator, one
 * Kepler step, an angle scaling, and StringBuilder appends that return the builder's whole text.
 */
package core.astro.math.helpers;

import java.util.Locale;

/**
 * Small arithmetic and text helpers shared by the calculations and reports.
 */
public class AstroUtils {

    /** acc + a*k*b */
    public static double addProduct3(double a, double k, double b, double acc) {
        return acc + a * k * b;
    }

    /** acc - a*k*b */
    public static double subProduct3(double a, double k, double b, double acc) {
        return acc - a * k * b;
    }

    /** acc + a*k*b*c */
    public static double addProduct4(double a, double k, double b, double c, double acc) {
        return acc + a * k * b * c;
    }

    /** One fixed-point step of Kepler's equation. */
    public static double keplerStep(double E, double e, double M) {
        // Repeated from E = M, this converges to the root of Kepler's equation when e is below 1;
        // angles are in radians.
        return Math.sin(E) * e + M;
    }

    public static double periodic(double x, double a, double acc) {
        return acc + a * Math.sin(x);
    }

    public static double periodicSum(double x, double a, double acc) {
        // This subtracts a*sin(x) from acc, and periodicCross below subtracts too.
        return acc - a * Math.sin(x);
    }

    public static double periodicDiff(double x, double y, double a, double acc) {
        return acc + a * Math.sin(x - y);
    }

    public static double periodicCross(double x, double y, double a, double acc) {
        return acc - a * Math.sin(x + y);
    }

    public static double periodicPair(double x, double y, double a, double acc) {
        return acc + a * Math.sin(x + y);
    }

    /** Angle on the wheel: v*mul/div - sub + add. */
    public static double wheelAngle(double v, double mul, double div, double sub, double add) {
        // It multiplies before dividing: v = 90, mul = 2, div = 3, sub = 10, add = 5 gives 60 - 10
        // + 5 = 55.
        return v * mul / div - sub + add;
    }

    public static double polarX(double ang, double r1, double r2, double r3, double c1, double c2, double c3) {
        // Returns r1*cos(ang) + c1, with ang in radians.
        return r1 * Math.cos(ang) + c1;
    }

    public static StringBuilder newBuilder(String s) {
        return new StringBuilder(s);
    }

    public static String appendFormat(Locale l, String fmt, Object[] args, StringBuilder sb) {
        // Returns the builder's whole text, not just the formatted piece, and sb keeps the append.
        return sb.append(String.format(l, fmt, args)).toString();
    }

    public static String concat(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    public static String appendAll(StringBuilder sb, String... parts) {
        for (String part : parts) sb.append(part);
        return sb.toString();
    }

    public static StringBuilder appendLetterAt(String letters, int i, StringBuilder sb, String suffix) {
        // An index outside letters throws StringIndexOutOfBoundsException.
        return sb.append(letters.charAt(i)).append(suffix);
    }
}
