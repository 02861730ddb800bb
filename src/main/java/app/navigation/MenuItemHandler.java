/*
 * Turns a tap on a drawer menu entry into an action on the hosting MainActivity. Each entry either
 * calls an activity method directly or builds an Intent from the current native's data (UserInfo
 * when nativeType is 1, Notoriety otherwise) and starts it through the activity's resultLauncher.
 * The RS and RL entries first count the user's saved rows in a local SQLite table to choose
 * between a list screen and AgeActivity. Whatever branch runs, the drawer is closed afterwards.
 */
package app.navigation;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import app.rl.RlDbHelper;
import app.calendar.RsDatabaseHelper;
import app.userdata.UserInfo;
import app.astro.notoriety.Notoriety;

import com.google.android.material.navigation.NavigationView;

import java.util.Locale;

import online.dalvalor.atelier2.AgeActivity;
import online.dalvalor.atelier2.CarteActive;
import online.dalvalor.atelier2.ListeNotorietes;
import online.dalvalor.atelier2.ListeRL;
import online.dalvalor.atelier2.ListeRS;
import online.dalvalor.atelier2.MainActivity;
import online.dalvalor.atelier2.PageDirections;
import online.dalvalor.atelier2.PageProgressions;
import online.dalvalor.atelier2.PrmGenerique;
import online.dalvalor.atelier2.PrmTransit;
import online.dalvalor.atelier2.R;

/**
 * Installed as the NavigationView's item listener; it keeps no state of its own apart from the
 * view, and reads everything else from the activity on each tap.
 */
