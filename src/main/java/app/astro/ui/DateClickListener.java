/*
 * Handles a tap on one of the 14 buttons listed in DateRl.rlButtonIds. It highlights the button,
 * splits that button's stored date and time strings into numbers, and finishes the activity with
 * result code 22, passing the numbers back as the extras jr, mr, ar, her and mir.
 */
package app.astro.ui;

import android.content.Intent;
import android.view.View;

import online.dalvalor.atelier2.DateRl;
import online.dalvalor.atelier2.R;

public class DateClickListener implements View.OnClickListener{
    public final DateRl activity;
    public DateClickListener(DateRl output){
        activity = output;
    }
    @Override
    public void onClick(View v) {
        int valu;
        int clickedID;
        int ar, mr, jr, her, mir;
        clickedID=v.getId();
        for (valu = 0; valu < 14; valu++) {
            if (clickedID == DateRl.rlButtonIds[valu]) {

                v.setBackgroundResource(R.color.background2);
                String date= activity.buttonDates[valu];
                // The date is read as characters 0–4, 4–6 and 6–8, and the time as 0–2 and 2–4.
                // Example: "19690720" and "2056" give ar 1969, mr 7, jr 20, her 20, mir 56.
                // Shorter strings throw StringIndexOutOfBoundsException.
                ar=activity.parseIntOrZero(date.substring(0,4));
                mr=activity.parseIntOrZero(date.substring(4,6));
                jr=activity.parseIntOrZero(date.substring(6,8));
                String time = activity.buttonTimes[valu];
                her = activity.parseIntOrZero(time.substring(0,2));
                mir = activity.parseIntOrZero(time.substring(2,4));
                Intent intent = new Intent();
                intent.putExtra("jr",jr);
                intent.putExtra("mr",mr);
                intent.putExtra("ar",ar);
                intent.putExtra("her",her);
                intent.putExtra("mir",mir);
                activity.setResult(22, intent);
                activity.finish();
            }
        }
    }
}
