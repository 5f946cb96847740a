/*
 * Wraps a GeneratedMessage2 by passing it unchanged to the WrapperBase constructor.
 */
package unnamed;

public final class ProxyAdapter extends com.google.protobuf.GeneratedMessageLite.Builder {
	public ProxyAdapter(com.google.protobuf.GeneratedMessageLite base) {
		super(base);
	}
}
