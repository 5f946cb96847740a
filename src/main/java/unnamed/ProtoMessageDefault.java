/*
 * Defines a message type whose level defaults to 1 and whose item list starts empty. The static
 * initializer builds and registers its single default instance.
 */
package unnamed;

public final class ProtoMessageDefault extends ProtoMessage2 {
	private int level;
	private int flags;
	private ProtoList items;
	private static final ProtoMessageDefault defaultInstance;

	static {
		var y = new ProtoMessageDefault();
		ProtoMessage2.registerDefaultInstance(ProtoMessageDefault.class, y);
		defaultInstance = y;
	}

	{
		level = 1;
		items = EmptyProtoList.INSTANCE;
	}

	// Answers the runtime's method codes; unknown codes yield null.
	@Override
	public final Object dispatch(int method) {
		// The switch uses method - 1. Code 1 gives a byte 1, 3 the field layout, 4 a fresh
		// instance, 5 a wrapper, 6 the default and 7 a parser; 2 yields null.
		return switch (method - 1) {
			case 0 -> (byte) 1;
			case 2 -> {
				Object[] fields = new Object[]{ "", "", FieldVerifiers.LEVEL, "", ItemMessage.class };
				yield new RawMessageInfo(defaultInstance, "", fields);
			}
			case 3 -> new ProtoMessageDefault();
			case 4 -> new DefaultInstanceWrapper(defaultInstance);
			case 5 -> ProtoMessageDefault.defaultInstance;
			case 6 -> ProtoMessage2.createParser(ProtoMessageDefault.class);
			default -> null;
		};
	}
}
