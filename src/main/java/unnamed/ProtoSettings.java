/*
 * Message class with a shared default instance zzbfp, which is registered in nm4.zzbna when the
 * class loads. Its method a serves requests chosen through el4.a, returning a new instance, a
 * builder, field info, the default instance or a cached parser.
 */
package unnamed;

public final class ProtoSettings extends nm4<ProtoSettings, ProtoSettings.Builder> implements wn4 {
    /**
     * Parser cache: created once under a class lock with a second null check, and volatile so the
     * stored parser is seen by other threads.
     */
    public static volatile do4<ProtoSettings> zzagb;
    public static final ProtoSettings zzbfp = new ProtoSettings();
    public int zzafn;
    public boolean zzbfj;
    public int zzbfk;
    public int zzbfl;
    public int zzbfm;
    public cl4 zzbfn;
    public int zzbfo;
    
    static {
        nm4.zzbna.put(ProtoSettings.class, zzbfp);
    }
    
    @Override
    public final Object a(int method, Object arg, Object arg2) {
        // The method number is mapped through el4.a first, so the case labels are el4.a results,
        // not raw values.
        switch (el4.a[method - 1]) {
            case 1:
                return new ProtoSettings();
            case 2:
                return new ProtoSettings.Builder(null);
            case 3:
                Object[] arrObj = new Object[] {
                        "", "", "", hh4.f(), "", lh4.f(), "", ug4.f(), "", "", ih4.f()};
                return new ho4(zzbfp,
                        "",
                        arrObj);
            case 4:
                return zzbfp;
            case 5:
                do4<ProtoSettings> parser = zzagb;
                if (parser == null) {
                    synchronized (ProtoSettings.class) {
                        parser = zzagb;
                        if (parser == null) {
                            parser = new nm4.c<>(zzbfp);
                            zzagb = parser;
                        }
                    }
                }
                return parser;
            case 6:
                // Case 6 returns 1 and case 7 returns null; any other mapped value throws
                // UnsupportedOperationException.
                return Byte.valueOf((byte) 1);
            case 7:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    public static final class Builder extends nm4.a<ProtoSettings, ProtoSettings.Builder> implements wn4 {
        public Builder(el4 el) {
            // Every builder starts from the default instance.
            super(ProtoSettings.zzbfp);
        }
    }
}
