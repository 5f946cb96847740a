/*
 * Value object pairing a rollout id with a variant id. Two instances are equal when both ids
 * match, and hashCode and toString are built from the same two fields.
 */
package unnamed;

/** Variant of a rollout assignment; paired with the corresponding rollout ID. */
public final class RolloutVariant extends AbstractRolloutVariant {
  public final String rolloutId;
  public final String variantId;

  public RolloutVariant(String rolloutId, String variantId) {
    this.rolloutId = rolloutId;
    this.variantId = variantId;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof RolloutVariant) {
      RolloutVariant that = (RolloutVariant) o;
      return rolloutId.equals(that.rolloutId) && variantId.equals(that.variantId);
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Mixes in rolloutId first and multiplies by 1000003 before XOR-ing in variantId, so swapping
    // the two ids usually changes the hash.
    return ((1000003 ^ rolloutId.hashCode()) * 1000003) ^ variantId.hashCode();
  }

  @Override
  public String toString() {
    return "RolloutVariant{"
        + "rolloutId="
        + rolloutId
        + ", "
        + "variantId="
        + variantId
        + "}";
  }
}
