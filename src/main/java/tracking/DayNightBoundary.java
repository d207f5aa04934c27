/*
 * Computes the day/night terminator for the current UTC time as a ring of 79 map points, and hands
 * out three overlapping slices of it that are closed off at a pole, ready to draw as polygons.
 * updatePositions reads the clock and finds the Sun's declination. For 40 latitudes it uses the
 * inner SunTimeCalculator to get sunrise and sunset at longitude 0, stores them as Segment rows,
 * and shifts them by the UTC hour angle into points. getBoundaryPoints only reads points and
 * poleLatitude, so updatePositions must run first; on a fresh instance every point is null and the
 * pole lookup throws NullPointerException.
 */
package tracking;

import com.google.android.gms.maps.model.LatLng;
import util.NtpClock;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class DayNightBoundary {

    /**
     * Number of latitude rows; each row yields a sunrise point and a sunset point.
     */
    private final int numOfLatPoint = 40;

    /**
     * 79 is 2 * 40 - 1 because the row at one extreme puts both of its points on the same index
     * (see the fill loop).
     */
    private final int numOfArrayPoint = 2 * numOfLatPoint - 1;


    // northward == false moves the closing pole to the south.

    public Segment [] segments = null;
    /**
     * Ring of terminator points: indices 0..38 hold sunrise longitudes of rows 39 down to 1, and
     * 39..78 hold sunset longitudes of rows 0 up to 39.
     */
    public LatLng[] points = null;
    public boolean northward = true;
    /**
     * Latitude where every slice is closed; each update sets it to 85 or -85 to match northward.
     */
    public double poleLatitude = 85;

    public NtpClock clock;

    public DayNightBoundary() {
        segments = new Segment[numOfArrayPoint];
        points = new LatLng[numOfArrayPoint];

        clock = NtpClock.getInstance(null);
    }

    /**
     * Mode 0 takes points 0..26, mode 1 takes 26..52, and mode 2 takes 52..78 plus points[0]. Each
     * slice then gets two pole corners, above its last and its first longitude, giving 29, 29 and
     * 30 points. The shared end indices join the slices into the full ring. Any other mode returns
     * an empty list.
     */
    public List<LatLng> getBoundaryPoints(int mode) {
        ArrayList<LatLng>  list = new ArrayList<>();

        if (mode == 0) {
            for (int i = 0; i < 27; i++)
                list.add(points[i]);
            list.add(new LatLng(poleLatitude  , list.get(26).longitude));
            list.add(new LatLng(poleLatitude, list.get(0).longitude));

        } else if (mode == 1) {
            for (int i = 0; i < 27; i++)
                list.add(points[i + 27 - 1]);
            list.add(new LatLng(poleLatitude, list.get(26).longitude));
            list.add(new LatLng(poleLatitude, list.get(0).longitude));

        } else if (mode == 2) {
            for (int i = 0; i < 27; i++)
                list.add( points[i + 54 - 2] ) ;
            list.add(points[0]); // close the polygon
            // Index 27 is the points[0] just added, so this corner sits above the ring's start.
            list.add(new LatLng(poleLatitude, list.get(27).longitude));
            list.add(new LatLng(poleLatitude, list.get(0).longitude));

        }

        return list;
    }
    
    public void updatePositions() {

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(clock.getCurrentDate());

        // Changing the zone after setTime makes the get calls below report UTC fields; getTimeZone
        // returns GMT for an unrecognised ID, so the offset is zero either way.
        calendar.setTimeZone(TimeZone.getTimeZone("utc"));

        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);
        int seconds = calendar.get(Calendar.SECOND);

        // Fractional hours: 13:30:00 gives 13.5, which becomes 202.5 degrees on the next line.
        double gmtTime = (hours + minutes * 0.016666666666666666 + seconds * 0.0002777777777777778);

        double utcDegrees = gmtTime * 15.0; // overall shift in degrees

        // Today's sunrise (east) and sunset (west) times at longitude 0, in degrees, along the
        // terminator: from its extreme at noon (sunrise and sunset meet at 12 h) to the one at
        // midnight, 1° inside where they meet; night lies towards the pole without the Sun.
        int year = calendar.get(Calendar.YEAR), month = calendar.get(Calendar.MONTH) + 1, day = calendar.get(Calendar.DAY_OF_MONTH);
        SunTimeCalculator sun = new SunTimeCalculator(year, month, day, 0, 0);
        // Solar declination in degrees for this day, taken from a calculator placed at latitude
        // and longitude 0.
        double declination = Math.toDegrees(Math.asin(0.39782 * sun.sinDegrees(sun.sunLongitude())));
        northward = declination < 0;
        // Sine of the outermost row latitude, signed so that row 0 lies on the side of the closing
        // pole.
        double sinExtreme = (northward ? 1 : -1) * Math.sin(Math.toRadians(89 - Math.abs(declination)));
        // Row s has sin(latitude) = sinExtreme * cos(pi * s / 39), so the rows run from one
        // extreme to the other and are packed tighter near both ends. With a declination of 20
        // degrees, row 0 is at -69 and row 39 is at +69.
        for (int s = 0; s < numOfLatPoint; s++) {
            SunTimeCalculator calculator = new SunTimeCalculator(year, month, day,
                    Math.toDegrees(Math.asin(sinExtreme * Math.cos(Math.PI * s / (numOfLatPoint - 1)))), 0);
            // Hours at longitude 0, or -666 when the Sun neither rises nor sets at this latitude;
            // multiplying by 15 turns hours into degrees, so that case stores -9990.
            double sunrise = calculator.calculateSunTime();
            // The same calculator then gives the sunset; dayNumber also changes, because it
            // depends on isRiseTime.
            calculator.isRiseTime = false;
            segments[s] = new Segment(calculator.latitude, sunrise * 15, calculator.calculateSunTime() * 15);
        }

        int i = numOfLatPoint;

        // each segment fills two points mirrored around the middle index
        try {
            // Walks the rows from 39 down to 0, writing each sunrise point left of index 39 and
            // each sunset point right of it. At row 0 both go to index 39 and the sunset value is
            // kept. Any exception is printed and swallowed, and the points not yet written keep
            // their old values.
            while (i > 0) {
                i--;
                // Subtracting the UTC angle moves the longitude-0 times to where they occur now: a
                // sunrise at 6 h (90 degrees) at 12:00 UTC (180 degrees) lands at -90.
                points[numOfLatPoint - 1 - i] = new LatLng(segments[i].latitude, segments[i].eastLongitude - utcDegrees);
                points[numOfLatPoint - 1 + i] = new LatLng(segments[i].latitude, segments[i].westLongitude - utcDegrees);
            }
        } catch (Exception e) { e.printStackTrace(); }

        poleLatitude = northward ? 85 : -85;

    }

    /**
     * Inner class for one terminator row: a latitude with its sunrise and sunset as angles in
     * degrees, as computed at longitude 0.
     */
    public class Segment {
        public double latitude;
        public double eastLongitude;
        public double westLongitude;

        public Segment(double lat, double e, double w) {
            latitude = lat;
            eastLongitude = e;
            westLongitude = w;
        }

    }

    /**
     * Sunrise and sunset calculator for one date and place, taking degrees and returning hours. As
     * an inner class it needs an enclosing DayNightBoundary.
     */
    public class SunTimeCalculator {

        public int year,month,day;
        /**
         * longitudeHours is the longitude divided by 15; zenith is the Sun's angle from the
         * vertical, in degrees, at which rise and set are taken.
         */
        public double latitude,longitudeHours,zenith=90.83333333333333;
        public boolean isRiseTime=true;


        public SunTimeCalculator (int year,int month,int day,double latitude,double longitude) {
            this.year=year;
            this.month=month;
            this.day=day;
            this.latitude=latitude;
            this.longitudeHours=longitude/15;

        }

        /**
         * Returns the rise time when isRiseTime is set and the set time otherwise, in hours at the
         * given longitude. It returns -666 when cosHourAngle falls outside -1..1, that is, in
         * polar day or polar night.
         */
        public final double calculateSunTime() {
            double sunTime=-666.0;
            double cosHourAngle=(cosDegrees(this.zenith)-(0.39782*sinDegrees(sunLongitude()))*sinDegrees(this.latitude))/(cosDegrees(Math.toDegrees(Math.asin(0.39782*sinDegrees(sunLongitude()))))*cosDegrees(this.latitude));
            if(!(cosHourAngle>1 || cosHourAngle<-1)) {
                double hourAngle=Math.toDegrees(Math.acos(cosHourAngle));
                if(this.isRiseTime) {
                    // Rise comes before local noon, so its hour angle is mirrored to 360 minus the
                    // value.
                    hourAngle=360-hourAngle;

                }

                double hours=hourAngle/15;

                double rightAscension=Math.toDegrees(Math.atan(0.91764*Math.tan(Math.toRadians(sunLongitude()))))%360;

                // atan gives -90..90, so the right ascension is moved into the same 90-degree
                // quadrant as the Sun's longitude.
                double quadrantShift=(Math.floor(sunLongitude()/90)*90)-(Math.floor(rightAscension/90)*90);
                double rightAscensionHours=(rightAscension+quadrantShift)/15;
                double localMeanTime=hours+rightAscensionHours-(dayNumber()*0.06571)-6.622;
                if(localMeanTime!=-666) {
                    // Adding 24 before % keeps the result in 0..24 for values above -24, since
                    // Java's % keeps the sign of the dividend.
                    sunTime=(localMeanTime-this.longitudeHours+24)%24;
                }
            }
            return sunTime;
        }

        public final double cosDegrees(double degree) {
            return Math.cos(Math.toRadians(degree));
        }

        public final double sinDegrees(double degree) {
            return Math.sin(Math.toRadians(degree));
        }

        public final double dayNumber() {
            // Day of the year plus a fraction for an assumed time of 6 h for rise or 18 h for set,
            // shifted by longitude. Month 3, day 1, in a year not divisible by 4 gives 91 - 2 + 1
            // - 30 = 60, plus 0.25 for a rise at longitude 0.
            return Math.floor(this.month * 275 / 9.0) - (Math.floor((this.month + 9) / 12.0) * (1 + Math.floor((this.year - (4 * Math.floor(this.year / 4.0)) + 2) / 3.0))) + this.day - 30 + ((this.isRiseTime?6:18) - this.longitudeHours) / 24;
        }

        public final double sunLongitude() {
            double meanAnomaly = (0.9856 * dayNumber()) - 3.289;
            return ((meanAnomaly + (1.916 * sinDegrees(meanAnomaly))) + (0.02 * Math.sin(Math.toRadians(meanAnomaly * 2))) + 282.634) % 360;
        }
    }

}
