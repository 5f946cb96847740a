/*
 * A BaseRandom that serializes only as the shared SerializedRandom.INSTANCE. writeReplace
 * substitutes that instance on writing, and readObject rejects any stream that tries to rebuild
 * this class directly. nextGaussian and nextInt(bound) forward to delegate.
 */
package unnamed;

import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;

public final class SerializedSecureRandom extends BaseRandom implements Serializable {

   private final void readObject(ObjectInputStream stream) throws InvalidObjectException {
      throw new InvalidObjectException("Deserialization is supported via proxy only");
   }

   private final Object writeReplace() {
      return SerializedRandom.INSTANCE;
   }

   @Override
   public final double nextDouble() {
      throw null;
   }

   @Override
   public final double nextGaussian() {
      return delegate.nextGaussian();
   }

   @Override
   public final long nextLong() {
      throw null;
   }

   public final int nextInt(int bound) {
      return delegate.impl().nextInt(bound);
   }

   public SerializedSecureRandom() {
      super(0);
   }
}
