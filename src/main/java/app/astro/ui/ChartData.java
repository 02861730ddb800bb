package app.astro.ui;

public class ChartData {

	public String name;
	public String place;
	public String country;
	public String comment;
	public int day;
	public int month;
	public int year;
	public int startDay;
	public int startMonth;
	public int endDay;
	public int endMonth;
	public int hour;
	public int minute;
	public double altitude;
	public double pressure;
	public double temperature;
	public double longitude;
	public double latitude;
	public double timezone;
	public AspectTable angles;
	public double p[];
	public double d[];
	public double lat[];
	public int ph[];
	public double c[];
	public int hc[];
	public int pd[];
	public int pm[];
	public int f[];
	public int planetValues[];
	public int s[];
	public int a[];
	public boolean modified;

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
		p = new double[13];
		d = new double[13];
		lat = new double[13];
		c = new double[12];
		ph = new int[13];
		hc = new int[12];
		pd = new int[13];
		pm = new int[13];
		f = new int[13];
		planetValues = new int[13];
		s = new int[11];
		a = new int[2];

		// New Java arrays already hold zeros, so this loop only restates defaults. Slot 12 of pd
		// and pm, and all of hc, s and a, stay zero without it.
		for (int i = 0; i <= 12; i++) {
			p[i] = 0.0;
			d[i] = 0.0;
			lat[i] = 0.0;
			ph[i] = 0;
			f[i] = 0;
			planetValues[i] = 0;

			if (i <= 11) {
				c[i] = 0.0;
				pd[i] = 0;
				pm[i] = 0;
			}
		}

		modified = false;
	}
}
