/*
 * Stateless singleton whose getSource always returns the shared DefaultSource instance.
 */
package unnamed;

public final class DefaultSourceHolder implements SourceProvider {

	public static final DefaultSourceHolder INSTANCE = new DefaultSourceHolder();

	@Override
	public final SourceType getSource() {
		return DefaultSource.INSTANCE;
	}
}
