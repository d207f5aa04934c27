package tracking;

import orbit.AstroCalendar;
import orbit.JulianDate;
import orbit.Observer;
import orbit.OrbitPosition;
import orbit.Overpass;
import orbit.Pass;
import orbit.Satellite;
import orbit.Tle;
import util.NtpClock;

import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * Tracks one satellite from its TLE and an observer location (the user's, unless one is set), and
 * derives passes, sky positions and orbital sunrises and sunsets from them.
 */
public class PoliSatTracker
{
    public String tleLine1 = null;
    public String tleLine2 = null;
    public NtpClock ntpClock;

    public PoliSatTracker( Tle tle )
    {
        ntpClock = NtpClock.getInstance( null );

        tleLine1 = tle.line1;
        tleLine2 = tle.line2;

        orbit = tle;

        positions = new ArrayList<>();
    }

    public interface Listener
    {
        void onUpdate();
    }

    public Tle orbit = null;

    public ArrayList<OrbitPosition> positions = null;
    public Observer location = null;
    public Listener listener = null;

    /**
     * Scans from startUnixTime (0: now) to future_days ahead and collects passes in which the
     * satellite is above 10 degrees (and visible, with visibleOnly), recording AOS, peak and LOS
     * look angles. Returns an empty list when there is no location. With next set it stops after
     * the first qualifying pass.
     */
    public ArrayList<Pass> findPasses( long startUnixTime, final double future_days, final boolean next, final boolean visibleOnly )
    {
        ArrayList<Pass> passes = new ArrayList<Pass>();

        // thread-safe copy of location
        Observer observer = copyLocation();

        if( observer == null) return passes;

        // get start & end julian dates
        double julian_date = startUnixTime == 0 ? new AstroCalendar().julianDateNow(location.utcOffset) : AstroCalendar.julianDay(startUnixTime);

        // calculation horizon
        double end_julian_date = 0.9999998463782016 * future_days + julian_date;

        // clone this so we don't trash the UI-level version
        Satellite temp = new Satellite( orbit );

        // iterate and find passes, stepping 30 seconds at a time
        while( true )
        {
            // Advancing before propagating means the first sample is 30 s (0.000347 day) after
            // now, and every continue also moves on by 30 s.
            julian_date += 0.00034722216888132;
            double rise_julian_date;

            // leaving this block by break resumes the scan from rise_julian_date
            lookBack:
            {
                try
                {
                    temp = propagate( temp, observer, julian_date );

                    // still outside pass?
                    if( ( visibleOnly && !temp.visible || temp.elevation < 10.0 ) && julian_date < end_julian_date )
                    {
                        continue;
                    }

                    // A pass still in progress at the horizon is not reported.
                    if( julian_date >= end_julian_date )
                    {
                        return passes;
                    }

                    Pass p = new Pass();

                    // back up one second at a time to AOS
                    do
                    {
                        // 1.1574e-05 day is one second. The loop stops on the first second outside
                        // the pass, so the next line steps forward to the first second inside it.
                        temp = propagate( temp, observer, julian_date -= 1.1574072296044e-05 );
                    }
                    while( ( temp.visible || !visibleOnly ) && temp.elevation > 10.0 );

                    julian_date += 1.1574072296044e-05;
                    p.aos = propagate( temp, observer, julian_date ).getLookAngles();

                    // look further back for the rise above the horizon
                    rise_julian_date = julian_date;
                    while( true )
                    {
                        rise_julian_date -= 1.1574072296044e-05;
                        try
                        {
                            if( propagate( temp, observer, rise_julian_date ).elevation > 0.0 )
                            {
                                continue;
                            }
                            // The rise time found here is used only as the resume point if
                            // propagation throws.
                            rise_julian_date += 0.00034722216888132;
                            propagate( temp, observer, rise_julian_date ).getLookAngles();
                        }
                        catch( Exception ex )
                        {
                            // Leaving lookBack makes the outer scan restart from rise_julian_date.
                            break lookBack;
                        }

                        // find peak
                        double max = propagate( temp, observer, julian_date ).elevation;
                        do
                        {
                            // step seconds going forward
                            temp = propagate( temp, observer, julian_date += 1.1574072296044e-05 );
                            p.visible |= temp.visible;

                            if( max < temp.elevation )
                            {
                                max = temp.elevation;
                            }
                            else if( p.peak == null )
                            {
                                // found peak, take it one step back
                                temp = propagate( temp, observer, julian_date -= 1.1574072296044e-05 );

                                p.peak = temp.getLookAngles();

                                julian_date += 1.1574072296044e-05;
                            }
                        }
                        while( ( temp.visible || !visibleOnly ) && temp.elevation > 10.0 );

                        // if the peak wasn't found in the loop above, take it one step before LOS
                        if( p.peak == null )
                        {
                            temp = propagate( temp, observer, julian_date -= 1.1574072296044e-05 );

                            p.peak = temp.getLookAngles();

                            julian_date += 1.1574072296044e-05;
                        }

                        // LOS is the first one-second step outside the pass.
                        p.los = temp.getLookAngles();

                        // step forward until below the horizon
                        while( temp.elevation > 0.0 )
                        {
                            temp = propagate( temp, observer, julian_date += 1.1574072296044e-05 );
                        }

                        if( p.peak.elevation > 10.0 )
                        {
                            passes.add( p );

                            if( next )
                            {
                                return passes;
                            }
                        }

                        // On the normal path this leaves the rise loop, and the continue below
                        // resumes scanning after this pass, not from rise_julian_date.
                        break;
                    }
                    continue;
                }
                catch( Exception ex )
                {
                    continue;
                }
            }
            julian_date = rise_julian_date;
        }
    }

    /**
     * Samples every 10 s (0.00011574 day). With startUnixTime 0 the window starts 0.0645833 day
     * (93 min) before now and lasts 0.3229166 day (465 min). The UTC offset is taken at the start
     * time (now, without one) and used for both ends.
     */
    public ArrayList<OrbitPosition> computeOrbits(long startUnixTime, long endUnixTime)
    {
        ArrayList<OrbitPosition> positions = new ArrayList<>();

        // Integer division truncates the offset to whole seconds before it is widened.
        double offsetSeconds = TimeZone.getDefault().getOffset(startUnixTime == 0 ? ntpClock.getCurrentDate().getTime() : startUnixTime)/1000;

        AstroCalendar astroCalendar = new AstroCalendar();

        double startJulianDate;
        double endJulianDate;

        // without a start time, use a fixed window around now
        if(startUnixTime == 0)
        {
            startJulianDate = astroCalendar.julianDateNow(offsetSeconds / 3600d) - 0.0645833234119255;
            endJulianDate = 0.3229166170596276 + startJulianDate;
        }
        else
        {
            double offsetHours = offsetSeconds / 3600d;

            JulianDate startTime = new JulianDate(startUnixTime);
            astroCalendar.date = startTime;
            astroCalendar.setLocalDate(startTime, offsetHours);
            startJulianDate = AstroCalendar.toJulianDay(astroCalendar.date);

            JulianDate endTime = new JulianDate(endUnixTime);
            astroCalendar.date = endTime;
            astroCalendar.setLocalDate(endTime, offsetHours);
            endJulianDate = AstroCalendar.toJulianDay(astroCalendar.date);
        }

        // clone this so we don't trash the UI-level version
        Satellite spacecraft = new Satellite( orbit );

        Observer observer = copyLocation();

        try
        {
            double julian_date = startJulianDate;

            while( julian_date < endJulianDate )
            {
                spacecraft.propagate( julian_date );

                if(observer!=null)
                    observer.update( julian_date );
                if( observer != null )
                    spacecraft.observe( observer, julian_date );

                // Altitude and speed are passed as 0 here.
                OrbitPosition pos = new OrbitPosition(
                        (float)spacecraft.latitude,
                        (float)spacecraft.longitude,
                        0,
                        spacecraft.date.toMillis(),
                        0f,
                        spacecraft.elevation,
                        spacecraft.azimuth,
                        spacecraft.eclipsed,
                        spacecraft.visible);
                positions.add(pos);

                julian_date += 0.00011574072296044;
            }
        }
        catch( Exception ex )
        {

        }

        return positions;
    }

    /**
     * Resolves the location if needed and returns a separate Observer, so update() calls during
     * propagation never touch the shared one. Returns null when no location is available.
     */
    public final Observer copyLocation()
    {
        ensureLocation();
        if(location != null )
            return new Observer("subloc", location.latitude, location.longitude, location.altitude, location.utcOffset);

        return null;
    }

    /**
     * Moves satellite and observer to julian_date and returns the same satellite. Returns null for
     * a null observer.
     */
    public Satellite propagate( Satellite satellite, Observer observer, double julian_date )
    {
        if( observer == null )
            return null;

        observer.update( julian_date );

        satellite.propagate( julian_date );
        satellite.observe( observer, julian_date );

        return satellite;
    }

    /**
     * Forgets the observer, so that the next computation takes the user's location again.
     */
    public void reset()
    {
        location = null;
    }

    /**
     * The observer at lat, lng (degrees) and alt (m). The offset is in hours, taken at the
     * NTP-corrected time.
     */
    public void setObserverLocation( double lat, double lng, double alt )
    {
        Date now = ntpClock.getCurrentDate();
        double offsetSeconds = TimeZone.getDefault().getOffset( now.getTime()) / 1000;

        location = new Observer( "loc", lat, lng, alt, offsetSeconds / 3600d);
    }

    public OrbitPosition getPosition()
    {
        Date now = ntpClock.getCurrentDate();
        double offsetSeconds = TimeZone.getDefault().getOffset( now.getTime()) / 1000;

        AstroCalendar astroCalendar = new AstroCalendar();
        double julianDate = astroCalendar.julianDateNow(offsetSeconds / 3600d);

        // clone this so we don't trash the UI-level version
        Satellite spacecraft = new Satellite( orbit );

        // thread-safe copy of location
        Observer observer = copyLocation();

        spacecraft.propagate( julianDate );
        if( observer != null )
            spacecraft.observe( observer, julianDate );

        return new OrbitPosition(
                (float)spacecraft.latitude,
                (float)spacecraft.longitude,
                (float)spacecraft.altitude,
                spacecraft.date.toMillis(),
                7.66f,
                spacecraft.elevation,
                spacecraft.azimuth,
                spacecraft.eclipsed,
                spacecraft.visible);
    }

    /**
     * Does nothing once a location is set. Any failure is printed and leaves location null.
     */
    public void ensureLocation()
    {
        try
        {
            if( location != null )
                return;

            UserLocationManager userLocation = UserLocationManager.INSTANCE;

            if( !userLocation.getHasLocation() )
                return;

            setObserverLocation( userLocation.getLatitude(), userLocation.getLongitude(), userLocation.getAltitude() );
        }
        catch( Exception ex )
        {
            ex.printStackTrace();
        }
    }

    /**
     * The next orbital sunrise after from (null: now): when the satellite leaves the Earth's
     * shadow, to the second.
     */
    public Overpass getNextSunrise( Date from )
    {
        return nextShadowChange( from, false );
    }

    /**
     * The next orbital sunset after from (null: now): when the satellite enters the Earth's
     * shadow, to the second.
     */
    public Overpass getNextSunset( Date from )
    {
        return nextShadowChange( from, true );
    }

    /**
     * Steps 30 s at a time, for at most 20 days, until the satellite turns eclipsed as asked after
     * being the other way, then back one second at a time to the first second of it.
     */
    private Overpass nextShadowChange( Date from, boolean eclipsed )
    {
        double julian_date = AstroCalendar.julianDay( ( from != null ? from : ntpClock.getCurrentDate() ).getTime() );
        double end_julian_date = julian_date + 20;
        Satellite spacecraft = new Satellite( orbit );
        boolean otherWay = false;

        while( true )
        {
            spacecraft.propagate( julian_date );
            if( spacecraft.eclipsed != eclipsed )
                otherWay = true;
            else if( otherWay )
                break;
            if( julian_date > end_julian_date )
                return new Overpass( null );
            julian_date += 0.00034722216888132;
        }

        do
        {
            spacecraft.propagate( julian_date -= 1.1574072296044e-05 );
        }
        while( spacecraft.eclipsed == eclipsed );

        spacecraft.propagate( julian_date += 1.1574072296044e-05 );
        return new Overpass( new Date( spacecraft.date.toMillis() ) );
    }
}
