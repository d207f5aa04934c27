package orbit;

/**
 * A place on the Earth: latitude and longitude in degrees, altitude in m, and its time zone's
 * offset in hours. updateTime gives its position and velocity (km, km/s, equator of date) and the
 * angles that Satellite.observe turns with; update also gives the Sun's elevation there.
 */
public class Observer {
    public String name;
    public double latitude, longitude, altitude, utcOffset;
    /** [0] geodetic latitude, [1] longitude (radians), [2] altitude (km), [3] local sidereal time (radians). */
    public double[] location = new double[4];
    public double[] position = new double[4];
    public double[] velocity = new double[4];
    /** The Sun's elevation here at the last update, and the one below which it is dark enough to see the ISS (civil dusk), in degrees. */
    public double sunElevation;
    public double darkSkySunElevation = -6.0;
    public PositionCache sun = new PositionCache();

    public Observer(String name, double latitude, double longitude, double altitude, double utcOffset) {
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.utcOffset = utcOffset;
        location[0] = Math.toRadians(latitude);
        location[1] = Math.toRadians(longitude);
        location[2] = altitude / 1000.0;
    }

    public void updateTime(double julianDay) {
        double theta = MathUtil.wrap(AstroCalendar.greenwichSiderealTime(julianDay) + location[1], 2 * Math.PI);
        location[3] = theta;
        double sinLat = Math.sin(location[0]);
        double c = 1.0 / Math.sqrt(1.0 - 0.006694317778266723 * sinLat * sinLat);
        double r = (6378.135 * c + location[2]) * Math.cos(location[0]);
        position[0] = r * Math.cos(theta);
        position[1] = r * Math.sin(theta);
        position[2] = (6378.135 * c * (1.0 - 0.006694317778266723) + location[2]) * sinLat;
        MathUtil.storeLength(position);
        // the Earth's rotation, 7.292115e-5 rad/s
        velocity[0] = -7.292115e-5 * position[1];
        velocity[1] = 7.292115e-5 * position[0];
        MathUtil.storeLength(velocity);
    }

    public void update(double julianDay) {
        updateTime(julianDay);
        sun.update(julianDay);
        double[] toSun = new double[4];
        for (int i = 0; i < 3; i++)
            toSun[i] = sun.position[i] - position[i];
        MathUtil.storeLength(toSun);
        double cosLat = Math.cos(location[0]);
        double[] zenith = {cosLat * Math.cos(location[3]), cosLat * Math.sin(location[3]), Math.sin(location[0])};
        sunElevation = Math.toDegrees(Math.asin(MathUtil.Dot(toSun, zenith) / toSun[3]));
    }
}
