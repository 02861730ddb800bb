/*
 * Computes longitudes and latitudes for fifteen bodies at a given date and time from orbital
 * elements stored as time polynomials. computePositions shifts the hour by the offsets and rolls
 * the calendar date. It turns the date into a day number and a time in 36525-day units. For each
 * body it reads sixteen coefficients in order and solves for the eccentric anomaly, and
 * rotateVector turns in-plane position and velocity into three coordinates. It then makes body 1
 * the origin and recomputes longitudes and angular rates relative to it. All intermediate state
 * lives in public fields, so rotateVector, computeLongitude and normalizeAngle depend on xPart,
 * yPart, period and termIndex being set first, and one instance cannot serve overlapping calls.
 */
package app.ephemeris;

import core.astro.math.helpers.AstroUtils;

/**
 * Per-body arrays have 16 slots: slot 0 is the origin and slots 1 to 15 are the bodies in table
 * order.
 */
public class PlanetPosition {
    public int day;
    public int hour;
    public double angle;
    public int minute;
    public int month;
    public int year;
    /**
     * Read cursor into coefficients, advanced once per nextCoefficient call: sixteen reads per
     * body, 240 for a full run, which matches the table length exactly.
     */
    public int termIndex;
    /**
     * One row per body in loop order, read as a mean-anomaly triple, an eccentricity triple, one
     * semi-major axis value, then perihelion, node and inclination triples; each triple is
     * constant, linear and quadratic coefficients in centuries. Rows misalign unless termIndex is
     * 0 when a run starts.
     */
    public double[] coefficients = {
            358.4758D, 35999.0498D, -0.0002D, 0.01675D, -0.00004D, 0.0D, 1.0D, 101.2208D, 1.7192D, 0.00045D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D,
            102.2794D, 149472.5150D, 0.0D, 0.205614D, 0.00002D, 0.0D, 0.3871D, 28.7538D, 0.3703D, 0.0001D, 47.1459D, 1.1852D, 0.0002D, 7.0090D, 0.00186D, 0.0D,
            34.6127752D, 713.5756219D, 0.0D, 0.382270369D, -0.004694073D, 0.0D, 13.66975144D, 337.407213D, 2.163306646D, 0.0D, 208.1482658D, 1.247724355D, 0.0D, 6.911179715D, 0.0112369550D, 0.0D,
            108.2925D, 7820.36556D, 0.0D, 0.0794314D, 0.0D, 0.0D, 2.7672273D, 71.0794444D, 0.0D, 0.0D, 80.23555556D, 1.3960111D, 0.0D, 10.59694444D, 0.0D, 0.0D,
            106.6641667D, 7806.531667D, 0.0D, 0.2347096D, 0.0D, 0.0D, 2.7704955D, 310.166111D, 0.0D, 0.0D, 172.497222D, 1.39601111D, 0.0D, 34.81416667D, 0.0D, 0.0D,
            267.685D, 8256.081111D, 0.0D, 0.2562318D, 0.0D, 0.0D, 2.6689897D, 245.3752778D, 0.0D, 0.0D, 170.137777D, 1.396011111D, 0.0003083333D, 13.01694444D, 0.0D, 0.0D,
            138.7733333D, 9924.931111D, 0.0D, 0.0902807D, 0.0D, 0.0D, 2.360723D, 149.6386111D, 0.0D, 0.0D, 103.2197222D, 1.396011111D, 0.000308333D, 7.139444444D, 0.0D, 0.0D,
            104.5959D, 138.5369D, 0.0D, 0.0D, 0.0D, 0.0D, 40.99837D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D,
            337.4517D, 101.2176D, 0.0D, 0.0D, 0.0D, 0.0D, 50.667443D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D,
            104.0904D, 80.4057D, 0.0D, 0.0D, 0.0D, 0.0D, 59.214362D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D,
            17.7346D, 70.3863D, 0.0D, 0.0D, 0.0D, 0.0D, 64.816896D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D,
            138.0354D, 62.5D, 0.0D, 0.0D, 0.0D, 0.0D, 70.361652D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D,
            -8.678D, 58.3468D, 0.0D, 0.0D, 0.0D, 0.0D, 73.736476D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D,
            55.9826D, 54.2986D, 0.0D, 0.0D, 0.0D, 0.0D, 77.445895D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D,
            165.3595D, 48.6486D, 0.0D, 0.0D, 0.0D, 0.0D, 83.493733D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D
    };
    /**
     * Time from a fixed epoch in 36525-day units, the variable every nextTerm polynomial is
     * evaluated at.
     */
    public double centuries;
    public double dayFraction;
    public double[] latitudes = new double[16];
    public double[] longitudes = new double[16];
    public int referenceFlag;
    /**
     * Rate of change of each longitude, (vy·x − vx·y)/(x² + y²), the derivative of atan(y/x) given
     * the velocity components.
     */
    public double[] slopes = new double[16];
    /**
     * Full-turn size used by normalizeAngle: 2π while the mean anomaly is reduced, 360 while
     * longitudes in degrees are reduced.
     */
    public double period;
    public double julianDay;
    public double[] xs = new double[16];
    public double[] ys = new double[16];
    public double[] zs = new double[16];
    /**
     * Scratch vector for rotateVector: the caller writes the in-plane components here, and
     * rotateVector leaves the rotated x and y here and returns z.
     */
    public double xPart;
    public double yPart;

