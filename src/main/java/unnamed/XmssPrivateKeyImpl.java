/*
 * PrivateKey wrapper around XMSS key parameters and their attributes. Both fields are transient:
 * writeObject stores getEncoded's bytes, and readObject parses those bytes with KeyInfoParser and
 * KeyConverter to rebuild the fields. equals compares the private-key bytes, and hashCode uses the
 * algorithm name looked up from the parameters' OID.
 */
package unnamed;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.Key;
import java.security.PrivateKey;

public final class XmssPrivateKeyImpl implements PrivateKey, Key {

    private static final long serialVersionUID = 1L;
    public transient KeyAttributes algoParams;
    public transient PrivateKeyParameters keyData;

    private void readObject(final ObjectInputStream objectInputStream) throws IOException, ClassNotFoundException {
        objectInputStream.defaultReadObject();
        // The byte array read here is exactly what writeObject wrote through getEncoded.
        final KeyInfoParser keyInfo = KeyInfoParser.fromBytes((byte[]) objectInputStream.readObject());
        this.algoParams = keyInfo.attributes;
        this.keyData = (PrivateKeyParameters) KeyConverter.createKey(keyInfo);
    }

    private void writeObject(final ObjectOutputStream objectOutputStream) throws IOException {
        objectOutputStream.defaultWriteObject();
        objectOutputStream.writeObject(this.getEncoded());
    }

    @Override
    public final boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof XmssPrivateKeyImpl) {
            // Keys compare equal by the content of their private-key bytes, not by object
            // identity.
            return Digest2.areEqual(Digest2.copy(this.keyData.privateKey), Digest2.copy(((XmssPrivateKeyImpl) o).keyData.privateKey));
        }
        return false;
    }

    @Override
    public final String getAlgorithm() {
        return AlgorithmNames.nameOf(this.keyData.params.oid);
    }

    @Override
    public final byte[] getEncoded() {
        try {
            return KeyEncoder.createKeyInfo(this.keyData, this.algoParams).getEncoded();
        }
        catch (IOException ex) {
            // Encoding failures yield null instead of an exception, and writeObject then stores
            // that null.
            return null;
        }
    }

    @Override
    public final String getFormat() {
        return "";
    }

    @Override
    public final int hashCode() {
        // Built only from the algorithm name, so every key of the same algorithm shares a hash
        // code.
        return this.getAlgorithm().hashCode();
    }
}
