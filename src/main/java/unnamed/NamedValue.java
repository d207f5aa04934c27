/*
 * Mutable pairing of a name string with a ValueState, through public fields and with no behaviour.
 */
package unnamed;

public class NamedValue {
    public String name;
    public ValueState value;
}
