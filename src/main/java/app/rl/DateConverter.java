/*
 * Finds the calendar date and time at which moonLongitude's result equals the chart's
 * planetLongitudes[1], and stores it in the public fields. Time is carried as Julian millennia
 * from noon of dayNumber(1, 1, 2000). julianMillennia builds that value from the start date, and
 * computeDate steps it until the gap is within tolerance, then rebuilds the calendar fields by
 * hand. Read the fields only after computeDate returns true.
 */
package app.rl;

import app.astro.ui.ChartData;
import core.astro.math.helpers.AstroUtils;


public class DateConverter {
	public int day;
	public int month;
	public int year;
	public int hour;
	public int minute;

	/**
	 * Returns false and leaves the fields untouched when the start year or month is not positive.
	 * A day of 0 is taken as the 15th.
	 */
	public boolean computeDate (ChartData chart_data, int year_start, int month_start, int day_start) {
      double sens;

      if (day_start == 0)
    	  day_start = 15;

      if (year_start <= 0 || month_start <= 0)
        return false;

      double JDE = julianMillennia(day_start, month_start, year_start, 0, 0, 0);

      // step the date until the computed longitude matches the chart's planetLongitudes[1]
      do {
        double Corr8 = moonLongitude(JDE);

        double diffng = chart_data.planetLongitudes[1] - Corr8;

        // Folds the gap into -180..180 for target and computed values on opposite sides of 0°.
        if (diffng > 180.0) {
          diffng -= 360.0;
        } else if (diffng < -180.0) {
          diffng += 360.0;
        }

        sens = -1.0;
        // 2.77e-05 degrees is about 0.1 arcsecond, and this break is the loop's only exit.
        if (Math.abs(diffng) < 2.77e-05 || Math.abs(360.0 - diffng) < 2.77e-05)
          break;

        if (diffng < 0.0)
          diffng = Math.abs(diffng);
        else
          sens = 1.0;

        // Each degree of gap moves the date by 1/12 day, and sens restores the sign that abs
        // removed. A gap of -24 degrees moves JDE back 2 days, which is 2 / 365250 millennia.
        JDE += diffng / 12.0 / 365250.0 * sens;
      } while( true );

      // convert millennia since 2000 back to a calendar date
      int Mois[][] = {{0, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31},
                      {0, 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31}};
      int MoisC[][] = {{0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334, 365},
                       {0, 31, 60, 91, 121, 152, 182, 213, 244, 274, 305, 335, 366}};
      int rttAnnee, Bissextile;
      int mois, jour, heure;
      double rtt, rttReste;

      // JDE * 365250 counts days from noon of the epoch day. Adding 0.5 counts from midnight
      // instead, so the fraction of rtt is the time of day.
      rtt = 365250.0 * JDE + 0.5;

      // sens now marks whether rtt is at or after that midnight (1) or before it (-1).
      if (!(rtt < 0.0))
        sens = 1.0;

      rttAnnee = 2000;
      rttReste = rtt;
      // Moves rttAnnee away from 2000 one year at a time, removing or adding the length of the
      // year currently in rttAnnee, until rttReste fits within one year.
      do {
        Bissextile = (rttAnnee % 4 == 0 && rttAnnee % 100 != 0 || rttAnnee % 400 == 0) ? 1 : 0;
        if (rttReste > 0.0) {
          if (rttReste > MoisC[Bissextile][12]) {
            rttReste -= MoisC[Bissextile][12];
            rttAnnee += 1;
          } else
            break;
        } else {
          if (rttReste < MoisC[Bissextile][12]) {
            rttReste += MoisC[Bissextile][12];
            rttAnnee -= 1;
          } else
            break;
        }
      } while( true );

      mois = 0;
      jour = 0;
      // MoisC holds cumulative days per month, and the first total, searching from December down,
      // that rttReste exceeds gives the month. For 40.3 days into a leap year, m = 1 matches,
      // giving month 2 and day 40 - 31 + 1 = 10.
      if (sens > 0.0) {
        for (int m = 12; m > 0; m--) {
          if (rttReste > MoisC[Bissextile][m]) {
            mois = m + 1;
            jour = (int)rttReste - MoisC[Bissextile][m] + 1;
            break;
          }
        }
      }
      else {
        Bissextile = (rttAnnee % 4 == 0 && rttAnnee % 100 != 0 || rttAnnee % 400 == 0) ? 1 : 0;
        for (int m = 12; m > 0; m--) {
          if (rttReste > MoisC[Bissextile][m]) {
            mois = m + 1;
            jour = (int)rttReste - MoisC[Bissextile][m];
            if (Bissextile > 0) {
              jour += 1;
              if (jour == MoisC[Bissextile][m]) {
                mois += 1;
                if (mois == 12) {
                  rttAnnee += 1;
                  mois = 1;
                }
                jour = 1;
              }
            } else {
              if (jour == 0) {
                mois -= 1;
                jour = Mois[Bissextile][mois];
              }
            }
            break;
          }
        }
      }

      // No month matches while rttReste is within January's 31 days. After the epoch, a remainder
      // of 5.2 gives the 6th of January.
      if (mois <= 0 || jour <= 0) {
        if (sens < 0.0) {
          if (JDE < julianMillennia (1, 1, rttAnnee, 0, 0, 0)) {
            rttAnnee -= 1;
            mois = 12;
            jour = 31;
          } else {
            jour = Bissextile + (int)rttReste;
            mois = 1;
          }
        } else {
          jour = (int)rttReste + 1;
          mois = 1;
        }
      }

      // An rtt fraction of 0.75 gives 18.0 hours, so hour 18 and minute 0.
      double rttHeure = 24.0 * (rtt - Math.floor(rtt));
      heure = (int)rttHeure;
      double fractionHeure = rttHeure - heure;
      int minutes = (int)(60.0 * fractionHeure);

      double rttMinutes = minutes / 60.0;
      int secondes = (int)((fractionHeure - rttMinutes) * 3600.0 + 0.5);

      // Seconds are rounded and not stored. Reaching 60, as from 14:59:59.6, carries to 15:00, and
      // a carry past midnight advances the day, month and year.
      while (secondes >= 60) {
        secondes -= 60;
        minutes += 1;
        if (minutes == 60) {
          heure += 1;
          if (heure == 24) {
            jour += 1;
            Bissextile = (rttAnnee % 4 == 0 && rttAnnee % 100 != 0 || rttAnnee % 400 == 0) ? 1 : 0;
            if (jour > Mois[Bissextile][mois]) {
              jour -= Mois[Bissextile][mois];
              mois += 1;
              if (mois > 12) {
                rttAnnee += 1;
                mois = 1;
  	          }
            }
            heure = 0;
          }
          minutes = 0;
        }
      }

      this.day = jour;
      this.month = mois;
      this.year = rttAnnee;
      this.hour = heure;
      this.minute = minutes;

      return true;
    }

