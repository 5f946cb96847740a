/*
 * Protocol buffer message with an enabled flag, a list of items and a name. Its default instance
 * is registered with MessageBase when the class loads.
 */
package unnamed;

public final class SettingsMessage extends MessageBase {
   private static final SettingsMessage DEFAULT_INSTANCE = new SettingsMessage();
   private int bitField0;
   private boolean enabled;
   private ProtoList items = ProtoArrayList.EMPTY;
   private String name = "";

   static {
      MessageBase.registerDefaultInstance(SettingsMessage.class, DEFAULT_INSTANCE);
   }

   public static SettingsMessage getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public static void setEnabled(SettingsMessage message, boolean enabled) {
      // Bit 2 of bitField0 records that enabled has been set, so a stored false can be told apart
      // from never set.
      message.bitField0 |= 2;
      message.enabled = enabled;
   }

   @Override
   public final Object dispatch(int operation) {
      // Operation 1 returns 1, 3 the field layout, 4 a new empty message, 5 a builder over the
      // default instance and 6 the default instance; 2 and any other value reach throw null, a
      // NullPointerException.
      int index = operation - 1;
      if (index != 0) {
         if (index != 2) {
            if (index != 3) {
               if (index != 4) {
                  if (index != 5) {
                     throw null;
                  }

                  return DEFAULT_INSTANCE;
               }

               return new SettingsMessageBuilder(DEFAULT_INSTANCE);
            }

            return new SettingsMessage();
         }

         Object[] fields = new Object[]{"", "", EncodedMessage.class, "", ""};
         SettingsMessage defaultInstance = DEFAULT_INSTANCE;
         return new MessageLayout(defaultInstance, "", fields);
      }

      return (byte) 1;
   }
}
