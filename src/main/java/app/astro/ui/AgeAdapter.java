/*
 * Adapts a list of AgeEntry rows for a list widget, inflating one of two row layouts picked by the
 * constructor's choice value and filling each row with a title and a year. Row ids come from each
 * entry's key, not from its position.
 */
package app.astro.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

import online.dalvalor.atelier2.R;

@SuppressWarnings("WeakerAccess")
public class AgeAdapter extends ArrayAdapter<AgeEntry> {

    public Context context;
    public int layout;

    /**
     * The -1 resource passed to the base class is never inflated, because getView builds every row
     * itself. A choice of 1 selects listitem_age1 and any other value selects listitem_age.
     */
    public AgeAdapter(Context context, List<AgeEntry> items, int choice) {
        super(context, -1, items);
        this.context = context;
        layout = choice;
    }

    @Override
    public long getItemId(int position) {
        final AgeEntry item = getItem(position);
        // requireNonNull throws if the adapter holds a null entry at this position, so every
        // stored entry must be non-null.
        return Objects.requireNonNull(item).key;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int res;
            if(layout == 1) res = R.layout.listitem_age1;
                else res = R.layout.listitem_age;
            convertView = mInflater.inflate(res, parent, false);
        }

        final AgeEntry item = this.getItem(position);
        // Each bind retags the row with its current entry, so a recycled row's tag always matches
        // the entry it shows.
        convertView.setTag(item);

        TextView titre = convertView.findViewById(R.id.listItemAGE_titre);
        TextView annee = convertView.findViewById(R.id.listItemAGE_annee);

        titre.setText(item.title);
        // Locale.ENGLISH keeps the year in ASCII digits whatever the device locale, e.g. 1969
        // prints as "1969".
        annee.setText(String.format(Locale.ENGLISH, "%d",item.year));

        return convertView;
    }
}
