/*
 * Immutable value that pairs a matched string with its IndexRange, with equality and hashing taken
 * over both fields.
 */
package unnamed;

public final class MatchGroup {

    public final String value;
    public final kotlin.ranges.IntRange range;

    public MatchGroup(String value, kotlin.ranges.IntRange range) {
        this.value = value;
        this.range = range;
    }

    @Override
    public final boolean equals(Object that) {
        if (this != that) {
            if (that instanceof MatchGroup) {
                MatchGroup other = (MatchGroup) that;
                if (this.value.equals(other.value) && this.range.equals(other.range)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        // Uses the 31-multiplier combination, so value hash h and range hash r give 31*h + r. This
        // matches equals, which compares both fields.
        int result = this.value.hashCode();
        return this.range.hashCode() + result * 31;
    }

    @Override
    public final String toString() {
        return "MatchGroup(value=" + this.value + ", range=" + this.range + ")";
    }
}
