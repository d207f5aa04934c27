/*
 * Builds an envelope AEAD from an envelope key: the key's key-encryption URI selects a client from
 * the registry, whose remote AEAD is paired with the data-key template to make the primitive.
 */
package unnamed;

import java.security.GeneralSecurityException;

public final class KeyFactoryImpl extends PrimitiveFactory {

    public KeyFactoryImpl(Class keyClass) {
        super(keyClass);
    }

    @Override
    public final Object createPrimitive(Object key) throws GeneralSecurityException {
        EnvelopeKey aaeKeyFormat = (EnvelopeKey) key;
        EnvelopeKeyParams params = aaeKeyFormat.params;
        // A missing params message falls back to its default instance, and a missing template does
        // the same below, so no field is read from null.
        String kekUri = (params == null ? EnvelopeKeyParams.defaultInstance : params).kekUri;
        AeadPrimitive remoteAead = KmsClientRegistry.get(kekUri).getAead(kekUri);
        EnvelopeKeyParams currentParams = aaeKeyFormat.params;
        KeyTemplateProto dekTemplate = (currentParams == null ? EnvelopeKeyParams.defaultInstance : currentParams).dekTemplate;
        return new EnvelopeAead(dekTemplate == null ? KeyTemplateProto.defaultInstance : dekTemplate, remoteAead);
    }

}
