/*
 * A single static raw HashMap shared by all code using it.
 */
package unnamed;

import java.util.HashMap;

public abstract class Registry2 {
    public static final HashMap entries = new HashMap<>();
}
