/*
 * Holds one shared boolean flag with an empty name, defaulting to false.
 */
package unnamed;

public final class DefaultFlags {
   public static final BooleanFlag defaultFlag = FlagFactory.instance.booleanFlag("", false);
}
