/*
 * Builder that gathers optional lists, flags and a theme, and builds an ExecutionConfig only once
 * both execution and uiOrientation have been supplied.
 */
package unnamed;

import java.util.List;

public final class ExecutionConfigBuilder {
    /**
     * Bit 0 records that uiOrientation was assigned; build accepts only the exact value 1.
     */
    public byte setFlags;

    public List labels;
    public Boolean enabled;
    public List items;

    public int uiOrientation;
    public ExecutionData execution;
    public List tags;
    public ProcessState theme;

    public ExecutionConfigBuilder() {
    }

    public final ExecutionConfig build() {
        // Otherwise the missing property names are reported as an invalid state and null is
        // returned.
        if (setFlags != 1 || execution == null) {
            StringBuilder missing = new StringBuilder();
            if (execution == null) {
                missing.append(" execution");
            }
            if ((setFlags & 1) == 0) {
                missing.append(" uiOrientation");
            }
            ErrorReporter2.invalidState(StringHelpers.prepend(missing, "Missing required properties:"));
            return null;
        }
        return new ExecutionConfig(execution, tags, labels, enabled, theme, items, uiOrientation);
    }
}
