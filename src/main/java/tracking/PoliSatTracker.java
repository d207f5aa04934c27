package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Handler;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * Tracks one satellite from a TLE kept in shared preferences and an observer location, and derives
 * passes and sky positions from them.
 */
public class SatelliteTracker
{
    public SharedPreferences prefs = null;
    public String tleLine1 = null;
    public String tleLine2 = null;
    public static SatelliteTracker instance;
    public final Context context;
    public NtpClock ntpClock;

    /**
     * Lazily creates the singleton with the application context. new Handler() binds to the
     * calling thread's Looper, so the first call must come from a thread that has one. This method
     * is not synchronized.
     */
    public static SatelliteTracker getInstance(Context context)
    {
        if( instance == null )
        {
            instance = new SatelliteTracker( context.getApplicationContext() );
            instance.ensureLocation();

            // start the background task, giving it a handler for the calling thread
            Handler handler = new Handler();
            new Thread( new LocationUpdateTask( instance, handler ) ).start();
        }

        return instance;
    }

    public SatelliteTracker( Context c )
    {
        this.context = c;

        ntpClock = NtpClock.getInstance( c );

        prefs = PreferenceManager.getDefaultSharedPreferences( this.context );

        // This built-in element set is used until preferences hold "tle1" and "tle2".
        tleLine1 = prefs.getString( "tle1", "1 25544U 98067A   19144.23684028  .00021894  00000-0  37469-3 0  9998" );
        tleLine2 = prefs.getString( "tle2", "2 25544  51.6429 120.1667 0007393 330.2798 218.5954 15.51151905171530" );

        TleLines tle = new TleLines( "ZARiA", tleLine1, tleLine2 );

        orbit = tle;

        positions = new ArrayList<>();
    }

    public interface Listener
    {
        void onUpdate();
    }

    public TleLines orbit = null;

    public ArrayList<SkyPosition> positions = null;
    public Observer location = null;
    public Listener listener = null;

    /**
     * Scans from now to future_days ahead and collects passes in which the satellite is visible
     * and above 10 degrees, recording AOS, peak and LOS look angles. Returns an empty list when
     * there is no location. With next set it stops after the first qualifying pass.
     */
    public ArrayList<Pass> findPasses( final double future_days, final boolean next )
    {
        ArrayList<Pass> passes = new ArrayList<Pass>();

        // thread-safe copy of location
        Observer l = copyLocation();

        if( l == null) return passes;

        // get start & end julian dates
        double julian_date = new AstroCalendar().julianDateNow(location.utcOffset);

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
                    temp = propagate( temp, l, julian_date );

                    // still outside pass?
                    if( ( !temp.visible || temp.elevation < 10.0 ) && julian_date < end_julian_date )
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
                        temp = propagate( temp, l, julian_date -= 1.1574072296044e-05 );
                    }
                    while( temp.visible && temp.elevation > 10.0 );

                    julian_date += 1.1574072296044e-05;
                    p.aos = propagate( temp, l, julian_date ).getLookAngles();

