/*
 * Keeps a time-ordered, synchronized list of upcoming sky events for the observer of
 * LocationProvider2: the next sunrise, sunset, overhead pass and visible pass. There is at most
 * one event of each type, because insertEvent drops the old event of a type before adding its
 * replacement. getEvent fills the list on first use. When the head event has passed, it recomputes
 * only that type, which moves it back into time order. Sun events are found by stepping a
 * SkyPosition in 30-second steps of Julian-day time until its dark flag flips, then refining in
 * one-second steps.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.TimeZone;

/**
 * Maintains ISS events
 *  Sunrise -> Sunset -> Pass (repeat)
 * Once time of last event has expired it will re-compute events
 */
public class PassScheduler {
    /**
     * Types of ISS events
     **/
    public enum EventType {
        SUNRISE,
        SUNSET,
        PASS,
        VISIBLE_PASS,
    };

    /**
     * Container for ISS events
     **/
    public class PassEvent {
        /**
         * Set for SUNRISE, SUNSET and PASS events; null for VISIBLE_PASS, which uses visiblePass
         * instead.
         */
        public SkyPosition.SunEventTime sunTime;
        public Pass visiblePass;
        public EventType type;

        public PassEvent(Pass visiblePass, EventType type) {
            this.visiblePass = visiblePass;
            this.sunTime = null;
            this.type = type;
        }

        public PassEvent(SkyPosition.SunEventTime sunTime, EventType type) {
            this.sunTime = sunTime;
            this.visiblePass = null;
            this.type = type;
        }

        /**
         * Epoch milliseconds: the start of a visible pass, or the stored sun or peak time for the
         * other types.
         */
        public long getTime2() {
            if (this.type == EventType.VISIBLE_PASS)
                return this.visiblePass.start.time.toMillis();
            else
                return this.sunTime.time.toMillis();
        }
    }
    public LocationProvider2 locationProvider;
    public Clock clock;
    public List<PassEvent> events;

    public SkyPosition.SunEventTime sunriseTime;
    public SkyPosition.SunEventTime sunsetTime;
    public SkyPosition.SunEventTime passTime;
    public Pass visiblePass;
    /**
     * True while getEvent runs; reset just before it returns.
     */
    public boolean updating = false;

    /**
     * Created by the first getInstance call and shared afterwards.
     */
    public static PassScheduler instance;

    /**
     * Returns singleton instance
     * @param context context whose application context is used
     * @return the shared scheduler
     */
    public static PassScheduler getInstance(Context context) {
        if (instance == null)
            instance = new PassScheduler(context.getApplicationContext());

        return instance;
    }

    /**
     * Returns current event and re-schedules next event if current time
     * is past the end time of the current event.
     *
     * @param index - index of event to be returned (0 - current, 1 - next)
     * @return PassEvent
     **/
    public PassEvent getEvent(int index) {
        updating = true;
        /** If event list is empty, schedule it **/
        if (events.size() == 0) {
            // Sunrise and sunset are always inserted, so the list is never empty past this point,
            // even when no pass is found.
            scheduleSunrise();
            scheduleSunset();
            scheduleNextPass();
            scheduleVisiblePass();
        }

        // Only the head is checked, so each call refreshes at most one expired event. Example:
        // with [SUNSET 18:00, PASS 19:10, SUNRISE 06:10], a call at 18:05 recomputes the next
        // day's sunset, insertEvent moves it after SUNRISE, and index 0 then returns PASS.
        PassEvent event = events.get(0);

        /** If current event is not visible pass, check that we didn't skip event, otherwise, schedule new visible pass event **/
        if (event.type != EventType.VISIBLE_PASS) {
            if (clock.getCurrentDate().getTime() > event.sunTime.time.toMillis()) {
                switch (event.type) {
                    case SUNRISE:
                        scheduleSunrise();
                        break;
                    case SUNSET:
                        scheduleSunset();
                        break;
                    case PASS:
                        scheduleNextPass();
                        break;
                }
            }
        }
        else {
            // A visible pass expires only after its end time, so it stays at the head while it is
            // in progress.
            if (clock.getCurrentDate().getTime() > event.visiblePass.end.time.toMillis()) {
                 if (event.type == EventType.VISIBLE_PASS) {
                    scheduleVisiblePass();
                }
            }
            
        }
        PassEvent retEvent = null;
        // An index past the end, such as 1 when only one event exists, yields null.
        if (index < events.size())
            retEvent = this.events.get(index);
         
        updating = false;
        return retEvent;
    }

    public PassScheduler(Context context) {
        // Single calls are synchronized by the wrapper; insertEvent still locks the list itself
        // while iterating.
        this.events = Collections.synchronizedList(new ArrayList());
        this.locationProvider = LocationProvider2.getInstance(context);
        this.clock = Clock.getInstance(context);
    }

