/*
 * Three mutable fields serve separate protocols, depending on what target holds. With a WebView
 * target, updateNavigationState and setWebView track two flags for that view. With an ECPoint
 * target, precompute checks the point against its curve equation and an order condition:
 * navigating skips the curve test and loading enables the order test. With an EventDispatchAction
 * target, runCallbacks uses navigating as a run-once guard and loading as an in-progress flag
 * under the object's monitor. Each method casts target to its own type, so the target must suit
 * the method called.
 */
package unnamed;

import android.webkit.WebView;

import java.math.BigInteger;

import net.telrario.officereader.ui.tablet.TabletPreviewContent;

import org.bouncycastle.math.ec.ECConstants;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECFieldElement;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.math.ec.PreCompCallback;
import org.bouncycastle.math.ec.PreCompInfo;

public final class TabletWebViewState implements PreCompCallback {


    public Object target;
    public boolean navigating;
    public boolean loading;

    /**
     * navigating copies isReadOnly, and loading is true only for a ready page that is not
     * read-only: (true, true) gives navigating true and loading false.
     */
    public TabletWebViewState(TabletPreviewContent viewer, boolean isReadOnly, boolean isPageReady) {
        super();
        this.target = viewer;

        navigating = isReadOnly;
        loading = isPageReady && !isReadOnly;
    }

	public final boolean updateNavigationState(WebView paramWebView, int oldState, boolean newNavigating, boolean newLoading) {
		// Only the view held in target, compared by reference, is tracked; any other view, or
		// null, returns false and changes nothing.
		if (paramWebView != null && paramWebView == (WebView) this.target) {
			// State 0 replaces both flags first, so the call then returns newNavigating.
			if (oldState == 0) {
				this.navigating = newNavigating;
				this.loading = newLoading;
			}

			// The value is captured before the clears below, so state 3 with navigating true
			// returns true yet leaves both flags false.
			boolean wasNavigating = this.navigating;
			// State 1 clears only navigating, state 3 clears both, and any other state keeps them.
			if (oldState == 1 || oldState == 3) {
				this.navigating = false;
			}

			if (oldState == 3) {
				this.loading = false;
			}

			return wasNavigating;
		} else {
			return false;
		}

	}

