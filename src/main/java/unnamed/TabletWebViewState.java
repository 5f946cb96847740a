package unnamed;

import android.webkit.WebView;

import java.math.BigInteger;

import net.telrario.officereader.ui.tablet.TabletPreviewContent;

/**
 * Different methods read target as different types: a WebView, a vs1, or an EventDispatchAction.
 * Call only the methods that match what target holds, or a ClassCastException follows.
 */
public final class TabletWebViewState implements q35 {


    public Object target;
    public boolean navigating;
    public boolean loading;

    public TabletWebViewState(TabletPreviewContent viewer, boolean isReadOnly, boolean isPageReady) {
        super();
        this.target = viewer;

        navigating = isReadOnly;
        // loading starts true only when the page is ready and the view isn't read-only.
        loading = isPageReady && !isReadOnly;
    }

	public final boolean updateNavigationState(WebView paramWebView, int oldState, boolean newNavigating, boolean newLoading) {
		// Acts only for the WebView currently held. Null or any other view returns false and
		// changes nothing.
		if (paramWebView != null && paramWebView == (WebView) this.target) {
			// State 0 overwrites both flags with the values passed in.
			if (oldState == 0) {
				this.navigating = newNavigating;
				this.loading = newLoading;
			}

			// The return value is navigating after any state-0 update, but before states 1 and 3
			// clear it.
			boolean wasNavigating = this.navigating;
			// States 1 and 3 clear navigating, and state 3 also clears loading.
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
    public final r35 b(r35 existing) {
        vs1 point = (vs1) this.target;
        j37 info;
        if (existing instanceof j37) {
            info = (j37) existing;
        } else {
            info = null;
        }
        boolean orderOk = false;
        if (info == null) {
            info = new j37();
            info.a = false;
            info.b = false;
            info.c = false;
        }
        // Once a is set, the result is returned unchanged and no test is run again.
        if (info.a) {
            return info;
        }
        // The first test is skipped once b is set, and also when navigating is true. Either way b
        // is then set so it isn't redone.
        if (!info.b) {
            if (!this.navigating) {
                boolean equals;
                switch (point.f) {
                    case 0: {
                        gy9 y = point.c;
                        gy9[] zs = point.d;
                        ls1 curve = point.a;
                        gy9 x = point.b;
                        gy9 curveA = curve.b;
                        gy9 curveB = curve.c;
                        byte coord = curve.f;
                        gy9 rhs;
                        gy9 lhs;
                        // Kind 6 compares y² against a cubic in x, with separate handling when
                        // x.k() is true.
                        if (coord == 6) {
                            gy9 z = zs[0];
                            boolean zIsOne = z.j();
                            if (x.k()) {
                                equals = y.q().equals(!zIsOne ? curveB.l(z.q()) : curveB);
                                break;
                            }
                            gy9 xTerm = x.q();
                            gy9 yTerm;
                            if (zIsOne) {
                                yTerm = vj0.n(y, y, curveA);
                                rhs = xTerm.q().b(curveB);
                            } else {
                                gy9 zTerm = z.q();
                                gy9 zTerm2 = zTerm.q();
                                yTerm = y.b(z).n(y, curveA, zTerm);
                                rhs = xTerm.r(curveB, zTerm2);
                            }
                            lhs = yTerm.l(xTerm);
                        } else {
                            lhs = y.b(x).l(y);
                            if (coord != 0) {
                                if (coord != 1) {
                                    // If zf.x returns, an unsupported kind counts as a failed
                                    // test.
                                    zf.x("unsupported coordinate system");
                                    equals = false;
                                    break;
                                }
                                gy9 z = zs[0];
                                // The curve terms are rescaled by powers of z only when z.j() is
                                // false.
                                if (!z.j()) {
                                    gy9 zTerm = z.l(z.q());
                                    lhs = lhs.l(z);
                                    curveA = curveA.l(z);
                                    curveB = curveB.l(zTerm);
                                }
                            }
                            rhs = x.b(curveA).l(x.q()).b(curveB);
                        }
                        equals = lhs.equals(rhs);
                        break;
                    }
                    default: {
                        gy9[] zs = point.d;
                        gy9 x = point.b;
                        gy9 y = point.c;
                        ls1 curve = point.a;
                        gy9 curveA = curve.b;
                        gy9 curveB = curve.c;
                        gy9 lhs = y.q();
                        int coord = point.d();
                        if (coord != 0) {
                            if (coord != 1) {
                                if (coord != 2 && coord != 3 && coord != 4) {
                                    zf.x("unsupported coordinate system");
                                    equals = false;
                                    break;
                                }
                                gy9 z = zs[0];
                                if (!z.j()) {
                                    gy9 zTerm = z.q();
                                    gy9 zTerm2 = zTerm.q();
                                    gy9 zTerm3 = zTerm.l(zTerm2);
                                    curveA = curveA.l(zTerm2);
                                    curveB = curveB.l(zTerm3);
                                }
                            } else {
                                gy9 z = zs[0];
                                if (!z.j()) {
                                    gy9 zTerm = z.q();
                                    gy9 zTerm2 = z.l(zTerm);
                                    lhs = lhs.l(z);
                                    curveA = curveA.l(zTerm);
                                    curveB = curveB.l(zTerm2);
                                }
                            }
                        }
                        equals = lhs.equals(x.q().b(curveA).l(x).b(curveB));
                        break;
                    }
                }
                // A failed first test sets a and skips the second test.
                if (!equals) {
                    info.a = true;
                    return info;
                }
            }
            info.b = true;
        }
        // The second test runs only while loading is true and it hasn't already passed.
        if (!this.loading || info.c) {
            return info;
        }
        switch (point.f) {
            case 0: {
                ls1 curve = point.a;
                BigInteger factor = curve.e;
                // Factors other than es1.c and es1.e fall back to point.n().
                if (es1.c.equals(factor)) {
                    vs1 normalized = point.l();
                    normalized.b();
                    if (((ns1) normalized.b).y() == 0) {
                        break;
                    }
                } else {
                    if (!es1.e.equals(factor)) {
                        orderOk = point.n();
                        break;
                    }
                    vs1 normalized = point.l();
                    normalized.b();
                    gy9 x = normalized.b;
                    gy9 root = ((gs1) curve).r(x.b(curve.b));
                    if (root == null) {
                        break;
                    }
                    normalized.b();
                    gy9 y = normalized.f();
                    if (((ns1) x.l(root).b(y)).y() != 0) {
                        break;
                    }
                }
                orderOk = true;
                break;
            }
            default:
                orderOk = point.n();
                break;
        }
        // A pass sets c so the test isn't repeated; a failure sets a so later calls return early.
        if (orderOk) {
            info.c = true;
            return info;
        }
        info.a = true;
        return info;
    }
	


    // Runs the pending action once and wakes threads waiting for it to finish.
    public final void runCallbacks() {
        EventDispatchAction action = null;
        synchronized (this) {
            // navigating is a run-once latch set under the lock. Only the first caller proceeds,
            // and later calls return at once, even while the first is still running.
            if (navigating) {
                return;
            }
            navigating = true;
            // loading stays true while the action runs; threads waiting on this monitor should
            // wait until it is false.
            loading = true;
            action = (EventDispatchAction) target;
        }
        // The action runs without holding the monitor.
        if (action != null) {
            try {
                PendingAction pending = (PendingAction) action.first;
                ActionHost host = (ActionHost) action.second;
                Runnable fallback = (Runnable) action.third;
                // With no pending action, host.prepare() runs before the fallback.
                if (pending == null) {
                    host.prepare();
                    fallback.run();
                } else {
                    pending.run();
                }
            } catch (Throwable e) {
                // On failure, loading is still cleared and waiters are woken before rethrowing, so
                // no waiter blocks forever. navigating stays true, so the action never runs again.
                synchronized (this) {
                    loading = false;
                    notifyAll();
                }
                throw e;
            }
        }
        synchronized (this) {
            loading = false;
            notifyAll();
        }
    }

	public final void setWebView(WebView webView) {
		// Switching to a different view resets both flags; passing the same view keeps them.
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