    /**
     * Counts 31 days per month and 365 per year, then adds leap days with January and February
     * treated as part of the year before. Months after February are then trimmed: for March,
     * (int)(2 * 0.4 + 2.7) = 3, so 62 becomes 59. The final constant cancels in julianMillennia,
     * which only takes differences.
     */
    public final double dayNumber(int day, int month, int year) {
        double dayNumber;

        dayNumber = 31.0 * (month - 1) + year * 365.0 + day;

        if (month <= 2)
            --year;

        dayNumber += (year / 4);
        dayNumber -= (year / 100);
        dayNumber += (year / 400);

        if (month > 2)
            dayNumber -= (int)((month - 1) * 0.4 + 2.7);

        return dayNumber - 694325.0;
    }

    /**
     * Returns the days from noon of dayNumber(1, 1, 2000) divided by 365250, and the 365 added on
     * both sides cancels. 00:00 of the following day gives 0.5 / 365250.
     */
    public final double julianMillennia(int jour, int mois, int annee, int heure, int minutes, int secondes) {
        double tt;
        tt = (double) secondes / 3600 + ((double) minutes / 60 + heure);
        tt = dayNumber(jour, mois, annee) + 365.0 + tt / 24 - (dayNumber(1, 1, 2000) + 365.5);
        tt = tt / 365250;
        return tt;
    }


