/*
 * Base config whose constructor passes null for all nine ExtendedConfig arguments.
 */
package unnamed;

public abstract class NullConfigBase extends ExtendedConfig {

    protected NullConfigBase() {
        super(null, null, null, null, null, null, null, null, null);
    }
}
