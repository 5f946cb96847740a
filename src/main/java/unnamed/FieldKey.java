// The key under which a field's handler is registered in a handler map.
package unnamed;

public final class FieldKey {
    public final String name;

    public FieldKey(String name) {
        this.name = name;
    }
}
