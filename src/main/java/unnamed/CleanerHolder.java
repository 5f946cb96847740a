/*
 * Builds one shared CleanerSource when the class loads, retries with a second variant if the first
 * throws, and leaves CLEANER null with a warning if both fail.
 */
package unnamed;

public abstract class CleanerHolder {
    public static final CleanerSource CLEANER;

    static {
        CleanerSource cleaner = null;
        try {
            cleaner = new CleanerSource((byte) 16);
        } catch (Exception e) {
            try {
                cleaner = new CleanerSource((byte) 17);
            } catch (Exception e2) {
                ErrorLog.warn("Failed to initialize a Cleaner.", e);
            }
        }
        CLEANER = cleaner;
    }
}
