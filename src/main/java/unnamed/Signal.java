/*
 * Exception value holding a signal name, code and address, with equality, hashing and text built
 * from all three.
 */
package unnamed;

public final class Signal extends ExceptionBase
{
	/** The signal name */
	public final String name;
	/** The signal code */
	public final String code;
	/** The signal address */
	public final long address;

	public Signal(final long signalAddress, final String signalName, final String signalCode)
	{
		this.name = signalName;
		this.code = signalCode;
		this.address = signalAddress;
	}

	@Override
	public boolean equals(final Object object)
	{
		if (object == this) return true;

		// Equal only when name, code and address all match; name and code must not be null here.
		return object instanceof Signal && name.equals(((Signal) object).name) && code.equals(
			((Signal) object).code)
			&& address == ((Signal) object).address;
	}

	@Override
	public int hashCode()
	{
		int h$ = 1;
		h$ *= 1000003;
		h$ ^= name.hashCode();
		h$ *= 1000003;
		h$ ^= code.hashCode();
		h$ *= 1000003;
		final long c = this.address;
		// The compound assignment narrows to int, keeping the high 32 bits xor the low 32 bits,
		// e.g. address 0x100000002 gives 1 ^ 2 = 3.
		h$ ^= c >>> 32 ^ c;
		return h$;
	}

	@Override
	public String toString()
	{
		return ExceptionFactory.appendClosing(new StringBuilder("Signal{")
				.append("name=").append(name).append(", ")
				.append("code=").append(code).append(", ")
				.append("address="), address, "}");
	}
}
