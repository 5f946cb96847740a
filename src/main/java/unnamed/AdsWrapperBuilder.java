/*
 * Subclass that only passes its request on to GeneratedMessageLite.Builder.
 */
package unnamed;

import com.google.protobuf.GeneratedMessageLite;

public final class AdsWrapperBuilder extends GeneratedMessageLite.Builder {
  public AdsWrapperBuilder(GeneratedMessageLite request) {
    super(request);
  }
}
