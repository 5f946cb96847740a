/*
 * Wraps a GeneratedMessage2 by passing it unchanged to the WrapperBase constructor.
 */
package unnamed;

public final class ProxyAdapter extends WrapperBase {
	public ProxyAdapter(GeneratedMessage2 base) {
		super(base);
	}
}
