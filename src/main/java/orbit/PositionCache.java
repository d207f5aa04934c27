package orbit;

/**
 * The Sun's position from the Earth's centre at the last update: x, y, z in km (equator and
 * equinox of date), length in slot 3. Low-precision formula of the Astronomical Almanac (0.01°).
 */
public class PositionCache {
    public double[] position = new double[4];

    public void update(double julianDay) {
        double n = julianDay - 2451545.0;
        double g = Math.toRadians(357.528 + 0.9856003 * n);
        double lambda = Math.toRadians(280.460 + 0.9856474 * n + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g));
        double epsilon = Math.toRadians(23.439 - 0.0000004 * n);
        double r = (1.00014 - 0.01671 * Math.cos(g) - 0.00014 * Math.cos(2 * g)) * 149597870.7;
        position[0] = r * Math.cos(lambda);
        position[1] = r * Math.cos(epsilon) * Math.sin(lambda);
        position[2] = r * Math.sin(epsilon) * Math.sin(lambda);
        position[3] = r;
    }
}