public class MenuItemHandler implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Source of the Context on every selection, so the activity is looked up at tap time rather
     * than stored.
     */
    private final NavigationView navigationView;

    public MenuItemHandler(NavigationView navigationView) {
        this.navigationView = navigationView;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Context context = navigationView.getContext();
        // A null context skips every action and returns false without closing the drawer.
        if (context != null) {
            // The cast assumes the navigationView's context is a MainActivity; any other
            // type throws ClassCastException.
            MainActivity activity = (MainActivity) context;
            Intent intent;

            int id = item.getItemId();

            // Leaving this block early still closes the drawer below
            handleItem: {
            // This entry and id_modifier both call openCoordinates; the boolean, false here and
            // true there, is the only difference between them.
            if (id == R.id.id_nouveau) {
                activity.openCoordinates(false);
            } else if (id == R.id.id_base_donnees) {
                activity.openNatifList();
            } else if (id == R.id.id_notorietes) {
                intent = new Intent(activity, ListeNotorietes.class);
                intent.putExtra("type_natif", 2);
                // The null second argument means no launch options; the ListeNotorietes screen is
                // told through type_natif 2 which kind of native to list.
                activity.resultLauncher.launch(intent, null);
            } else if (id == R.id.id_modifier) {
                activity.openCoordinates(true);
            } else if (id == R.id.id_tech) {
                activity.refreshChart(true);
            } else if (id == R.id.id_carte) {
                activity.openZoomMap();
            } else if (id == R.id.id_carte_active) {
                String sData;
                // nativeType 1 reads the birth data from userData; any other value reads it from
                // notorieteData. A null source breaks out of the block, so nothing is launched.
                if (activity.nativeType == 1) {
                    int nODst = 0;
                    UserInfo u = activity.userData;
                    if (u != null) {
                        if (u.noTime) {
                            nODst = 1;
                        }
                        // Packs fourteen colon-separated fields: date, hour, minute, a constant 0,
                        // coordinates to 4 decimals, both offsets to 2 decimals, both names,
                        // domificationType and the no-time flag. Locale.ENGLISH keeps '.' as the
                        // decimal mark. Example: 14/7/1975 10:30, 48.85, 2.35, offsets 1 and 1,
                        // names A and B, type 0, time known gives
                        // "14:7:1975:10:30:0:48.8500:2.3500:1.00:1.00:A:B:0:0".
                        sData = String.format(Locale.ENGLISH, "%d:%d:%d:%d:%d:%d:%.4f:%.4f:%.2f:%.2f:%s:%s:%d:%d",
                                u.birthDay, u.birthMonth, u.birthYear, u.birthHour, u.birthMinute, 0,
                                u.latitude, u.longitude, u.utOffset, u.summerOffset, u.firstName, u.lastName, activity.domificationType,
                                nODst);
                    }
                    else {
                        break handleItem;
                    }
                } else {
                    int iUnknownTime = 0;
                    Notoriety n = activity.notorieteData;
                    if (n != null) {
                        if (n.unknown_time)
                            iUnknownTime = 1;
                        // Same layout as the user branch, with dtu and ete filling the two offset
                        // fields and unknown_time setting the last field to 1.
                        sData = String.format(Locale.ENGLISH, "%d:%d:%d:%d:%d:%d:%.4f:%.4f:%.2f:%.2f:%s:%s:%d:%d",
                                n.birthDay, n.birthMonth, n.birthYear, n.birthHour, n.birthMinute, 0,
                                n.latitude, n.longitude, n.dtu, n.ete, n.firstName, n.lastName, activity.domificationType,
                                iUnknownTime);
                    }
                    else {
                        break handleItem;
                    }
                }

                intent = new Intent(activity, CarteActive.class);
                intent.putExtra("data", sData);
                intent.putExtra("type_carte", 1);
                activity.resultLauncher.launch(intent, null);
            } else if (id == R.id.id_transit) {
                // Absent keys read as 0, false or empty. On every path that reaches the extras
                // below, the six date values are replaced by the native's birth date, so only
                // pas_jours, nb_asp, minor, orbe and planetes_impliquees from prefs reach the
                // intent.
                int jd = activity.prefs.getInt("jd", 0);
                int md = activity.prefs.getInt("md", 0);
                int ad = activity.prefs.getInt("ad", 0);
                int jf = activity.prefs.getInt("jf", 0);
                int mf = activity.prefs.getInt("mf", 0);
                int af = activity.prefs.getInt("af", 0);
                int pas = activity.prefs.getInt("pas_jours", 0);
                int nb_asp = activity.prefs.getInt("nb_asp", 0);
                boolean minor = activity.prefs.getBoolean("minor", false);
                double orbe = activity.prefs.getFloat("orbe", 0);
                String planetes_txt = activity.prefs.getString("planetes_impliquees", "");

                intent = new Intent(activity, PrmTransit.class);

                if (activity.nativeType == 1) {
                    UserInfo u = activity.userData;
                    if (u != null) {
                        // The range starts on the birth date and ends on the same day and month 84
                        // years later; born 12/3/1980 gives 12/3/1980 to 12/3/2064.
                        ad = u.birthYear;
                        md = u.birthMonth;
                        jd = u.birthDay;
                        jf = u.birthDay;
                        mf = u.birthMonth;
                        af = u.birthYear + 84;
                    }
                    else {
                        break handleItem;
                    }
                } else {
                    Notoriety n = activity.notorieteData;
                    if (n != null) {
                        ad = n.birthYear;
                        md = n.birthMonth;
                        jd = n.birthDay;
                        jf = n.birthDay;
                        mf = n.birthMonth;
                        af = n.birthYear + 84;
                    }
                    else {
                        break handleItem;
                    }
                }
                // An empty stored list falls back to this fixed eleven-field string, the same one
                // the generic entry always sends.
                if (planetes_txt.length() == 0)
                    planetes_txt = "0:0:0:0:0:1:1:1:1:1:0";

                // A stored 0 and a missing key are treated alike, giving a step of 10 and 6
                // aspects.
                if (pas == 0)
                    pas = 10;
                if (nb_asp == 0)
                    nb_asp = 6;

                intent.putExtra("jd", jd);
                intent.putExtra("md", md);
                intent.putExtra("ad", ad);
                intent.putExtra("jf", jf);
                intent.putExtra("mf", mf);
                intent.putExtra("af", af);
                intent.putExtra("pas", pas);
                intent.putExtra("minor", minor);
                // orbe is the float preference widened to double, so the receiver must read it as
                // a double extra.
                intent.putExtra( "orbe",orbe);
                intent.putExtra("nb_asp", nb_asp);
                intent.putExtra("planetes", planetes_txt);

                activity.resultLauncher.launch(intent, null);
            } else if (id == R.id.id_generique) {
                int jd;
                int md;
                int ad;
                int jf;
                int mf;
                int af;
                // These two preference reads do not reach the intent; the extras below send fixed
                // values of 10, 6 and the default planet string.
                int pas = activity.prefs.getInt("pas_jours", 0);
                int nb_asp = activity.prefs.getInt("nb_asp", 0);

                intent = new Intent(activity, PrmGenerique.class);

                if (activity.nativeType == 1) {
                    UserInfo u = activity.userData;
                    if (u != null) {
                        ad = u.birthYear;
                        md = u.birthMonth;
                        jd = u.birthDay;
                    }
                    else {
                        break handleItem;
                    }
                } else {
                    Notoriety n = activity.notorieteData;
                    if (n != null) {
                        ad = n.birthYear;
                        md = n.birthMonth;
                        jd = n.birthDay;
                    }
                    else {
                        break handleItem;
                    }
                }
                // The end date is derived exactly as in the transit entry: the same day and month,
                // 84 years after the birth year.
                jf = jd;
                mf = md;
                af = ad + 84;

                intent.putExtra("jd", jd);
                intent.putExtra("md", md);
                intent.putExtra("ad", ad);
                intent.putExtra("jf", jf);
                intent.putExtra("mf", mf);
                intent.putExtra("af", af);
                intent.putExtra("pas", 10);
                intent.putExtra("nb_asp", 6);
                intent.putExtra("planetes", "0:0:0:0:0:1:1:1:1:1:0");
                intent.putExtra("nb_asp", 6);

                activity.resultLauncher.launch(intent, null);
            } else if (id == R.id.id_rs) {
                int iNbPlacesRS = 0;

                // For the user's own chart, the number of saved rs rows decides the next screen.
                // Other native types never query and keep a count of 0.
                if (activity.nativeType == 1) {
                    long id_user = activity.userId;
                    RsDatabaseHelper callsData = new RsDatabaseHelper(activity);
                    SQLiteDatabase db;
                    db = callsData.getReadableDatabase();
                    // The id is formatted with %d, so the where clause contains only the numeric
                    // literal.
                    String sWhere = String.format(Locale.ENGLISH, "id_user = %d", id_user);
                    final String[] UserRS = new String[]{"date_rs", "heure_rs", "pays", "etat", "ville", "dst",
                            "code_pays", "code_etat", "latitude", "longitude", "dtu", "ete", "id"};

                    try {
                        // Only the row count is used; the cursor, helper and database are closed
                        // right after counting.
                        Cursor c = db.query("rs", UserRS, sWhere, null, null, null, null);
                        if (c != null) {
                            iNbPlacesRS = c.getCount();
                            c.close();
                            callsData.close();
                            db.close();
                        }
                    } catch (SQLiteException e) {
                        db.close();
                        callsData.close();
                        //noinspection StringConcatenationInDebugLogs
                        Log.i("RSData", "Pb ["+ e.getMessage()+"]");
                        String sError = e.getMessage();
                        if (sError.substring(0,17).compareToIgnoreCase("no such table: rs") == 0) {
                            RsDatabaseHelper callsData2 = new RsDatabaseHelper(activity);
                            SQLiteDatabase db2;
                            db2 = callsData2.getReadableDatabase();
                            db2.execSQL("CREATE TABLE `rs` ( `id_user` INTEGER, `date_rs` VARCHAR(10), `heure_rs` VARCHAR(4), " +
                                    "`pays` VARCHAR(32), `etat` VARCHAR(32), `ville` VARCHAR(32), " +
                                    "`code_pays` VARCHAR(3), `code_etat` VARCHAR(3), `dst` VARCHAR(7), " +
                                    "`latitude` REAL, `longitude` REAL, `dtu` REAL, `ete` REAL, " +
                                    "`id` INTEGER PRIMARY KEY AUTOINCREMENT);");
                            db2.close();
                            callsData2.close();
                        }
                    }
                } else {
                    // Other natives go ahead when the app is purchased or the test_rs counter is
                    // below 3, a missing counter counting as 0. Otherwise a toast is shown and the
                    // block is left, so the drawer closes without launching anything.
                    if (activity.purchased || activity.prefs.getInt("test_rs", 0) < 3) {
                        iNbPlacesRS = 0;  // Fake number of lines to force to new question data in all cases.
                    } else {
                        Toast.makeText(activity, activity.getString(R.string.quota_rs), Toast.LENGTH_LONG).show();
                        break handleItem;
                    }
                }

                // A positive count is only possible for nativeType 1, since only that branch
                // queries the table; ListeRS then receives the count, purchase flag, user id,
                // birth year and first name.
                if (iNbPlacesRS > 0){
                    intent = new Intent(activity, ListeRS.class);
                    intent.putExtra("achat", activity.purchased);
                    intent.putExtra("nb_rs", iNbPlacesRS);
                    intent.putExtra("id_user", activity.userId);
                    intent.putExtra("An", activity.userData.birthYear);
                    intent.putExtra("type_natif", activity.nativeType);
                    intent.putExtra("prenom", activity.userData.firstName);
                    activity.resultLauncher.launch(intent, null);
                }
                else {
                    // AgeActivity gets type 1 from this entry and type 2 from the RL entry. When
                    // the native data is null nothing is launched, but the drawer still closes.
                    intent = new Intent(activity, AgeActivity.class);
                    if (activity.nativeType == 1) {
                        UserInfo u = activity.userData;
                        if (u != null) {
                            intent.putExtra("jour", u.birthDay);
                            intent.putExtra("mois", activity.userData.birthMonth);
                            intent.putExtra("annee", activity.userData.birthYear);
                            intent.putExtra("id_user", activity.userData.userId);
                            intent.putExtra("type_natif", activity.nativeType);
                            intent.putExtra("type", 1);
                            intent.putExtra("prenom", activity.userData.firstName);
                            activity.resultLauncher.launch(intent, null);
                        }
                    } else {
                        Notoriety n = activity.notorieteData;
                        if (n != null) {
                            intent.putExtra("jour", n.birthDay);
                            intent.putExtra("mois", activity.notorieteData.birthMonth);
                            intent.putExtra("annee", activity.notorieteData.birthYear);
                            intent.putExtra("id_user", activity.notorieteData.id);
                            intent.putExtra("type_natif", activity.nativeType);
                            intent.putExtra("type", 1);
                            intent.putExtra("prenom", activity.notorieteData.firstName);
                            activity.resultLauncher.launch(intent, null);
                        }
                    }
                }
            } else if (id == R.id.id_rl) {
                // Mirrors the RS entry with the rl table and the test_rl counter; a table created
                // here also gets a max_days column.
                int iNbPlacesRL = 0;

                if (activity.nativeType == 1) {
                    long id_user = activity.userId;
                    RlDbHelper callsData = new RlDbHelper(activity);
                    SQLiteDatabase db;
                    db = callsData.getReadableDatabase();
                    String sWhere = String.format(Locale.FRANCE, "id_user = %d", id_user);
                    final String[] UserRL = new String[]{"date_rl", "heure_rl", "pays", "etat", "ville", "dst",
                            "code_pays", "code_etat", "latitude", "longitude", "dtu", "ete", "id"};

                    try {
                        Cursor c = db.query("rl", UserRL, sWhere, null, null, null, null);
                        if (c != null) {
                            iNbPlacesRL = c.getCount();
                            c.close();
                            callsData.close();
                            db.close();
                        }
                    } catch (SQLiteException e) {
                        db.close();
                        callsData.close();
                        //noinspection StringConcatenationInDebugLogs
                        Log.i("RLData", "Pb ["+ e.getMessage()+"]");
                        String sError = e.getMessage();
                        if (sError.substring(0, 17).compareToIgnoreCase("no such table: rl") == 0) {
                            RlDbHelper callsData2 = new RlDbHelper(activity);
                            SQLiteDatabase db2;
                            db2 = callsData2.getReadableDatabase();
                            db2.execSQL("CREATE TABLE `rl` ( `id_user` INTEGER, `date_rl` VARCHAR(10), `heure_rl` VARCHAR(4), `max_days` INTEGER(2), " +
                                    "`pays` VARCHAR(32), `etat` VARCHAR(32), `ville` VARCHAR(32), " +
                                    "`code_pays` VARCHAR(3), `code_etat` VARCHAR(3), `dst` VARCHAR(7), " +
                                    "`latitude` REAL, `longitude` REAL, `dtu` REAL, `ete` REAL, " +
                                    "`id` INTEGER PRIMARY KEY AUTOINCREMENT);");
                            db2.close();
                            callsData2.close();
                        }
                    }
                } else {
                    if (activity.purchased || activity.prefs.getInt("test_rl", 0) < 3) {
                        iNbPlacesRL = 0;  // Fake number of lines to force to new question data in all cases.
                    } else {
                        Toast.makeText(activity, activity.getString(R.string.quota_rl), Toast.LENGTH_LONG).show();
                        break handleItem;
                    }
                }

                // ListeRL takes its user id and first name from userData, and this branch is
                // reached only for nativeType 1.
                if (iNbPlacesRL > 0) {   // Has it a list of PRL dates ?
                    intent = new Intent(activity, ListeRL.class);
                    intent.putExtra("nb_rl", iNbPlacesRL);
                    intent.putExtra("achat", activity.purchased);
                    intent.putExtra("id_user", activity.userData.userId);
                    intent.putExtra("type_natif", activity.nativeType);
                    intent.putExtra("prenom", activity.userData.firstName);
                    activity.resultLauncher.launch(intent, null);
                }
                else {  // No, then acquires a new date ...
                    // type_natif is set once before the branch, unlike the RS entry, which sets it
                    // inside each branch.
                    intent = new Intent(activity, AgeActivity.class);
                    // If RL, you have to offer the computation of RL for the Age ...
                    intent.putExtra("type_natif", activity.nativeType);
                    if (activity.nativeType == 1) {
                        UserInfo u = activity.userData;
                        if (u != null) {
                            intent.putExtra("jour", u.birthDay);
                            intent.putExtra("mois", activity.userData.birthMonth);
                            intent.putExtra("annee", activity.userData.birthYear);
                            intent.putExtra("id_user", activity.userData.userId);
                            intent.putExtra("type", 2);
                            intent.putExtra("prenom", activity.userData.firstName);
                            activity.resultLauncher.launch(intent, null);
                        }
                    } else {
                        Notoriety n = activity.notorieteData;
                        if (n != null) {
                            intent.putExtra("jour", n.birthDay);
                            intent.putExtra("mois", activity.notorieteData.birthMonth);
                            intent.putExtra("annee", activity.notorieteData.birthYear);
                            intent.putExtra("id_user", activity.notorieteData.id);
                            intent.putExtra("type", 2);
                            intent.putExtra("prenom", activity.notorieteData.firstName);
                            activity.resultLauncher.launch(intent, null);
                        }
                    }
                }
            } else if (id == R.id.id_supprimer) {
                // The deletion itself is left to showDialog; this entry only supplies the message
                // naming the current native and the true flag.
                activity.showDialog(String.format(Locale.getDefault(), "Please confirm the deletion of the %s'file.", activity.nativeName()), true);
            } else if (id == R.id.id_prog) {
                // Each progression-style entry launches only for a positive userId; 0 or less
                // skips the launch but still closes the drawer.
                if (activity.userId > 0L) {
                    String titreProgression = activity.getString(R.string.id_prog);
                    intent = new Intent(activity, PageProgressions.class);
                    intent.putExtra("id_user", activity.userId);
                    intent.putExtra("title", titreProgression);
                    // PageProgressions is shared by four entries, told apart by type_progression
                    // 1, 2, 3 and 4 and by a title read from the string resource of the same id.
                    intent.putExtra("type_progression", 1);
                    intent.putExtra("type_natif", activity.nativeType);
                    intent.putExtra("type_domification", activity.domificationType);
                    activity.resultLauncher.launch(intent, null);
                }
            } else if (id == R.id.id_prog_symb) {
                if (activity.userId > 0L) {
                    String titreProgression = activity.getString(R.string.id_prog_symb);
                    intent = new Intent(activity, PageProgressions.class);
                    intent.putExtra("id_user", activity.userId);
                    intent.putExtra("title", titreProgression);
                    intent.putExtra("type_progression", 2);
                    intent.putExtra("type_natif", activity.nativeType);
                    intent.putExtra("type_domification", activity.domificationType);
                    activity.resultLauncher.launch(intent, null);
                }
            } else if (id == R.id.id_prog_conv) {
                if (activity.userId > 0L) {
                    String titreProgression = activity.getString(R.string.id_prog_conv);
                    intent = new Intent(activity, PageProgressions.class);
                    intent.putExtra("id_user", activity.userId);
                    intent.putExtra("title", titreProgression);
                    intent.putExtra("type_progression", 3);
                    intent.putExtra("type_natif", activity.nativeType);
                    intent.putExtra("type_domification", activity.domificationType);
                    activity.resultLauncher.launch(intent, null);
                }
            } else if (id == R.id.id_direction) {
                if (activity.userId > 0L) {
                    // PageDirections gets neither a title nor a type_progression, only the user,
                    // native type and domification.
                    intent = new Intent(activity, PageDirections.class);
                    intent.putExtra("id_user", activity.userId);
                    intent.putExtra("type_natif", activity.nativeType);
                    intent.putExtra("type_domification", activity.domificationType);
                    activity.resultLauncher.launch(intent, null);
                }
            } else if (id == R.id.id_profection) {
                if (activity.userId > 0L) {
                    String titreProgression = activity.getString(R.string.id_profection);
                    intent = new Intent(activity, PageProgressions.class);
                    intent.putExtra("id_user", activity.userId);
                    intent.putExtra("title", titreProgression);
                    intent.putExtra("type_progression", 4);
                    intent.putExtra("type_natif", activity.nativeType);
                    intent.putExtra("type_domification", activity.domificationType);
                    activity.resultLauncher.launch(intent, null);
                }
            } else if (id == R.id.id_email) {
                // ACTION_SENDTO with a bare mailto: URI limits the candidates to apps that handle
                // mailto. The recipient goes in EXTRA_EMAIL, and the chooser lets the user pick
                // one of them.
                Intent email = new Intent(Intent.ACTION_SENDTO);
                email.setData(Uri.parse("mailto:"));
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@mail.example"});
                activity.startActivity(Intent.createChooser(email, "Contact us"));
            }
            }

            // Reached after every branch and after every early exit from the labelled block.
            DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
            drawer.closeDrawer(Gravity.START);
            // Returns true for every item, including ids that no branch matches.
            return true;
        }
        return false;
    }

}