    public PlanetPosition() {
        this.termIndex = 0;
    }

    /**
     * Returns {angle, radius} with the angle in [0, 2π): atan gives (−π/2, π/2), a negative result
     * gets π added, and a negative y adds another π. For (1, −1) atan gives −π/4, which becomes
     * 3π/4, then 7π/4.
     */
    public final double[] toPolar(double x, double y) {
        double adjustedY;
        // A zero y becomes a tiny positive value, so y is never zero below, and a point on the
        // negative x axis yields about π rather than 0.
        if (0.0D == y) {
            adjustedY = 1.7453E-9;
        } else {
            adjustedY = y;
        }

        double[] polar = new double[2];
        polar[1] = Math.sqrt(x * x + adjustedY * adjustedY);
        double theta;
        if (0.0D != x) {
            theta = Math.atan(adjustedY / x);
        } else {
            double sign;
            if (0.0D == adjustedY) {
                sign = 0.0D;
            } else if (adjustedY < 0.0D) {
                sign = -1.0D;
            } else {
                sign = 1.0D;
            }

            // With x zero the angle is ±π/2, and −π/2 is then lifted twice, to 3π/2.
            theta = sign * Math.PI / 2.0D;
        }

        if (theta < 0.0D) {
            theta += Math.PI;
        }

        if (adjustedY < 0.0D) {
            theta += Math.PI;
        }

        polar[0] = theta;
        return polar;
    }

    /**
     * Returns the instance's own longitudes array in degrees, so a later call overwrites values
     * the caller still holds. Month is 1-based.
     */
    public double[] computePositions(int day, int month, int year, int hour, int minute, double offsetHours, double extraHours) {
        // days per month for normal and leap years
        int[][] daysInMonth = new int[][]{{0, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31}, {0, 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31}};
        this.day = day;
        this.month = month;
        this.year = year;
        this.minute = minute;
        // Each offset is truncated separately, so 0.5 plus 0.5 adds nothing.
        int adjustedHour = hour + (int)offsetHours + (int)extraHours;
        this.hour = adjustedHour;
        // Only one day of rollback is applied. Example: 1 March 2024, hour 2, offset −5 gives −3,
        // so hour 21, and day 0 becomes the last day of February, 29 in a leap year.
        if (adjustedHour < 0) {
            adjustedHour += 24;
            this.hour = adjustedHour;
            this.day = day - 1;
            if (this.day < 1) {
                this.month = month - 1;
                if (this.month < 1) {
                    this.month = 12;
                    this.year = year - 1;
                }

                int currentYear = this.year;
                int leapIndex;
                // Gregorian leap rule, using the year after any decrement, so rolling back from 1
                // January uses December of the prior year.
                if (currentYear % 4 == 0 && currentYear % 100 != 0 || currentYear % 400 == 0) {
                    leapIndex = 1;
                } else {
                    leapIndex = 0;
                }

                this.day = daysInMonth[leapIndex][this.month];
            }
        } else if (adjustedHour > 23) {
            adjustedHour -= 24;
            this.hour = adjustedHour;
            int nextDay = day + 1;
            this.day = nextDay;
            int leapIndex;
            if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
                leapIndex = 1;
            } else {
                leapIndex = 0;
            }

            // Example: 28 February 2023, hour 22, offset 3 gives hour 1 and day 29, which exceeds
            // 28 and so becomes 1 March.
            if (nextDay > daysInMonth[leapIndex][month]) {
                this.day = nextDay - daysInMonth[leapIndex][month];
                int nextMonth = month + 1;
                this.month = nextMonth;
                if (nextMonth > 12) {
                    this.month = nextMonth - 12;
                    this.year = year + 1;
                }
            }
        }

