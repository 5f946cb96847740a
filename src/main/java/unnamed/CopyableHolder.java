/*
 * Builder wrapper whose getValue exposes the held message and whose clone delegates to
 * ProtoBuilder2's duplicate.
 */
package unnamed;

public final class CopyableHolder extends ProtoBuilder2 implements CloneableMessage {
	@Override
	public final ProtoValue getValue() {
		return this.message;
	}

	@Override
	public final Object clone() {
		return this.duplicate();
	}

	public CopyableHolder(ProtoValue value) {
		super(value);
	}
}
