/*
 * Subclass of Registry.Entry that declares no members of its own.
 */
package unnamed;

public final class SimpleHolder extends Registry.Entry {}
