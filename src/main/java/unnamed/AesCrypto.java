/*
 * Encrypts and decrypts with AES in CBC mode with PKCS5 padding, passing data as Base64 of the
 * 16-byte IV followed by the ciphertext. All instances share one lazily created Cipher, and
 * encrypt and decrypt each run its init and doFinal inside cipherLock, so one call's init cannot
 * fall between another's init and doFinal. extractKey yields the 16-byte key that both other
 * methods require.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzdv;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCrypto {

    public static Cipher cipher;
    public static final Object cipherLock = new Object();
    public static final Object instanceLock = new Object();

    public static Cipher getCipher()
            throws NoSuchAlgorithmException, NoSuchPaddingException {
        // Makes the null check and the creation one step, so two threads cannot each create a
        // Cipher; encrypt and decrypt already hold cipherLock when they reach this lock.
        synchronized (instanceLock) {
            if (cipher == null) {
                cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            }
            return cipher;
        }
    }

    public final String encrypt(byte[] keyBin, byte[] input) throws zzdv {
        // Only a 16-byte key is accepted; any other length throws zzdv before any cipher work.
        if (keyBin.length != 16) {
            throw new zzdv();
        }
        try {
            SecretKeySpec key = new SecretKeySpec(keyBin, "AES");
            byte[] ciphertext;
            byte[] iv;
            synchronized (cipherLock) {
                // With no IV given in encrypt mode, the cipher picks a fresh random IV on each
                // init; getIV reads it back so it can be stored in front of the ciphertext.
                getCipher().init(Cipher.ENCRYPT_MODE, key, (SecureRandom) null);
                ciphertext = getCipher().doFinal(input);
                iv = getCipher().getIV();
            }
            // For a 20-byte input, PKCS5 pads the ciphertext to 32 bytes, so with the 16-byte IV
            // the buffer holds 48 bytes.
            int bufferLen = ciphertext.length + iv.length;
            ByteBuffer iv_and_ciphertext = ByteBuffer.allocate(bufferLen);
            iv_and_ciphertext.put(iv).put(ciphertext);
            ((Buffer) iv_and_ciphertext).flip();

            byte[] bufferArray = new byte[bufferLen];
            iv_and_ciphertext.get(bufferArray);

            return Base64Util.encode(bufferArray, false);
        } catch (NoSuchAlgorithmException e) {
            throw new zzdv(e);
        } catch (InvalidKeyException e) {
            throw new zzdv(e);
        } catch (IllegalBlockSizeException e) {
            throw new zzdv(e);
        } catch (NoSuchPaddingException e) {
            throw new zzdv(e);
        } catch (BadPaddingException e) {
            throw new zzdv(e);
        }
    }

    /**
     * Requires exactly 32 decoded bytes, takes bytes 4 through 19 and XORs each with 68 to form
     * the key; the other 16 bytes are ignored. An IllegalArgumentException from decoding is
     * rethrown as zzdv.
     */
    public final byte[] extractKey(String keyString) throws zzdv {
        try {
            byte[] keyBin = Base64Util.decode(keyString, false);
            if (keyBin.length != 32) {
                throw new zzdv();
            }
            ByteBuffer buffer = ByteBuffer.wrap(keyBin, 4, 16);

            byte[] secretKeyBin = new byte[16];
            buffer.get(secretKeyBin);

            for (int index = 0; index < 16; ++index) {
                secretKeyBin[index] = (byte) (secretKeyBin[index] ^ 68);
            }
            return secretKeyBin;
        } catch (IllegalArgumentException e) {
            throw new zzdv(e);
        }
    }

    public final byte[] decrypt(byte[] keyBin, String ivAndCiphertextBase64)
            throws zzdv {
        if (keyBin.length != 16) {
            throw new zzdv();
        }
        try {
            byte[] iv_and_ciphertext = Base64Util.decode(ivAndCiphertextBase64, false);

            // At least 17 bytes are needed, the 16-byte IV plus some ciphertext; 16 bytes or fewer
            // throws zzdv.
            if (iv_and_ciphertext.length <= 16) {
                throw new zzdv();
            }
            ByteBuffer buffer = ByteBuffer.allocate(iv_and_ciphertext.length);
            buffer.put(iv_and_ciphertext);
            ((Buffer) buffer).flip();

            byte[] iv = new byte[16];
            byte[] ciphertext = new byte[iv_and_ciphertext.length - 16];
            buffer.get(iv);
            buffer.get(ciphertext);

            SecretKeySpec key = new SecretKeySpec(keyBin, "AES");
            // A wrong key or corrupted data usually fails the padding check with
            // BadPaddingException, which is rethrown as zzdv.
            synchronized (cipherLock) {
                getCipher().init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
                return getCipher().doFinal(ciphertext);
            }
        } catch (NoSuchAlgorithmException e) {
            throw new zzdv(e);
        } catch (InvalidKeyException e) {
            throw new zzdv(e);
        } catch (IllegalBlockSizeException e) {
            throw new zzdv(e);
        } catch (NoSuchPaddingException e) {
            throw new zzdv(e);
        } catch (BadPaddingException e) {
            throw new zzdv(e);
        } catch (InvalidAlgorithmParameterException e) {
            throw new zzdv(e);
        } catch (IllegalArgumentException e) {
            throw new zzdv(e);
        }
    }
}
