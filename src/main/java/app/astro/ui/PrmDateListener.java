/*
 * Takes a date chosen in a picker and stores it on a PrmGenerique, as the first date when which is
 * 1 or the second for any other value. It then writes the date as zero-padded month/day/year text
 * into the matching EditText.
 */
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
		if (which == 1) {
			prm.m_jour1 = day;
			// DatePicker months count from 0, so 0 becomes 1.
			prm.m_mois1 = (month+1);
			prm.m_annee1=year;
			msg = String.format(Locale.FRENCH, "%02d/%02d/%d", prm.m_mois1, prm.m_jour1, prm.m_annee1);
			prm.m_desactiveEvt = true;
			target = prm.m_date1;
		} else {
			prm.m_jour2 =day;
			prm.m_mois2 = (month+1);
			prm.m_annee2=year;
			msg = String.format(Locale.FRENCH, "%02d/%02d/%d", prm.m_mois2, prm.m_jour2, prm.m_annee2);
			prm.m_desactiveEvt = true;
			target = prm.m_date2;
		}
		// m_desactiveEvt is true only while this setText call runs.
		target.setText(msg);
		prm.m_desactiveEvt = false;
	}
}
