/*
 * Reads one value from a FontHeader, chosen by the kind byte: a field, an element of the array e,
 * or a method result. Kinds 19, 20, 23 and 24 instead pass a Panose enum's values and a nested
 * supplier of another kind to GenericRecordUtil.i, then return what calling get on its result
 * gives.
 */
package unnamed;

import java.util.function.Supplier;

import org.apache.poi.common.usermodel.fonts.FontHeader;
import org.apache.poi.util.GenericRecordUtil;

public final class FontHeaderSupplier implements Supplier
{
	/**
	 * Selects the value get returns; kinds outside 0 to 29 fall to the default and read e[2].
	 */
	public final byte kind;
	public final FontHeader header;

	public FontHeaderSupplier(final FontHeader header, byte kind)
	{
		this.kind = kind;
		this.header = header;
	}

	@Override
	public Object get()
	{
		switch (kind)
		{
			case 0:
				return this.header.e[1];
			case 1:
				return this.header.h;
			case 2:
				return this.header.i;
			case 3:
				return this.header.j;
			case 4:
				return this.header.k;
			case 5:
				return this.header.b;
			case 6:
				return this.header.l;
			case 7:
				return this.header.m;
			case 8:
				return this.header.n;
			case 9:
				return this.header.o;
			case 10:
				return this.header.p;
			case 11:
				return this.header.e[0];
			case 12:
				return this.header.q;
			case 13:
				return this.header.r;
			case 14:
				return this.header.s;
			case 15:
				return this.header.t;
			case 16:
				return this.header.c;
			case 17:
				return this.header.d;
			case 18:
				return this.header.a();
			case 19:
				// The nested supplier uses kind 0, so this lookup works on e[1]; kinds 20, 23 and
				// 24 likewise nest kinds 29, 28 and 26, which read e[2], e[4] and e[5].
				return GenericRecordUtil.i(FontHeader.PanoseSerif.values(), new FontHeaderSupplier(this.header, (byte) 0), null).get();
			case 20:
				return GenericRecordUtil.i(FontHeader.PanoseWeight.values(), new FontHeaderSupplier(this.header, (byte) 29), null).get();
			case 21:
				return this.header.h();
			case 22:
				return this.header.e[3];
			case 23:
				return GenericRecordUtil.i(FontHeader.PanoseContrast.values(), new FontHeaderSupplier(this.header, (byte) 28), null).get();
			case 24:
				return GenericRecordUtil.i(FontHeader.PanoseStroke.values(), new FontHeaderSupplier(this.header, (byte) 26), null).get();
			case 25:
				return this.header.e[7];
			case 26:
				return this.header.e[5];
			case 27:
				return this.header.e[8];
			case 28:
				return this.header.e[4];

			case 29:
			default:
				return this.header.e[2];
		}
	}
}
