/*
 * Holds one chart's inputs (names, date, time, place, atmosphere and time zone) and its computed
 * results in public fields. Per-body arrays have 13 slots and per-house arrays have 12. The
 * constructor only sets empty strings, zero values and fresh arrays.
 */
package app.astro.ui;

public class ChartData {

	public String name;
	public String place;
	public String country;
	public String comment;
	public int day;
	public int month;
	public int year;
	public int moonPhase;
	public int moonAgeDays;
	public int mercuryPhase;
	public int venusPhase;
	public int hour;
	public int minute;
	public double altitude;
	public double pressure;
	public double temperature;
	public double longitude;
	public double latitude;
	public double timezone;
	public double dtuHours;
	public double eteHours;
	// local sidereal time in hours
	public double siderealTime;
	public AspectTable angles;
	public double planetLongitudes[];
	public double declinations[];
	public double rightAscensions[];
	public int planetHouses[];
	public double houseCusps[];
	public int houseSigns[];
	public int planetDegrees[];
	public int planetMinutes[];
	public int planetFlags[];
	public int planetValues[];
	public int planetSigns[];
	public int a[];
	public boolean timeUnknown;

	/**
	 * Strings start empty rather than null, while the date, time, latitude and longitude fields
	 * keep the Java default of zero.
	 */
	public ChartData() {

		name = "";
		place = "";
		country = "";
		comment = "";
		altitude = 0.0;
		pressure = 0.0;
		temperature = 0.0;
		timezone = 0.0;

		angles = new AspectTable();
		planetLongitudes = new double[13];
		declinations = new double[13];
		rightAscensions = new double[13];
		houseCusps = new double[12];
		planetHouses = new int[13];
		houseSigns = new int[12];
		planetDegrees = new int[13];
		planetMinutes = new int[13];
		planetFlags = new int[13];
		planetValues = new int[13];
		// planetSigns has only 11 slots, unlike the 13 of the other per-body arrays, so indexes 11
		// and 12 are out of range for it.
		planetSigns = new int[11];
		a = new int[2];

		// New Java arrays already hold zeros, so this loop only restates defaults. Slot 12 of
		// planetDegrees and planetMinutes, and all of houseSigns, planetSigns and a, stay zero without it.
		for (int i = 0; i <= 12; i++) {
			planetLongitudes[i] = 0.0;
			declinations[i] = 0.0;
			rightAscensions[i] = 0.0;
			planetHouses[i] = 0;
			planetFlags[i] = 0;
			planetValues[i] = 0;

			// This guard keeps i within the 12 slots of houseCusps.
			if (i <= 11) {
				houseCusps[i] = 0.0;
				planetDegrees[i] = 0;
				planetMinutes[i] = 0;
			}
		}

		timeUnknown = false;
	}
}