    /**
     * Schedules next overhead pass
     **/
    public final void scheduleNextPass() {
        LocationProvider2 provider = this.locationProvider;
        OrbitData orbit = provider.getOrbit();
        SkyPosition.SunEventTime nextPass = null;
        if (orbit != null) {
            // Julian-day time now, shifted by the provider's configured time-zone offset.
            double time = new JulianDay().now(provider.config.timeZoneOffset);
            /** Search about 30 days ahead in steps of 30 seconds **/
            double endTime = 29.999995391346047 + time;
            SkyPosition position = new SkyPosition(provider.observer);
            while (true) {
                time += 0.00034722216888132;
                try {
                    SkyPosition current = provider.computePosition(position, orbit, time);
                    // A candidate needs an uneclipsed position above 10 degrees. The second clause
                    // only lets the body run once the window is used up, so that the next line
                    // breaks out.
                    if (!current.eclipsed && current.elevation > 10.0 || !(time < endTime)) {
                        if (time >= endTime)
                            break;
                        current.snapshot();

                        /** Walk back to the start of the pass **/
                        double startTime = time;
                        try {
                            // Steps back while elevation stays above 10, ignoring eclipse; the one
                            // step forward afterwards lands on the first step above 10.
                            do {
                                startTime -= 0.00034722216888132;
                            } while (provider.computePosition(position, orbit, startTime).elevation > 10.0);
                            startTime += 0.00034722216888132;
                            provider.computePosition(position, orbit, startTime).snapshot();
                        } catch (Exception e) {
                            // If a backward computation throws, scanning resumes from the step
                            // reached.
                            time = startTime;
                            continue;
                        }

                        /** Walk forward to the highest point of the pass **/
                        double maxElevation = provider.computePosition(position, orbit, time).elevation;
                        SkyPosition.SunEventTime peak = null;
                        SkyPosition next;
                        do {
                            time += 0.00034722216888132;
                            next = provider.computePosition(position, orbit, time);
                            // The peak is the step just before elevation first stops rising.
                            // Example: elevations 12, 25, 40, 38 give a peak at 40. The loop keeps
                            // going until elevation is 10 or below.
                            if (maxElevation < next.elevation) {
                                maxElevation = next.elevation;
                            } else if (peak == null) {
                                time -= 0.00034722216888132;
                                next = provider.computePosition(position, orbit, time);
                                peak = next.snapshot();
                                time += 0.00034722216888132;
                            }
                        } while (next.elevation > 10.0);
                        // If elevation never stopped rising, the step before the last one becomes
                        // the peak.
                        if (peak == null) {
                            time -= 0.00034722216888132;
                            next = provider.computePosition(position, orbit, time);
                            peak = next.snapshot();
                            time += 0.00034722216888132;
                        }
                        next.snapshot();

                        /** Walk forward to the end of the pass **/
                        while (next.elevation > 10.0) {
                            time += 0.00034722216888132;
                            next = provider.computePosition(position, orbit, time);
                        }
                        next.snapshot();
                        double timeZoneOffset = provider.config.timeZoneOffset;
                        // A pass whose peak is already past is skipped and the scan continues
                        // after it; for example, with the clock at 10:05, a peak at 10:03 is
                        // passed over.
                        if (peak.time.toMillis() > provider.clock.getCurrentDate().getTime()) {
                            nextPass = peak;
                            break;
                        }
                    }
                } catch (Exception e) {
                    /** Skip times whose position could not be computed, up to the end of the search **/
                    if (time >= endTime)
                        break;
                }
            }
        }
        // passTime is cleared when nothing is found, but nothing is inserted, so an earlier PASS
        // event stays in the list.
        this.passTime = nextPass;
        if (nextPass != null)
            insertEvent(new PassEvent(nextPass, EventType.PASS));
     }

    /**
     * Inserts new PassEvent into event list
     * while preserving event chronological order
     **/
    public final void insertEvent(PassEvent newEvent) {
        /** Guard the list against concurrent access **/
        synchronized (events) {
            /** Remove any previous event of this type **/
            ListIterator<PassEvent> it = events.listIterator();
            while (it.hasNext()) {
                PassEvent event = it.next();
                if (event.type == newEvent.type)
                    it.remove();
            }
            /** Insert new event in chronological place in list **/
            it = events.listIterator();
            // Times are compared by the start for VISIBLE_PASS and by sunTime otherwise. The new
            // event goes before the first event that is strictly later, so ties land after
            // existing events: times [10, 20, 30] plus a new 20 give [10, 20, new 20, 30].
            while (it.hasNext()) {
                PassEvent event = it.next();

                long a, b;
                if (newEvent.type != EventType.VISIBLE_PASS)
                    a = newEvent.sunTime.time.toMillis();
                else
                    a = newEvent.visiblePass.start.time.toMillis();

                if (event.type != EventType.VISIBLE_PASS)
                    b = event.sunTime.time.toMillis();
                else
                    b = event.visiblePass.start.time.toMillis();

                if (b > a) {
                    // previous() steps back over the later event, so add places the new event just
                    // before it.
                    it.previous();
                    it.add(newEvent);
                    return;
                }
            }

            // When no later event exists, the iterator is at the end, so the event is appended;
            // this also covers an empty list.
            it.add(newEvent);
        }
    }

