/* Four inset sizes compared by value: the larger of two inset sets on each side. */
package unnamed;

public final class InsetValues {
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public InsetValues(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Takes the larger value on each side, e.g. lefts 0 and 24 with tops 48 and 0 give left 24 and
     * top 48.
     */
    public static InsetValues merge(Insets2 a, Insets2 b) {
        return new InsetValues(Math.max(a.left, b.left), Math.max(a.top, b.top), Math.max(a.right, b.right), Math.max(a.bottom, b.bottom));
    }

    /**
     * Equal only to another InsetValues with the same four sides; an Insets2 with equal sides is
     * not equal.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof InsetValues)) return false;
        InsetValues other = (InsetValues) o;
        return left == other.left && top == other.top && right == other.right && bottom == other.bottom;
    }

    @Override
    public int hashCode() {
        // Folds the sides in order with factor 31, so (1,0,0,0) hashes to 29791 while (0,0,0,1)
        // hashes to 1.
        return ((left * 31 + top) * 31 + right) * 31 + bottom;
    }
}
