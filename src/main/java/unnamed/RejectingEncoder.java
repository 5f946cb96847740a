package unnamed;

/**
 * Encoder that accepts nothing: every encode call throws the exception built for the item.
 */
public final class RejectingEncoder implements Encoder
{
	public static final RejectingEncoder INSTANCE = new RejectingEncoder();

	static
	{
		Registry.seal(ClassBinder.bind(
			ProtoAnnotation.class,
			Registry.withIndex(ClassBinder.bind(ProtoAnnotation.class,
				Registry.withIndex(ClassBinder.bind(ProtoAnnotation.class,
					new Config(1)), 2)), 3)));
	}

	@Override
	public void encode(Object item, Object encoder)
	{
		throw ExceptionFactory.unexpectedValue(item);
	}
}
