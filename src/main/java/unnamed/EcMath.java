/* Elliptic curve checks that the curve library keeps to itself: the order test of a point and z^2 + z = beta over a binary field. */
package unnamed;

import java.math.BigInteger;
import java.util.Random;

import org.bouncycastle.math.ec.ECAlgorithms;
import org.bouncycastle.math.ec.ECConstants;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECFieldElement;
import org.bouncycastle.math.ec.ECPoint;

public final class EcMath {
    private EcMath() {
    }

    // n * P is the point at infinity for the curve order n (always true for cofactor 1 or an unknown order).
    public static boolean satisfiesOrder(ECPoint point) {
        ECCurve curve = point.getCurve();
        if (ECConstants.ONE.equals(curve.getCofactor())) {
            return true;
        }
        BigInteger order = curve.getOrder();
        return order == null || ECAlgorithms.referenceMultiply(point, order).isInfinity();
    }

    // A root z of z^2 + z = beta, or null when there is none.
    public static ECFieldElement solveQuadraticEquation(ECCurve curve, ECFieldElement beta) {
        ECFieldElement.AbstractF2m betaF2m = (ECFieldElement.AbstractF2m) beta;
        boolean fastTrace = betaF2m.hasFastTrace();
        if (fastTrace && betaF2m.trace() != 0) {
            return null;
        }
        int m = curve.getFieldSize();
        if ((m & 1) != 0) {
            ECFieldElement r = betaF2m.halfTrace();
            return fastTrace || r.square().add(r).add(beta).isZero() ? r : null;
        }
        if (beta.isZero()) {
            return beta;
        }
        ECFieldElement zero = curve.fromBigInteger(BigInteger.ZERO);
        Random random = new Random();
        ECFieldElement z;
        do {
            ECFieldElement t = curve.fromBigInteger(new BigInteger(m, random));
            z = zero;
            ECFieldElement w = beta;
            for (int i = 1; i < m; i++) {
                ECFieldElement w2 = w.square();
                z = z.square().add(w2.multiply(t));
                w = w2.add(beta);
            }
            if (!w.isZero()) {
                return null;
            }
        } while (z.square().add(z).isZero());
        return z;
    }
}
