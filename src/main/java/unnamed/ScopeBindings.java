/*
 * A PrivateKeyData that stores RsaSsaPssPublicKeyData together with six TaggedHolder values.
 * getPublicKey returns the stored source object itself, and getParameters reads that object's
 * parameters field.
 */
package unnamed;

public final class ScopeBindings extends PrivateKeyData {
	public final RsaSsaPssPublicKeyData source;
	public final TaggedHolder first;
	public final TaggedHolder second;
	public final TaggedHolder third;
	public final TaggedHolder fourth;
	public final TaggedHolder fifth;
	public final TaggedHolder sixth;

	public ScopeBindings(RsaSsaPssPublicKeyData source, TaggedHolder first, TaggedHolder second, TaggedHolder third, TaggedHolder fourth, TaggedHolder fifth, TaggedHolder sixth) {
		super();
		this.source = source;
		this.first = first;
		this.second = second;
		this.third = third;
		this.fourth = fourth;
		this.fifth = fifth;
		this.sixth = sixth;
	}

	@Override
	public final PublicKeyData getPublicKey() {
		return this.source;
	}

	@Override
	public final KeyParameters getParameters() {
		// Returns the source's own parameters reference, so the private and public views share one
		// parameter object.
		return this.source.parameters;
	}
}
