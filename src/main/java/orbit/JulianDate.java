package orbit;

import java.util.Calendar;

/**
 * A calendar date and time (month 0-11) as AstroCalendar converts it to and from Julian days. A
 * date made from a time in ms holds the local time; setLocalDate turns it into UTC.
 */
public class JulianDate {
    public int year, month, day, hour, minute, second, millisecond;

    public JulianDate() {
    }

    public JulianDate(long unixTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(unixTime);
        this.year = calendar.get(Calendar.YEAR);
        this.month = calendar.get(Calendar.MONTH);
        this.day = calendar.get(Calendar.DAY_OF_MONTH);
        this.hour = calendar.get(Calendar.HOUR_OF_DAY);
        this.minute = calendar.get(Calendar.MINUTE);
        this.second = calendar.get(Calendar.SECOND);
        this.millisecond = calendar.get(Calendar.MILLISECOND);
    }

    public JulianDate(int year, int month, int day, int hour, int minute, int second, int millisecond) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
        this.millisecond = millisecond;
    }

    /** This date, taken as UTC, in ms since 1970. */
    public long toMillis() {
        return Math.round((AstroCalendar.toJulianDay(this) - 2440587.5) * 86400000.0);
    }
}
