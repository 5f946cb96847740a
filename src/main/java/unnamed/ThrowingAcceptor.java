package unnamed;

public final class ThrowingAcceptor implements ValueEncoder {
	public static final ThrowingAcceptor INSTANCE = new ThrowingAcceptor();

	static {
		Registry.register(ClassBinder.bind(ProtoAnnotation.class, new Config(1)));
	}

	/**
	 * Every value is rejected, so encode never returns normally.
	 */
	@Override
	public final void encode(Object value, Object context) {
		throw ExceptionFactory.unsupportedValue(value);
	}
}
