/*
 * Concrete ByteFlagBase that hands a byte and its presence flag to the base.
 */
package unnamed;

public final class FlaggedByteValue extends ByteFlagBase {
  public FlaggedByteValue(byte value, boolean isValuePresent) {
    super(value, isValuePresent);
  }
}
