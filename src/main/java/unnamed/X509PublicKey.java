/*
 * PublicKey backed by a parsed key structure that is kept out of default serialization.
 * writeObject appends the full encoding after the default fields, and readObject reads it back in
 * the same order and reparses it. Equality and hashing both work on the encoded bytes of the key
 * data. getAlgorithm maps the algorithm identifier to a name, and getEncoded re-encodes the parsed
 * structure, returning null on failure.
 */
package unnamed;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.Key;
import java.security.PublicKey;
import java.util.Arrays;

public final class X509PublicKey implements PublicKey, Key {
    /**
     * Transient, so it is rebuilt in readObject from the bytes that writeObject stores.
     */
    public transient KeyInfo parsedKey;
    private static final long serialVersionUID = 1;

    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        stream.defaultReadObject();
        // Reads the byte array written after the default fields and parses it as ASN.1 into the
        // key structure. This order must match writeObject.
        this.parsedKey = (KeyInfo) KeyParser.parse(Asn1Util.fromByteArray((byte[])stream.readObject()));
    }

    private void writeObject(ObjectOutputStream stream) throws IOException {
        stream.defaultWriteObject();
        stream.writeObject(this.getEncoded());
    }

    public final boolean equals(Object o) {
        boolean same = true;
        if (o != this) {
            if (!(o instanceof X509PublicKey)) {
                return false;
            }

            X509PublicKey other = (X509PublicKey)o;
            // Only the key data is compared, not the algorithm parameters, so two keys with equal
            // key bytes are equal.
            byte[] encoded = KeyUtils.encodedBytes(this.parsedKey.keyData);
            return Arrays.equals(encoded, KeyUtils.encodedBytes(other.parsedKey.keyData));
        } else {
            return same;
        }
    }

    public final String getAlgorithm() {
        return AlgorithmNames.nameOf(((KeyAlgorithm) parsedKey.algorithmParams).oid);
    }

    public final byte[] getEncoded() {
        try {
            return KeyEncoder.encode(this.parsedKey).getEncoded();
        } catch (IOException e) {
            // An encoding failure returns null rather than throwing, so callers must handle a null
            // result.
            return null;
        }
    }

    public final String getFormat() {
        return "X.509";
    }

    public final int hashCode() {
        // Hashes the same bytes that equals compares, which keeps hashCode consistent with equals.
        return KeyUtils.hash(KeyUtils.encodedBytes(this.parsedKey.keyData));
    }
}
