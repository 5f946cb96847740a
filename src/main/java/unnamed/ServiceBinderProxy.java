package unnamed;

import dramerex.z11$a;

/**
 * Adds no behavior; it only passes owner to the z11$a constructor.
 */
public final class ServiceBinderProxy extends z11$a {
   public ServiceBinderProxy(dramerex.z11 owner) {
      super(owner);
   }
}
