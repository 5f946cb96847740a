/*
 * Takes an offset, a length and a byte block and returns transformed bytes.
 */
package unnamed;

public interface ByteBlockTransform {
  byte[] transform(int offset, int length, byte[] block);
}
