/*
 * Generated lite protobuf message whose behaviour comes from dynamicMethod: the base class passes
 * a method code to get a new instance, a builder, schema info, the default instance or the parser.
 * The static block creates the shared default instance and registers it in the base class's map.
 */
package unnamed;

public final class KeyTemplateMessage extends
    GeneratedLiteMessage<KeyTemplateMessage, KeyTemplateMessage.Builder> implements
    LiteMessageOrBuilder {
  public static final KeyTemplateMessage DEFAULT_INSTANCE;
  public static volatile LiteParser<KeyTemplateMessage> parser;
  public int zzafn;
  public int zzbes;
  public int zzbet;
  public ByteValue zzbeu;

  /**
   * Builder for {@code KeyTemplateMessage}.
   */
  public static final class Builder extends
      GeneratedLiteMessage.BaseBuilder<KeyTemplateMessage, Builder>
      implements LiteMessageOrBuilder {
    public Builder(MethodSwitch ignored) {
      super(KeyTemplateMessage.DEFAULT_INSTANCE);
    }
  }

  @Override
  public final Object dynamicMethod(int methodToInvoke, Object arg0, Object arg1) {
    LiteParser<KeyTemplateMessage> parser;
    // The code is mapped through MethodSwitch.ORDINALS first, so the cases match ordinals rather
    // than raw codes; any other ordinal throws UnsupportedOperationException.
    switch (MethodSwitch.ORDINALS[methodToInvoke - 1]) {
      case 1:
        return new KeyTemplateMessage();
      case 2:
        return new Builder(null);
      case 3:
        return new MessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", EnumValues.verifier(), "", "",});
      case 4:
        return DEFAULT_INSTANCE;
      case 5:
        // Double-checked lazy initialisation: the volatile field is read without a lock and again
        // under the class lock, so concurrent first calls create one parser.
        parser = KeyTemplateMessage.parser;
        if (parser == null) {
          synchronized (KeyTemplateMessage.class) {
            parser = KeyTemplateMessage.parser;
            if (parser == null) {
              parser =
                  new DefaultParser<>(DEFAULT_INSTANCE);
              KeyTemplateMessage.parser = parser;
            }
          }
        }
        return parser;
      case 6:
        return (byte) 1;
      case 7:
        return null;
      default:
        throw new UnsupportedOperationException();
    }
  }

  static {
    // Runs when the class loads, before any Builder exists, since Builder hands DEFAULT_INSTANCE
    // to its superclass.
    DEFAULT_INSTANCE = new KeyTemplateMessage();
    GeneratedLiteMessage.defaultInstanceMap.put(KeyTemplateMessage.class, DEFAULT_INSTANCE);
  }
}
