/*
 * Shared encoder that rejects every value by throwing ExceptionFactory.unsupportedValue's
 * exception.
 */
package unnamed;

public final class ThrowingAcceptor implements BiConsumerAction {
	public static final ThrowingAcceptor INSTANCE = new ThrowingAcceptor();

	static {
		// Runs a single ReflectionUtil registration when the class is first initialized.
		ReflectionUtil.register(ReflectionUtil.bind(ProtoAnnotation.class, new IntConfig(1)));
	}

	@Override
	public final void encode(Object value, Object context) {
		throw ExceptionFactory.unsupportedValue(value);
	}
}
