/*
 * Copies the pairs of an sb5 into two parallel string arrays, taking each name from O() on the
 * pair's a and each value from i3a.b on its b. Instances order first by pair count, then position
 * by position, comparing the name before the value with String ordering.
 */
package unnamed;

public final class SortedStringPairs implements Comparable {
    public final String[] names;
    public final String[] values;

    public SortedStringPairs(sb5 source) {
        tp[] pairs = source.z();
        this.names = new String[pairs.length];
        this.values = new String[pairs.length];
        for (int i = 0; i != pairs.length; i++) {
            this.names[i] = pairs[i].a.O();
            this.values[i] = i3a.b(pairs[i].b);
        }
    }

    @Override
    public int compareTo(Object obj) {
        SortedStringPairs sortedStringPairs = (SortedStringPairs) obj;
        // The length decides first, so a single pair always sorts before any two pairs, whatever
        // their text.
        if (this.names.length != sortedStringPairs.names.length) {
            if (this.names.length < sortedStringPairs.names.length) {
                return -1;
            }
            return 1;
        }
        for (int i = 0; i != this.names.length; i++) {
            int compareTo = this.names[i].compareTo(sortedStringPairs.names[i]);
            if (compareTo != 0) {
                return compareTo;
            }
            // The value is compared only when the names at this position are equal.
            compareTo = this.values[i].compareTo(sortedStringPairs.values[i]);
            if (compareTo != 0) {
                return compareTo;
            }
        }
        return 0;
    }
}
