/*
 * Holds three BigInteger values and an optional mutable ByteKey; equality and hashing use only the
 * three numbers, so triples that differ only in metadata are equal and hash alike.
 */
package unnamed;

import java.math.BigInteger;

public final class BigIntTriple {
  public final BigInteger second;
  public final BigInteger first;

  public ByteKey metadata;

  public final BigInteger third;

  /**
   * Leaves metadata null; the three numbers must be non-null, since equals and hashCode call
   * methods on them.
   */
  public BigIntTriple(BigInteger bigInteger, BigInteger bigInteger2, BigInteger bigInteger3) {
    this.third = bigInteger3;
    this.first = bigInteger;
    this.second = bigInteger2;
  }

  public BigIntTriple(BigInteger bigInteger, BigInteger bigInteger2, BigInteger bigInteger3, ByteKey byteKey) {
    this.third = bigInteger3;
    this.first = bigInteger;
    this.second = bigInteger2;
    this.metadata = byteKey;
  }

  @Override
  public final boolean equals(Object obj) {
    if (obj instanceof BigIntTriple) {
      BigIntTriple bigIntTriple = (BigIntTriple) obj;
      return bigIntTriple.first.equals(this.first) && bigIntTriple.second.equals(this.second) && bigIntTriple.third.equals(this.third);
    }
    return false;
  }

  @Override
  public final int hashCode() {
    BigInteger bigInteger = this.first;
    BigInteger bigInteger2 = this.second;
    BigInteger bigInteger3 = this.third;
    // XOR ignores order, so (1, 2, 3) and (3, 2, 1) hash alike even though they are not equal.
    return bigInteger.hashCode() ^ bigInteger2.hashCode() ^ bigInteger3.hashCode();
  }
}
