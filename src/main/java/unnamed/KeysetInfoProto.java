/*
 * Lite message whose dispatch answers the runtime's requests by method kind: a new instance, a
 * builder, the schema, the default instance, a shared parser and a fixed status value. The static
 * block creates the default instance and registers it under its class, so dispatch and the builder
 * both find it.
 */
package unnamed;

public final class KeysetInfoProto extends LiteMessage<KeysetInfoProto, KeysetInfoProto.Builder> implements LiteMessageOrBuilder {
    public static final KeysetInfoProto defaultInstance;
    public int bitField;
    public int version;
    public int mode;
    public KeysetParams params;

    public static volatile MessageParser<KeysetInfoProto> sharedFactory;

    public static final class Builder extends LiteMessage.Builder<KeysetInfoProto, KeysetInfoProto.Builder> implements LiteMessageOrBuilder {

        /**
         * The method-kind argument is not used; each builder starts from the default instance.
         */
        public Builder(MethodKindMap kindMap) {
            super(defaultInstance);
        }

    }

    @Override
    public final Object dispatch(int targetIndex, Object arg1, Object arg2) {
        // targetIndex is 1-based into the indices table, and the value found there picks the case.
        switch (MethodKindMap.indices[targetIndex - 1]) {
            case 1:
                return new KeysetInfoProto();
            case 2:
                return new Builder(null);
            case 3:
                // The schema pairs the default instance with an info string and an array of four
                // entries.
                return new MessageInfo(defaultInstance, "", new Object[]{
                        "",
                        "",
                        "",
                        ""
                });
            case 4:
                return defaultInstance;
            case 5:
                // Double-checked locking: sharedFactory is volatile, so a parser published inside
                // the lock is fully visible to later unlocked reads, and only one is created.
                MessageParser<KeysetInfoProto> ins = sharedFactory;
                if (ins == null) {
                    synchronized (KeysetInfoProto.class) {
                        ins = sharedFactory;
                        if (ins == null) {
                            sharedFactory = ins =
                                    new LiteMessage.DefaultInstanceParser<>(defaultInstance);
                        }
                    }
                }
                return ins;
            case 6:
                return Byte.valueOf((byte) 1);
            case 7:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    static {
        defaultInstance = new KeysetInfoProto();
        LiteMessage.defaultInstanceMap.put(KeysetInfoProto.class, defaultInstance);
    }

}
