package unnamed;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.Key;
import java.security.PublicKey;
import java.util.Arrays;

/**
* A class that allows for the serialization of a public key.
*/
public final class SerializableKey implements PublicKey, Key {

    private static final long serialVersionUID = 1L;

    // Transient; serialized through its encoded form in 'readObject' and 'writeObject'
    public transient KeyParameters2 parameters;

    /**
     * Deserialization hook.
     * Reads the encoded key and restores 'parameters' from it.
     * @param inputStream the stream to read from
     */
    private void readObject(ObjectInputStream inputStream) throws IOException, ClassNotFoundException {
        inputStream.defaultReadObject();
        byte[] encoded = (byte[]) inputStream.readObject();
        this.parameters = (KeyParameters2) KeyParser.parse(Base64Codec.decode(encoded));
    }

    /**
     * Serialization hook.
     * Default serialization followed by the encoded key.
     * @param outputStream the stream to write to
     */
    private void writeObject(ObjectOutputStream outputStream) throws IOException {
        outputStream.defaultWriteObject();
        outputStream.writeObject(getEncoded());
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof SerializableKey) {
            SerializableKey other = (SerializableKey) obj;
            return Arrays.equals(ByteUtils2.copy(this.parameters.keyData), ByteUtils2.copy(other.parameters.keyData));
        }
        return false;
    }

    @Override
    public final String getAlgorithm() {
        return AlgorithmNames.getName(parameters.algorithm.identifier);
    }

    @Override
    public final byte[] getEncoded() {
        try {
            return KeyEncoder.encode(parameters).getEncoded();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public final String getFormat() {
        return "";
    }

    @Override
    public final int hashCode() {
        return ByteUtils2.hash(ByteUtils2.copy(parameters.keyData));
    }
}