    @Override
    public final PreCompInfo precompute(PreCompInfo existing) {
        ECPoint point = (ECPoint) this.target;
        PointValidity info;
        // A PointValidity from an earlier call is reused so that finished checks are not repeated;
        // an existing value of any other type is replaced with a fresh one.
        if (existing instanceof PointValidity) {
            info = (PointValidity) existing;
        } else {
            info = null;
        }
        boolean orderOk = false;
        if (info == null) {
            info = new PointValidity();
            info.failed = false;
            info.curvePassed = false;
            info.orderPassed = false;
        }
        // Once failed is set, later calls return at once without checking again.
        if (info.failed) {
            return info;
        }
        if (!info.curvePassed) {
            // With navigating true the equation test is skipped, but curvePassed is still set.
            if (!this.navigating) {
                boolean equals;
                // Binary-field points take case 0 and test y² + xy = x³ + ax² + b; all other
                // points test y² = x³ + ax + b. Both use the raw, possibly projective,
                // coordinates.
                switch (point instanceof ECPoint.AbstractF2m ? 0 : 1) {
                    case 0: {
                        ECFieldElement y = point.getRawYCoord();
                        ECFieldElement[] zs = point.getZCoords();
                        ECCurve curve = point.getCurve();
                        ECFieldElement x = point.getRawXCoord();
                        ECFieldElement curveA = curve.getA();
                        ECFieldElement curveB = curve.getB();
                        int coord = curve.getCoordinateSystem();
                        ECFieldElement rhs;
                        ECFieldElement lhs;
                        // Kind 6 compares y² against a cubic in x, with separate handling when
                        // x.isZero() is true.
                        if (coord == 6) {
                            ECFieldElement z = zs[0];
                            boolean zIsOne = z.isOne();
                            if (x.isZero()) {
                                // A zero x reduces the check to comparing y² with b, which is
                                // multiplied by z² unless z is one.
                                equals = y.square().equals(!zIsOne ? curveB.multiply(z.square()) : curveB);
                                break;
                            }
                            ECFieldElement xTerm = x.square();
                            ECFieldElement yTerm;
                            if (zIsOne) {
                                yTerm = y.square().add(y).add(curveA);
                                rhs = xTerm.square().add(curveB);
                            } else {
                                ECFieldElement zTerm = z.square();
                                ECFieldElement zTerm2 = zTerm.square();
                                yTerm = y.add(z).multiplyPlusProduct(y, curveA, zTerm);
                                rhs = xTerm.squarePlusProduct(curveB, zTerm2);
                            }
                            lhs = yTerm.multiply(xTerm);
                        } else {
                            lhs = y.add(x).multiply(y);
                            // System 0 compares the raw values; system 1 scales the left side by
                            // z, a by z and b by z³.
                            if (coord != 0) {
                                if (coord != 1) {
                                    // Unsupported systems go through AppLogger.fail; if that
                                    // returns, equals false marks the point failed.
                                    AppLogger.fail("unsupported coordinate system");
                                    equals = false;
                                    break;
                                }
                                ECFieldElement z = zs[0];
                                // The curve terms are rescaled by powers of z only when z.isOne() is
                                // false.
                                if (!z.isOne()) {
                                    ECFieldElement zTerm = z.multiply(z.square());
                                    lhs = lhs.multiply(z);
                                    curveA = curveA.multiply(z);
                                    curveB = curveB.multiply(zTerm);
                                }
                            }
                            rhs = x.add(curveA).multiply(x.square()).add(curveB);
                        }
                        equals = lhs.equals(rhs);
                        break;
                    }
                    default: {
                        ECFieldElement[] zs = point.getZCoords();
                        ECFieldElement x = point.getRawXCoord();
                        ECFieldElement y = point.getRawYCoord();
                        ECCurve curve = point.getCurve();
                        ECFieldElement curveA = curve.getA();
                        ECFieldElement curveB = curve.getB();
                        ECFieldElement lhs = y.square();
                        int coord = curve.getCoordinateSystem();
                        // Systems 2 to 4 scale a by z⁴ and b by z⁶. System 1 scales y² by z, a by
                        // z² and b by z³. System 0 needs no scaling, and other systems are
                        // unsupported.
                        if (coord != 0) {
                            if (coord != 1) {
                                if (coord != 2 && coord != 3 && coord != 4) {
                                    AppLogger.fail("unsupported coordinate system");
                                    equals = false;
                                    break;
                                }
                                ECFieldElement z = zs[0];
                                if (!z.isOne()) {
                                    ECFieldElement zTerm = z.square();
                                    ECFieldElement zTerm2 = zTerm.square();
                                    ECFieldElement zTerm3 = zTerm.multiply(zTerm2);
                                    curveA = curveA.multiply(zTerm2);
                                    curveB = curveB.multiply(zTerm3);
                                }
                            } else {
                                ECFieldElement z = zs[0];
                                if (!z.isOne()) {
                                    ECFieldElement zTerm = z.square();
                                    ECFieldElement zTerm2 = z.multiply(zTerm);
                                    lhs = lhs.multiply(z);
                                    curveA = curveA.multiply(zTerm);
                                    curveB = curveB.multiply(zTerm2);
                                }
                            }
                        }
                        equals = lhs.equals(x.square().add(curveA).multiply(x).add(curveB));
                        break;
                    }
                }
                // A point that fails the equation is marked failed and returned before the order
                // test.
                if (!equals) {
                    info.failed = true;
                    return info;
                }
            }
            info.curvePassed = true;
        }
        // When loading is false the order test is skipped and orderPassed stays false; a point
        // that passed the test earlier is returned at once.
        if (!this.loading || info.orderPassed) {
            return info;
        }
        switch (point instanceof ECPoint.AbstractF2m ? 0 : 1) {
            case 0: {
                ECCurve curve = point.getCurve();
                BigInteger factor = curve.getCofactor();
                // For binary curves, cofactor 2 needs a nonzero trace of affine x. Cofactor 4
                // needs a root of the quadratic built from x + a and a zero trace of x·root + y.
                // Other cofactors use EcMath.satisfiesOrder.
                if (ECConstants.TWO.equals(factor)) {
                    ECPoint normalized = point.normalize();
                    normalized.getAffineXCoord();
                    if (((ECFieldElement.AbstractF2m) normalized.getAffineXCoord()).trace() == 0) {
                        break;
                    }
                } else {
                    if (!ECConstants.FOUR.equals(factor)) {
                        orderOk = EcMath.satisfiesOrder(point);
                        break;
                    }
                    ECPoint normalized = point.normalize();
                    normalized.getAffineXCoord();
                    ECFieldElement x = normalized.getAffineXCoord();
                    ECFieldElement root = EcMath.solveQuadraticEquation(curve, x.add(curve.getA()));
                    if (root == null) {
                        break;
                    }
                    normalized.getAffineXCoord();
                    ECFieldElement y = normalized.getAffineYCoord();
                    if (((ECFieldElement.AbstractF2m) x.multiply(root).add(y)).trace() != 0) {
                        break;
                    }
                }
                orderOk = true;
                break;
            }
            default:
                orderOk = EcMath.satisfiesOrder(point);
                break;
        }
        // A pass is recorded in orderPassed so the test is not repeated; a failure sets failed.
        if (orderOk) {
            info.orderPassed = true;
            return info;
        }
        info.failed = true;
        return info;
    }
	


    // Runs the pending action once and wakes threads waiting for it to finish.
    public final void runCallbacks() {
        EventDispatchAction action = null;
        // The guard and both flags change under the lock, so a later call returns at once while
        // navigating stays true; the action itself runs outside the lock.
        synchronized (this) {
            if (navigating) {
                return;
            }
            navigating = true;
            loading = true;
            // Target must hold an EventDispatchAction or null; a null target still sets both
            // flags, and then only loading is cleared.
            action = (EventDispatchAction) target;
        }
        if (action != null) {
            try {
                PendingAction pending = (PendingAction) action.first;
                ActionHost host = (ActionHost) action.second;
                Runnable fallback = (Runnable) action.third;
                // With no pending action, host.prepare() runs before the fallback; otherwise only
                // pending.run() is called.
                if (pending == null) {
                    host.prepare();
                    fallback.run();
                } else {
                    pending.run();
                }
            } catch (Throwable e) {
                synchronized (this) {
                    loading = false;
                    notifyAll();
                }
                throw e;
            }
        }
        // After a normal run navigating stays true and loading drops to false.
        synchronized (this) {
            loading = false;
            notifyAll();
        }
    }

	public final void setWebView(WebView webView) {
		// Only a different view, compared by reference, replaces target and clears both flags;
		// passing the current view keeps them.
		if ((WebView)this.target != webView) {
			this.target = webView;
			this.loading = false;
			this.navigating = false;
		}

	}

	/**
	 * Leaves target null and both flags false.
	 */
	public TabletWebViewState() {
	}
}
