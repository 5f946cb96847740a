/*
 * Supplier that reads one field of a WMF create-pen record each time get is called. The selector
 * chooses the field: 0 gives pen style, 1 gives dimension, and any other value gives the colour
 * reference.
 */
package unnamed;

import java.util.function.Supplier;

import org.apache.poi.hwmf.record.HwmfMisc;

public final class PenFieldSupplier implements Supplier {
	public final byte selector;
	public final HwmfMisc.WmfCreatePenIndirect pen;

	public PenFieldSupplier(HwmfMisc.WmfCreatePenIndirect pen, byte selector) {
		this.selector = selector;
		this.pen = pen;
	}

	@Override
	public final Object get() {
		byte selector = this.selector;
		HwmfMisc.WmfCreatePenIndirect pen = this.pen;
		switch(selector) {
			case 0:
				return pen.getPenStyle();
			case 1:
				return pen.getDimension();
			default:
				return pen.getColorRef();
		}
	}
}
