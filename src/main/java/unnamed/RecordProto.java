/*
 * Lite message for a record holding a list of entries, a timestamp in microseconds, several
 * integer fields and a source entry. Its dispatch answers the runtime's requests by method kind: a
 * new instance, a builder, the schema, the default instance, a shared parser and a fixed status
 * value. The static block creates the default instance and registers it under its class, so
 * dispatch and the builder both find it.
 */
package unnamed;

public final class RecordProto extends LiteMessage<RecordProto, RecordProto.Builder> implements LiteMessageOrBuilder {
    public static final RecordProto defaultInstance;
    public int bitField;
    /**
     * Starts as the shared EMPTY list, so a new record holds no entries without allocating a list
     * of its own.
     */
    public MessageList<RecordEntry> items = (MessageList<RecordEntry>) (MessageList) ArrayMessageList.EMPTY;
    public long timestampMicros;
    public int count;
    public int index;
    public int limit;
    public int flags;
    public RecordEntry sourceInfo;

    public static volatile MessageParser<RecordProto> sharedFactory;

    public static final class Builder extends LiteMessage.Builder<RecordProto, RecordProto.Builder> implements LiteMessageOrBuilder {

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
                return new RecordProto();
            case 2:
                return new Builder(null);
            case 3:
                // The schema array mixes field-name strings, verifier objects from the four
                // status, origin, category and priority types, and the RecordEntry class for the
                // entry fields.
                return new MessageInfo(defaultInstance, "", new Object[]{
                        "",
                        "",
                        "",
                        RecordStatus.verifier(),
                        "",
                        RecordOrigin.verifier(),
                        "",
                        RecordCategory.verifier(),
                        "",
                        RecordPriority.verifier(),
                        "",
                        "",
                        RecordEntry.class
                });
            case 4:
                return defaultInstance;
            case 5:
                // Double-checked locking on the volatile field creates the parser once and makes
                // it visible to later unlocked reads.
                MessageParser<RecordProto> ins = sharedFactory;
                if (ins == null) {
                    synchronized (RecordProto.class) {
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
        defaultInstance = new RecordProto();
        LiteMessage.defaultInstanceMap.put(RecordProto.class, defaultInstance);
    }

}
