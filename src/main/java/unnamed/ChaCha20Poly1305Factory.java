/*
 * Builds AEAD primitives from a key and also offers a compare-and-set retry helper.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class ChaCha20Poly1305Factory {
   public final byte kind;

   public ChaCha20Poly1305Factory(byte kind, byte[] key) {
      this.kind = kind;
      // When the check fails, ErrorLog.fail runs with the FIPS message, and throw null raises a
      // NullPointerException if fail returns normally.
      if (MathUtils.isNotConscrypt(1)) {
         this.createAead(1, key);
         this.createAead(0, key);
      } else {
         ErrorLog.fail("Can not use ChaCha20Poly1305 in FIPS-mode.");
         throw null;
      }
   }

   public static boolean casRetry(AtomicReferenceFieldUpdater updater, FutureState state, Object expected, Object update) {
      // Retries while compareAndSet fails but the field still holds expected. It returns false as
      // soon as a different value is seen, and true once the swap succeeds.
      while(!updater.compareAndSet(state, expected, update)) {
         if (updater.get(state) != expected) {
            return false;
         }
      }

      return true;
   }

   public final AeadPrimitive createAead(int mode, byte[] key) {
      switch(this.kind) {
         case 0:
            return new AeadPrimitive(key);
         default:
            return new AeadPrimitive(key);
      }
   }
}
