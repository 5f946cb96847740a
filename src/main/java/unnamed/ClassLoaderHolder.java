/*
 * On class load, sets defaultValue to 0 and queries its own class loader.
 */
package unnamed;

public abstract class ClassLoaderHolder {
   public static final int defaultValue;

   static {
      defaultValue = 0;
      ClassLoaderHolder.class.getClassLoader();
   }
}
