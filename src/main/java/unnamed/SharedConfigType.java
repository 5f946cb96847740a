/* The kind of shared configuration a resource holder was made with. */
package unnamed;

public final class SharedConfigType {
    public final byte kind;

    public SharedConfigType(byte kind) {
        this.kind = kind;
    }
}
