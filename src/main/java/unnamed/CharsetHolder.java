/* The charset used where none is given: UTF-8. */
package unnamed;

import java.nio.charset.Charset;

public abstract class CharsetHolder {
    public static final Charset DEFAULT_CHARSET = CharsetDefaults.DEFAULT;
}
