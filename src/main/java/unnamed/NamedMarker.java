// A named marker constant compared by identity; kind tells its family.
package unnamed;

public final class NamedMarker {
    public final String name;
    public final byte kind;

    public NamedMarker(String name, byte kind) {
        this.name = name;
        this.kind = kind;
    }
}
