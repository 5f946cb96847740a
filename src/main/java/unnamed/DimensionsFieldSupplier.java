/*
 * Supplier that returns one field of a POI DimensionsRecord picked by a fixed byte index: 0 to 3
 * give fields a to d, and any other index gives e.
 */
package unnamed;

import java.util.function.Supplier;

import org.apache.poi.hssf.record.DimensionsRecord;

public final class DimensionsFieldSupplier implements Supplier {
	public final byte index;
	public final DimensionsRecord record;

	public DimensionsFieldSupplier (DimensionsRecord record, byte index) {
			this.index = index;
			this.record = record;
		}
		@Override
		public final Object get () {
			switch (index) {
			case 0:
				return record.a;
			case 1:
				return record.b;
			case 2:
				return record.c;
			case 3:
				return record.d;
			default:
				return record.e;
			}
		}
}
