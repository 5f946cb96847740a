/*
 * Holds a regex source and its flags as a serializable form; on deserialization the pattern is
 * recompiled and replaced by a UrlSplitter.
 */
package unnamed;

import java.io.Serializable;
import java.util.Objects;
import java.util.regex.Pattern;

public final class SerializedPattern implements Serializable {
    private static final long serialVersionUID = 0;
    public final String pattern;
    public final int flags;

    public SerializedPattern(String pattern, int flags) {
        this.pattern = pattern;
        this.flags = flags;
    }

    /**
     * Java serialization calls readResolve after reading, so callers receive the UrlSplitter built
     * from the compiled pattern rather than this holder.
     */
    private final Object readResolve() {
        return new UrlSplitter(Objects.requireNonNull(Pattern.compile(pattern, flags)));
    }
}
