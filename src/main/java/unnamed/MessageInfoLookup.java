/*
 * Decides whether a class is a b03 subclass and, if it is, gets its pc5 by calling c(3) on b03.d
 * for that class. Only kind 0 is handled, and INSTANCE uses it.
 */
package unnamed;

public final class MessageInfoLookup implements MessageInfoProvider {

  private static final byte KIND_PROTO = 0;
  public static final MessageInfoLookup INSTANCE = new MessageInfoLookup(KIND_PROTO);

  public final byte kind;

  public MessageInfoLookup(byte kind) {
    this.kind = kind;
  }

  @Override
  public boolean isSupported(Class clazz) {
    switch (kind) {
      case KIND_PROTO:
        return b03.class.isAssignableFrom(clazz);
      default:
        // With any kind other than KIND_PROTO, no class is supported.
        return false;
    }
  }

  @Override
  public pc5 createMessageInfo(Class clazz) {
    pc5 messageInfo = null;
    switch (kind) {
      case KIND_PROTO:
        if (b03.class.isAssignableFrom(clazz)) {
          Class<? extends b03> generatedClass = clazz.asSubclass(b03.class);
          try {
            // Any exception from the lookup is logged, and the method then returns null instead of
            // failing.
            messageInfo = (pc5) b03.d(generatedClass).c(3);
          } catch (Exception e) {
            ErrorLog.log("Unable to get message info for " + clazz.getName(), e);
          }
        } else {
          AppLogger.warn("Unsupported message type: " + clazz.getName());
        }
        break;
      default:
        // Unlike isSupported, an unknown kind throws here instead of giving a default answer.
        throw new IllegalStateException("This should never be called.");
    }
    return messageInfo;
  }
}
