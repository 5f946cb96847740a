/*
 * Holds a layout anchor made of a position, a coordinate, a direction flag and a validity flag,
 * all computed against the fw4 helper in layout. layout must be assigned before resetCoordinate or
 * assignFromView runs, since the constructor leaves it null and both methods dereference it.
 */
package unnamed;

import android.view.View;

public final class AnchorInfo {
	public fw4 layout;
	public int position;
	public int coordinate;
	public boolean layoutFromEnd;
	public boolean valid;

	public AnchorInfo() {
		reset();
	}

	public final void resetCoordinate() {
		this.coordinate = this.layoutFromEnd ? this.layout.i() : this.layout.m();
	}

	public final void assignFromView(View view, int i) {
		// spaceChange is 0 while layout.a holds Integer.MIN_VALUE; a non-negative value takes the
		// direct path below, a negative one the corrected path.
		int spaceChange = Integer.MIN_VALUE == this.layout.a ? 0 : this.layout.n() - this.layout.a;
		if (spaceChange >= 0) {
			if (this.layoutFromEnd) {
				int viewEnd = this.layout.d(view);
				fw4 helper = this.layout;
				// The added term is recomputed here but equals spaceChange.
				this.coordinate = viewEnd + (Integer.MIN_VALUE == helper.a ? 0 : helper.n() - this.layout.a);
			} else {
				this.coordinate = this.layout.g(view);
			}
			this.position = i;
			return;
		}
		this.position = i;
		if (this.layoutFromEnd) {
			int endOffset = (this.layout.i() - spaceChange) - this.layout.d(view);
			this.coordinate = this.layout.i() - endOffset;
			if (endOffset > 0) {
				int estimatedStart = this.coordinate - this.layout.e(view);
				int start = this.layout.m();
				int min = start + Math.min(this.layout.g(view) - start, 0);
				int startOverflow = estimatedStart - min;
				if (startOverflow < 0) {
					this.coordinate += Math.min(endOffset, -startOverflow);
					return;
				}
				return;
			}
			return;
		}
		// Example: g(view) 50 and m() 20 give startOffset 30; with e(view) 40, i() 80, spaceChange
		// -10 and d(view) 90, endOffset is 0 and endOverflow is -10, so coordinate becomes 50 -
		// min(30, 10) = 40.
		int viewStart = this.layout.g(view);
		int startOffset = viewStart - this.layout.m();
		this.coordinate = viewStart;
		if (startOffset > 0) {
			int estimatedEnd = this.layout.e(view) + viewStart;
			int endOffset = (this.layout.i() - spaceChange) - this.layout.d(view);
			int endOverflow = (this.layout.i() - Math.min(0, endOffset)) - estimatedEnd;
			if (endOverflow < 0) {
				this.coordinate -= Math.min(startOffset, -endOverflow);
			}
		}
	}

	/**
	 * Position -1 and coordinate Integer.MIN_VALUE mark the anchor as unset.
	 */
	public final void reset() {
		this.position = -1;
		this.coordinate = Integer.MIN_VALUE;
		this.layoutFromEnd = false;
		this.valid = false;
	}

	public final String toString() {
		return "AnchorInfo{mPosition=" + this.position + ", mCoordinate=" + this.coordinate + ", mLayoutFromEnd=" + this.layoutFromEnd + ", mValid=" + this.valid + '}';
	}
}
