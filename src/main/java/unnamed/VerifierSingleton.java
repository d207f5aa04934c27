/*
 * ValueVerifier implementation whose single shared object is created at class load and exposed as
 * INSTANCE.
 */
package unnamed;

public final class VerifierSingleton implements ValueVerifier {
    public static final ValueVerifier INSTANCE = new VerifierSingleton();
}
