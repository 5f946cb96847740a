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
		// type selects both the CpBands method and the cast of o. Any type other than 0 to 3 casts
		// to Double, and a wrong boxed type throws ClassCastException.
		switch (type) {
			case 0:
				return CpBands.d(bands, index, (Long) o);
			case 1:
				return CpBands.g(bands, index, (Integer) o);
			case 2:
				return CpBands.a(bands, index, (String) o);
			case 3:
				return CpBands.b(bands, index, (Float) o);
			default:
				return CpBands.f(bands, index, (Double) o);
		}
	}
}
