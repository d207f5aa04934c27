/*
 * Holds nothing; the constructor ignores its WrappedBinder argument.
 */
package unnamed;

public final class BinderWrapper {

    public BinderWrapper(WrappedBinder source) {
    }
}
