/*
 * Plugs the AES-GCM key type into the key-manager base, handing it the key proto class and a
 * factory for AeadCipher primitives. It supplies the type URL, a key factory, the symmetric
 * material type, key parsing and key validation.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzdzh;

import java.security.GeneralSecurityException;

/**
 * Key manager for AES-GCM keys.
 */
public final class AesGcmKeyManager extends KeyManagerBase {

  public AesGcmKeyManager() {
    super(AesGcmKeyProto.class, new CipherFactory(AeadCipher.class));
  }

  @Override
  public final String getKeyType() {
    return "type.googleapis.com/google.crypto.tink.AesGcmKey";
  }

  @Override
  public final KeyFactoryBase<AesGcmKeyFormatProto, AesGcmKeyProto> keyFactory() {
    return new AesGcmKeyFactory(this, AesGcmKeyFormatProto.class);
  }

  @Override
  public final KeyDataProto.MaterialType getMaterialType() {
    return KeyDataProto.MaterialType.SYMMETRIC;
  }

  @Override
  public final ProtoMessage parseKey(ByteSequence byteString)
      throws zzdzh {
    ProtoExtensions extensions = ProtoExtensions.empty();
    return (AesGcmKeyProto) ProtoMessageBase.parseFrom(AesGcmKeyProto.DEFAULT_INSTANCE, byteString, extensions);
  }

  @Override
  public final void validateKey(ProtoMessage key)
      throws GeneralSecurityException {
    // Throws ClassCastException if key is not an AesGcmKeyProto.
    AesGcmKeyProto keyProto = (AesGcmKeyProto) key;
    // Version and key-size checks are left to KeyValidation, and either one may throw
    // GeneralSecurityException.
    KeyValidation.validateVersion(keyProto.zzhgg);
    KeyValidation.validateKeySize(keyProto.zzhgh.size());
  }
}
