package unnamed;

import java.util.Map;

/** The HTTP stack's flag set: each flag name with its candidate values. */
public final class FlagsConfig {
    private final Map<String, FlagEntry> flags;

    public FlagsConfig(Map<String, FlagEntry> flags) {
        this.flags = flags;
    }

    public Map<String, FlagEntry> getFlags() {
        return flags;
    }
}
