/*
 * Stores a picked date on a PrmTransit, as the departure date when which is 1 or the end date
 * otherwise. It shows the date as zero-padded month/day/year text in the matching field.
 */
package app.astro.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.EditText;

import java.util.Locale;

import online.dalvalor.atelier2.PrmTransit;

public class TransitDateListener  implements DatePickerDialog.OnDateSetListener {

	public final PrmTransit transitPrm;
	public final int which;

	public TransitDateListener(PrmTransit prm, int which) {
		this.transitPrm = prm;
		this.which = which;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		String msg = null;
		EditText target = null;
		if (which == 1) {
			transitPrm.departDay = day;
			// Picker months count from 0, hence the +1.
			transitPrm.departMonth = (month+1);
			transitPrm.departYear=year;
			msg = String.format(Locale.FRENCH, "%02d/%02d/%d", transitPrm.departMonth, transitPrm.departDay, transitPrm.departYear);
			transitPrm.suppressPicker = true;
			target = transitPrm.departureField;
		} else {
			transitPrm.endDay = day;
			transitPrm.endMonth = (month+1);
			transitPrm.endYear=year;
			msg = String.format(Locale.FRENCH, "%02d/%02d/%d", transitPrm.endMonth, transitPrm.endDay, transitPrm.endYear);
			transitPrm.suppressPicker = true;
			target = transitPrm.endField;
		}
		// suppressPicker stays true only for the duration of this setText call.
		target.setText(msg);
		transitPrm.suppressPicker = false;
	}
}
