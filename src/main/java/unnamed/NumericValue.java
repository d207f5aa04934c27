/*
 * Abstract value type that exposes its value as a Double and declares an empty Listener interface.
 */
package unnamed;

@Deprecated
public abstract class NumericValue extends BaseValue {

    public static abstract interface Listener {
    }

    public abstract Double value();
}
