/*
 * Holds a layout anchor made of a position, a coordinate, a direction flag and a validity flag,
 * all computed against the LayoutOrientationHelper in layout. layout must be assigned before resetCoordinate or
 * assignFromView runs, since the constructor leaves it null and both methods dereference it.
 */
package unnamed;

import android.view.View;

public final class AnchorInfo {
	public LayoutOrientationHelper layout;
	public int position;
	public int coordinate;
	public boolean layoutFromEnd;
	public boolean valid;

	public AnchorInfo() {
		reset();
	}

	public final void resetCoordinate() {
		this.coordinate = this.layoutFromEnd ? this.layout.getEndAfterPadding() : this.layout.getStartAfterPadding();
	}

	public final void assignFromView(View view, int i) {
		// spaceChange is 0 while layout.lastTotalSpace holds Integer.MIN_VALUE; a non-negative value takes the
		// direct path below, a negative one the corrected path.
		int spaceChange = Integer.MIN_VALUE == this.layout.lastTotalSpace ? 0 : this.layout.getTotalSpace() - this.layout.lastTotalSpace;
		if (spaceChange >= 0) {
			if (this.layoutFromEnd) {
				int viewEnd = this.layout.getDecoratedEnd(view);
				LayoutOrientationHelper helper = this.layout;
				// The added term is recomputed here but equals spaceChange.
				this.coordinate = viewEnd + (Integer.MIN_VALUE == helper.lastTotalSpace ? 0 : helper.getTotalSpace() - this.layout.lastTotalSpace);
			} else {
				this.coordinate = this.layout.getDecoratedStart(view);
			}
			this.position = i;
			return;
		}
		this.position = i;
		if (this.layoutFromEnd) {
			int endOffset = (this.layout.getEndAfterPadding() - spaceChange) - this.layout.getDecoratedEnd(view);
			this.coordinate = this.layout.getEndAfterPadding() - endOffset;
			if (endOffset > 0) {
				int estimatedStart = this.coordinate - this.layout.getDecoratedMeasurement(view);
				int start = this.layout.getStartAfterPadding();
				int min = start + Math.min(this.layout.getDecoratedStart(view) - start, 0);
				int startOverflow = estimatedStart - min;
				if (startOverflow < 0) {
					this.coordinate += Math.min(endOffset, -startOverflow);
					return;
				}
				return;
			}
			return;
		}
		// Example: decorated start 50 and start after padding 20 give startOffset 30; with decorated
		// measurement 40, end after padding 80, spaceChange -10 and decorated end 90, endOffset is 0
		// and endOverflow is -10, so coordinate becomes 50 - min(30, 10) = 40.
		int viewStart = this.layout.getDecoratedStart(view);
		int startOffset = viewStart - this.layout.getStartAfterPadding();
		this.coordinate = viewStart;
		if (startOffset > 0) {
			int estimatedEnd = this.layout.getDecoratedMeasurement(view) + viewStart;
			int endOffset = (this.layout.getEndAfterPadding() - spaceChange) - this.layout.getDecoratedEnd(view);
			int endOverflow = (this.layout.getEndAfterPadding() - Math.min(0, endOffset)) - estimatedEnd;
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
