/*
 * Serves random numbers by delegating nextDouble and nextInt to the shared Limits2.defaultRandom
 * instead of keeping state of its own. On serialization RandomProxyFactory.INSTANCE is written in
 * place of this object, and readObject rejects reading this class directly.
 */
package unnamed;

import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;

public final class SerializableRandom extends Limits2 implements Serializable {
    @Override
    public final double nextDouble() {
        return Limits2.defaultRandom.nextDouble();
    }

    public final int nextInt(final int n) {
        return Limits2.defaultRandom.getImpl().nextInt(n);
    }

    @Override
    public final double nextGaussian() {
        throw null;
    }

    @Override
    public final long nextLong() {
        throw null;
    }

    /**
     * Any stream that tries to rebuild this class directly fails here; only the object returned by
     * writeReplace is meant to be read back.
     */
    private final void readObject(final ObjectInputStream objectInputStream) throws InvalidObjectException {
        throw new InvalidObjectException("Deserialization is supported via proxy only");
    }

    private final Object writeReplace() {
        return RandomProxyFactory.INSTANCE;
    }

    public SerializableRandom() {
        super(0);
    }
}
