// The private part of a key pair: its parameters and key material parts (the RSA-PSS private key extends it).
package unnamed;

public class PrivateKeyData extends Key3 {
    public final Object params;
    public final byte[][] parts;

    public PrivateKeyData() {
        this(null);
    }

    public PrivateKeyData(Object params, byte[]... parts) {
        this.params = params;
        this.parts = parts;
    }
}
