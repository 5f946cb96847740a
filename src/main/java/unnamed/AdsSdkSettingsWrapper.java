package unnamed;

import dramerex.z11$a;

/**
 * Public subclass of z11$a that only passes base to its constructor.
 */
public final class AdsSdkSettingsWrapper extends z11$a {
   public AdsSdkSettingsWrapper(dramerex.z11 base) {
      super(base);
   }
}
