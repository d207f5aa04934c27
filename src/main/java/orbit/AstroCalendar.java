/*
 * Converts calendar dates to and from Julian day numbers and turns a Julian day into Greenwich
 * sidereal time. julianDateNow reads the network clock into the shared date field, then
 * setLocalDate shifts it by the UTC offset (and one more hour when daylightSaving is set) through
 * a toJulianDay/fromJulianDay round trip. Months are 0-based throughout (0 is January), because
 * fromJulianDay decrements its month before storing it and toJulianDay only sums the lengths of
 * the months before the given index.
 */
package orbit;

import util.NtpClock;

public class AstroCalendar {
    /**
     * When true, setLocalDate subtracts one extra hour (1/24 day) on top of the UTC offset.
     */
    public boolean daylightSaving = false;
    public JulianDate date = new JulianDate();

    public double julianDateNow(double utcOffsetHours){
        // Replaces the shared date object on each call, so references taken from an earlier call
        // are not updated.
        date = new JulianDate(NtpClock.getInstance(null).getCurrentDate().getTime());

        setLocalDate(date, utcOffsetHours);
        return toJulianDay(date);
    }

    public void setLocalDate(JulianDate date, double utcOffsetHours){
        double julianDay = toJulianDay(date);
		// The offset is turned into days, so +2 hours removes 2/24 ≈ 0.0833 from the day number
		// before it is split back into fields.
		julianDay = julianDay - utcOffsetHours / 24.0;
		if(daylightSaving)
			julianDay = julianDay - 0.041666666666666664;
		fromJulianDay(julianDay, date);
    }

    public static double toJulianDay(JulianDate date){
        double julianDay = julianDayBase(date.year);
		int year = date.year;
		int month = date.month;
		int day = date.day;
		// February is fixed at 28 days here; the leap day is added after the sum.
		int[] monthDays = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
		int dayOfYear = 0;
		for (int m = 0; m < month; m++)
			dayOfYear += monthDays[m];
		dayOfYear += day;
		// Gregorian leap rule: 2000 is a leap year, 1900 is not.
		boolean leapYear = year % 4 == 0 && (year % 100 != 0 || year % 400 == 0);
		// With 0-based months, month >= 2 means March onwards, e.g. March 1 of a leap year gives
		// 31+28+1+1 = 61.
		double days = leapYear && month >= 2 ? dayOfYear + 1 : dayOfYear;
		julianDay += days;
		// The time of day is folded into a fraction of a day, e.g. 12:00:00.000 adds 0.5.
		julianDay += (((date.millisecond / 1000.0 + date.second) / 60.0 + date.minute) / 60.0 + date.hour) / 24.0;

        return julianDay;
    }

    /** The Julian day of a time in ms since 1970 (UTC). */
    public static double julianDay(long unixTime) {
        // The Unix epoch lands on 2440587.5, so 0 ms gives 2440587.5 and one full day of ms adds
        // exactly 1.
        return unixTime / 86400000.0 + 2440587.5;
    }

    /**
     * Returns the Julian day just before January 1 of the given year. Year 2000 traces as y=1999,
     * century=19, correction=4+2-19=-13, days=floor(730134.75)=730134, base=428+730134+1720994.5,
     * giving 2451543.5; adding day-of-year 1 in toJulianDay yields 2451544.5 for January 1, 2000
     * at 0h.
     */
    public static double julianDayBase(double year) {
		year--;
		double century = Math.round(Math.floor(year / 100.0));
		long correction = Math.round(Math.floor(century / 4.0) + (2.0 - century));
		double days = Math.floor(year * 365.25);
		// floor(428.4014) is 428, so only the integer part of that constant contributes.
		double base = Math.floor(428.4014) + days + 1.7209945E06;
		return base + correction;
	}

