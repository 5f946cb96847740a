/*
 * Stores count points as packed words, each entry holding width words of x followed by width words
 * of y, and rebuilds one entry as a point with polynomial coordinates over the field.
 */
package unnamed;

/** Lookup table that selects a point in constant time by masking every stored entry. */
public final class VectorSplitter extends PointBatch {

  public final int count;
  public final int width;
  public final long[] data;
  public final int[] indices;
  public final BinaryField field;

  public VectorSplitter(BinaryField field, int count, int width, long[] data, int[] indices) {
    this.count = count;
    this.width = width;
    this.data = data;
    this.indices = indices;
    this.field = field;
  }

  @Override
  public int size() {
    return count;
  }

  @Override
  public PointPair get(int x) {
    long[] xParts = new long[width];
    long[] yParts = new long[width];
    int base = 0;
    for (int i = 0; i < count; i++) {
      // For non-negative x, i == x gives (0 - 1) >> 31 = all ones, and any other i gives a value
      // from 0 up, which shifts to 0; for example, i = 2 and x = 3 give mask 0, so every entry is
      // read but only one survives the XOR.
      long mask = ((long) ((i ^ x) - 1)) >> 31;
      for (int word = 0; word < width; word++) {
        xParts[word] ^= mask & data[base + word];
        yParts[word] ^= mask & data[base + width + word];
      }
      // Each entry takes 2 * width words: x first, then y.
      base += 2 * width;
    }
    int deg = field.degree;
    Polynomial xp = new Polynomial(deg, indices, new BitVector(xParts));
    Polynomial yp = new Polynomial(deg, indices, new BitVector(yParts));
    return new PointInfinity(field, xp, yp, (byte) 0);
  }
}
