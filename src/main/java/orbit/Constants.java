package orbit;

public class Constants {
    /** SGP4's ke (WGS-72): sqrt(GM) in Earth radii^1.5 per minute. */
    public static final double MU = 0.07436691613317342;
}
