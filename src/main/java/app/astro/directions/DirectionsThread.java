/*
 * Holds the chart, the name arrays loaded from resources and the shared entries list that
 * DirectionsCalculator reads and fills, plus the helpers it calls for each candidate. Each entry
 * is a string "MMMMM:mover:point:aspect:degrees" with a zero-padded month offset, so sorting the
 * list as strings also orders it by month. isUnique scans these strings, aspectCode classifies an
 * angular gap, formatDegrees renders a longitude for the HTML table, and showProgress posts status
 * text to statusView through the main looper.
 */
package app.astro.directions;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.widget.TextView;

import app.astro.ui.ChartData;
import app.astro.ui.ValueSink;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import online.dalvalor.atelier2.R;

public class DirectionsThread extends HandlerThread {

    public List<String> entries;
    public int rangeYears;
    public boolean ready;
    public String html;
    /**
     * Indices into chart.houseCusps for the four angular cusps, read by the calculator as point
     * codes 100 to 103.
     */
    public int[] angleCusps = { 0, 3, 6, 9 };

    public String[] planetNames;
    public String[] monthNames;
    public String[] signNames;
    public String[] aspectNames;
    public int resultCount;
    /**
     * Last formatting percentage shown, read and written only inside the runnables posted to the
     * main looper.
     */
    public long lastProgress;

    public ValueSink<String> callback;

    public ChartData chart;

    public TextView statusView;

    public DirectionsThread(Context app, ChartData chartData,
                            TextView statusView, ValueSink<String> callback) {
        super("tot");

        this.callback = callback;
        this.statusView = statusView;

        // The calculator steps month offsets r from 1 to 84*12-1 = 1007.
        rangeYears = 84;
        resultCount = 0;
        lastProgress=0;
        this.chart = chartData;
        this.ready = false;
        entries = new ArrayList<String>();

        app.getResources().getStringArray(R.array.maisons);

        planetNames = app.getResources().getStringArray(R.array.planetes);
        monthNames = app.getResources().getStringArray(R.array.mois);
        aspectNames = app.getResources().getStringArray(R.array.aspects_planetes);
        signNames = app.getResources().getStringArray(R.array.signes);

    }

    // Verifie que l'entree (aspect) n'est pas déjà présente dans le tableau avec une marge de + ou - 5 mois
    // retourne true si l'entrée est unique et false si elle est déjà dans le tableau
    public final boolean isUnique(int pos,int depart,int point,int aspect) {
        int j;
        String comp=String.format(Locale.ENGLISH,"%d:%d:%d",depart,point,aspect); // Le composant de l'élément approché
        int clen=comp.length();
        int m; // nombre de mois avant après
        // Characters 0 to 4 hold the month and character 5 the colon, so the mover:point:aspect
        // part starts at index 6.
        for (j=0;j<entries.size();j++) {
            m=Math.abs(pos-Integer.parseInt(entries.get(j).substring(0,5)));
            // même aspect à 5 mois près : l'entrée existe déjà
            if (m<=5) {
                if (entries.get(j).substring(6,clen+6).compareTo(comp)==0) return false;
            }
        }
        return true;
    }

    // code de l'aspect selon l'écart d1 - d2 (orbe de 0.5°)
    // 1: 0°, 2: 60°, 3: 90°, 4: 120°, 5: 150°, 6: 180°
    // 7: 72°, 8: 144°, 9: 135°, 10: 30°, 11: 45°
    public final int aspectCode(double d1, double d2) {
        double dif = d1 - d2;
        // With both longitudes in [0, 360), this maps the gap into [0, 360); e.g. d1 = 10 and d2 =
        // 310 give -300, then 60, which returns code 2.
        if (dif < 0) dif = dif + 360.0;
        if (dif <= 0.5) return 1;
        if (dif >= 359.5) return 1;
        // The major aspects use inclusive 0.5° bounds and the minor ones below use strict bounds,
        // so an exact 0.5° gap is matched only by the major aspects.
        if (dif >= 179.5 && dif <= 180.5) return 6;
        if (dif >= 89.5 && dif <= 90.5) return 3;
        if (dif >= 269.5 && dif <= 270.5) return 3;
        if (dif >= 119.5 && dif <= 120.5) return 4;
        if (dif >= 239.5 && dif <= 240.5) return 4;
        if (dif >= 59.5 && dif <= 60.5) return 2;
        if (dif >= 299.5 && dif <= 300.5) return 2;
        if (dif > 29.5 && dif < 30.5) return 10;
        if (dif > 329.5 && dif < 330.5) return 10;
        if (dif > 44.5 && dif < 45.5) return 11;
        if (dif > 314.5 && dif < 315.5) return 11;
        if (dif > 149.5 && dif < 150.5) return 5;
        if (dif >209.5 && dif < 210.5 ) return 5;
        if (dif > 134.5 && dif < 135.5) return 9;
        if (dif >224.5 && dif < 225.5 ) return 9;
        if (dif > 71.5 && dif < 72.5) return 7;
        if (dif >287.5 && dif < 288.5 ) return 7;
        if (dif > 143.5 && dif < 144.5) return 8;
        if (dif >215.5 && dif < 216.5 ) return 8;
        return 0;
    }

    public final int parseIntSafe(String s) {
        try {
            // Any parse failure, including null, yields 0.
            return Integer.parseInt(s);
        } catch (Exception e) {
            return 0; //valeur par défaut
        }
    }


    public final void showProgress(Integer percent) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String strPercent="";

                // Values below 12 index planetNames, 100000 and above carry a formatting
                // percentage, and any other value is a month offset plus 1000.
                if (percent < 12)
                    strPercent = String.format(Locale.ENGLISH,"Computing directions of %s ...", planetNames[percent]);
                else
                {
                    if(percent>=100000)
                    {
                        if (percent-100000==lastProgress) return;
                        strPercent = String.format(Locale.ENGLISH, "Formatting data - %d%% ...",percent-100000);
                        lastProgress=percent-100000;
                    } else strPercent = String.format(Locale.ENGLISH,"Computing directions of month #%d ...", percent - 1000);
                }

                statusView.setText(strPercent);
            }
        });
    }

    // Convertit une longitude en degrés en deg°min' suivi du signe
    public final String formatDegrees(double degrees) {
        // Example: 45.5 gives 30 minutes, degreeInSign 15 and signIndex 1, so "15°30' " followed
        // by signNames[1]; the cast applies before % and /.
        int minutes = (int) (60.0 * (degrees - Math.floor(degrees)));
        int degreeInSign=(int) degrees%30;
        int signIndex=(int) degrees/30;

        if (signIndex>=0 && signIndex<=11) {
            return String.format(Locale.ENGLISH,"%02d°%02d' %s",degreeInSign,minutes,signNames[signIndex]);
        }
        else return "";
    }

}
