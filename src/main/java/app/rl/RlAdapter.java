/*
 * Feeds a list of RlRecord rows to a list view. Each row reuses the recycled view when one is
 * given and otherwise inflates row_rl, then fills a date line and a place line from the record at
 * that position.
 */
package app.rl;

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

public class RlAdapter extends ArrayAdapter<RlRecord> {

  public final Context context;

  public RlAdapter(Context context, List<RlRecord> records) {
    // The -1 layout id is never used, because getView inflates row_rl itself.
    super(context, -1, records);
    this.context = context;
  }

  @Override
  public long getItemId(int position) {
    RlRecord record = getItem(position);
    Objects.requireNonNull(record);
    // Row ids are the database id, not the list position.
    return record.id;
  }

  @Override
  public View getView(int position, View contentView, ViewGroup parent) {
    View rowView;
    if (contentView == null) {
      LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      rowView = inflater.inflate(R.layout.row_rl, parent, false);
    } else {
      rowView = contentView;
    }

    RlRecord record = getItem(position);
    TextView text = rowView.findViewById (R.id.date_rl);
    TextView text2 = rowView.findViewById (R.id.geo_rl);

    String str = String.valueOf (context.getResources().getText(R.string.revl_du));
    Objects.requireNonNull(record);
    Log.i ("REVL", "date " + record.day + '/' + record.month + '/' + record.year + ' ' + record.hour + 'H' + record.minute);
    // Day, month, hour and minute are padded to two digits, so day 5, month 3, hour 9 and minute 7
    // show as 05/03 and 09H07'.
    text.setText (str + " " + String.format(Locale.getDefault(), "%02d/%02d/%d - %02dH%02d'", record.day, record.month, record.year, record.hour, record.minute));
    // The state and its parentheses are left out when state is empty.
    text2.setText ("Place: " + (record.state.length() > 0 ? (record.city + " (" + record.state + ") - ") : (record.city + " - ")) + record.country);
    return rowView;

  }
}
