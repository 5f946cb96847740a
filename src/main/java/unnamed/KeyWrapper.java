/*
 * Wraps a string key: two wrappers are equal when their strings are equal, and the hash XORs the
 * string's hash with the Defaults singleton's, so equal keys still hash alike.
 */
package unnamed;

public final class KeyWrapper {
    public final String key;

    public KeyWrapper(String key) {
        Defaults defaults = Defaults.INSTANCE;
        this.key = key;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof KeyWrapper) {
            KeyWrapper other = (KeyWrapper) obj;
            Defaults defaults = Defaults.INSTANCE;
            if (this.key.equals(other.key)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return Defaults.INSTANCE.hashCode() ^ this.key.hashCode();
    }
}
