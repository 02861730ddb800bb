/*
 * Builds a person record from the current cursor row of the users table. It turns the stored birth
 * date into day/month/year text and reads the birth time only when the row's no-time flag is
 * clear.
 */
package app.userdata;

import android.database.Cursor;

public class Person {
    public long userId = 0;
    public String lastName = "";
    public String firstName = "";
    public String gender = "";
    public String birthDate = "";
    public String birthTime;
    public final boolean noTime;

    public Person(Cursor cursor) {
        this.userId = cursor.getLong(cursor.getColumnIndex("id"));
        this.lastName = cursor.getString(cursor.getColumnIndex("nom"));
        this.firstName = cursor.getString(cursor.getColumnIndex("prenom"));
        this.gender = cursor.getString(cursor.getColumnIndex("sexe"));
        cursor.getString(cursor.getColumnIndex("pays"));
        cursor.getString(cursor.getColumnIndex("etat"));
        cursor.getString(cursor.getColumnIndex("ville"));
        String dateText = cursor.getString(cursor.getColumnIndex("date_naissance"));
        // Takes characters 8-9, 5-6 and 0-3, so "1980-05-17" becomes "17/05/1980"; text shorter
        // than ten characters gives an empty date.
        if (dateText.length() >= 10) {
            this.birthDate = dateText.substring(8, 10) + "/" + dateText.substring(5, 7) + "/" + dateText.substring(0, 4);
        } else {
            this.birthDate = "";
        }
        this.noTime = cursor.getInt(cursor.getColumnIndex("pasdheure")) != 0;
        // A nonzero pasdheure marks the time as unknown, so the stored time is not read and
        // birthTime is empty.
        if (noTime) {
            this.birthTime = "";
        } else {
            this.birthTime = cursor.getString(cursor.getColumnIndex("heure_naissance"));
        }
    }

    /**
     * Leaves every other field at its default; noTime is final, so each constructor must assign
     * it.
     */
    public Person() {
        this.noTime = false;
    }
}
