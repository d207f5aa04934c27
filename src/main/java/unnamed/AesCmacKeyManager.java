/*
 * Key manager for AES-CMAC keys: parses a serialized key format, validates it, and builds a new
 * key with random key bytes. Missing params fall back to the default params instance in both
 * validation and key creation. Each builder mutation is preceded by a copy-on-write check so a
 * message the builder already produced is not altered.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzdzh;

import java.security.GeneralSecurityException;

public final class AesCmacKeyManager extends KeyManagerBase {
    @Override
    public final KeyMessage parseKey(ByteSequence bytes) throws zzdzh {
        return (AesCmacKeyFormatProto) TinkMessageBase.parseFrom(AesCmacKeyFormatProto.DEFAULT_INSTANCE, bytes, ExtensionLookup.empty());
    }

    public AesCmacKeyManager(Class cls) {
        super(cls);
    }

    @Override
    public final void validateKey(KeyMessage keyMessage) throws GeneralSecurityException {
        AesCmacKeyFormatProto format = (AesCmacKeyFormatProto) keyMessage;
        AesCmacParamsProto params = format.params;
        AesCmacValidator.validateParams(params == null ? AesCmacParamsProto.DEFAULT_INSTANCE : params);
        // Only a key size of 32 passes; every other size is rejected.
        if (format.keySize != 32) {
            throw new GeneralSecurityException("AesCmacKey size wrong, must be 16 bytes");
        }
    }

    @Override
    public final Object newKey(KeyMessage keyMessage) throws GeneralSecurityException {
        AesCmacKeyFormatProto format = (AesCmacKeyFormatProto) keyMessage;
        TinkMessageBase.MessageBuilder builder = (AesCmacKeyProto.Builder) AesCmacKeyProto.DEFAULT_INSTANCE.createBuilder();
        // Once build() has been called, copyOnWrite gives the builder a fresh copy before the next
        // field change.
        if (builder.isBuilt) {
            builder.copyOnWrite();
            builder.isBuilt = false;
        }
        ((AesCmacKeyProto) builder.instance).version = 0;
        // The key material length equals format.keySize, so a validated format yields 32 random
        // bytes.
        byte[] keyBytes = RandomBytes.next(format.keySize);
        ByteSequence keyValue = ByteSequence.copyFrom(keyBytes, 0, keyBytes.length);
        if (builder.isBuilt) {
            builder.copyOnWrite();
            builder.isBuilt = false;
        }
        ((AesCmacKeyProto) builder.instance).keyValue = keyValue;
        AesCmacParamsProto params = format.params;
        if (params == null) {
            params = AesCmacParamsProto.DEFAULT_INSTANCE;
        }
        if (builder.isBuilt) {
            builder.copyOnWrite();
            builder.isBuilt = false;
        }
        AesCmacKeyProto.setParams((AesCmacKeyProto) builder.instance, params);
        // The built key carries version 0, the random key bytes and the resolved params.
        return (AesCmacKeyProto) (TinkMessageBase) builder.build();
    }
}
