package unnamed;

public abstract class GaloisFieldElement
		extends CurvePoint
{
	/**
	 * Computes the half-trace of this element, this requires the <code>
	 * m</code> to be odd. The half-trace is the sum of the
	 * <code>x<sup>2<sup>2i</sup></sup></code> for <code>i = 0</code>.. <code>(m-1)/2</code>, where
	 * <code>m</code> is the (odd) extension degree of this finite field.
	 *
	 * @return the half-trace of this element.
	 */
	public CurvePoint halfTrace()
	{
		// If Log2.fail returns for an even m, the caller receives null.
		int m = getFieldSize();
		if ((m & 1) == 0)
		{
			Log2.fail("Half-trace only defined for odd m");
			return null;
		}
		// orderOf2m holds the high bits of k handled so far, which is the number of summed terms.
		// For m = 5, k = 3 and one pass grows 1 term to 3.
		int k = m + 1 >>> 1;
		int n = AppContext.bitLength(k) - 1;
		CurvePoint ht = this;
		int orderOf2m = 1;
		while (n > 0)
		{
			ht = ht.squarePow(orderOf2m << 1).add(ht);
			--n;
			orderOf2m = k >>> n;
			if ((orderOf2m & 1) != 0)
			{
				ht = ht.squarePow(2).add(this);
			}
		}
		return ht;
	}

	/**
	 * @return whether this element is a {@link SpecialFieldElement}.
	 */
	public boolean isSpecial()
	{
		return this instanceof SpecialFieldElement;
	}

	/**
	 * Computes the trace of this element, that is the sum of
	 * <code>x<sup>2<sup>0</sup></sup> + x<sup>2<sup>1</sup></sup> +
	 * x<sup>2<sup>2</sup></sup> + ... + x<sup>2<sup>m-1</sup></sup></code>,
	 * where <code>m</code> is the extension degree of this finite field.
	 *
	 * @return The trace of this element is 0 or 1
	 */
	public int trace()
	{
		final int m = getFieldSize();
		// Same addition chain as halfTrace, but over the bits of m. The result must be zero or
		// one, and any other value is reported.
		int n = AppContext.bitLength(m) - 1;
		int orderOf2m = 1;
		CurvePoint tr = this;
		while (n > 0)
		{
			tr = tr.squarePow(orderOf2m).add(tr);
			--n;
			orderOf2m = m >>> n;
			if ((orderOf2m & 1) != 0)
			{
				tr = tr.square().add(this);
			}
		}
		if (tr.isZero())
		{
			return 0;
		}
		if (tr.isOne())
		{
			return 1;
		}
		Log2.fail("Internal error in trace calculation");
		return 0;
	}
}
