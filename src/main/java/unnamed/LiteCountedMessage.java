/*
 * A message on a lite runtime base that holds a count and four strings, all starting empty. A
 * single default instance is created and registered when the class loads. The runtime asks for its
 * parts through dynamicMethod, and only count and label have getters here.
 */
package unnamed;

public final class LiteCountedMessage extends GeneratedMessageLite2 {
   private static final LiteCountedMessage defaultInstance;
   private int bitField;
   private int count;
   private String description = "";
   private String label = "";
   private String subtitle = "";
   private String title = "";

   static {
      LiteCountedMessage instance = new LiteCountedMessage();
      defaultInstance = instance;
      // Registered in the static block, so the instance exists before getDefaultInstance or
      // dynamicMethod can return it.
      GeneratedMessageLite2.registerDefaultInstance(LiteCountedMessage.class, instance);
   }

   public static LiteCountedMessage getDefaultInstance() {
      return defaultInstance;
   }

   // dispatches on the runtime's method code: message info, new instance, builder, default instance, parser
   @Override
   public final Object dynamicMethod(int method) {
      // Subtracting 1 maps the method code to a case: code 3 gives index 2, the message info, and
      // code 7 gives index 6, the parser. Codes outside 3 to 7 return null.
      int index = method - 1;
      if (index != 2) {
         if (index != 3) {
            if (index != 4) {
               if (index != 5) {
                  return index != 6 ? null : GeneratedMessageLite2.parserFor(LiteCountedMessage.class);
               } else {
                  return defaultInstance;
               }
            } else {
               return new DefaultInstanceWrapper(defaultInstance);
            }
         } else {
            return new LiteCountedMessage();
         }
      } else {
         Object[] objects = new Object[]{"", "", "", "", "", ""};
         LiteCountedMessage instance = defaultInstance;
         return new RawMessage(instance, "", objects);
      }
   }

   public final int getCount() {
      return this.count;
   }

   public final String getLabel() {
      return this.label;
   }
}
