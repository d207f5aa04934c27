package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belranex.utils.TimePreference;

import java.util.Calendar;

public class DoNotDisturbChecker {

    /**
     * Reference to global preferences containing settings
     */
    public SharedPreferences settings;

    /**
     * Constructor that takes Context object and initiates settings
     *
     * @param context Context exposing application environment
     */
    public DoNotDisturbChecker(Context context) {
        settings = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Checks if user allows for notifications at the time that methods is called
     *
     * @return Flag indicating if notifications are allowed or not
     */
    public boolean isNotificationAllowed() {
        String start = settings.getString("pref_alarm_donotdisturb_start", "23:30");
        String stop = settings.getString("pref_alarm_donotdisturb_stop", "08:00");

        Calendar cal = Calendar.getInstance();
        long now = cal.get(Calendar.HOUR_OF_DAY)*60 + cal.get(Calendar.MINUTE);

        long timeStart = TimePreference.parseHour(start)*60 + TimePreference.parseMinute(start);
        long timeStop = TimePreference.parseHour(stop)*60 + TimePreference.parseMinute(stop);

        if (timeStart >= timeStop) { //from start to midnight (23:30 -> 00:00) and midnight to stop time (00:00 -> 08:00)
            return timeStop <= now && now <= timeStart;

        } else { //only from start time to end time
            return (timeStart > now || now > timeStop);
        }
    }
}
