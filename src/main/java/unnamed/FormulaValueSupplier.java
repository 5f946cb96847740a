/*
 * Returns one value of a FormulaRecord picked by the kind byte; kinds 2 to 4 pass the field e to
 * the b method of the static fields i, j and k.
 */
package unnamed;

import java.util.function.Supplier;

import org.apache.poi.hssf.record.FormulaRecord;

public final class FormulaValueSupplier implements Supplier
{
	public final byte kind;
	public final FormulaRecord record;

	public FormulaValueSupplier(final FormulaRecord record, byte kind)
	{
		this.kind = kind;
		this.record = record;
	}

	@Override
	public Object get()
	{
		switch (kind)
		{
			case 0:
				return this.record.u();
			case 1:
				return this.record.e;
			case 2:
				return FormulaRecord.i.b(this.record.e);
			case 3:
				return FormulaRecord.j.b(this.record.e);
			case 4:
				return FormulaRecord.k.b(this.record.e);
			case 6:
			{
				final Object m = this.record.h;
				// Falls back to d, boxed as a Double, only when h is null.
				return m == null ? Double.valueOf(this.record.d) : m;
			}
			case 5:
				return this.record.f;

			default:
				return this.record.g;
		}
	}
}
