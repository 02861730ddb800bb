/*
 * Builds a test native by writing a row straight into the users table, and lets tests wait for
 * screens that finish their work off the main thread. doe fills every birth and place field and
 * returns the insert's row id, which later screens receive as id_user. await alternates a short
 * sleep with idling the main looper, so results posted back from a worker can be applied between
 * checks.
 */
package online.dalvalor.atelier2;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.userdata.UserDatabase;
import app.userdata.UserInfo;

import org.robolectric.RuntimeEnvironment;

/** Test input: a native stored as Coordonnees stores one; waiting for a screen's worker thread. */
class Natives {

	/** Ann Doe, born in Paris on 15 June 1990 at 14:30 (summer time); returns her id. */
	static long ann() {
		return doe("Ann");
	}

	/** A Doe born as Ann; returns the id. */
	static long doe(String firstName) {
		UserInfo u = new UserInfo();
		u.lastName = "DOE";
		u.firstName = firstName;
		u.gender = "F";
		u.birthDate = "1990-06-15";
		u.birthTimeText = "1430";
		u.country = "France";
		u.state = "Paris";
		u.city = "Paris";
		u.countryCode = "FR";
		u.stateCode = "75";
		u.dst = "FRA1";
		u.latitude = 48.8566;
		u.longitude = 2.3522;
		u.utOffset = -1;
		u.summerOffset = -1;
		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, so a failed
		// insert shows up as an id that no screen can find.
		return new UserDatabase(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("users", null, u.toValues());
	}

	/** Idles the main looper until done() holds, for at most a minute. */
	static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
		// 600 rounds of 100 ms make the one-minute cap. The loop ends silently when time runs out,
		// so it is the caller's next assertion that reports a timeout.
		for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
