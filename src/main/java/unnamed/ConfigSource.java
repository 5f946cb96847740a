/* Shared configuration object of several helpers, told apart by kind (for example the default encoder option). */
package unnamed;

public final class ConfigSource {
    public final byte kind;

    public ConfigSource(byte kind) {
        this.kind = kind;
    }
}
