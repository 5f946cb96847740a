/*
 * Configures FlagSource with 4 and TargetKey(13) for variant 1, else a ValueTarget.
 */
package unnamed;

public final class ConfiguredList extends FlagSource {
   public ConfiguredList(byte variant) {
      super((byte)4, variant == 1 ? new TargetKey((byte)13) : new ValueTarget());
   }
}
