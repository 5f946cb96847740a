/*
 * A PKCS#8 private key whose fields are transient and are serialized as its encoded bytes.
 * writeObject writes those bytes after the default fields. readObject reads them back in the same
 * order, parses them with q65.x, and rebuilds algId and keyParams. Equality is decided by the key
 * bytes.
 */
package unnamed;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.Key;
import java.security.PrivateKey;

public final class PkcsPrivateKey implements PrivateKey, Key {

    public transient q0 algId;

    public transient KeyParameters keyParams;

    private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // The cast requires the stream to hold a byte array at this point, as written by
        // writeObject.
        byte[] bytes = (byte[]) in.readObject();
        final q65 keyInfo = q65.x(bytes);
        algId = keyInfo.d;
        keyParams = (KeyParameters) PrivateKeyDecoder.decode(keyInfo);
    }

    private void writeObject(final ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(getEncoded());
    }

    @Override
    public final boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof PkcsPrivateKey) {
            final PkcsPrivateKey other = (PkcsPrivateKey) obj;
            // Compares copies of each side's keyBytes; if either keyParams is null, this throws.
            return ByteUtils2.areEqual(ByteUtils2.copyOf(keyParams.keyBytes), ByteUtils2.copyOf(other.keyParams.keyBytes));
        }
        return false;
    }

    @Override
    public final String getAlgorithm() {
        return AlgorithmNames.getName(((KeyAlgorithmInfo) keyParams.algorithm).identifier);
    }

    @Override
    public final byte[] getEncoded() {
        try {
            // An IOException during encoding yields null rather than an exception.
            return PrivateKeyEncoder.encode(keyParams, algId).getEncoded();
        } catch (final IOException e) {
            return null;
        }
    }

    @Override
    public final String getFormat() {
        return "PKCS#8";
    }

    @Override
    public final int hashCode() {
        // The hash depends only on the algorithm name, so every key of one algorithm shares a hash
        // while equals still separates them by bytes.
        return getAlgorithm().hashCode();
    }

    private static final long serialVersionUID = 1L;

}
