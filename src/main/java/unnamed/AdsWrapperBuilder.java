/*
 * Subclass that only passes its request on to z11$a.
 */
package unnamed;

import dramerex.z11$a;

public final class AdsWrapperBuilder extends z11$a {
  public AdsWrapperBuilder(dramerex.z11 request) {
    super(request);
  }
}
