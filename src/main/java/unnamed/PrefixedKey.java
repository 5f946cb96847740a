/*
 * Key for a parameter set whose variant fixes the output prefix: NO_PREFIX requires no id and gets
 * an empty prefix, while TINK requires an id and derives the prefix from it. create checks these
 * rules and computes the prefix, and the getters then return the stored parameters, id and prefix.
 */
package unnamed;

import java.security.GeneralSecurityException;

public final class PrefixedKey extends BaseCallable {
  public final VariantParameters parameters;
  public final PrefixBytes outputPrefix;
  public final Integer idRequirement;

  /**
   * Stores the values without checks; create is the path that validates the variant and id
   * pairing.
   */
  public PrefixedKey(VariantParameters parameters, PrefixBytes outputPrefix, Integer idRequirement) {
    this.parameters = parameters;
    this.outputPrefix = outputPrefix;
    this.idRequirement = idRequirement;
  }

  public static PrefixedKey create(VariantParameters parameters, Integer idRequirement) throws GeneralSecurityException {
    Variant variant = parameters.variant;
    final PrefixBytes outputPrefix;
    if (variant == Variant.NO_PREFIX) {
      if (idRequirement != null) {
        ErrorLog.fail("For given Variant NO_PREFIX the value of idRequirement must be null");
        return null;
      }
      outputPrefix = OutputPrefixes.EMPTY;
    } else if (variant == Variant.TINK) {
      if (idRequirement == null) {
        ErrorLog.fail("For given Variant TINK the value of idRequirement must be non-null");
        return null;
      }
      outputPrefix = OutputPrefixes.forId(idRequirement);
    } else {
      // Variants other than these two throw GeneralSecurityException.
      throw new GeneralSecurityException("Unknown Variant: " + variant);
    }
    return new PrefixedKey(parameters, outputPrefix, idRequirement);
  }

  @Override
  public final Integer getIdRequirement() {
    return idRequirement;
  }

  @Override
  public final KeyParameters getParameters() {
    return parameters;
  }

  @Override
  public final PrefixBytes buildResult() {
    return outputPrefix;
  }
}
