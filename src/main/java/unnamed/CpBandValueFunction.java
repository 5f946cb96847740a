package unnamed;

import java.util.function.Function;

import org.apache.commons.compress.harmony.unpack200.CpBands;

public final class CpBandValueFunction implements Function {

	public final byte type;
	public final CpBands bands;
	public final int index;

	public CpBandValueFunction(CpBands bands, int index, byte type) {
		this.type = type;
		this.bands = bands;
		this.index = index;
	}

	@Override
	public final Object apply(Object o) {
		// type selects the CpBands band: the entry of its constant at index (o is that constant).
		// Any type other than 0 to 3 is the Double band.
		switch (type) {
			case 0:
				return bands.cpLongValue(index);
			case 1:
				return bands.cpIntegerValue(index);
			case 2:
				return bands.cpStringValue(index);
			case 3:
				return bands.cpFloatValue(index);
			default:
				return bands.cpDoubleValue(index);
		}
	}
}
