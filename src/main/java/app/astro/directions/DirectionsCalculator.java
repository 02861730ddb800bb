package app.astro.directions;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;
import java.util.Locale;

import static java.lang.Math.PI;
import static java.lang.Math.abs;
import static java.lang.Math.atan;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.exp;
import static java.lang.Math.log;
import static java.lang.Math.sin;
import static java.lang.Math.tan;

/**
 * Runs on the DirectionsThread looper. It fills thread.entries with the directions found month by
 * month, builds thread.html from them, and reports "ok" to the callback on the main thread.
 */
public class DirectionsCalculator  implements Runnable
{
    public final DirectionsThread thread;

    public DirectionsCalculator(DirectionsThread thr)
    {
        thread = thr;
    }

    @Override
    public void run()
    {
        // ****************** calculate primary directions to planets and houses cusps ********************************
        double latrd,planrd,pidif,movemc,systaszimut,gravrd;
        double afok,bfok,rektasc;

        // latitude en radians
        latrd = (thread.chart.latitude* PI) / 180;

        // First pass: each of the ten bodies 0..9 is directed in turn and compared against the
        // natal longitudes and the cusps.
        for (int e = 0; e <= 9; e++)
        {
            planrd = (thread.chart.declinations[e] * PI) / 180.0;
            pidif = (thread.chart.rightAscensions[e] *PI) / 180.0;
            gravrd = thread.chart.siderealTime * 15.0 * PI / 180.0;

            afok = sin(latrd) * tan(planrd);
            bfok = cos(latrd);
            movemc = atan2(afok + bfok * cos(gravrd - pidif), sin(gravrd - pidif));
            systaszimut = (movemc * 180.0) / PI;
            // atan2 keeps the quadrant, in (-180°, 180°], so this leaves the angle in [0°, 360°).
            if (systaszimut < 0) systaszimut += 360;

            // Affiche la progression pour chaque planète
            this.thread.showProgress(e);

            // One step per month, from month 1 to rangeYears*12-1. With 84 years that is months 1
            // to 1007, and month 0 is never produced.
            for (int r = 1; r < this.thread.rangeYears * 12; r++)
            {
                // azimut en radians et temps sidéral (20 secondes par mois) en radians
                double azimrd = (systaszimut * PI) / 180.0;
                // Each month adds 20 seconds of sidereal time. Month 12 gives 240/3600 = 0.0667 h,
                // and 0.0667 h times 15° per hour is 1°.
                double tsrd = ((r * 20) / 3600.0 + thread.chart.siderealTime) * 15.0 * PI / 180.0;

                afok = sin(tsrd) * tan(azimrd);
                bfok = cos(latrd);
                double cdem1 = cos(0.40910517666747087); // obliquité de l'écliptique en radians
                double cdem2 = sin(tsrd) * cos(latrd);
                double cfok = sin(0.40910517666747087) * sin(latrd);
                rektasc = atan2((afok - cos(tsrd) * bfok) * cos(azimrd), ((cos(tsrd) * tan(azimrd) + cdem2) * cdem1 + cfok) * cos(azimrd));
                rektasc = (rektasc*180.0) / PI;
                if (rektasc < 0) rektasc += 360.0;

                for (int u=0;u<=9;u++)
                {
                    int aspect=thread.aspectCode(rektasc,thread.chart.planetLongitudes[u]);
                    // Both tests must pass. A match already recorded within 5 months for the same
                    // mover, point and aspect is dropped.
                    if((aspect >0) && thread.isUnique(r,e,u,aspect))
                        thread.entries.add(String.format(Locale.ENGLISH,"%05d:%d:%d:%d:%.4f",r,e,u,aspect,rektasc));
                }
                // denominations pour les maisons => codes
                for (int j = 0; j < 4; j++)
                {
                    int aspect=thread.aspectCode(rektasc,thread.chart.houseCusps[thread.angleCusps[j]]);
                    // Cusps 1, 4, 7 and 10 are recorded under point codes 100 to 103.
                    if((aspect >0) && thread.isUnique(r,e,100+j,aspect))
                        thread.entries.add(String.format(Locale.ENGLISH,"%05d:%d:%d:%d:%.4f",r,e,100+j,aspect,rektasc));
                }
            }

        }

        // Second pass: the Ascendant and Mid-Heaven are recomputed for each month and compared
        // against the natal bodies. They are stored with mover codes 100 and 101.
        for (int r = 1; r < thread.rangeYears * 12; r++) {
            double hogkel, tfok, tfokrd, asc, tanTime, mc, latabs;
            // This is π/12, which converts hours of sidereal time into radians at 15° per hour.
            hogkel = 0.26179938;

            tfok = (r*20) / 3600.0 + thread.chart.siderealTime;
            // Keeps sidereal time in [0, 24) hours so the 6-hour band tests below see a valid
            // value.
            while (tfok>=24.0) {
                tfok -= 24.0;
            }

            while (tfok<0.0) {
                tfok += 24.0;
            }

            latabs = latrd;
            if (latabs < 0.0) latabs *= -1.0;

            tfokrd = tfok * hogkel;
            tanTime = tan(tfokrd);
            // log of a negative number is NaN, so the magnitude is used and the quadrant is
            // restored from tfok below. A zero tangent gives log = -infinity and exp = 0, so mc
            // becomes 0°.
            if (tanTime < 0) tanTime = abs(tanTime);
            mc = log(tanTime);
            mc+= 0.0861276; // ln(1/cos ε)
            mc = atan(exp(mc));
            mc = mc * 180.0 / PI;

            // Each 6-hour band mirrors or shifts the angle into its own quarter of the circle.
            // Below 6 hours the angle is kept as is.
            if (tfok >= 6.0 && tfok < 12.0) mc  = 180.0 - mc;
            if (tfok >= 12.0 && tfok < 18.0) mc  = 180.0 + mc ;
            if (tfok >= 18.0 && tfok < 24.0) mc  = 360.0 - mc;

            while (mc>360) mc += -360.0;
            while (mc<0) mc += +360.0;

            asc = tan(latabs) / cos(tfokrd+1.5707963);
            asc = atan(asc);
            asc = (cos(asc) * tan(tfokrd+1.5707963267948966)) / cos(asc+0.4092797095927);
            asc = atan(asc) * 180.0 / PI;

            // A negative result is first raised by 180°. The hour band then picks which half of
            // the circle the value lies in.
            if (asc < 0.0) asc += 180.0;
            if (tfok > 6.0 && tfok < 18.0 && asc < 180) {
                asc += 180.0;
            } else if (tfok >= 18.0 && asc > 180.0){
                asc += -180.0;
            }

            while (asc>360.0) {
                asc += -360.0;
            }

            // Index order matters: index 0 holds the Ascendant value and index 1 the MC value, and
            // they are stored as codes 100 and 101.
            double [] angles = new double[2];
            angles[0]=asc;
            angles[1]=mc;

            // Affiche la progression pour mc et asc
            this.thread.showProgress(r+1000);

            for (int u = 0; u < 2; u++) {
                for (int e = 0; e <= 9; ++e) {
                    int aspect=thread.aspectCode(angles[u],thread.chart.planetLongitudes[e]);
                    if((aspect >0) && thread.isUnique(r,100+u,e,aspect))
                        thread.entries.add(String.format(Locale.ENGLISH,"%05d:%d:%d:%d:%.4f",r,100+u,e,aspect,angles[u]));
                }
            }

        }

        Log.i("DIRECT", "size " + thread.entries.size());
        // Every entry starts with the month zero-padded to five digits, so this string sort orders
        // entries by month. isUnique also relies on that fixed width.
        Collections.sort(thread.entries);
        thread.resultCount = thread.entries.size(); // Nombre de directions enregistrées

        // ******** Construction de l'affichage html des directions primaires **********/
        int monthly=0;

        StringBuilder html = new StringBuilder();
        html.append("<a name='topdir'></a>");

        html.append(String.format(Locale.ENGLISH, "<h2>Primary Directions of %s</h2>", thread.chart.comment));
        html.append("<table width='100%' cellspacing='0' cellpadding='0' border='0' align='center'>");
        String [] moverAngleNames = {"Ascendant","Mid-Heaven"};
        String [] cuspAngleNames = {"Ascendant","Imum Coeli","Descendant","Mid-Heaven"};
        String monthstr;

        int triyear,trimois;
        String entry;
        int lastYear = 0;
        String[] fields;

        for (int c = 0; c < thread.entries.size(); ++c) {
            entry=thread.entries.get(c);
            Log.i("DIRECT","get("+c+") ["+entry+"]");
            fields=entry.split(":");

            // Affiche pour chaque entrée un % de progression
            this.thread.showProgress(100000 + c*100/thread.entries.size());

            // The first field is the month offset from the chart's month. With month 11 and offset
            // 14, 11 + 14%12 = 13 rolls over to January, and the year gains 14/12 + 1 = 2.
            trimois=thread.parseIntSafe(fields[0]);
            trimois=thread.chart.month+trimois%12;
            triyear=thread.chart.year+thread.parseIntSafe(fields[0])/12;
            if (trimois>12) { trimois+=-12; triyear+=1; }

            monthstr=thread.monthNames[trimois-1].toUpperCase(Locale.ENGLISH);

            // Entries are sorted by month, so years arrive in order and each year opens exactly
            // one group. lastYear 0 means no group is open yet.
            if (triyear != lastYear) // prepare le tableau + les annees dans un lien qui montre ou cache les mois de l'annee
            {
                if (lastYear != 0)
                {
                    html.append("</table></td></tr>\n");
                }
                monthly++;
                // monthly numbers the groups so that the AN anchor, the Voir(n) handler and the
                // tbl row id of one year match. The month rows start hidden.
                html.append(String.format(Locale.ENGLISH, "<tr id='an%d'><td><a name='AN%d'></a><h4 class='lst' onclick='Voir(%d)'>\u27bc %d</h4></td></tr>",triyear,monthly,monthly,triyear));
                html.append(String.format(Locale.ENGLISH, "<tr id=\"tbl%d\" style=\"display:none\"><td><table cellspacing='0' cellpadding='1' border='0' width='100%%'>",monthly));
            }

            // Codes of 100 and above index moverAngleNames or cuspAngleNames through code-100, and
            // lower codes index planetNames. aspectNames is indexed by aspect code minus one.
            if (thread.parseIntSafe(fields[1])>=100) {
                if (thread.parseIntSafe(fields[2])>=100) {
                    html.append (String.format(Locale.ENGLISH, "<tr><td width='18%%'>%s</td><td width='82%%'><b>%s</b> %s with <b>%s</b> radix (from %s)</td></tr>",
                            monthstr,moverAngleNames[thread.parseIntSafe(fields[1])-100],thread.aspectNames[thread.parseIntSafe(fields[3])-1],cuspAngleNames[thread.parseIntSafe(fields[2])-100],thread.formatDegrees(Double.parseDouble(fields[4]))));
                } else {
                    html.append(String.format(Locale.ENGLISH, "<tr><td width='18%%'>%s</td><td width='82%%'><b>%s</b> %s with <b>%s</b> radix (from %s)</td></tr>",
                            monthstr,moverAngleNames[thread.parseIntSafe(fields[1])-100],thread.aspectNames[thread.parseIntSafe(fields[3])-1],thread.planetNames[thread.parseIntSafe(fields[2])],thread.formatDegrees(Double.parseDouble(fields[4]))));
                }
            } else {
                if (thread.parseIntSafe(fields[2])>=100) {
                    html.append(String.format(Locale.ENGLISH, "<tr><td width='18%%'>%s</td><td width='82%%'><b>%s</b> %s with <b>%s</b> radix (from %s)</td></tr>",
                            monthstr,thread.planetNames[thread.parseIntSafe(fields[1])],thread.aspectNames[thread.parseIntSafe(fields[3])-1],cuspAngleNames[thread.parseIntSafe(fields[2])-100],thread.formatDegrees(Double.parseDouble(fields[4]))));
                } else {
                    html.append(String.format(Locale.ENGLISH, "<tr><td width='18%%'>%s</td><td width='82%%'><b>%s</b> %s with <b>%s</b> radix (from %s)</td></tr>",
                            monthstr,thread.planetNames[thread.parseIntSafe(fields[1])],thread.aspectNames[thread.parseIntSafe(fields[3])-1],thread.planetNames[thread.parseIntSafe(fields[2])],thread.formatDegrees(Double.parseDouble(fields[4]))));
                }
            }
            lastYear=triyear;
        }
        html.append("</table></td></tr>"); // ferme le tableau de la dernière année
        html.append("</table>");
        Log.i("DIRECT", "BuildHtml() html.length = " + html.length());

        thread.html = html.toString();

        // html and ready are set before the post, so the callback on the main thread sees the
        // finished result.
        thread.ready = true;
        Log.i("DIRECT","fin des calculs");

        Log.i("DIRECT","Fin des calculs()");

        // Signale la fin des calculs sur le thread principal
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.i("DIRECT","Avant OK");
                thread.callback.accept("ok");
            }
        });
    }
}
