// The public part of a key pair: its parameters and key material parts.
package unnamed;

public class PublicKeyData extends Key3 {
    public final Object params;
    public final byte[][] parts;

    public PublicKeyData(Object params, byte[]... parts) {
        this.params = params;
        this.parts = parts;
    }
}
