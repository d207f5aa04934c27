/*
 * Wraps the raw key bytes of a SymmetricKeyProto in a KeyPrimitive; any other key type fails the
 * cast.
 */
package unnamed;

import java.security.GeneralSecurityException;

public final class ProtoKeyFactory extends PrimitiveFactoryBase {
  public ProtoKeyFactory(Class cls) {
    super(cls);
  }

  @Override
  public final Object createPrimitive(Object key) throws GeneralSecurityException {
    return new KeyPrimitive(((SymmetricKeyProto) key).keyValue.toBytes());
  }
}
