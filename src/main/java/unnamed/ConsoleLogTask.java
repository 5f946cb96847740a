/*
 * Runnable that checks a console message's level and forwards it to the ConsoleBinder's listener,
 * or reports an invalid level through ErrorReporter. The tag, message and event codes captured at
 * construction become a SheetData record, which is passed on together with the listener's data.
 */
package unnamed;

import java.util.Objects;

public final class ConsoleLogTask implements Runnable {
   public final ConsoleBinder context;
   public final int level;
   public final String tag;
   public final String message;
   public final int eventCode;
   public final int eventSubcode;

   public ConsoleLogTask(ConsoleBinder context, int level, String tag, String message, int eventCode, int eventSubcode, String extra) {
      this.context = context;
      this.level = level;
      this.tag = tag;
      this.message = message;
      this.eventCode = eventCode;
      this.eventSubcode = eventSubcode;
   }

   @Override
   public final void run() {
      // Example: 4 passes; 6 fails because 5 & 6 is 4; 32 fails because 32 & 31 is 0.
      int level = this.level;
      // The level must be exactly one of the five lowest bits
      if ((level & 31) != 0 && (level - 1 & level) == 0) {
         String tag = this.tag;
         // A null tag or message throws NullPointerException before anything is dispatched.
         Objects.requireNonNull(tag);
         String message = this.message;
         Objects.requireNonNull(message);
         ConsoleListener listener = this.context.callback;
         SheetData data = new SheetData(tag, level, this.eventCode, this.eventSubcode, message);
         dramerex.uh3 handler = (dramerex.uh3) listener.handler;
         VariantValue value = (VariantValue) listener.data;
         dramerex.f34.a(handler.h, null, new dramerex.d3(handler, data, value, null, (byte) 11), 3);
         return;
      }
      // Nothing is forwarded; the report text is built from the level and the surrounding words.
      ErrorReporter.report(CodeUtils.concatIntStrings(level, "invalid console level ", " provided by isolate"));
   }
}
