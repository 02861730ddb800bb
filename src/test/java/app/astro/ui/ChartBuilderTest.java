/*
 * Checks ChartBuilder against independent figures. These cover planet longitudes at J2000 noon,
 * the Ascendant and Midheaven worked out here from the sidereal time in both house systems, and
 * aspect codes from the orbs table. They also cover repeat calls on one PlanetPosition and the
 * negative sign given to a retrograde longitude. Angles are compared with gap, which ignores the
 * wrap at 360°.
 */
package app.astro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChartBuilderTest {

	/**
	 * Shortest distance between two angles, from 0 to 180. gap(350, 10) gives (340 + 540) % 360 =
	 * 160, then 160 − 180 = −20, so the result is 20. The +540 keeps a negative remainder
	 * positive.
	 */
	static double gap(double a, double b) {
		return Math.abs(((a - b) % 360 + 540) % 360 - 180);
	}

	@Test
	public void positionsAtJ2000() {
		ChartBuilder builder = new ChartBuilder(null);
		builder.natalChart = false;
		// Noon of 1 January 2000 at latitude and longitude 0 with both offsets 0, the J2000 epoch.
		builder.compute(1, 1, 2000, 12, 0, 0, 0, 0, 0, 1, false);
		double[] expected = {280.4, 223.3, 271.9, 241.6, 327.9, 25.2, 40.4, 314.8, 303.2, 251.5, 125.0};
		for (int i = 0; i <= 10; i++)
			assertTrue("point " + i, gap(builder.data.planetLongitudes[i], expected[i]) < 0.5);
	}

	@Test
	public void ascendantAndMidheavenInParis() {
		// 1990-06-15 14:30 local, dtu -1, ete -1: 12:30 UT, RAMC from the sidereal time at JD 2448058.0208
		double ramc = Math.toRadians(280.46061837 + 360.98564736629 * (2448058.0208333 - 2451545) + 2.35);
		double eps = Math.toRadians(23.4393), lat = Math.toRadians(48.85);
		// Midheaven: the ecliptic point whose right ascension equals the RAMC.
		double mc = Math.toDegrees(Math.atan2(Math.sin(ramc), Math.cos(ramc) * Math.cos(eps)));
		// Ascendant from the RAMC, obliquity and latitude, with atan2 choosing the quadrant.
		double asc = Math.toDegrees(Math.atan2(Math.cos(ramc), -(Math.sin(ramc) * Math.cos(eps) + Math.tan(lat) * Math.sin(eps))));
		for (int system = 1; system <= 2; system++) {
			ChartBuilder builder = new ChartBuilder(null);
			builder.compute(15, 6, 1990, 14, 30, 48.85, 2.35, -1, -1, system, false);
			double[] cusps = builder.data.houseCusps;
			// hour keeps the local 14, not the 12:30 UT used for the positions.
			assertEquals(14, builder.data.hour);
			assertTrue(gap(cusps[0], asc) < 0.3);
			assertTrue(gap(cusps[9], mc) < 0.3);
			// In equal houses the fifth cusp lies exactly 120° past the Ascendant.
			if (system == 2) assertTrue(gap(cusps[4], cusps[0] + 120) < 1e-6);
		}
	}

	@Test
	public void aspectsUseTheOrbsTable() {
		// Built with the application context because this test asks for aspects, which use the
		// orbs table.
		ChartBuilder builder = new ChartBuilder(RuntimeEnvironment.getApplication());
		builder.withAspects = true;
		builder.compute(15, 6, 1990, 14, 30, 48.85, 2.35, -1, -1, 1, false);
		AspectTable aspects = builder.data.angles;
		// Sun 84.2 and Moon 345.6 are 98.5 degrees apart: a square within the Sun's orb of 9
		assertEquals(3, aspects.getAspectValue(0, 1));
		// Sun and Jupiter share a declination near +23: parallel; the Sun on the MC is also parallel to it
		assertEquals(12, aspects.getAspectValue(0, 5));
		assertEquals(-1, aspects.getAspectValue(0, 14));
		// a pair given higher planet first finds the same row: a parallel added to the square negates it
		aspects.addAspect(1, 0, 12);
		assertEquals(-3, aspects.getAspectValue(1, 0));
	}

	@Test
	public void planetPositionComputesTwiceOnOneInstance() {
		app.ephemeris.PlanetPosition position = new app.ephemeris.PlanetPosition();
		double body5 = position.computePositions(1, 1, 2000, 12, 0, 0, 0)[5];
		// A second call with the same arguments must return the same value, so nothing left on the
		// instance by the first call may change the result.
		assertEquals(body5, position.computePositions(1, 1, 2000, 12, 0, 0, 0)[5], 1e-9);
	}

	@Test
	public void retrogradePlanetIsNegative() {
		double[] lon = new ChartBuilder(null).computePositions(15, 6, 1990, 12, 30);
		// A retrograde body's longitude comes back negated: body 6 is negative with a magnitude
		// over 290, while body 4 stays positive.
		assertTrue(lon[6] < 0 && Math.abs(lon[6]) > 290);
		assertTrue(lon[4] > 0);
	}
}
