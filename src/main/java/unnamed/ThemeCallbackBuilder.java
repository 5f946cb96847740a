/*
 * GeneratedMessageLite builder that passes its message to the protobuf base class and adds
 * nothing.
 */
package unnamed;

import com.google.protobuf.GeneratedMessageLite;

public final class ThemeCallbackBuilder extends GeneratedMessageLite.Builder {
   public ThemeCallbackBuilder(GeneratedMessageLite owner) {
      super(owner);
   }
}
