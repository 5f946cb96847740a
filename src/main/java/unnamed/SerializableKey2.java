/*
 * Holds an "NH" private key whose fields are transient. Java serialization writes the key as its
 * PKCS#8 encoding and rebuilds both fields from those bytes when reading.
 */
package unnamed;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.Key;
import java.security.PrivateKey;

public final class SerializableKey2 implements Key, PrivateKey {
    private static final long serialVersionUID = 1;
    public transient AlgorithmIdentifier algorithmIdentifier;
    public transient PrivateKeyParams keyParams;

    private void readObject(ObjectInputStream inputStream) throws IOException, ClassNotFoundException {
        inputStream.defaultReadObject();
        // Reads the byte array that writeObject places after the default fields. The read order
        // must match the write order.
        byte[] keyEnc = (byte[]) inputStream.readObject();
        PrivateKeyInfo info = PrivateKeyInfo.parse(keyEnc);
        this.algorithmIdentifier = info.algorithm;
        // A ClassCastException is thrown if the decoder returns another parameter type.
        this.keyParams = (PrivateKeyParams) PrivateKeyDecoder.convert(info);
    }

    private void writeObject(ObjectOutputStream outputStream) throws IOException {
        outputStream.defaultWriteObject();
        outputStream.writeObject(getEncoded());
    }

    public boolean equals(Object o) {
        if (!(o instanceof SerializableKey2)) return false;
        // Keys are compared by their encoded bytes, which getEncoded rebuilds on each call.
        return ByteUtils2.areEqual(getEncoded(), ((SerializableKey2) o).getEncoded());
    }

    public String getAlgorithm() {
        return "NH";
    }

    public byte[] getEncoded() {
        try {
            PrivateKeyInfo info = PrivateKeyInfoFactory.createPrivateKeyInfo(this.keyParams, this.algorithmIdentifier);
            return info.getEncoded();
        } catch (IOException e) {
            return null;
        }
    }

    public String getFormat() {
        return "PKCS#8";
    }

    public int hashCode() {
        // The constant agrees with equals, since equal keys always share it, but it places every
        // key in the same hash bucket.
        return 2490;
    }
}
