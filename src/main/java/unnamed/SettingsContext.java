/* What settings parsing needs from its host: the current time, to date the settings' expiry. */
package unnamed;

public interface SettingsContext {
    long getCurrentTimeMillis();
}
