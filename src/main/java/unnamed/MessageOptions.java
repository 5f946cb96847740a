/*
 * Message type with a presence bit, a boolean and four list fields. It registers its shared
 * default instance when the class loads. dynamicMethod is one entry point returning per-type
 * objects such as message info, new instances, builders and the parser.
 */
package unnamed;

import java.util.List;

public final class MessageOptions extends ProtoMessage2 {
  private static final MessageOptions DEFAULT_INSTANCE = new MessageOptions();
  private int bitField;
  private boolean enabled;
  /**
   * All four lists start as the same shared ObjectProtoList.EMPTY instance.
   */
  private ProtoList items = ObjectProtoList.EMPTY;
  private ProtoList entries = items;
  private ProtoList values = entries;
  private ProtoList extras = values;

  static {
    ProtoMessage2.registerDefaultInstance(MessageOptions.class, DEFAULT_INSTANCE);
  }

  public static MessageOptions getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  @Override
  public final Object dynamicMethod(int method) {
    // Dispatch is on method minus one: 1 gives byte 1, 3 the message info, 4 a new message, 5 a
    // builder, 6 the default instance, 7 the parser. 2 and any other value give null.
    switch (method - 1) {
      case 0: {
        return (byte) 1;
      }
      case 2: {
        Object[] objects = {"", "", OptionItem.class, "", OptionEntry.class, "", OptionValue.class, "", "", OptionItem.class};
        return new EncodedMessageInfo(DEFAULT_INSTANCE, "", objects);
      }
      case 3:
        return new MessageOptions();
      case 4:
        return new MessageOptionsBuilder(DEFAULT_INSTANCE);
      case 5:
        return DEFAULT_INSTANCE;
      case 6:
        return ProtoMessage2.parserFor(MessageOptions.class);
      default:
        return null;
    }
  }

  public final List getItems() {
    return items;
  }

  public final List getEntries() {
    return entries;
  }

  public final List getValues() {
    return values;
  }

  public final boolean hasEnabled() {
    return (bitField & 1) != 0;
  }

  public final boolean isEnabled() {
    return enabled;
  }

  public final ProtoList getExtras() {
    return extras;
  }
}
