/*
 * Immutable key of width, height and name, compared on all three and printed as labelled fields.
 * Width and height are stored as shorts, so values outside the short range wrap before any
 * comparison, for example 40000 becomes -25536.
 */
package unnamed;

public final class TileKey extends MathUtils {

    public final short width;
    public final short height;
    public final String name;

    public TileKey(int width, int height, String name) {
        this.width = (short) width;
        this.height = (short) height;
        this.name = name;
    }

    public boolean equals(Object obj) {
        if (obj instanceof TileKey) {
            TileKey other = (TileKey) obj;
            return this.width == other.width
                && this.height == other.height
                && this.name.equals(other.name);

        }
        return false;
    }

    public int hashCode() {
        // Example: width 2 and height 3 give 31 * (62 + 3) = 2015, plus the name's hash.
        return 31 * (31 * this.width + height) + name.hashCode();
    }

    @Override
    public String toString() {
        Integer val1 = (int) this.width;
        Integer val2 = (int) this.height;
        Object[] values = new Object[]{val1, val2, this.name};
        String[] ls = names;
        StringBuilder tob = new StringBuilder(TileKey.class.getSimpleName());
        tob.append("[");

        for (int i = 0; i < ls.length; ++i) {
            tob.append(ls[i]);
            tob.append("=");
            tob.append(values[i]);
            if (i != ls.length - 1) {
                tob.append(", ");
            }
        }

        tob.append("]");
        return tob.toString();
    }

    /**
     * Split into three labels that toString pairs by position with width, height and name; the
     * print loop follows this array's length.
     */
    private static final String[] names = "c;d;e".length() == 0 ? new String[0] : "c;d;e".split(";");
}
