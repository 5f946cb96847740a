/*
 * Implements a script-callable "log" function. It evaluates each argument in the calling scope and
 * hands the host's log target a level, a message string and up to three extra strings, together
 * with the verbose and timestamp flags given at construction.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LogFunction extends NativeFunction {
   public final boolean includeTimestamp;
   public final LogHost logHost;
   public final boolean verbose;

   public LogFunction(LogHost logHost, boolean verbose, boolean includeTimestamp) {
      super("log");
      this.logHost = logHost;
      this.verbose = verbose;
      this.includeTimestamp = includeTimestamp;
   }

   @Override
   public final JsValue call(ViewModelProviderFactory scope, List args) {
      // ArgChecks.checkMinArgs guards the minimum of one argument before anything is evaluated.
      ArgChecks.checkMinArgs(args, 1, "log");
      int count = args.size();
      // A single argument is the message and is logged at level 3 with an empty extra list.
      if (count == 1) {
         String message = ((TypedHolder) scope.interpreter).evaluate(scope, (JsValue) args.get(0)).stringValue();
         List noArgs = Collections.EMPTY_LIST;
         ((LogTarget) this.logHost.target).log(3, message, noArgs, this.verbose, this.includeTimestamp);
         return JsValue.UNDEFINED;
      } else {
         int index = 2;
         int levelCode = ArgChecks.toInt(((TypedHolder) scope.interpreter).evaluate(scope, (JsValue) args.get(0)).numberValue());
         // Codes 2, 3, 5 and 6 become 4, 1, 5 and 2; any other code, such as 4, falls through to
         // 3.
         int level;
         // Map the script's level code to the logger's level
         if (levelCode != 2) {
            if (levelCode != 3) {
               level = 3;
               if (levelCode == 5) {
                  level = 5;
               } else if (levelCode == 6) {
                  level = 2;
               }
            } else {
               level = 1;
            }
         } else {
            level = 4;
         }

         String message = ((TypedHolder) scope.interpreter).evaluate(scope, (JsValue) args.get(1)).stringValue();
         // Exactly two arguments log with an empty extra list, so no list is allocated.
         if (args.size() == 2) {
            List noArgs = Collections.EMPTY_LIST;
            ((LogTarget) this.logHost.target).log(level, message, noArgs, this.verbose, this.includeTimestamp);
            return JsValue.UNDEFINED;
         } else {
            // Arguments from index 2 up to but not including index 5 are evaluated to strings;
            // with seven arguments, indices 2 to 4 are kept and the last two are never evaluated.
            ArrayList extraArgs = new ArrayList();

            // At most three extra arguments are passed on
            while (index < Math.min(args.size(), 5)) {
               extraArgs.add(((TypedHolder) scope.interpreter).evaluate(scope, (JsValue) args.get(index)).stringValue());
               ++index;
            }

            ((LogTarget) this.logHost.target).log(level, message, extraArgs, this.verbose, this.includeTimestamp);
            return JsValue.UNDEFINED;
         }
      }
   }
}
