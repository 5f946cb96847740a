// An error that carries a message and a kind byte (kind 2: retrieving a value failed).
package unnamed;

public class NamedTypedValue2 extends Exception {
    public final byte kind;

    public NamedTypedValue2(byte kind) {
        this.kind = kind;
    }

    public NamedTypedValue2(String message, byte kind) {
        super(message);
        this.kind = kind;
    }
}
