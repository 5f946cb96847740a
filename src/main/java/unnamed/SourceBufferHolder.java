/*
 * Pairs the given source with a new SharedBuffer created with argument 5.
 */
package unnamed;

public final class SourceBufferHolder {
   public final BufferSource source;
   public final SharedBuffer buffer;

   public SourceBufferHolder(BufferSource source) {
      this.source = source;
      this.buffer = new SharedBuffer((byte)5);
   }
}
