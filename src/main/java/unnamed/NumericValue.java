// A number value of one of several kinds; getKind tells which implementation holds it.
package unnamed;

import java.math.BigInteger;

public interface NumericValue {
    int getKind();

    BigInteger getBigInteger();
}
