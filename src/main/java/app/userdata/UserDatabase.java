package app.userdata;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UserDatabase extends SQLiteOpenHelper {
    public UserDatabase(Context context) {
        // The file is users.db at schema version 1. Raising the version number is what makes
        // onUpgrade run.
        super(context, "users.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder fields = new StringBuilder("CREATE TABLE `users` ( ");
        fields.append("`nom` TEXT, ");        // 0 - nom de la personne
        fields.append("`prenom` TEXT, ");     // 1 - prénom de la personne
        fields.append("`sexe` TEXT, ");       // 2 - sexe de la personne
        fields.append("`date_naissance` TEXT, ");// 3 - date de naissance
        fields.append("`heure_naissance` TEXT, ");//4 - heure de naissance
        fields.append("`pasdheure` BOOLEAN,  ");    // 5 - indique si l'heure est connue ou pas
        fields.append("`pays` TEXT, ");          // Nom du pays
        fields.append("`etat` TEXT, ");          // Nom de l'état
        fields.append("`ville` TEXT, ");         // Nom de la ville
        fields.append("`code_pays` TEXT, ");     // 9 - code pays
        fields.append("`code_etat` TEXT, ");     // 10 - code état
        fields.append("`dst` TEXT, ");           // 11 - DST ajustement
        fields.append("`latitude` REAL, ");     // 12 - latitude de la position
        fields.append("`longitude` REAL, ");    // 13 - longitude de la position
        fields.append("`dtu` REAL, ");          // 14 - décalage horaire par rapport au temps universel
        fields.append("`ete` REAL, ");          // 15 - décalage d'heure d'été

        // With AUTOINCREMENT, ids of deleted rows are never handed out again.
        fields.append("`id` INTEGER PRIMARY KEY AUTOINCREMENT"); //  - id de l'utilisateur (auto-increment)
        // Writing a row whose nom/prenom pair already exists deletes the old row and inserts a new
        // one with a new id. Records elsewhere keyed by the old id_user then no longer match.
        fields.append(", UNIQUE (nom, prenom) ON CONFLICT REPLACE"); // - la paire de nom/prenom doit être unique
        fields.append(");");
        db.execSQL(fields.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (int version = oldVersion; version < newVersion; version++) {
        }
    }
}
