/*
 * Protobuf lite builder that starts from the given message instance.
 */
package unnamed;

import com.google.protobuf.GeneratedMessageLite;

public final class SdkWrapperListener extends GeneratedMessageLite.Builder {

  public SdkWrapperListener(GeneratedMessageLite adWrapper) {
    super(adWrapper);
  }
}
