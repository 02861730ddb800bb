package app.ephemeris2;

import java.io.PrintWriter;
import java.time.LocalDate;
import java.util.Locale;

import app.astro.ui.ChartBuilder;

/**
 * Build step: writes to args[0] the SQL script of ephemerides.sqlite, one row a day from
 * 1900-01-01 to 2110-12-31 at 0h UT, with ChartBuilder's longitudes (points 0..10).
 */
public class EphemerisGenerator {

	public static void main(String[] args) throws Exception {
		try (PrintWriter out = new PrintWriter(args[0], "UTF-8")) {
			out.println("PRAGMA user_version = 1;");
			out.println("CREATE TABLE android_metadata (locale TEXT); INSERT INTO android_metadata VALUES ('en_US');");
			out.println("CREATE TABLE ephemerides (date TEXT, soleil REAL, lune REAL, mercure REAL, venus REAL, mars REAL, "
					+ "jupiter REAL, saturne REAL, uranus REAL, neptune REAL, pluton REAL, noeud REAL);");
			for (LocalDate day = LocalDate.of(1900, 1, 1); day.getYear() <= 2110; day = day.plusDays(1)) {
				double[] lon = ChartBuilder.positions(ChartBuilder.dayNumber(day.getDayOfMonth(), day.getMonthValue(), day.getYear(), 0), null);
				// Dates go out as zero-padded yyyymmdd text, so the rows sort in date order.
				StringBuilder row = new StringBuilder(String.format(Locale.ENGLISH, "INSERT INTO ephemerides VALUES ('%d%02d%02d'",
						day.getYear(), day.getMonthValue(), day.getDayOfMonth()));
				// Locale.ENGLISH keeps the decimal point that SQL needs, and retrograde points are
				// not negated here.
				for (int i = 0; i <= 10; i++) row.append(String.format(Locale.ENGLISH, ",%.4f", lon[i]));
				out.println(row.append(");"));
			}
		}
	}
}