    public static void fromJulianDay(double julianDay, JulianDate date){
		// half a millisecond expressed in days
		double epsilon = 5.787037037037037e-06 / Math.pow(10.0, 3.0);
		// Julian days start at noon, so adding 0.5 makes the fractional part measure time since
		// midnight.
		double shifted = julianDay + 0.5;
		double reste = shifted - Math.floor(shifted);
		double adjusted;
		// A fraction within half a millisecond of 1 is pushed into the next day and zeroed, so
		// rounding cannot produce a day-of-month ending at 24:00.
		if(reste + epsilon >= 1.0) {
			adjusted = julianDay + epsilon;
			reste = 0.0;
		} else {
			adjusted = julianDay;
		}
		long dayNumber = Math.round(Math.floor(adjusted + 0.5));
		double gregCorr = dayNumber;
		// Day numbers from 2299161 onwards get the Gregorian century correction; earlier ones are
		// read as Julian-calendar dates.
		if(dayNumber >= 2299161L)
		{
			double a = Math.floor((gregCorr - 1.86721625E06) / 36524.25);
			gregCorr = gregCorr + 1.0 + a - Math.floor(a / 4.0);
		}
		gregCorr += 1524.0;
		double yearTerm = Math.floor((gregCorr - 122.1) / 365.25);
		double dayTerm = gregCorr - Math.floor(365.25 * yearTerm);
		double monthTerm = Math.floor(dayTerm / 30.6001);
		// Worked trace for 2451545.0: dayNumber=2451545, a=15, gregCorr=2451558+1524=2453082,
		// yearTerm=6715, dayTerm=429, monthTerm=14, jour=floor(429-428+0.5)=1.
		int jour = (int) Math.round(Math.floor(dayTerm - Math.floor(30.6001 * monthTerm) + reste));
		// monthTerm 14 or 15 means January or February, and those months belong to the following
		// yearTerm; for the trace above mois is 1 and the year is 6715-4715=2000.
		int mois = (int) (monthTerm < 13.5 ? Math.round(Math.rint(monthTerm - 1.0)) : Math.round(Math.rint(monthTerm - 13.0)));
		date.year = (int) (mois > 2.5 ? Math.round(yearTerm - 4716.0) : Math.round(yearTerm - 4715.0));
		// Shifts the 1-based month to the 0-based form that toJulianDay expects.
		mois--;
		date.month = mois;
		date.day = jour;
		// The clamp always yields 3, so puiss is 1000 and the seconds of the day are rounded to
		// whole milliseconds.
		double puiss = Math.pow(10.0, Math.min(Math.max(0.0, 3.0), 3.0));
		double dayStart = julianDay - 0.5;
		// Continuing the trace, 2451544.5 has fraction 0.5, so secondsOfDay is 43200 and the time
		// is 12:00:00.000.
		double secondsOfDay = Math.rint((dayStart - Math.floor(dayStart)) * 86400.0 * puiss) / puiss;
		int heures = (int) Math.round(Math.floor(secondsOfDay / 3600.0));
		double rest = secondsOfDay - heures * 3600.0;
		// An hour count of 24 is stored as 0; the date fields set above are not advanced here.
		int hour = heures == 24 ? 0 : heures;
		int minutes = (int) Math.round(Math.floor(rest / 60.0));
		double secondes = rest - minutes * 60.0;
		int millisecondes = (int) Math.round(Math.rint((secondes - Math.floor(secondes)) * 1000.0));
		int wholeSeconds = (int) Math.round(Math.floor(secondes));
		date.hour = hour;
		date.minute = minutes;
		date.second = wholeSeconds;
		date.millisecond = millisecondes;
    }

	// Greenwich mean sidereal time as an angle in radians
	public static double greenwichSiderealTime(double julianDay) {
		double shifted = 0.5 + julianDay;
		// Fraction of the day since 0h UT; subtracting it in the next line anchors the century
		// count at that day's midnight.
		double dayFraction = shifted - Math.floor(shifted);
		// Julian centuries measured from 2451545.0.
		double centuries = (julianDay - dayFraction - 2.451545E06) / 36525.0;
		// The sidereal-seconds polynomial is reduced with MathUtil.wrap against 86400 seconds and
		// then scaled so a full day maps to 2π radians.
		return MathUtil.wrap(dayFraction * 86636.555366976 + (((0.093104 - 6.2e-06 * centuries) * centuries + 8.640184812866E06) * centuries + 24110.54841),
				86400.0) * 2 * Math.PI / 86400.0;
	}
}