        this.dayFraction = 0.0D;
        double hours = this.hour;
        double minutes = minute;
        double seconds = 0.0D;
        // Holds decimal hours despite the name, e.g. 21:30 gives 21.5; it is divided by 24 when
        // centuries is formed.
        this.dayFraction = hours + minutes / 60.0D + seconds / 3600.0D;
        int currentMonth = this.month;
        int currentDay = this.day;
        // Julian day number from the calendar date
        long monthCount = ((long)this.year + 4800L) * 12L + currentMonth - 3L;
        long dayCount = (365L * monthCount + (monthCount % 12L * 2L + 7L)) / 12L;
        long julianNumber = monthCount / 48L + currentDay - 32083L + dayCount;
        // Above the threshold the century rule applies: monthCount/4800 and monthCount/1200 count
        // 400-year and 100-year spans.
        if (julianNumber > 2299171L) {
            julianNumber += monthCount / 4800L - monthCount / 1200L + 38L;
        }

        this.julianDay = julianNumber;
        this.centuries = (this.dayFraction / 24.0D + (this.julianDay - 2415020.0D) - 0.5D) / 36525.0D;
        double[] longitudeCopy = new double[16];
        double[] latitudeCopy = new double[16];
        double[] slopeCopy = new double[16];
        double[] velocityXs = new double[16];
        double[] velocityYs = new double[16];
        double[] velocityZs = new double[16];

        // The cursor restarts so each run reads the table from the first row.
        this.termIndex = 0;
        for (int planet = 1; planet <= 15; planet++) {
            // Reset on every pass because the end of each pass sets 360.
            this.period = 6.283185307179586D;
            // With the first row and T = 0.1: 358.4758 + 3599.905 gives 3958.38 degrees, which is
            // 69.087 radians and reduces to 6.2547.
            double meanAnomaly = this.normalizeAngle(this.nextTerm());
            // nextTerm divides by degrees per radian, so multiplying back leaves the bare
            // polynomial, e.g. 0.01675 − 0.00004·T for the first row.
            double eccentricity = this.nextTerm() * 57.29577951308232D;
            double eccentricAnomaly = meanAnomaly;

            // iterative solution of Kepler's equation
            for (int step = 1; step <= 5; ++step) {
                // Five fixed refinements starting from the mean anomaly, with no convergence test.
                eccentricAnomaly = AstroUtils.keplerStep(eccentricAnomaly, eccentricity, meanAnomaly);
            }

            // A single coefficient with no time dependence, so it takes one read instead of three.
            double semiMajorAxis = this.nextCoefficient();
            double axisPower = Math.pow(semiMajorAxis, 1.5D);
            double anomalyRate = 0.01720209D / ((1.0D - Math.cos(eccentricAnomaly) * eccentricity) * axisPower);
            double velocityX = -semiMajorAxis * anomalyRate * Math.sin(eccentricAnomaly);
            double eccentricityTerm = 1.0D - eccentricity * eccentricity;
            double velocityY = Math.pow(Math.abs(eccentricityTerm), 0.5D) * (anomalyRate * semiMajorAxis) * Math.cos(eccentricAnomaly);
            double perihelionArgument = this.nextTerm();
            double ascendingNode = this.nextTerm();
            double inclination = this.nextTerm();
            // rotateVector reads its input from these fields, so they must be set before each
            // call.
            this.xPart = velocityX;
            this.yPart = velocityY;
            double velocityZ = this.rotateVector(perihelionArgument, ascendingNode, inclination);
            velocityXs[planet] = this.xPart;
            velocityYs[planet] = this.yPart;
            velocityZs[planet] = velocityZ;
            // computeLongitude normalizes in degrees, so the full turn switches to 360 before it
            // runs.
            this.period = 360.0D;
            // Position in the orbital plane relative to the focus, using the same √|1 − e²| factor
            // as the velocity.
            this.xPart = (Math.cos(eccentricAnomaly) - eccentricity) * semiMajorAxis;
            double sineTerm = Math.sin(eccentricAnomaly) * semiMajorAxis;
            this.yPart = Math.pow(Math.abs(eccentricityTerm), 0.5D) * sineTerm;
            double z = this.rotateVector(perihelionArgument, ascendingNode, inclination);
            double x = this.xPart;
            double y = this.yPart;
            this.slopes[planet] = (velocityYs[planet] * x - velocityXs[planet] * y) / (y * y + x * x);
            this.xs[planet] = x;
            this.ys[planet] = y;
            this.zs[planet] = z;
            this.computeLongitude(planet);
        }

