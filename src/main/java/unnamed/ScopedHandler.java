package unnamed;

import dramerex.z11$a;

/**
 * Adds nothing to z11$a; the constructor only passes the outer instance up.
 */
public final class ScopedHandler extends z11$a {

	public ScopedHandler(dramerex.z11 outer) {
		super(outer);
	}
}
