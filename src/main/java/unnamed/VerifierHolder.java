/*
 * ValueVerifier implementation with one shared instance, INSTANCE, created when the class loads.
 */
package unnamed;

public final class VerifierHolder implements ValueVerifier {
    public static final ValueVerifier INSTANCE = new VerifierHolder();
}
