/*
 * Holds one constant built by dramerex.SdkOptional.of from Optional.empty().
 */
package unnamed;

import java.util.Optional;

public abstract class EmptyOptionalHolder {
    public static final dramerex.SdkOptional EMPTY = dramerex.SdkOptional.of(Optional.empty());
}
