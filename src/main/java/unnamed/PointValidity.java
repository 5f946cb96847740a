/* What is known of an elliptic curve point's validity: it failed, its curve equation passed, its order check passed. */
package unnamed;

import org.bouncycastle.math.ec.PreCompInfo;

public final class PointValidity implements PreCompInfo {
    public boolean failed;
    public boolean curvePassed;
    public boolean orderPassed;
}
