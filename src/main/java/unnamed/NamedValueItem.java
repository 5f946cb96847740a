/*
 * Passes value, name and description straight to ValueItemBase and adds nothing else.
 */
package unnamed;

public final class NamedValueItem extends ValueItemBase {
   public NamedValueItem(int value, String name, String description) {
      super(value, name, description);
   }
}
