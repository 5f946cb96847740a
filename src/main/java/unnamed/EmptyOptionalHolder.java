/*
 * Holds one constant built by dramerex.ok1.a from Optional.empty().
 */
package unnamed;

import java.util.Optional;

public abstract class EmptyOptionalHolder {
    public static final dramerex.ok1 EMPTY = dramerex.ok1.a(Optional.empty());
}
