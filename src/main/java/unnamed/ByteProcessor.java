/*
 * Contract that turns input bytes into output bytes and may fail with GeneralSecurityException.
 */
package unnamed;

import java.security.GeneralSecurityException;

public interface ByteProcessor {
    byte[] process(byte[] data) throws GeneralSecurityException;
}
