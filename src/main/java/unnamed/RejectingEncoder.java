/*
 * Shared instance whose encode refuses every item by throwing the exception that
 * ExceptionFactory.unexpectedValue builds for it.
 */
package unnamed;

public final class RejectingEncoder implements BiConsumerAction
{
	public static final RejectingEncoder INSTANCE = new RejectingEncoder();

	static
	{
		// Runs once when the class loads; the result of complete is not kept.
		ReflectionUtil.complete(ReflectionUtil.bind(
			ProtoAnnotation.class,
			ReflectionUtil.withIndex(ReflectionUtil.bind(ProtoAnnotation.class,
				ReflectionUtil.withIndex(ReflectionUtil.bind(ProtoAnnotation.class,
					new IntConfig(1)), 2)), 3)));
	}

	@Override
	public void encode(Object item, Object encoder)
	{
		throw ExceptionFactory.unexpectedValue(item);
	}
}
