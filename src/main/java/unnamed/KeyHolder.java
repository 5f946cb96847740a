/*
 * Holds a key encoding whose length must equal params.length; on a mismatch Log2.fail is called
 * and construction does not complete, otherwise a copy of the bytes is stored.
 */
package unnamed;

public final class KeyHolder extends BaseKey {

   public final byte[] encoded;


   public KeyHolder(SeedParams params, byte[] p) {
      super(params, false);
      if(p.length != params.length) {
         Log2.fail("\'p\' has invalid length");
         throw null;
      } else {
         this.encoded = ByteUtils.copyOf(p);
      }
   }
}
