package unnamed;

public final class StateTableDecoder extends BaseDescriptor {

	/**
	 * 32 entries, each packing eight values through FlagBuilder.pack.
	 */
	public static final int[] stateTable = {
			FlagBuilder.pack(1, 0, 0, 0, 0, 0, 0, 0), FlagBuilder.pack(0, 0, 0, 0, 0, 0, 0, 0),
			FlagBuilder.pack(0, 0, 0, 0, 0, 0, 0, 0), FlagBuilder.pack(0, 0, 0, 1, 0, 0, 0, 0),
			FlagBuilder.pack(0, 0, 0, 0, 0, 0, 0, 0), FlagBuilder.pack(0, 0, 0, 0, 0, 0, 0, 0),
			FlagBuilder.pack(0, 0, 0, 0, 0, 0, 0, 0), FlagBuilder.pack(0, 0, 0, 0, 0, 0, 0, 0),
			FlagBuilder.pack(0, 0, 0, 0, 0, 0, 0, 0), FlagBuilder.pack(0, 0, 0, 0, 0, 0, 0, 0),
			FlagBuilder.pack(0, 0, 0, 0, 0, 0, 0, 0), FlagBuilder.pack(0, 0, 0, 0, 0, 0, 0, 0),
			FlagBuilder.pack(0, 0, 0, 0, 0, 0, 0, 0), FlagBuilder.pack(0, 0, 0, 0, 0, 0, 0, 0),
			FlagBuilder.pack(0, 0, 0, 0, 0, 0, 0, 0), FlagBuilder.pack(0, 0, 0, 4, 0, 5, 2, 0),
			FlagBuilder.pack(1, 1, 1, 1, 1, 1, 1, 1), FlagBuilder.pack(1, 1, 1, 1, 1, 1, 1, 1),
			FlagBuilder.pack(1, 1, 1, 1, 1, 1, 1, 1), FlagBuilder.pack(1, 1, 1, 1, 1, 1, 1, 1),
			FlagBuilder.pack(1, 1, 1, 1, 1, 1, 1, 1), FlagBuilder.pack(1, 1, 1, 1, 1, 1, 1, 1),
			FlagBuilder.pack(1, 1, 1, 1, 1, 1, 1, 1), FlagBuilder.pack(1, 1, 1, 1, 1, 1, 1, 1),
			FlagBuilder.pack(1, 1, 1, 1, 1, 1, 1, 1), FlagBuilder.pack(1, 1, 1, 1, 1, 1, 1, 1),
			FlagBuilder.pack(1, 1, 1, 1, 1, 1, 1, 1), FlagBuilder.pack(1, 1, 1, 1, 1, 1, 1, 1),
			FlagBuilder.pack(1, 1, 1, 1, 1, 1, 1, 1), FlagBuilder.pack(1, 1, 1, 1, 1, 1, 1, 1),
			FlagBuilder.pack(1, 1, 1, 1, 1, 1, 1, 1), FlagBuilder.pack(1, 1, 1, 1, 1, 1, 1, 1)
	};

	/**
	 * Six entries, each packing eight values through FlagBuilder.pack.
	 */
	public static final int[] lengthTable = {
			FlagBuilder.pack(0, 1, 3, 0, 0, 0, 1, 1), FlagBuilder.pack(1, 1, 1, 1, 2, 2, 2, 2),
			FlagBuilder.pack(2, 2, 1, 1, 0, 0, 4, 1), FlagBuilder.pack(5, 1, 6, 1, 5, 5, 4, 1),
			FlagBuilder.pack(4, 1, 4, 4, 4, 1, 4, 1), FlagBuilder.pack(4, 2, 0, 0, 0, 0, 0, 0)
	};

	/**
	 * Same length as lengthTable, all zeros.
	 */
	public static final int[] zeroTable = {0, 0, 0, 0, 0, 0};

	/**
	 * Passes every argument unchanged to BaseDescriptor; the static tables are not wired in here.
	 */
	public StateTableDecoder(final FlagBuilder inflaterInputStream, final int kind, final FlagBuilder stateTable,
							 final int[] defaultLengthTable, final String order) {
		super(inflaterInputStream, kind, stateTable, defaultLengthTable, order);
	}
}
