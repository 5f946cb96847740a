/*
 * Immutable triple of ints with value equality, a matching hash and a labeled string form.
 */
package unnamed;

public final class IntTriple extends MiscUtils {

    public final int first;
    public final int second;
    public final int third;

    public IntTriple(int first, int second, int third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public final String toString() {
        Object[] values = new Object[3];
        values[0] = this.first;
        values[1] = this.second;
        values[2] = this.third;
        String[] names;
        if ("c;d;e".length() == 0) {
            names = new String[0];
        } else {
            names = "c;d;e".split(";");
        }
        StringBuilder builder = new StringBuilder(IntTriple.class.getSimpleName());
        builder.append("[");
        // Each name is paired with the value at the same index, with a comma after every pair
        // except the last; (1, 2, 3) prints IntTriple[c=1, d=2, e=3].
        for (int i = 0; i < names.length; i++) {
            builder.append(names[i]);
            builder.append("=");
            builder.append(values[i]);
            if (i != names.length - 1) {
                builder.append(", ");
            }
        }
        return builder.append("]").toString();
    }

    public final int hashCode() {
        // Polynomial hash with base 31 over the three fields; (1, 2, 3) gives (31 + 2) * 31 + 3 =
        // 1026.
        return ((this.first * 31) + this.second) * 31 + this.third;
    }

    public final boolean equals(Object other) {
        // Only another IntTriple with all three fields equal matches, which keeps equal objects
        // hashing alike.
        if (other instanceof IntTriple) {
            IntTriple wrapper = (IntTriple) other;
            return this.first == wrapper.first && this.second == wrapper.second && this.third == wrapper.third;
        }
        return false;
    }

}
