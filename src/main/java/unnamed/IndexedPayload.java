/*
 * Pairs a payload object and an int tag with the index kept by IndexedBase.
 */
package unnamed;

public final class IndexedPayload extends IndexedBase {
	public final Object payload;
	public final int tag;

	public IndexedPayload(int tag, int index, Object payload) {
		super(index);
		this.payload = payload;
		this.tag = tag;
	}
}
