package unnamed;

import dramerex.z11;
import dramerex.z11$a;

/**
 * Adds nothing of its own; all behaviour comes from the superclass.
 */
public final class ThemeCallbackBuilder extends z11$a {
   public ThemeCallbackBuilder(z11 owner) {
      super(owner);
   }
}
