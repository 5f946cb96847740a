/*
 * Generated message holding a version that defaults to 1 and a list of ItemRecord values; the
 * static block registers its shared default instance.
 */
package unnamed;

public final class ItemsMessage extends GeneratedMessage2 {
  private static final ItemsMessage defaultInstance = new ItemsMessage();
  private int bitField0;
  private int version = 1;
  private MessageList items = ArrayMessageList.EMPTY;

  static {
    GeneratedMessage2.registerDefaultInstance(ItemsMessage.class, defaultInstance);
  }

  @Override
  public final Object dynamicMethod(int method) {
    // Dispatch is shifted by one. Method 3 returns schema info, 4 a fresh instance, 5 a builder, 6
    // the default instance and 7 a parser; any other value returns null.
    switch (method - 1) {
      case 2: {
        Object[] objects = {"", "", ItemsVersion.VERIFIER, "", ItemRecord.class};
        return new MessageSchemaInfo(defaultInstance, "", objects);
      }
      case 3: {
        return new ItemsMessage();
      }
      case 4: {
        return new ItemsMessageBuilder(defaultInstance);
      }
      case 5: {
        return defaultInstance;
      }
      case 6: {
        return GeneratedMessage2.parserFor(ItemsMessage.class);
      }
      default:
        return null;
    }
  }
}
