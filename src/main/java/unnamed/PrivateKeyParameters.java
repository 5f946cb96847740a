/*
 * Holds a copied private key after checking its length against the scheme parameters: a flat 48
 * bytes when sizes are fixed, or 48 plus a packed part otherwise.
 */
package unnamed;

public final class PrivateKeyParameters extends KeyBase {
  public final byte[] privateKey;

  public final SchemeParameters params;

  public PrivateKeyParameters(SchemeParameters params, byte[] privateKey) {
    super(true);
    int length = privateKey.length;
    int expected = 48;
    // Without a fixed size, a packed part whose size follows from the parameters is added.
    if(!params.fixedSize) {
      int count = params.count;
      byte cols = params.cols;
      int extraPart = (cols << 2) * params.extra;
      byte rows = params.rows;
      int product = rows * cols;
      // For rows 2, cols 3, count 1 and extra 1: (16 * 3 + 12 + 6) * 1 + 1 = 67, 67 >> 1 = 33, so
      // 81 bytes are expected.
      expected = 48 + (((rows * rows + product + product) * cols + extraPart + product) * count + 1 >> 1);
    }
    if(length != expected) {
      Checks.fail("'privateKey' has invalid length");
      throw null;
    }
    this.privateKey = KeyUtils.copyOf(privateKey);
    this.params = params;
  }
}
