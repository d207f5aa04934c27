/*
 * Holds a single SharedInstance, created when this class initializes.
 */
package unnamed;

public final class SharedHolder {

    public static final SharedInstance shared = new SharedInstance();
}
