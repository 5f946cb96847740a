package unnamed;

/** Upload priority of a transport context; stored in the event database as its ordinal. */
public enum PriorityMapper {
    DEFAULT, VERY_LOW, HIGHEST;

    public static PriorityMapper valueOf(int value) {
        PriorityMapper[] values = values();
        if (value < 0 || value >= values.length) throw new IllegalArgumentException("Unknown Priority for value " + value);
        return values[value];
    }
}
