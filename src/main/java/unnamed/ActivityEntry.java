// What ActivityRegistry keeps for one activity; key is its entry in the registry's key map.
package unnamed;

public final class ActivityEntry {
    public final Object key;

    public ActivityEntry(Object key) {
        this.key = key;
    }
}