                    // look further back for the rise above the horizon
                    rise_julian_date = julian_date;
                    while( true )
                    {
                        rise_julian_date -= 1.1574072296044e-05;
                        try
                        {
                            if( propagate( temp, l, rise_julian_date ).elevation > 0.0 )
                            {
                                continue;
                            }
                            // The rise time found here is used only as the resume point if
                            // propagation throws.
                            rise_julian_date += 0.00034722216888132;
                            propagate( temp, l, rise_julian_date ).getLookAngles();
                        }
                        catch( Exception ex )
                        {
                            // Leaving lookBack makes the outer scan restart from rise_julian_date.
                            break lookBack;
                        }

                        // find peak
                        double max = propagate( temp, l, julian_date ).elevation;
                        do
                        {
                            // step seconds going forward
                            temp = propagate( temp, l, julian_date += 1.1574072296044e-05 );

                            if( max < temp.elevation )
                            {
                                max = temp.elevation;
                            }
                            else if( p.peak == null )
                            {
                                // found peak, take it one step back
                                temp = propagate( temp, l, julian_date -= 1.1574072296044e-05 );

                                p.peak = temp.getLookAngles();

                                julian_date += 1.1574072296044e-05;
                            }
                        }
                        while( temp.visible && temp.elevation > 10.0 );

                        // if the peak wasn't found in the loop above, take it one step before LOS
                        if( p.peak == null )
                        {
                            temp = propagate( temp, l, julian_date -= 1.1574072296044e-05 );

                            p.peak = temp.getLookAngles();

                            julian_date += 1.1574072296044e-05;
                        }

                        // LOS is the first one-second step outside the pass.
                        p.los = temp.getLookAngles();

                        // step forward until below the horizon
                        while( temp.elevation > 0.0 )
                        {
                            temp = propagate( temp, l, julian_date += 1.1574072296044e-05 );
                        }

                        temp.getLookAngles();
                        double utcOffset = location.utcOffset;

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
     * time and used for both ends.
     */
    public ArrayList<SkyPosition> getPositions(long startUnixTime, long endUnixTime)
    {
        ArrayList<SkyPosition> positions = new ArrayList<>();
        positions.clear();

        // Integer division truncates the offset to whole seconds before it is widened.
        double offsetSeconds = TimeZone.getDefault().getOffset(startUnixTime)/1000;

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

            StateVector startTime = new StateVector(startUnixTime);
            astroCalendar.time = startTime;
            astroCalendar.setLocalDate(startTime, offsetHours);
            startJulianDate = AstroCalendar.toJulianDay(astroCalendar.time);

            StateVector endTime = new StateVector(endUnixTime);
            astroCalendar.time = endTime;
            astroCalendar.setLocalDate(endTime, offsetHours);
            endJulianDate = AstroCalendar.toJulianDay(astroCalendar.time);
        }

        // clone this so we don't trash the UI-level version
        Satellite spacecraft = new Satellite( orbit );

        Observer l = copyLocation();

        try
        {
            double julian_date = startJulianDate;

            while( julian_date < endJulianDate )
            {
                spacecraft.propagate( julian_date );

                if(l!=null)
                    l.update( julian_date );
                if( l != null )
                    spacecraft.observe( l, julian_date );

                // Altitude and speed are passed as 0 here.
                SkyPosition pos = new SkyPosition(
                        (float)spacecraft.latitude,
                        (float)spacecraft.longitude,
                        0,
                        spacecraft.position.magnitude(),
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
     * Moves s and o to julian_date and returns the same s. Returns null for a null observer.
     */
    public Satellite propagate( Satellite s, Observer o, double julian_date )
    {
        if( o == null )
            return null;

        o.update( julian_date );

        s.propagate( julian_date );
        s.observe( o, julian_date );

        return s;
    }

    /**
     * Unlike ensureLocation, this always replaces an existing location when the provider has one.
     * The offset is in hours, taken at the NTP-corrected time.
     */
    public void updateLocation(Context context)
    {
        LocationProvider loc = LocationProvider.getInstance();

        if( loc.hasLocation( context, false ) )
        {
            Date now = ntpClock.getCurrentDate();
            double offsetSeconds = TimeZone.getDefault().getOffset( now.getTime()) / 1000;

            double lat = loc.getLatitude( false );
            double lng = loc.getLongitude( false );
            double alt = loc.altitude;

            // take the altitude from the last known fix, if any
            Location lastLoc = loc.lastLocation;

            if( lastLoc != null )
            {
                // The altitude is also stored back on the provider.
                alt = loc.altitude = lastLoc.getAltitude();
            }

            location = new Observer( "loc", lat, lng, alt, offsetSeconds / 3600d);
        }
    }

    public SkyPosition getCurrentPosition()
    {
        Date now = ntpClock.getCurrentDate();
        double offsetSeconds = TimeZone.getDefault().getOffset( now.getTime()) / 1000;

        AstroCalendar astroCalendar = new AstroCalendar();
        double julianDate = astroCalendar.julianDateNow(offsetSeconds / 3600d);

        // clone this so we don't trash the UI-level version
        Satellite spacecraft = new Satellite( orbit );

        // thread-safe copy of location
        Observer l = copyLocation();

        spacecraft.propagate( julianDate );
        if( l != null )
            spacecraft.observe( l, julianDate );

        SkyPosition pos = new SkyPosition(
                (float)spacecraft.latitude,
                (float)spacecraft.longitude,
                (float)spacecraft.altitude,
                spacecraft.position.magnitude(),
                7.66f,
                spacecraft.elevation,
                spacecraft.azimuth,
                spacecraft.eclipsed,
                spacecraft.visible);

        return pos;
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

            LocationProvider loc = LocationProvider.getInstance();

            if( !loc.hasLocation( context, false ) )
                return;

            Date now = ntpClock.getCurrentDate();
            double offsetSeconds = TimeZone.getDefault().getOffset( now.getTime()) / 1000;

            double lat = loc.getLatitude( false );
            double lng = loc.getLongitude( false );
            double alt = loc.altitude;

            // take the altitude from the last known fix, if any
            Location lastLoc = loc.lastLocation;

            if( lastLoc != null )
            {
                alt = loc.altitude = lastLoc.getAltitude();
            }

            location = new Observer( "loc", lat, lng, alt, offsetSeconds / 3600d);

        }
        catch( Exception ex )
        {
            ex.printStackTrace();
        }
    }
}
