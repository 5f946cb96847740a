/*
 * Holds a column and a width, narrowed to short and byte when constructed.
 */
package unnamed;

public abstract class SizedEntry {
    public final short column;
    public final byte width;

    public SizedEntry(int column, int width) {
        this.column = (short) column;
        this.width = (byte) width;
    }

}
