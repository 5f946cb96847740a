/*
 * Abstract context element exposing one shared default ConfigSerializer instance.
 */
package unnamed;

public abstract class ConstantsHolder2 implements ContextElement {
   public static final ConfigSerializer DEFAULT_INSTANCE = new ConfigSerializer();
}
