/* The token held while the work run named by its key is started. */
package unnamed;

public final class KeyedEntry {
    public final Key key;

    public KeyedEntry(Key key) {
        this.key = key;
    }
}
