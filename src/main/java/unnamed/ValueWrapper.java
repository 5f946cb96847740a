/*
 * Holds one ValueSource in a final field set at construction.
 */
package unnamed;

public final class ValueWrapper {
	public final ValueSource value;

	public ValueWrapper(final ValueSource value) {
		super();
		this.value = value;
	}
}