        // From here on computeLongitude forces the latitude of slot 1 to zero.
        this.referenceFlag = 1;
        this.zs[0] = 0.0D;
        this.ys[0] = 0.0D;
        this.xs[0] = 0.0D;

        // shift all coordinates so that body 1 becomes the origin
        for (int index = 0; index <= 15; index++) {
            longitudeCopy[index] = this.longitudes[index];
            latitudeCopy[index] = this.latitudes[index];
            slopeCopy[index] = this.slopes[index];
            if (index != 1) {
                this.xs[index] -= this.xs[1];
                this.ys[index] -= this.ys[1];
                this.zs[index] -= this.zs[1];
            }
        }

        this.zs[1] = 0.0D;
        this.ys[1] = 0.0D;
        this.xs[1] = 0.0D;
        // After the swap, slot 1 holds the origin as seen from body 1 and slot 0 holds zero.
        double[] swapped = this.swapPair(this.xs[0], this.xs[1]);
        this.xs[0] = swapped[0];
        this.xs[1] = swapped[1];
        swapped = this.swapPair(this.ys[0], this.ys[1]);
        this.ys[0] = swapped[0];
        this.ys[1] = swapped[1];
        swapped = this.swapPair(this.zs[0], this.zs[1]);
        this.zs[0] = swapped[0];
        this.zs[1] = swapped[1];
        swapped = this.swapPair(this.xs[1], this.xs[1]);
        this.xs[1] = swapped[0];
        this.xs[1] = swapped[1];
        swapped = this.swapPair(this.ys[1], this.ys[1]);
        this.ys[1] = swapped[0];
        this.ys[1] = swapped[1];
        swapped = this.swapPair(this.zs[1], this.zs[1]);
        this.zs[1] = swapped[0];
        this.zs[1] = swapped[1];

        // index 2 is skipped
        for (int index = 1; index <= 15; index += index == 1 ? 2 : index != 16 ? 1 : 10) {
            double x = this.xs[index];
            double y = this.ys[index];
            if (index != 1) {
                // Angular rate from the velocity relative to body 1, matching the shifted
                // coordinates.
                this.slopes[index] = ((velocityYs[index] - velocityYs[1]) * x - (velocityXs[index] - velocityXs[1]) * y) / (y * y + x * x);
            }

            this.computeLongitude(index);
        }

        for (int index = 3; index <= 15; ++index) {
            if (this.longitudes[index] > 360.0D) {
                this.longitudes[index] -= 360.0D;
            }
        }