	/** Geocentric longitude of the Moon in degrees, 0..360, at JDE Julian millennia from J2000. */
	public static double moonLongitude(double JDE) {
        double T12 = 10.0 * JDE;
        double T2 = T12 * T12;

        double LongMoy2 = 7771.377144 * T12 + 5.19846674 - 2.8509468e-05 * T2;
        double AnomVraie = 8433.466157 * T12 + 1.627905233 - 5.9453671e-05 * T2;
        double AnomlMoy = 0.00015696909 * T2 + (8328.691424 * T12 + 2.355555898);
        double AnomMoyenne = 628.3019549 * T12 + 6.240060126 - 2.7198047e-06 * T2;

        // Corr is threaded through every AstroUtils call, and in a nested chain the innermost call
        // runs first.
        double Corr = AstroUtils.periodic(AnomlMoy, 0.10975981, T12 * 8399.709112 + 3.810344426 - T2 * 2.3209485e-05);
        double AnomlMoy2 = AnomlMoy * 2.0;
        Corr = AstroUtils.periodic(AnomlMoy2, 0.003728314, Corr);
        double AnomlMoy3 = AnomlMoy * 3.0;
        Corr = AstroUtils.periodic(AnomlMoy3, 0.0001751147, Corr);
        double LongMoy2x2 = LongMoy2 * 2.0;
        Corr = AstroUtils.periodicSum(LongMoy2, 0.00060674432,
                AstroUtils.periodicSum(AnomMoyenne, 0.0032390886, AstroUtils.periodic(LongMoy2x2, 0.0114895994, Corr)));
        double ArgDiff = LongMoy2x2 - AnomlMoy;
        Corr = AstroUtils.periodic(ArgDiff, 0.02223564, Corr);
        double AnomVraie2 = AnomVraie * 2.0;
        Corr = AstroUtils.periodicDiff(ArgDiff, AnomMoyenne, 0.00099852225,
                AstroUtils.periodicDiff(LongMoy2x2, AnomlMoy2, 0.0010261566, AstroUtils.periodicSum(AnomVraie2, 0.0019955415, Corr)));
        double ArgSomme = LongMoy2x2 + AnomlMoy;
        Corr = AstroUtils.periodicCross(AnomVraie2, AnomlMoy, 0.00021865097,
                AstroUtils.periodicDiff(LongMoy2x2, AnomVraie2, 0.0002674717,
                AstroUtils.periodicCross(AnomlMoy, AnomMoyenne, 0.00053169516,
                AstroUtils.periodicDiff(AnomlMoy, AnomMoyenne, 0.00071602132,
                AstroUtils.periodicDiff(LongMoy2x2, AnomMoyenne, 0.00080066979, AstroUtils.periodic(ArgSomme, 0.00093059986, Corr))))))
                - Math.sin(AnomVraie2 - AnomlMoy) * 0.00019164684;
        double LongMoy2x4 = 4.0 * LongMoy2;
        Corr = AstroUtils.periodic(LongMoy2x4, 6.7389101e-05,
                AstroUtils.periodicPair(AnomlMoy2, LongMoy2x2, 6.9764688e-05,
                AstroUtils.periodicDiff(ArgSomme, AnomMoyenne, 7.0685834e-05,
                AstroUtils.periodicPair(LongMoy2, AnomlMoy, 8.7363425e-05,
                AstroUtils.periodicCross(LongMoy2x2, AnomMoyenne, 0.0001183915,
                AstroUtils.periodicCross(ArgDiff, AnomMoyenne, 0.00013802645,
                AstroUtils.periodicDiff(LongMoy2x4, AnomlMoy2, 0.00014917716, AstroUtils.periodicDiff(LongMoy2x4, AnomlMoy, 0.00018631389, Corr))))
                - Math.sin(LongMoy2 - AnomlMoy) * 9.0223826e-05))));

        // radians to degrees, normalised to 0..360
        double Corr8 = (Math.sin(LongMoy2x2 - AnomlMoy3) * 6.394692e-05 + Corr) % (2 * Math.PI) * 180.0 / Math.PI;
        while (Corr8 > 360.0)
          Corr8 -= 360.0;
        // Java's % keeps the dividend's sign, so a negative total is still negative here and is
        // lifted into 0..360 by adding whole turns.
        while (Corr8 < 0.0)
          Corr8 += 360.0;
        while (Corr8 > 360.0)
          Corr8 -= 360.0;
        return Corr8;
	}
}
