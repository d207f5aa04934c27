package orbit;

/** Vector helpers of the orbit code: a vector is double[4], its length kept in slot 3. */
public class MathUtil {
    /** x brought into [0, m). */
    public static double wrap(double x, double m) {
        return x - m * Math.floor(x / m);
    }

    /** Stores the length of v[0..2] in v[3]. */
    public static void storeLength(double[] v) {
        v[3] = Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
    }

    public static double Dot(double[] a, double[] b) {
        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
    }
}
