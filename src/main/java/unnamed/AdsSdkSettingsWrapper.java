package unnamed;

import com.google.protobuf.GeneratedMessageLite;

/**
 * Public subclass of GeneratedMessageLite.Builder that only passes base to its constructor.
 */
public final class AdsSdkSettingsWrapper extends GeneratedMessageLite.Builder {
   public AdsSdkSettingsWrapper(GeneratedMessageLite base) {
      super(base);
   }
}
