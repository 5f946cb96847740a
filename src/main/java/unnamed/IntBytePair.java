/*
 * Immutable pair of an int and a byte.
 */
package unnamed;

public final class IntBytePair
{
		public final int first;
		public final byte second;

		public IntBytePair(int first, int second)
		{
			this.first = first;
			// Narrowing keeps only the low 8 bits, so 200 becomes -56.
			this.second = ((byte)second);
		}
	}