        return this.longitudes;
    }

    /**
     * Subtracts or adds one turn, then falls back to floor division. With period 360, 725 becomes
     * 365, then 365 − 360 = 5.
     */
    public final double normalizeAngle(double value) {
        double fullTurn = this.period;
        if (value >= fullTurn) {
            value -= fullTurn;
        } else if (value < 0.0D) {
            value += fullTurn;
        }

        if (value >= 0.0D && value < fullTurn) {
            return value;
        }

        return value - Math.floor(value / fullTurn) * this.period;
    }

    /**
     * Returns {x, y}. A zero angle is nudged to a tiny value, mirroring toPolar.
     */
    public final double[] toRectangular(double theta, double radius) {
        if (0.0D == theta) {
            theta = 1.7453E-9D;
        }

        return new double[]{Math.cos(theta) * radius, Math.sin(theta) * radius};
    }

    /**
     * The longitude comes from x and y. The latitude is the angle of (radius, z), so a body below
     * the plane gets a value near 360, e.g. −2 degrees comes out as 358.
     */
    public final void computeLongitude(int index) {
        double[] polar = this.toPolar(this.xs[index], this.ys[index]);
        double theta = polar[0];
        double radius = polar[1];
        this.longitudes[index] = this.normalizeAngle(theta * 57.29577951308232D);
        polar = this.toPolar(radius, this.zs[index]);
        double elevation = polar[0];
        double latitude;
        if (this.referenceFlag == 1 && index == 1) {
            latitude = 0.0D;
        } else {
            latitude = elevation;
        }

        this.latitudes[index] = latitude * 57.29577951308232D;
    }

    /**
     * Reading past the 240th value throws ArrayIndexOutOfBoundsException.
     */
    public final double nextCoefficient() {
        return this.coefficients[this.termIndex++];
    }

    /**
     * Evaluates constant + linear·T + quadratic·T² in degrees and returns it in radians.
     */
    public final double nextTerm() {
        double constant = this.nextCoefficient();
        double linear = this.nextCoefficient();
        double quadratic = this.nextCoefficient();
        double time = this.centuries;
        return (quadratic * time * time + (linear * time + constant)) / 57.29577951308232D;
    }

    /**
     * Rotates xPart and yPart through three angles in radians and returns the out-of-plane height.
     * The rotated x and y are left in xPart and yPart, and this.angle is overwritten along the
     * way.
     */
    public final double rotateVector(double perihelionArgument, double ascendingNode, double inclination) {
        double[] polar = this.toPolar(this.xPart, this.yPart);
        double theta = this.angle = polar[0];
        double radius = polar[1];
        // First stage: rotate within the orbital plane by the perihelion argument.
        double[] rect = this.toRectangular(this.angle = theta + perihelionArgument, radius);
        double rotatedX = rect[0];
        this.xPart = rotatedX;
        double rotatedY = rect[1];
        this.yPart = rotatedY;
        this.xPart = rotatedY;
        this.yPart = 0.0D;
        // Second stage: tilt the y component by the inclination, splitting it into tiltedY and a
        // height.
        polar = this.toPolar(rotatedY, 0.0D);
        theta = this.angle = polar[0];
        radius = polar[1];
        rect = this.toRectangular(this.angle = theta + inclination, radius);
        double tiltedY = rect[0];
        this.xPart = tiltedY;
        double height = this.yPart = rect[1];
        this.yPart = tiltedY;
        this.xPart = rotatedX;
        // Third stage: rotate (rotatedX, tiltedY) about the z axis by the node angle.
        polar = this.toPolar(rotatedX, tiltedY);
        theta = this.angle = polar[0];
        radius = polar[1];
        double total = theta + ascendingNode;
        this.angle = total;
        // Wraps a negative total angle into a positive one before converting back.
        if (total < 0.0D) {
            this.angle = total + 6.283185307179586D;
        }

        rect = this.toRectangular(this.angle, radius);
        this.xPart = rect[0];
        this.yPart = rect[1];
        return height;
    }

    /**
     * Returns a new two-element array with the arguments reversed.
     */
    public final double[] swapPair(double first, double second) {
        return new double[]{second, first};
    }
}
