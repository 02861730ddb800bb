/*
 * Fills list rows for RsEntry items. Each row shows the entry's date and time after a localized
 * label, the year of life the entry falls in relative to birthYear, and the city, optional state
 * and country. A row is inflated from row_rs only when the list offers no view to reuse.
 */
package app.calendar;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

import online.dalvalor.atelier2.R;

public class RsAdapter extends ArrayAdapter<RsEntry> {
    public int birthYear;
    public final Context context;

    public RsAdapter(Context context, List<RsEntry> data, int birthYearLocal) {
        // getView inflates its own layout, so no layout resource id is handed to the superclass.
        super(context, -1, data);
        birthYear = birthYearLocal;
        this.context = context;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the entries' database ids, and requireNonNull throws if the position has no
        // item.
        return Objects.requireNonNull(getItem(position)).recordId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView;
        String info;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.row_rs, parent, false);
        } else {
            rowView = convertView;
        }

        RsEntry rsEntry = getItem(position);

        TextView ageView = rowView.findViewById(R.id.age_rs);
        TextView dateView = rowView.findViewById(R.id.date_rs);
        TextView geoView = rowView.findViewById(R.id.geo_rs);

        int memYear = rsEntry.year;
        info = context.getResources().getText(R.string.revs_du).toString();
        Log.i("REVS", "infoDate: " + rsEntry.day + "/" + rsEntry.month + "/" + rsEntry.year
                + " - " + rsEntry.hour +"H" +rsEntry.minute);
        // Example: 5 March 2011 at 7:09 renders as 05/03/2011 - 07H09' after the label.
        info += " " + String.format(Locale.getDefault(),"%02d/%02d/%d - %02dH%02d'",
                rsEntry.day, rsEntry.month, rsEntry.year, rsEntry.hour, rsEntry.minute);

        dateView.setText(info);
        // Year of life counts from 1, so a birthYear of 1990 and an entry in 2011 give 22, which
        // is shown as 22nd year.
        memYear -= birthYear;
        memYear ++;
        switch (memYear) {
            case 1: info = "1st year"; break;
            case 2: info = "2nd year"; break;
            case 3: info = "3rd year"; break;
            default:
                String suffix = "th";
                // Values ending in 11, 12 or 13 keep th, so 112 becomes 112th while 101 becomes
                // 101st.
                if (memYear % 100 < 11 || memYear % 100 > 13) {
                    if (memYear % 10 == 1) suffix = "st";
                    else if (memYear % 10 == 2) suffix = "nd";
                    else if (memYear % 10 == 3) suffix = "rd";
                }
                info = String.format(Locale.getDefault(), "%d%s year",  memYear, suffix);
                break;
        }
        ageView.setText(info);

        info = "➢ ";
        // An empty state drops the parentheses, so the row reads as the arrow, then city, a dash
        // and country.
        if (rsEntry.state.length()>0) {
            info += rsEntry.city + " (" + rsEntry.state + ") - ";
        } else {
            info += rsEntry.city + " - ";
        }
        info += rsEntry.country;
        geoView.setText(info);
        return rowView;
    }
}
