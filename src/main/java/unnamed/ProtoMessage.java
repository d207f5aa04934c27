/*
 * Lite protobuf message with flags, enabled, payload and label fields, registered as a default
 * instance when the class loads. The lite runtime calls dynamicMethod with an operation number,
 * which ProtoSwitchMap translates into a case that returns a new instance, a builder, schema info,
 * the default instance or a shared parser.
 */
package unnamed;

public final class ProtoMessage extends LiteMessageBase<ProtoMessage, ProtoMessage.Builder> implements MessageView {
  public static volatile MessageParser<ProtoMessage> PARSER;
  public static final ProtoMessage DEFAULT_INSTANCE = new ProtoMessage();
  public int flags;
  public boolean enabled;
  public PayloadMessage payload;
  /**
   * Label starts as an empty string rather than null.
   */
  public String label = "";

  static {
    // Registration runs once at class initialization, so the default instance is in the map before
    // any dynamicMethod call.
    LiteMessageBase.defaultInstances.put(ProtoMessage.class, DEFAULT_INSTANCE);
  }

  public static final class Builder extends LiteMessageBase.MessageBuilder<ProtoMessage, Builder> implements MessageView {
    public Builder(ProtoSwitchMap marker) {
      super(ProtoMessage.DEFAULT_INSTANCE);
    }
  }

  @Override
  public final Object dynamicMethod(int method, Object arg0, Object arg1) {
    // The operation number is 1-based, hence the -1; indexes that map to no case throw
    // UnsupportedOperationException.
    switch (ProtoSwitchMap.methodIndex[method - 1]) {
      case 1:
        return new ProtoMessage();
      case 2:
        return new Builder(null);
      case 3: {
        Object[] objArr = {"", "", "", ""};
        return new MessageSchemaInfo(DEFAULT_INSTANCE, "", objArr);
      }
      case 4:
        return DEFAULT_INSTANCE;
      case 5: {
        // lazily created parser, double-checked
        MessageParser<ProtoMessage> parser = PARSER;
        // Double-checked locking on the volatile PARSER means a single parser is created and
        // published under the class lock and later calls skip the lock.
        if (parser == null) {
          synchronized (ProtoMessage.class) {
            parser = PARSER;
            if (parser == null) {
              parser = new LiteMessageBase.InstanceParser<>(DEFAULT_INSTANCE);
              PARSER = parser;
            }
          }
        }
        return parser;
      }
      case 6:
        return (byte) 1;
      case 7:
        return null;
      default:
        throw new UnsupportedOperationException();
    }
  }
}
