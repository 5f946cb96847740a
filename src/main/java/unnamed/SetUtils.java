/* Set helpers of the collection builders. */
package unnamed;

import java.util.Collections;
import java.util.Set;

public final class SetUtils {
    private SetUtils() {
    }

    /** An immutable set of one element. */
    public static Set singletonSet(Object element) {
        return Collections.singleton(element);
    }
}
