package app.astro.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.EditText;

import java.util.Locale;

import online.dalvalor.atelier2.PrmGenerique;

public class PrmDateListener implements DatePickerDialog.OnDateSetListener {

	public final PrmGenerique prm;
	public final int which;

	public PrmDateListener(PrmGenerique prm, int which) {
		this.prm = prm;
		this.which = which;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		String msg = null;
		EditText target = null;
		// Any value other than 1 sets the end date.
		if (which == 1) {
			prm.departDay = day;
			// DatePicker months are 0-based; they are stored as 1..12.
			prm.departMonth = (month+1);
			prm.departYear=year;
			msg = String.format(Locale.FRENCH, "%02d/%02d/%d", prm.departMonth, prm.departDay, prm.departYear);
			// setText runs the field's text watchers at once, so suppressPicker is true only while
			// they run.
			prm.suppressPicker = true;
			target = prm.departureField;
		} else {
			prm.endDay =day;
			prm.endMonth = (month+1);
			prm.endYear=year;
			msg = String.format(Locale.FRENCH, "%02d/%02d/%d", prm.endMonth, prm.endDay, prm.endYear);
			prm.suppressPicker = true;
			target = prm.endField;
		}
		target.setText(msg);
		prm.suppressPicker = false;
	}
}
