/*
 * Maps the checked radio button's position within genderGroup to "F" or "H" and stores it as the
 * activity's gender. It then advances the form step and moves focus to the date field.
 */
package app.astro.ui;

import android.widget.RadioGroup;

import online.dalvalor.atelier2.Coordonnees;

public class SexeCheckListener implements RadioGroup.OnCheckedChangeListener{

    public final Coordonnees activity;

    public SexeCheckListener(Coordonnees output){
        activity = output;
    }

    @Override
    public void onCheckedChanged(RadioGroup group,int checkedId) {
        String[] genres = {"F", "H"};
        // genres has two entries, so the group must hold exactly two buttons, female first. An
        // index of 2 or more, or -1 for a view that isn't a direct child, throws
        // ArrayIndexOutOfBoundsException.
        int checkedRadioButton = activity.genderGroup.indexOfChild(activity.findViewById(checkedId));

        activity.gender = genres[checkedRadioButton];

        activity.step = Coordonnees.FormStep.SAISIE_SEXE;
        activity.dateField.requestFocus();

    }
}
