/*
 * Takes the date chosen in a DatePickerDialog and stores it on the CarteActive activity. It shows
 * the date in the date menu item's title, then has the web view run UpdateTransit() in its page so
 * the view reflects the new date.
 */
package app.astro.ui;

import android.app.DatePickerDialog;
import android.view.MenuItem;
import android.widget.DatePicker;

import java.util.Locale;

import online.dalvalor.atelier2.CarteActive;
import online.dalvalor.atelier2.R;

public class DateSetListener implements DatePickerDialog.OnDateSetListener{

    public final CarteActive activity;
    public DateSetListener(CarteActive output){
        activity = output;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        activity.currentDay = dayOfMonth;
        // DatePicker months run from 0 to 11, so 1 is added; January arrives as 0 and is stored as
        // 1.
        activity.currentMonth = monthOfYear+1;
        activity.currentYear = year;
        MenuItem item = activity.transitNav.getMenu().findItem(R.id.action_date);
        // %02d pads day and month to two digits, giving dd-mm-yyyy; the year is printed unpadded.
        item.setTitle(String.format(Locale.ENGLISH,"%02d-%02d-%d",activity.currentDay,activity.currentMonth,activity.currentYear));
        activity.webView.loadUrl("javascript:UpdateTransit()");
    }
}
