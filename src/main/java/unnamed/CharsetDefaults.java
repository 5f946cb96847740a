/* The charset used where none is given: UTF-8. */
package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public abstract class CharsetDefaults {
    public static final Charset DEFAULT = StandardCharsets.UTF_8;
}
