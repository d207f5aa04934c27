/*
 * Key manager that parses cn3 key formats from serialized bytes using the vr3 registry. It builds
 * new bn3 keys with zzhgg set to 0 and a value made from 32 bytes returned by gq3.a.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzdzh;

import java.security.GeneralSecurityException;

public final class KeyManager extends ij3 {
  public KeyManager(pk3 keyTypeManager, Class keyFormatClass) {
    super(keyFormatClass);
  }

  @Override
  public final ot3 a(ar3 serialized) throws zzdzh {
    vr3 registry = vr3.a();
    return (cn3) is3.a(cn3.zzhhh, serialized, registry);
  }

  @Override
  public final void a(ot3 format) throws GeneralSecurityException {
    cn3 keyFormat = (cn3) format;
  }

  @Override
  public final Object b(ot3 format) throws GeneralSecurityException {
    cn3 keyFormat = (cn3) format;
    bn3.a builder = (bn3.a) bn3.zzhhg.a();
    // Before each write to the builder's message h, m() runs if flag i is set, and then the flag
    // is cleared; the same check repeats before the key value is set.
    if (builder.i) {
      builder.m();
      builder.i = false;
    }
    ((bn3) builder.h).zzhgg = 0;
    byte[] keyBytes = gq3.a(32);
    ar3 keyValue = ar3.a(keyBytes, 0, keyBytes.length);
    if (builder.i) {
      builder.m();
      builder.i = false;
    }
    bn3.a((bn3) builder.h, keyValue);
    return (bn3) builder.l();
  }
}
