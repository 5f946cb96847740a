/* A stored configuration file could not be read back. */
package unnamed;

public final class ConfigCorruptionException extends CorruptionCause {
    public ConfigCorruptionException(String message, Throwable cause) {
        super(message, cause);
    }
}
