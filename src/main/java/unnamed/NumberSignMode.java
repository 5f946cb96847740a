/*
 * Three sign modes; their declaration order fixes each constant's ordinal.
 */
package unnamed;

public enum NumberSignMode {
   DEFAULT(),
   SIGNED(),
   FIXED();

   private NumberSignMode() {
   }
}
