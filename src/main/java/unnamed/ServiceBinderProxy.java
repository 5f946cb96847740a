/*
 * Adds nothing to GeneratedMessageLite.Builder; the constructor forwards the owner message.
 */
package unnamed;

import com.google.protobuf.GeneratedMessageLite;

public final class ServiceBinderProxy extends GeneratedMessageLite.Builder {
   public ServiceBinderProxy(GeneratedMessageLite owner) {
      super(owner);
   }
}
