/*
 * Holds a short summary of a person from a notorietes cursor row. The birth date is rewritten from
 * yyyy-mm-dd to dd/mm/yyyy, e.g. 1879-03-14 becomes 14/03/1879, or to an empty string when it is
 * shorter than ten characters.
 */
package app.astro.notoriety;

import android.database.Cursor;

public class Person
{
 public long
  id
 ;
 public String
  quality
 ,lastName
 ,firstName
 ,sex
 ,birthDate
 ;
 public Person(Cursor param_notorieteCursor)
 { Cursor c = param_notorieteCursor;
   id = c.getLong(c.getColumnIndex("id"));
   quality = c.getString(c.getColumnIndex("qualite"));
   lastName = c.getString(c.getColumnIndex("nom"));
   firstName = c.getString(c.getColumnIndex("prenom"));
   sex = c.getString(c.getColumnIndex("sexe"));
   birthDate = c.getString(c.getColumnIndex("date_naissance"));
   if (birthDate.length() >= 10)
   { birthDate = birthDate.substring(8, 10) + "/" + birthDate.substring(5, 7) + "/" + birthDate.substring(0, 4);
   } else { birthDate = "";}

 }
}