    /**
     * Schedules next sunrise
     **/
    public final void scheduleSunrise() {
        LocationProvider2 provider = this.locationProvider;
        Date date = provider.clock.getCurrentDate();
        // Uses the device zone, unlike scheduleNextPass: milliseconds divided by 1000, then by
        // 3600 below. UTC+2 gives 7,200,000 ms, then 7200 s, then 2.0 hours.
        double offset = TimeZone.getDefault().getOffset(date.getTime()) / 1000;
        JulianDay julianDay = new JulianDay();
        double time = julianDay.now(offset / 3600.0);
        // The search window is 19.37 days of Julian time.
        double endTime = 19.374997023577656 + time;
        SkyPosition position = new SkyPosition(provider.observer);
        position.update(time);
        // If it is dark now, the scan runs to the end of this darkness; otherwise it first skips
        // the rest of the light and then runs through the next darkness, and both scans stop at
        // endTime.
        if (position.dark) {
            while (position.dark && time < endTime) {
                time += 0.00034722216888132;
                position.update(time);
            }
        } else {
            while (!position.dark && time < endTime) {
                time += 0.00034722216888132;
                position.update(time);
            }
            while (position.dark && time < endTime) {
                time += 0.00034722216888132;
                position.update(time);
            }
        }
        /** Step back one second at a time to the end of darkness **/
        while (!position.dark) {
            // One-second steps back to the last dark instant; if darkness lasted past endTime this
            // loop does not run and the snapshot is taken at endTime.
            time -= 1.1574072296044e-05;
            position.update(time);
        }
        SkyPosition.SunEventTime sunrise = this.sunriseTime = position.snapshot();
        insertEvent(new PassEvent(sunrise, EventType.SUNRISE));
     }

    /**
     * Schedules next sunset
     **/
    public final void scheduleSunset() {
        LocationProvider2 provider = this.locationProvider;
        Date date = provider.clock.getCurrentDate();
        double offset = TimeZone.getDefault().getOffset(date.getTime()) / 1000;
        JulianDay julianDay = new JulianDay();
        double time = julianDay.now(offset / 3600.0);
        double endTime = 19.374997023577656 + time;
        SkyPosition position = new SkyPosition(provider.observer);
        position.update(time);
        // If it is light now, the scan runs to the first dark step; otherwise it first skips the
        // darkness, then the following light.
        if (!position.dark) {
            while (!position.dark && time < endTime) {
                time += 0.00034722216888132;
                position.update(time);
            }
        } else {
            while (position.dark && time < endTime) {
                time += 0.00034722216888132;
                position.update(time);
            }
            while (!position.dark && time < endTime) {
                time += 0.00034722216888132;
                position.update(time);
            }
        }
        /** Step back one second at a time to the end of daylight **/
        while (position.dark) {
            // Ends on the last non-dark second; if light lasted past endTime, no refinement
            // happens.
            time -= 1.1574072296044e-05;
            position.update(time);
        }
        SkyPosition.SunEventTime sunset = this.sunsetTime = position.snapshot();
        insertEvent(new PassEvent(sunset, EventType.SUNSET));
    }

    /**
     * Schedules next visible pass
     **/
    public final void scheduleVisiblePass() {
        // Only the first returned pass is used. With none, visiblePass becomes null and, since
        // nothing is inserted, an older VISIBLE_PASS event stays in the list.
        ArrayList<Pass> passes = this.locationProvider.findPasses(30.0, true);
        Pass pass = passes.size() == 0 ? null : passes.get(0);
        this.visiblePass = pass;
        if (pass != null)
            insertEvent(new PassEvent(pass, EventType.VISIBLE_PASS));
    }

    /**
     * Returns currently scheduled visible pass
     *
     * @return Pass
     **/
    public Pass getVisiblePass() {
        // Computed on first use.
        if (visiblePass == null)
            scheduleVisiblePass();

        /** Check if pass expired due to possible aborted update **/
        if (visiblePass != null)
        {
            if (clock.getCurrentDate().getTime() > visiblePass.end.time.toMillis())
                scheduleVisiblePass();
        }
        return visiblePass;
    }

}
