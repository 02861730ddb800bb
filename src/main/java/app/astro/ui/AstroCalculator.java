/*
 * Converts a time in hours and an angle in radians into degrees on a circle. Hours are turned into
 * radians at π/12 per hour. ascendantDegrees and meridianDegrees read siderealTime and
 * latitudeRadians from the fields, and cuspDegrees takes both inputs as arguments. Each formula
 * starts from a plain arctangent, which only covers ±90°, and then uses bands of the hour value to
 * move the result into the right half or quadrant of the circle.
 */
package app.astro.ui;

public class AstroCalculator {
    public double sunLongitude;
    public double moonLongitude;
    public double longitude;
    public double latitude;
    public double[] cusps;
    public double obliquity;
    public double ascendant;
    public double siderealTime;
    public double latitudeRadians;
    public int month;
    public int minute;
    public int year;
    public int dayOfMonth;
    public int second;
    public int hour;

    /**
     * Returns the angle of (cosi, sini) in [0, 2π). atan gives the principal value, a negative
     * result is lifted by π, and a further π is added when sini is negative. Example: cosi=-1 and
     * sini=-1 give atan(1)=π/4, which becomes 5π/4. The input (0, 0) returns π/2.
     */
    public final double atan2Positive(double cosi, double sini) {
        double calc = 0;
        if (cosi != 0) {
            if (sini != 0) calc = Math.atan(sini / cosi);
            else {
                if (cosi < 0) calc = Math.PI;
            }
        } else {
            if (sini < 0) calc = -Math.PI / 2;
            else calc = Math.PI / 2;
        }

        if (calc < 0) calc = calc + Math.PI;
        if (sini < 0) calc = calc + Math.PI;

        return calc;
    }

    public final double ascendantDegrees() {
        double delta;
        double omega;
        double result1;
        // 0.26179938 is π/12, turning siderealTime hours into radians at 15° per hour.
        delta = Math.atan((Math.tan(latitudeRadians) / Math.cos(siderealTime * 0.26179938 + Math.PI / 2)));
        omega = Math.tan(siderealTime * 0.26179938 + Math.PI / 2) * Math.cos(delta) / Math.cos(delta + 0.4092797095927);
        result1 = Math.atan((omega));
        result1 = radiansToDegrees(result1);
        // The shift puts the arctangent into 0–180. Between 6 and 18 hours, a result below 180 is
        // then moved into 180–360.
        if (result1 < 0) result1 = (180 + result1);
        if (siderealTime > 6. && siderealTime < 18. && result1 < 180) {
            result1 = result1 + 180;
        } else if (siderealTime >= 18. && result1 > 180) {
            result1 = result1 - 180;
        }
        return result1;
    }

    /**
     * A single shift of 360 covers angles just outside the range. Anything still outside goes to
     * the floor formula: 800 → 440 → 80, and -400 → -40 → 320.
     */
    public final double normalizeAngle(double angle) {
        if (angle >= 360) angle = angle - 360;
        else if (angle < 0) angle = angle + 360;
        if (angle >= 0 && angle < 360) return angle;
        return angle - Math.floor(angle / 360) * 360;
    }

    public final double meridianDegrees() {
        double theta;
        double result1;
        double logTan;
        theta = (Math.tan(siderealTime * 0.26179938));
        // The tangent is taken in absolute value. exp(ln t + 0.0374376·ln 10) equals
        // t·10^0.0374376, so the first-quadrant angle is scaled by a fixed factor before the bands
        // below place it. A tangent of 0 gives a log of −∞ and still ends at 0°.
        if (theta < 0) theta = -1 * theta;
        logTan = Math.log(theta);
        result1 = Math.atan(Math.exp(logTan + 0.0374376 * Math.log(10)));
        result1 = radiansToDegrees(result1);

        // Quarter-day bands of siderealTime mirror or shift the first-quadrant result into the right
        // half-circle.
        if (siderealTime >= 6. && siderealTime < 12.) result1 = 180 - result1;
        if (siderealTime >= 12. && siderealTime < 18.) result1 = result1 + 180;
        if (siderealTime >= 18. && siderealTime < 24.) result1 = 360 - result1;

        return result1;
    }

    /**
     * Folds the arctangent into [0, π). From 6 hours on, it then adds π; above 18 hours, a value
     * over π loses that π again. 1.5707963 is π/2 written out. Example: time 20 with a folded
     * omega of 0.5 gives 0.5+π, which drops back to 0.5, about 28.6°.
     */
    public final double cuspDegrees(double time, double pole) {
        double delta;
        double omega;
        double theta;
        theta = time;
        delta = Math.atan(Math.tan(pole) / Math.cos(Math.PI / 2 + theta * 0.26179938));
        omega = Math.atan(Math.tan(theta * 0.26179938 + 1.5707963) * Math.cos(delta) / Math.cos(delta + 0.4092797));
        if (omega < 0) omega = Math.PI + omega;
        if (theta >= 6. && omega < Math.PI) omega = Math.PI + omega;
        return radiansToDegrees(theta > 18. && omega > Math.PI ? omega - Math.PI : omega);
    }

    public final double radiansToDegrees(double rad) {
        return (rad * 180) / Math.PI;
    }

}
