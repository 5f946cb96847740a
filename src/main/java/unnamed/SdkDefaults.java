/*
 * Builds DEFAULTS once, during class initialization, from three gz2 values, after
 * ArrayChecker.check has been given the same count.
 */
package unnamed;

import dramerex.gz2;

public abstract class SdkDefaults {
   public static final ParameterSet DEFAULTS;

   static {
      Object[] values = new Object[]{gz2.r, gz2.n, gz2.p};
      ConfigType configType = ObjectFactory.defaultType;
      ArrayChecker.check(3, values);
      DEFAULTS = ObjectFactory.create(3, values);
   }
}
