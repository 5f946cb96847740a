/*
 * Supplies one value from an EscherChildAnchorRecord, chosen by kind: 0 gives d0(), and 1 to 3
 * give f, g and h.
 */
package unnamed;

import java.util.function.Supplier;

import org.apache.poi.ddf.EscherChildAnchorRecord;

public final class ChildAnchorSupplier implements Supplier {
	public final byte kind;
	public final EscherChildAnchorRecord anchor;

	public ChildAnchorSupplier(EscherChildAnchorRecord anchor, byte kind) {
		this.kind = kind;
		this.anchor = anchor;
	}

	@Override
	public final Object get() {
		switch (kind) {
			case 0:
				return anchor.d0();
			case 1:
				return anchor.f;
			case 2:
				return anchor.g;
			case 3:
				return anchor.h;
			// Any other kind, negatives included, falls back to i.
			default:
				return anchor.i;
		}
	}
}
